/*
 * Stand-in for Realm Java's Realm, written for this project (the real one needs native Android code): an in-memory
 * object store per configuration name, shared by the whole process. Stored objects are copies; a write transaction
 * keeps a snapshot that cancelTransaction restores. Instances are cached per thread and counted like Realm's:
 * the last close() closes the instance.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    /** One named store: its key, schema version and rows by class; backup is the snapshot of an open write. */
    static final class Store {
        final byte[] key;
        long version;
        Map<Class<?>, List<RealmObject>> rows = new HashMap<>();
        Map<Class<?>, List<RealmObject>> backup;

        Store(RealmConfiguration config) {
            key = config.key;
            version = config.schemaVersion;
        }

        void write() {
            if (backup == null) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }

        List<RealmObject> rows(Class<?> clazz) {
            return rows.computeIfAbsent(clazz, c -> new ArrayList<>());
        }
    }

    static boolean initialised;
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    private final String name;
    private final Store store;
    private int references;

    private Realm(String name, Store store) {
        this.name = name;
        this.store = store;
    }

    /**
     * The context is ignored and nothing is loaded, and data lives only in memory for the life of
     * the process, while Realm keeps it in a file.
     */
    public static void init(Context context) {
        initialised = true;
    }

    /**
     * The schema version is never checked here, so a configuration with a higher version opens
     * without migrating, where Realm throws a RealmMigrationNeededException.
     */
    public static synchronized Realm getInstance(RealmConfiguration config) {
        Store store = STORES.computeIfAbsent(config.name, n -> new Store(config));
        if (!Arrays.equals(store.key, config.key)) throw new IllegalArgumentException("Wrong key used to decrypt Realm " + config.name);
        Realm realm = OPEN.get().computeIfAbsent(config.name, n -> new Realm(n, store));
        realm.references++;
        return realm;
    }

    /** Runs the migration when the store's schema version is below the configuration's. */
    public static synchronized void migrateRealm(RealmConfiguration config, RealmMigration migration) throws FileNotFoundException {
        Store store = STORES.get(config.name);
        if (store == null) throw new FileNotFoundException(config.name);
        if (store.version < config.schemaVersion) {
            migration.migrate(new DynamicRealm(), store.version, config.schemaVersion);
            store.version = config.schemaVersion;
        }
    }

    private Store open() {
        if (references == 0) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return store;
    }

    List<RealmObject> rows(Class<?> clazz) {
        return open().rows(clazz);
    }

    public boolean isInTransaction() {
        return open().backup != null;
    }

    public void beginTransaction() {
        if (isInTransaction()) throw new IllegalStateException("The Realm is already in a write transaction.");
        store.backup = new HashMap<>();
        store.rows.forEach((clazz, list) -> store.backup.put(clazz, new ArrayList<>(list)));
    }

    public void commitTransaction() {
        open().write();
        store.backup = null;
    }

    public void cancelTransaction() {
        open().write();
        store.rows = store.backup;
        store.backup = null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        open();
        return new RealmQuery<>(this, clazz);
    }

    /** Fails when an object with the same @PrimaryKey value is stored. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store(object, false);
    }

    /** Replaces the object with the same @PrimaryKey value, or adds it. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store(object, true);
    }

    private <E extends RealmObject> E store(E object, boolean update) {
        open().write();
        Field key = null;
        for (Field f : fields(object.getClass())) if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
        if (update && key == null) throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
        // The stored row is this copy itself, and it is also what gets returned: setting its
        // fields changes the store at once, with no write-transaction check, unlike Realm's
        // managed objects.
        E copy = copy(object);
        copy.store = store;
        List<RealmObject> rows = store.rows(object.getClass());
        for (int i = 0; key != null && i < rows.size(); i++) {
            if (!Objects.equals(value(key, rows.get(i)), value(key, object))) continue;
            // Realm throws RealmPrimaryKeyConstraintException here.
            if (!update) throw new IllegalArgumentException("Primary key value already exists: " + value(key, object));
            rows.set(i, copy);
            return copy;
        }
        rows.add(copy);
        return copy;
    }

    /** A detached copy; null or an unmanaged object is refused. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        open();
        if (object == null || object.store == null) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copyFromRealm(object));
        return copies;
    }

    /** Closing an already closed instance does nothing, as in Realm. */
    public void close() {
        if (references == 0 || --references > 0) return;
        if (store.backup != null) {
            store.rows = store.backup;
            store.backup = null;
        }
        OPEN.get().remove(name);
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            // Fields are copied by reference, so linked objects and lists stay shared, while
            // Realm's copyFromRealm copies them as well.
            for (Field f : fields(object.getClass())) f.set(copy, f.get(object));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
