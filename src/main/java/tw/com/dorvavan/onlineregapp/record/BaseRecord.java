/*
 * Base for records kept in an encrypted SharedPreferences file whose name comes from the
 * constructor argument. Creating that store is tried once in the constructor and again on demand
 * in getPref.
 */
package tw.com.dorvavan.onlineregapp.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

public class BaseRecord {
    protected SharedPreferences pref = null;
    protected String mSpName = "";
    protected Context mContext;

    public BaseRecord(Context context, String spName) {
        this.mSpName = spName;
        this.mContext = context;
        this.pref = getSP();
    }

    public SharedPreferences getPref() {
        if (this.pref == null) {
            // If the first attempt left pref null, the file of that name is wiped with a
            // synchronous commit before retrying. The result can still be null if the retry also
            // fails.
            this.mContext.getSharedPreferences(this.mSpName, Context.MODE_PRIVATE).edit().clear().commit();
            this.pref = getSP();
        }
        return this.pref;
    }

    private SharedPreferences getSP() {
        SharedPreferences sharedPref = null;
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            sharedPref = EncryptedSharedPreferences.create(
                    this.mSpName,
                    masterKeyAlias,
                    this.mContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            // Any failure, including key store errors, is only logged, and null is returned.
            Log.e("errorEncrypted", e.toString());
        }
        return sharedPref;
    }
}
