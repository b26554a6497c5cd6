/*
 * Stand-in for Realm Java's DynamicRealm, written for this project: the handle a RealmMigration receives; the
 * project's migration makes no calls on it.
 */
package io.realm;

/**
 * Empty here, while Realm's DynamicRealm gives access to the schema and to objects during a
 * migration.
 */
public class DynamicRealm {
}
