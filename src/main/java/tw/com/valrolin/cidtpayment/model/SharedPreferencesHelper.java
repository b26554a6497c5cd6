/*
 * Process-wide singleton over one SharedPreferences file that holds a single boolean under the
 * certify key, read by isAuth (false when never written) and set or cleared by setCertify and
 * revokeCertify.
 */
package tw.com.valrolin.cidtpayment.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    static private SharedPreferencesHelper spHelper = null;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;

    /**
     * The first call fixes the file: later calls return the same instance whatever spName they
     * pass.
     */
    static public SharedPreferencesHelper getInstance(Context context, String spName){
        if( spHelper == null )
            spHelper = new SharedPreferencesHelper( context,spName );

        return spHelper;
    }

    private SharedPreferencesHelper(Context context, String spName){
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // One Editor is created here and reused by every write.
        edit = sp.edit();

    }

    public Boolean isAuth(){
        return sp.getBoolean("certify", false);
    }

    public Boolean setCertify(){
        edit.putBoolean("certify", true);
        // commit writes synchronously; its result is ignored and the method returns true
        // regardless.
        edit.commit();
        return true;
    }

    public Boolean revokeCertify(){
        edit.putBoolean("certify", false);
        edit.commit();
        return true;
    }
}
