/*
 * Stand-in for Realm Java's RealmObject, written for this project: the base of stored classes; an object held by a
 * store knows it and can delete itself inside a write transaction.
 */
package io.realm;

public abstract class RealmObject {
    /** The store holding this object; null on detached copies. */
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        store.write();
        store.rows(getClass()).removeIf(o -> o == this);
    }
}
