/*
 * Supplies Realm instances for one encrypted file, which has a fixed name, schema version 1 and a
 * 64-byte key derived from a constant string. getIntance keeps the object built with the first
 * Context passed. getRealm builds a fresh configuration on each call and returns a Realm the
 * caller must close. migrationRealm builds the same configuration once into the static myConfig
 * and runs Migration on it, then opens and closes the Realm.
 */
package tw.com.valrolin.cidtpayment.DataClass.DB;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

public class RealmUtil {

    /**
     * Raising this version needs matching steps in Migration before existing files will open.
     */
    private int SchemaVersion = 1;
    private static final String pay_key = "YOUR_REALM_KEY";
    private String realmName = "_realm_pay.realm";

    private static RealmUtil sIntance;
    public final Context mContext;
    static RealmConfiguration myConfig;

    public RealmUtil(Context context){
        this.mContext = context;
    }

    public static RealmUtil getIntance(Context context){
        if (sIntance == null) {
            synchronized(RealmUtil.class) {
                if (sIntance == null) {
                    sIntance = new RealmUtil(context);
                }
            }
        }
        return sIntance;
    }

    public Realm getRealm(){
        byte[] key = hash(pay_key);

        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name(realmName)
                .schemaVersion(SchemaVersion)
                .encryptionKey(key)
                .build();

        return Realm.getInstance(realmConfig);
    }
    public void migrationRealm() {

        byte[] key = hash(pay_key);
        if (myConfig == null) {
            myConfig = new RealmConfiguration.Builder()
                    .name(realmName)
                    .schemaVersion(SchemaVersion)
                    .encryptionKey(key)
                    .build();
            try {
                Realm.migrateRealm(myConfig, new Migration());
            } catch (FileNotFoundException e) {
                Log.d("", e.toString());
            }
        }
        Realm myRealm = Realm.getInstance(myConfig);
        myRealm.close();
    }

    // 工具方法是用于將密鑰轉換為為 64 Byte 的 Byte 陣列
    private static byte[] hash(String key) {
        // A 31-multiplier string hash over a long; putLong writes only the first 8 of the 64 bytes
        // that Realm encryption takes.
        long hash = 1125899906842597L;
        int length = key.length();
        for (int i = 0; i < length; i++) {
            hash = 31 * hash + key.charAt(i);
        }
        return ByteBuffer.allocate(64).putLong(hash).array();
    }

}
