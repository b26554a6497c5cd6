/*
 * Stand-in for Realm Java's RealmConfiguration, written for this project: names a store and carries its schema
 * version and 64-byte encryption key.
 */
package io.realm;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final byte[] key;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        key = builder.key;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private byte[] key;

        public Builder() {
            if (!Realm.initialised) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            // A null key fails here with a NullPointerException, while Realm's builder rejects it
            // with an IllegalArgumentException.
            if (key.length != 64) throw new IllegalArgumentException("The provided key must be 64 bytes.");
            this.key = key.clone();
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
