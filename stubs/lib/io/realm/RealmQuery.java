/*
 * Stand-in for Realm Java's RealmQuery, written for this project: equality conditions on fields (read by
 * reflection), evaluated over the store's current rows of one class.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private Predicate<E> condition = o -> true;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.field(clazz, fieldName);
        condition = condition.and(o -> Objects.equals(Realm.value(field, o), value));
        return this;
    }

    public RealmResults<E> findAll() {
        // The results are a list taken at this moment, and later writes don't update it, unlike
        // Realm's live results.
        return realm.rows(clazz).stream().map(clazz::cast).filter(condition).collect(Collectors.toCollection(RealmResults::new));
    }

    public long count() {
        return findAll().size();
    }

    /** The first match, or null. */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    /** The largest value of a numeric field among the matches, or null when there are none. */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Number max = null;
        for (E o : findAll()) {
            Number v = (Number) Realm.value(field, o);
            if (max == null || v.doubleValue() > max.doubleValue()) max = v;
        }
        return max;
    }
}
