/*
 * Keeps registration records as JSON strings in an encrypted SharedPreferences file named
 * regRecord, following the same pattern as MedicineRecord. A Context-built instance owns the
 * store, and no-arg instances carry values into insert. update edits one name in a stored entry,
 * and setData reads an entry back into this object's fields. Because the store handle is
 * transient, a deserialized object must get it back through setPref before any store call.
 */
package tw.com.dorvavan.onlineregapp.record;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegRecord implements java.io.Serializable {

    /**
     * Null unless set by the Context constructor or setPref. insert, update and setData all
     * dereference it.
     */
    private transient SharedPreferences pref;

    private String idNo;
    private String hospitalId;
    private String chSecNo;
    private String chSecName;
    private String chSeeDate;
    private String chPNC;
    private String chRoom;
    private String chRoomName;
    private String chDocNo;
    private String chDocName;
    private String regNumber;
    private String estiTime;
    private String memo;
    private String isNotify;
    private String notifyTime;

    public RegRecord() {

    }

    /**
     * Uses the same master key spec as MedicineRecord, so both files share one Keystore key but
     * keep separate entries. On failure the trace is printed and pref stays null.
     */
    public RegRecord(Context context) {
        try {
            //建立key
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            //初始化加密的sharedPreferences
            pref= EncryptedSharedPreferences.create(
                    "regRecord",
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
     * Writes one entry per list item. An empty list writes nothing, and an item whose key already
     * exists replaces the stored value.
     */
    public void insert(ArrayList<RegRecord> regRecordList) {
        for (RegRecord reg:regRecordList) {
            try {
                // A JSONException from any put in this anonymous subclass's initializer skips only
                // this item. A getter returning null drops its name from the JSON, because put
                // with null removes the name.
                JSONObject regData = new JSONObject() {{
                    put("hospitalId", reg.getHospitalId());
                    put("idNo", reg.getIdNo());
                    put("chSecNo", reg.getChSecNo());
                    put("chSecName", reg.getChSecName());
                    put("chSeeDate", reg.getChSeeDate());
                    put("chPNC", reg.getChPNC());
                    put("chRoom", reg.getChRoom());
                    put("chRoomName", reg.getChRoomName());
                    put("chDocNo", reg.getChDocNo());
                    put("chDocName", reg.getChDocName());
                    put("regNumber", reg.getRegNumber());
                    put("estiTime", reg.getEstiTime());
                    put("memo", reg.getMemo());
                    put("isNotify", reg.getIsNotify());
                    put("notifyTime", reg.getNotifyTime());
                }};
                // The key joins hospitalId, chSeeDate, chPNC, chDocNo and regNumber with no
                // separator. For example, "H1", "D", "2", "K7" and "15" give "H1D2K715", and a
                // null part becomes the text null. update and setData must be given this exact
                // string.
                pref.edit().putString(reg.getHospitalId() + reg.getChSeeDate() + reg.getChPNC() + reg.getChDocNo() + reg.getRegNumber(), regData.toString()).apply();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets one name in an existing entry and writes the whole entry back. For example, update(key,
     * "memo", "x") changes only memo. An absent key is ignored rather than created, and unparsable
     * stored text leaves the entry as it was.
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
     * An absent key reads as empty text, which fails to parse and leaves all fields as they were.
     * A missing name stops reading at that field, so earlier fields are already overwritten and
     * later ones keep their old values.
     */
    public void setData(String key) {

        try {
            String prefValue = pref.getString(key, "");
            JSONObject jsonObject = new JSONObject(prefValue);

            this.idNo = jsonObject.getString("idNo");
            this.hospitalId = jsonObject.getString("hospitalId");
            this.chSecName = jsonObject.getString("chSecName");
            this.chSecNo = jsonObject.getString("chSecNo");
            this.chSeeDate = jsonObject.getString("chSeeDate");
            this.chPNC = jsonObject.getString("chPNC");
            this.chRoom = jsonObject.getString("chRoom");
            this.chRoomName = jsonObject.getString("chRoomName");
            this.chDocNo = jsonObject.getString("chDocNo");
            this.chDocName = jsonObject.getString("chDocName");
            this.regNumber = jsonObject.getString("regNumber");
            this.estiTime = jsonObject.getString("estiTime");
            this.memo = jsonObject.getString("memo");
            this.isNotify = jsonObject.getString("isNotify");
            this.notifyTime = jsonObject.getString("notifyTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SharedPreferences getPref() { return pref; }

    public String getIdNo() { return idNo; }

    public String getHospitalId() { return hospitalId; }

    public String getChSecNo() { return chSecNo; }

    public String getChSecName() { return chSecName; }

    public String getChSeeDate() { return chSeeDate; }

    public String getChPNC() { return chPNC; }

    public String getChRoom() { return chRoom; }

    public String getChRoomName() { return chRoomName; }

    public String getChDocNo() { return chDocNo; }

    public String getChDocName() { return chDocName; }

    public String getRegNumber() { return  regNumber; }

    public String getEstiTime() { return estiTime; }

    public String getMemo() { return memo; }

    public String getIsNotify() { return isNotify; }

    public String getNotifyTime() { return notifyTime; }

    /**
     * Needed after deserialization, because pref is transient, before insert, update or setData
     * can run.
     */
    public void setPref(SharedPreferences pref) { this.pref = pref; }

    public void setIdNo(String idNo) { this.idNo = idNo; }

    public void setHospitalId(String hospitalId) { this.hospitalId = hospitalId; }

    public void setChSecNo(String chSecNo) { this.chSecNo = chSecNo; }

    public void setChSecName(String chSecName) { this.chSecName = chSecName; }

    public void setChSeeDate(String chSeeDate) { this.chSeeDate = chSeeDate; }

    public void setChPNC(String chPNC) { this.chPNC = chPNC; }

    public void setChRoom(String chRoom) { this.chRoom = chRoom; }

    public void setChRoomName(String chRoomName) { this.chRoomName = chRoomName; }

    public void setChDocNo(String chDocNo) { this.chDocNo = chDocNo; }

    public void setChDocName(String chDocName) { this.chDocName = chDocName; }

    public void setRegNumber(String regNumber) { this.regNumber = regNumber; }

    public void setEstiTime(String estiTime) { this.estiTime = estiTime; }

    public void setMemo(String memo) { this.memo = memo; }

    public void setIsNotify(String isNotify) { this.isNotify = isNotify; }

    public void setNotifyTime(String notifyTime) { this.notifyTime = notifyTime; }

}
