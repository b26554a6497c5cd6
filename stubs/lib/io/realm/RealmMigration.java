/*
 * Stand-in for Realm Java's RealmMigration, written for this project: the step Realm.migrateRealm runs when the
 * schema version rises.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
