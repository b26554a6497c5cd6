/*
 * Stand-in for Realm Java's RealmResults, written for this project: the list of objects a query matched.
 */
package io.realm;

import java.util.ArrayList;

/**
 * Unlike Realm's results, this list accepts add and remove, and neither changes the store.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults() {
    }
}
