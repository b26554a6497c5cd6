/*
 * Stores one idNo and birthday pair as a JSON string under the single key PaymentLogin, in the
 * preferences that BaseRecord opens for that name. insert overwrites the pair, and setData loads
 * it into the fields.
 */
package tw.com.dorvavan.onlineregapp.record;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLogin extends BaseRecord {

    private static String prefName="PaymentLogin";
    private String idNo;
    private String birthday;

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public PaymentLogin(Context context) {
        super(context, prefName);
    }

    /**
     * Each call replaces the previous pair, since the key is prefName. A null argument leaves its
     * name out of the JSON.
     */
    public void insert(String idNo, String birthday) {

        try {
            JSONObject prefValue = new JSONObject() {{
                put("idNo", idNo);
                put("birthday", birthday);
            }};
            pref.edit().putString(prefName, prefValue.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Absent or unparsable data prints the trace and leaves both fields unchanged.
     */
    public void setData() {

        try {
            String prefValue = pref.getString(prefName, "");
            JSONObject jsonObject = new JSONObject(prefValue);

            this.idNo = jsonObject.getString("idNo");
            this.birthday = jsonObject.getString("birthday");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
