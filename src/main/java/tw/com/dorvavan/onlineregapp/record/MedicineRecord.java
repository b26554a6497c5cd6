/*
 * Keeps medicine records as JSON strings in an encrypted SharedPreferences file named
 * medicineRecord, and also serves as the value object those records are built from. An instance
 * made with a Context opens the store. Instances made with the no-arg constructor only carry field
 * values and are passed in a list to insert, which writes one JSON entry per record under a key
 * joined from four of its fields. update changes one name inside a stored entry, and setData loads
 * a stored entry back into this instance's fields.
 */
package tw.com.dorvavan.onlineregapp.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineRecord implements java.io.Serializable {

    /**
     * Transient, so Java serialization leaves it null. It is set only by the Context constructor
     * or setPref, and insert, update and setData all dereference it.
     */
    private transient SharedPreferences pref;

    /**
     * Every field is a String, the int-prefixed counts included. Each field except intRemainTime
     * is written by insert and read by setData under a JSON name equal to the field name.
     */
    private String hospitalId;
    private String chPatName;
    private String chMRNo;
    private String chSeeDate_Disp;
    private String chDeptNo;
    private String chDeptName;
    private String chDocNo;
    private String chDocName;
    private String BDate;
    private String EDate;
    private String intDoneQty;
    private String intMaxQty;
    private String intMaxDay;
    private String intRemainTime;
    private String chValidDate;
    private String pay;
    private String chSeeDate;
    private String chPNC;
    private String chRoom;
    private String intRegNo;
    private String chLngDiagCardNo;
    private String EDate_7;
    private String isNotify;
    private String notifyTime;
    private String fvDate;

    /**
     * Leaves pref null. A record that is only an entry in insert's list needs no store, because
     * insert reads just its getters.
     */
    public MedicineRecord() {

    }

    /**
     * If key creation or file setup throws, the trace is printed and pref stays null for this
     * object.
     */
    public MedicineRecord(Context context) {
        Log.d("MedicineRecord", "Start");
        // getOrCreate returns the alias of an AES-256-GCM key in the Android Keystore and makes
        // the key on first use. Key names use the deterministic AES256_SIV, so a given name
        // encrypts to the same stored name and getString can find it.
        try {
            //建立key
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            //初始化加密的sharedPreferences
            pref= EncryptedSharedPreferences.create(
                    "medicineRecord",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each list entry as its own JSON string, using this object's pref. An empty list
     * writes nothing, and an entry whose key already exists replaces the old value instead of
     * adding a second one.
     */
    public void insert(ArrayList<MedicineRecord> medicineRecordList) {
        for (MedicineRecord medicine:medicineRecordList) {
            try {
                // The double-brace form is an anonymous JSONObject subclass whose initializer runs
                // the puts. A JSONException from put surfaces at this new expression and skips
                // only this entry. A getter returning null leaves its name out, because put with a
                // null value removes the name.
                JSONObject medicineData = new JSONObject() {{
                    put("hospitalId", medicine.getHospitalId());
                    put("chPatName", medicine.getChPatName());
                    put("chMRNo", medicine.getChMRNo());
                    put("chSeeDate_Disp", medicine.getChSeeDate_Disp());
                    put("chDeptNo", medicine.getChDeptNo());
                    put("chDeptName", medicine.getChDeptName());
                    put("chDocNo", medicine.getChDocNo());
                    put("chDocName", medicine.getChDocName());
                    put("BDate", medicine.getBDate());
                    put("EDate", medicine.getEDate());
                    put("intDoneQty", medicine.getIntDoneQty());
                    put("intMaxQty", medicine.getIntMaxQty());
                    put("intMaxDay", medicine.getIntMaxDay());
                    put("chValidDate", medicine.getChValidDate());
                    put("pay", medicine.getPay());
                    put("chSeeDate", medicine.getChSeeDate());
                    put("chPNC", medicine.getChPNC());
                    put("chRoom", medicine.getChRoom());
                    put("intRegNo", medicine.getIntRegNo());
                    put("chLngDiagCardNo", medicine.getChLngDiagCardNo());
                    put("EDate_7", medicine.getEDate_7());
                    put("isNotify", medicine.getIsNotify());
                    put("notifyTime", medicine.getNotifyTime());
                    put("fvDate", medicine.getFvDate());
                }};
                // The key joins hospitalId, chLngDiagCardNo, intDoneQty and fvDate with no
                // separator. For example, "H1", "C9", "2" and "F" give "H1C92F", and a null part
                // becomes the text null. update and setData need this same string. apply changes
                // the in-memory map at once and writes to disk in the background.
                pref.edit().putString(medicine.getHospitalId() + medicine.getChLngDiagCardNo() + medicine.getIntDoneQty() + medicine.getFvDate(), medicineData.toString()).apply();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites one name in an existing entry and keeps the rest. For example, update(key,
     * "isNotify", "1") changes only isNotify. An absent key returns without creating an entry, and
     * stored text that fails to parse leaves the entry unchanged.
     */
    public void update(String key, String code, String value) {
        String prefValue = pref.getString(key, "");
        if (prefValue.equals("")) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(prefValue);
            jsonObject.put(code, value);
            pref.edit().putString(key, jsonObject.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a pref on this object. An absent key reads as empty text, which the JSONObject
     * constructor rejects, so every field keeps its old value.
     */
    public void setData(String key) {

        try {
            String prefValue = pref.getString(key, "");
            JSONObject jsonObject = new JSONObject(prefValue);

            // getString throws at the first missing name. That field and all later ones keep their
            // old values, while the earlier ones are already overwritten.
            this.hospitalId = jsonObject.getString("hospitalId");
            this.chPatName = jsonObject.getString("chPatName");
            this.chMRNo = jsonObject.getString("chMRNo");
            this.chSeeDate_Disp = jsonObject.getString("chSeeDate_Disp");
            this.chDeptNo = jsonObject.getString("chDeptNo");
            this.chDeptName = jsonObject.getString("chDeptName");
            this.chDocNo = jsonObject.getString("chDocNo");
            this.chDocName = jsonObject.getString("chDocName");
            this.BDate = jsonObject.getString("BDate");
            this.EDate = jsonObject.getString("EDate");
            this.intDoneQty = jsonObject.getString("intDoneQty");
            this.intMaxQty = jsonObject.getString("intMaxQty");
            this.intMaxDay = jsonObject.getString("intMaxDay");
            this.chValidDate = jsonObject.getString("chValidDate");
            this.pay = jsonObject.getString("pay");
            this.chSeeDate = jsonObject.getString("chSeeDate");
            this.chPNC = jsonObject.getString("chPNC");
            this.chRoom = jsonObject.getString("chRoom");
            this.intRegNo = jsonObject.getString("intRegNo");
            this.chLngDiagCardNo = jsonObject.getString("chLngDiagCardNo");
            this.EDate_7 = jsonObject.getString("EDate_7");
            this.isNotify = jsonObject.getString("isNotify");
            this.notifyTime = jsonObject.getString("notifyTime");
            this.fvDate = jsonObject.getString("fvDate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SharedPreferences getPref() {return pref;}

    public String getFvDate() {return fvDate;}

    public String getHospitalId() { return hospitalId; }

    public String getChPatName() { return chPatName; }

    public String getChMRNo() { return chMRNo; }

    public String getChSeeDate_Disp() { return chSeeDate_Disp; }

    public String getChDeptNo() { return chDeptNo; }

    public String getChDeptName() { return chDeptName; }

    public String getChDocNo() { return chDocNo; }

    public String getChDocName() { return chDocName; }

    public String getBDate() { return BDate; }

    public String getEDate() { return EDate; }

    public String getIntDoneQty() { return intDoneQty; }

    public String getIntMaxQty() { return intMaxQty; }

    public String getIntMaxDay() { return intMaxDay; }

    public String getIntRemainTime() { return intRemainTime; }

    public String getChValidDate() { return chValidDate; }

    public String getPay() { return pay; }

    public String getChSeeDate() { return chSeeDate; }

    public String getChPNC() { return chPNC; }

    public String getChRoom() { return chRoom; }

    public String getIntRegNo() { return intRegNo; }

    public String getChLngDiagCardNo() { return chLngDiagCardNo; }

    public String getEDate_7() { return EDate_7; }

    public String getIsNotify() { return isNotify; }

    public String getNotifyTime() { return notifyTime; }

    /**
     * Restores the store after deserialization, or on a no-arg instance, before insert, update or
     * setData is called.
     */
    public void setPref(SharedPreferences pref) {this.pref = pref;}

    public void setFvDate(String fvDate) {this.fvDate = fvDate;}

    public void setHospitalId(String hospitalId) { this.hospitalId = hospitalId; }

    public void setChPatName(String chPatName) { this.chPatName = chPatName; }

    public void setChMRNo(String chMRNo) { this.chMRNo = chMRNo; }

    public void setChSeeDate_Disp(String chSeeDate_Disp) { this.chSeeDate_Disp = chSeeDate_Disp; }

    public void setChDeptNo(String chDeptNo) { this.chDeptNo = chDeptNo; }

    public void setChDeptName(String chDeptName) { this.chDeptName = chDeptName; }

    public void setChDocNo(String chDocNo) { this.chDocNo = chDocNo; }

    public void setChDocName(String chDocName) { this.chDocName = chDocName; }

    public void setBDate(String BDate) { this.BDate = BDate; }

    public void setEDate(String EDate) { this.EDate = EDate; }

    public void setIntDoneQty(String intDoneQty) { this.intDoneQty = intDoneQty; }

    public void setIntMaxQty(String intMaxQty) { this.intMaxQty = intMaxQty; }

    public void setIntMaxDay(String intMaxDay) { this.intMaxDay = intMaxDay; }

    public void setIntRemainTime(String intRemainTime) { this.intRemainTime = intRemainTime; }

    public void setChValidDate(String chValidDate) { this.chValidDate = chValidDate; }

    public void setPay(String pay) { this.pay = pay; }

    public void setChSeeDate(String chSeeDate) { this.chSeeDate = chSeeDate; }

    public void setChPNC(String chPNC) { this.chPNC = chPNC; }

    public void setChRoom(String chRoom) { this.chRoom = chRoom; }

    public void setIntRegNo(String intRegNo) { this.intRegNo = intRegNo; }

    public void setChLngDiagCardNo(String chLngDiagCardNo) { this.chLngDiagCardNo = chLngDiagCardNo; }

    public void setEDate_7(String EDate_7) { this.EDate_7 = EDate_7; }

    public void setIsNotify(String isNotify) { this.isNotify = isNotify; }

    public void setNotifyTime(String notifyTime) { this.notifyTime = notifyTime; }

}
