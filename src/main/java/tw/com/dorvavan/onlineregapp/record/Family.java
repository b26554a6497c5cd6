/*
 * Stores family member records as JSON strings in an encrypted preferences file named "family",
 * one entry per record, each keyed by a decimal integer string. insert appends a record under the
 * next key, and update rewrites one field of an existing record. getRecKey finds a record's key by
 * ID number, and getData or setData read a record back, setData into this object's fields. Every
 * method besides the plain accessors needs pref to be non-null, which holds only when the
 * constructor created the store.
 */
package tw.com.dorvavan.onlineregapp.record;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Family {

    private SharedPreferences pref;
    private String name;
    private String idNo;
    private String birthday;
    private String bankNo;
    private String bankName;
    private String account;

    public Family(Context context) {
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            SharedPreferences sharedPref = EncryptedSharedPreferences.create(
                    "family",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            // On a security or I/O failure, pref stays null and the error is only printed.
            this.pref = sharedPref;
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    public void insert(final String name, final String idNo, final String birthday) {
        Map<String, ?> datas = this.pref.getAll();
        // The new key is one past the largest existing key: with keys "1" and "3" it becomes 4,
        // and with an empty store it becomes 1. Gaps left by removed keys are not reused. Every
        // existing key must parse as an integer, because a NumberFormatException here is not
        // caught.
        int key = 0;
        if (datas.size() > 0) {
            for (Map.Entry<String, ?> entry : datas.entrySet()) {
                if (Integer.parseInt(entry.getKey()) >= key)
                    key = Integer.parseInt(entry.getKey());
            }
        }
        key += 1;
        try {
            // Only these three fields are written. Readers fall back to empty strings for the bank
            // fields.
            JSONObject JsonObj = new JSONObject() {{
                put("name", name);
                put("idNo", idNo);
                put("birthday", birthday);
            }};
            // apply writes to disk asynchronously, but the in-memory store updates at once, so a
            // following getAll already sees the new key.
            this.pref.edit().putString(String.valueOf(key), JsonObj.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same key rule as the three-field insert and also stores the bank fields.
     */
    public void insert(final String name, final String idNo, final String birthday, final String bankNo, final String bankName, final String account) {
        Map<String, ?> datas = this.pref.getAll();
        int key = 0;
        if (datas.size() > 0) {
            for (Map.Entry<String, ?> entry : datas.entrySet()) {
                if (Integer.parseInt(entry.getKey()) >= key)
                    key = Integer.parseInt(entry.getKey());
            }
        }
        key += 1;
        try {
            JSONObject JsonObj = new JSONObject() {{
                put("name", name);
                put("idNo", idNo);
                put("birthday", birthday);
                put("bankNo", bankNo);
                put("bankName", bankName);
                put("account", account);
            }};
            this.pref.edit().putString(String.valueOf(key), JsonObj.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void update(String recKey, String objKey, String objVal) {
        String string = this.pref.getString(recKey, "");
        // An unknown recKey reads as empty and is skipped without error. objKey may name a new
        // field, which is then added to the record.
        if (!string.equals("")) {
            try {
                JSONObject JsonObj = new JSONObject(string);
                JsonObj.put(objKey, objVal);
                this.pref.edit().putString(recKey, JsonObj.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getRecKey(String idNo) {
        String recKey = "";
        try {
            // Returns the first record whose idNo matches, ignoring case. getAll gives no fixed
            // order, so with duplicate ID numbers it is undefined which key wins. Any exception,
            // such as a record that is not JSON or lacks idNo, ends the search and yields an empty
            // string, even if a later record would match.
            Map<String, ?> datas = this.pref.getAll();
            if (datas.size() > 0) {
                for (Map.Entry<String, ?> entry : datas.entrySet()) {
                    String key = entry.getKey();
                    String string = this.pref.getString(key, "");
                    JSONObject JsonObj = new JSONObject(string);
                    if (idNo.equalsIgnoreCase(JsonObj.getString("idNo"))) {
                        recKey = key;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            recKey = "";
        }
        return recKey;
    }

    public String[] getData(String recKey)
    {
        try {
            String string = pref.getString(recKey,"");
            JSONObject JsonObj = new JSONObject(string);
            // Fields always come in this order: name, idNo, birthday, bankNo, bankName, account,
            // with absent fields as empty strings. A recKey with no record reads as an empty
            // string, which fails to parse, so null is returned.
            return new String[] {
                    getObjData(JsonObj, "name"),
                    getObjData(JsonObj, "idNo"),
                    getObjData(JsonObj, "birthday"),
                    getObjData(JsonObj, "bankNo"),
                    getObjData(JsonObj, "bankName"),
                    getObjData(JsonObj, "account")
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getObjData(JSONObject JsonObj, String objKey) {
        try {
            if (JsonObj.has(objKey)) {
                // Only string values count. A field stored as a number, null or any other type
                // also yields an empty string.
                if (JsonObj.get(objKey) instanceof String) {
                    return JsonObj.getString(objKey);
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public void setData(String recKey) {
        try {
            String string = this.pref.getString(recKey, "");
            JSONObject JsonObj = new JSONObject(string);
            // name and idNo are required. If either is missing, getString throws and the remaining
            // assignments are skipped. The fields keep their previous values, except name, which
            // may already have been overwritten.
            this.name = JsonObj.getString("name");
            this.idNo = JsonObj.getString("idNo");
            this.birthday = getObjData(JsonObj, "birthday");
            this.bankNo = getObjData(JsonObj, "bankNo");
            this.bankName = getObjData(JsonObj, "bankName");
            this.account = getObjData(JsonObj, "account");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SharedPreferences getPref() {
        return pref;
    }

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Replaces the store used by every other method on this object.
     */
    public void setPref(SharedPreferences pref) {
        this.pref = pref;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
