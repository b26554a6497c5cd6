/*
 * Realm migration hook passed to Realm.migrateRealm; its migrate step changes no schema for any
 * pair of versions.
 */
package tw.com.valrolin.cidtpayment.DataClass.DB;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
