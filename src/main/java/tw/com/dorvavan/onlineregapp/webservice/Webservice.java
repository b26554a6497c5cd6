/*
 * Each public method packs its string arguments into a JSONObject under fixed keys. It then either
 * encrypts the JSON text with CAES.Encrypt and passes it to getResponseAES, or passes the plain
 * object to getResponse. Both senders wrap the payload as one JSONString parameter of a SOAP 1.2
 * request named after the operation, post it with ksoap2 over HTTPS, and read back one result
 * property. getResponseAES uses the endpoint in strURLWSAES and runs the reply through
 * CAES.Decrypt. The encrypting methods catch any exception and return an empty string, while the
 * plain-text methods let unchecked failures from getResponse reach their caller; getContext
 * separately builds a TLS context from a certificate bundled in the app assets.
 */
package tw.com.dorvavan.onlineregapp.webservice;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every request builds its own JSONObject, SoapObject, envelope and transport, so calls share no
 * request state. Because HttpTransportSE.call is synchronous, each public method blocks until the
 * reply arrives or fails, and Android refuses network work on the main thread.
 */
public class Webservice {
    /**
     * Endpoint for the encrypted calls. It is read from the JVM system property
     * onlineregapp.ws.url, with a fallback to the built-in default. The lookup runs once, in this
     * field initializer, so changing the property later does not affect an instance that already
     * exists.
     */
    private String strURLWSAES = System.getProperty("onlineregapp.ws.url", "https://patient-app.example/Pat_App_External_Encrypt/WebService.asmx");
    /**
     * Used by getContext to open the bundled certificate from the app assets; the SOAP senders do
     * not read it.
     */
    private final Context context;

    /**
     * Only stores the Context; no network or certificate work happens here, and the TLS context is
     * built only when getContext runs.
     */
    public Webservice(Context context) {
        this.context = context;
    }

    public String getRegCancel(String hospitalID, String chMRNo, String chBirthday, String chSeeDate, String chPNC, String chRoom, String intRegNo) {
        // Seven-key cancellation payload. The hospital key is spelled hospitalID in the
        // registration calls, while the department, medicine, progress and inpatient calls spell
        // it hospitalId, and the server receives each key exactly as written.
        JSONObject jsonObject = new JSONObject();
        try {
            // jsonParam is just a second reference to the same object, so every put below lands in
            // jsonObject, which is what gets serialized afterwards.
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalID", hospitalID);
            // Uppercases the record number before sending, so "ab12" becomes "AB12". A null chMRNo
            // throws NullPointerException here; the JSONException handler does not catch it, so it
            // leaves the method before any network call.
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
            jsonParam.put("chSeeDate", chSeeDate);
            // With Android's org.json, putting a null value removes the key instead of storing
            // JSON null, so a null argument such as chPNC just leaves that field out of the
            // payload.
            jsonParam.put("chPNC", chPNC);
            jsonParam.put("chRoom", chRoom);
            jsonParam.put("intRegNo", intRegNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The whole JSON text is encrypted and sent as the single JSONString parameter of
            // WS18_DoRegCancel_External. The catch below covers encryption, transport, the result
            // lookup and decryption alike.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS18_DoRegCancel_External", "WS18_DoRegCancel_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the block above threw. The stack trace has already been printed, and
        // the caller gets an empty string instead of an exception.
        return "";

    }

    /**
     * Same seven keys as getRegCancel, but the JSON goes out as plain text through getResponse,
     * and the reply comes back as received, without CAES.Decrypt.
     */
    public String getRegCancelOld(String hospitalID, String chMRNo, String chBirthday, String chSeeDate, String chPNC, String chRoom, String intRegNo) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalID", hospitalID);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
            jsonParam.put("chSeeDate", chSeeDate);
            jsonParam.put("chPNC", chPNC);
            jsonParam.put("chRoom", chRoom);
            jsonParam.put("intRegNo", intRegNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // There is no catch around this call, so unchecked exceptions from getResponse, such as a
        // failed cast of the response body, propagate to the caller instead of becoming an empty
        // string.
        return getResponse(jsonObject, "WS18_DoRegCancel_External", "WS18_DoRegCancel_ExternalResult");

    }

    /**
     * Three-key payload: hospitalID, the uppercased chMRNo and chBirthday, with values passed
     * through exactly as the caller formatted them.
     */
    public String getRegQuery(String hospitalID, String chMRNo, String chBirthday) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalID", hospitalID);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The returned string is whatever CAES.Decrypt produced from the
            // WS17_RegQuery_ExternalResult property; parsing it is left to the caller.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS17_RegQuery_External", "WS17_RegQuery_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Plain-text counterpart of getRegQuery. The record number is still uppercased, so that
     * normalization holds whichever sender is used.
     */
    public String getRegQueryOld(String hospitalID, String chMRNo, String chBirthday) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalID", hospitalID);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS17_RegQuery_External", "WS17_RegQuery_ExternalResult");

    }

    /**
     * Eight-key payload, adding chTel and chSecNo to the fields used by the cancellation call, but
     * without intRegNo.
     */
    public String getReg(String hospitalID, String chMRNo, String chBirthday, String chTel, String chSecNo, String chSeeDate, String chPNC, String chRoom) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalID", hospitalID);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
            jsonParam.put("chTel", chTel);
            jsonParam.put("chSecNo", chSecNo);
            jsonParam.put("chSeeDate", chSeeDate);
            jsonParam.put("chPNC", chPNC);
            jsonParam.put("chRoom", chRoom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs only the key names via names(), as a JSON array such as
        // ["hospitalID","chMRNo",...], not the values. names() returns null for an empty object,
        // which String.valueOf prints as "null".
        Log.d("Json String", String.valueOf(jsonObject.names()));

        try {
            // The SOAPAction header becomes the namespace immediately followed by
            // WS16_DoReg_External, so changing this string changes both the body element and the
            // action header.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS16_DoReg_External", "WS16_DoReg_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Plain-text form of getReg with the same eight keys; it does not write the key-name log that
     * getReg writes.
     */
    public String getRegOld(String hospitalID, String chMRNo, String chBirthday, String chTel, String chSecNo, String chSeeDate, String chPNC, String chRoom) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalID", hospitalID);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
            jsonParam.put("chTel", chTel);
            jsonParam.put("chSecNo", chSecNo);
            jsonParam.put("chSeeDate", chSeeDate);
            jsonParam.put("chPNC", chPNC);
            jsonParam.put("chRoom", chRoom);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getResponse(jsonObject, "WS16_DoReg_External", "WS16_DoReg_ExternalResult");

    }

    // 取得可掛號的科別清單資訊
    public String getDepartment(String hospitalId) {
        // The payload holds only hospitalId, so for "H1" the text handed to CAES.Encrypt is
        // {"hospitalId":"H1"}.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The result property name is the operation name followed by Result, a pattern every
            // call in this class follows; both strings must change together if an operation is
            // renamed.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS13_GetSecNo_External", "WS13_GetSecNo_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 取得可掛號的科別清單資訊
    public String getDepartmentOld(String hospitalId) {
        // Unencrypted variant of getDepartment, with the same single-key payload and the same
        // operation and result names.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS13_GetSecNo_External", "WS13_GetSecNo_ExternalResult");
    }

    // 取得科別的提醒訊息
    public String getDepartmentPreMessageOld(String hospitalId) {
        // Sends the one-key hospitalId payload as plain text to WS01_AlertMessage_External; unlike
        // the encrypted version, it writes no entry log.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS01_AlertMessage_External", "WS01_AlertMessage_ExternalResult");
    }

    // 取得科別的提醒訊息
    public String getDepartmentPreMessage(String hospitalId) {
        // Logs the enclosing class and method. Each new Object() {} declares an anonymous class
        // inside this method, so getName yields a name like Webservice$N and getEnclosingMethod
        // resolves to getDepartmentPreMessage. Two such objects are allocated on every call just
        // for this line.
        Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Most methods here log only key names, but this one logs the full JSON text before it
            // is encrypted.
            Log.d("Json String", jsonObject.toString());
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS01_AlertMessage_External", "WS01_AlertMessage_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 取得可掛號的科別排班資訊
    public String getDepartmentSchedule(String hospitalId) {
        // Same one-key hospitalId payload as getDepartment; only the operation differs, so the
        // content of the reply is decided entirely by the server.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS14_GetPeriodSchedule_External", "WS14_GetPeriodSchedule_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 取得可掛號的科別排班資訊
    public String getDepartmentScheduleOld(String hospitalId) {
        // Plain-text variant of getDepartmentSchedule; errors from getResponse are not caught
        // here.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS14_GetPeriodSchedule_External", "WS14_GetPeriodSchedule_ExternalResult");

    }

    // 取得可掛號的科別、日期排班資訊
    public String getDepartmentDetail(String hospitalId, String chStartDate, String chEndDate, String chDocNo, String chSecNo) {
        // Five-key payload. chStartDate, chEndDate, chDocNo and chSecNo are passed through
        // unparsed and unvalidated, so the server sees each date exactly in the format the caller
        // supplied.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chStartDate", chStartDate);
            jsonParam.put("chEndDate", chEndDate);
            jsonParam.put("chDocNo", chDocNo);
            jsonParam.put("chSecNo", chSecNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Encrypted call to WS15_GetOPDSchedule_External; any failure becomes the empty string
            // returned below.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS15_GetOPDSchedule_External", "WS15_GetOPDSchedule_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 取得可掛號的科別、日期排班資訊
    public String getDepartmentDetailOld(String hospitalId, String chStartDate, String chEndDate, String chDocNo, String chSecNo) {
        // Plain-text variant of getDepartmentDetail with the same five keys.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chStartDate", chStartDate);
            jsonParam.put("chEndDate", chEndDate);
            jsonParam.put("chDocNo", chDocNo);
            jsonParam.put("chSecNo", chSecNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS15_GetOPDSchedule_External", "WS15_GetOPDSchedule_ExternalResult");

    }

    // 預約領藥
    public String getMedicineReserve(String hospitalId, String chMRNo, String chDeptNo, String chDocNo, String fvDate, String currentTime, String Tel, String pay, String chSeeDate, String chPNC, String chRoom, String intRegNo, String EDate_7) {
        // Thirteen keys, the largest payload here. Tel, pay and EDate_7 keep their mixed-case key
        // names exactly as the server receives them.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chDeptNo", chDeptNo);
            jsonParam.put("chDocNo", chDocNo);
            jsonParam.put("fvDate", fvDate);
            // currentTime, like every value here, is a caller-supplied string; this method reads
            // no clock itself.
            jsonParam.put("currentTime", currentTime);
            jsonParam.put("Tel", Tel);
            jsonParam.put("pay", pay);
            jsonParam.put("chSeeDate", chSeeDate);
            jsonParam.put("chPNC", chPNC);
            jsonParam.put("chRoom", chRoom);
            jsonParam.put("intRegNo", intRegNo);
            jsonParam.put("EDate_7", EDate_7);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs only the thirteen key names, so missing keys, for example from null arguments, show
        // up here, while the values stay out of the log.
        Log.d("Json String", String.valueOf(jsonObject.names()));

        try {
            // Encrypted call to WS05_ReserveLong_External; the decrypted reply or an empty string
            // is returned.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS05_ReserveLong_External", "WS05_ReserveLong_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    } // getMedicineReserve

    // 預約領藥
    public String getMedicineReserveOld(String hospitalId, String chMRNo, String chDeptNo, String chDocNo, String fvDate, String currentTime, String Tel, String pay, String chSeeDate, String chPNC, String chRoom, String intRegNo, String EDate_7) {
        // Plain-text variant of getMedicineReserve with all thirteen keys and no key-name log.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chDeptNo", chDeptNo);
            jsonParam.put("chDocNo", chDocNo);
            jsonParam.put("fvDate", fvDate);
            jsonParam.put("currentTime", currentTime);
            jsonParam.put("Tel", Tel);
            jsonParam.put("pay", pay);
            jsonParam.put("chSeeDate", chSeeDate);
            jsonParam.put("chPNC", chPNC);
            jsonParam.put("chRoom", chRoom);
            jsonParam.put("intRegNo", intRegNo);
            jsonParam.put("EDate_7", EDate_7);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS05_ReserveLong_External", "WS05_ReserveLong_ExternalResult");

    } // getMedicineReserveOld

    // 檢查某段時間所有可預約領藥的清單
    public String getCanTakeMedicineReserveList(String hospitalId, String chMRNo, String chBirthday) {
        // Three-key payload identical to getMedicineReserveList's; the two methods differ only in
        // the operation they call.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the key names before encryption, which confirms the payload shape even when the
        // encrypted call later fails.
        Log.d("Json String", String.valueOf(jsonObject.names()));
        try {
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS04_QryLong_External", "WS04_QryLong_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 檢查某段時間所有可預約領藥的清單
    public String getCanTakeMedicineReserveListOld(String hospitalId, String chMRNo, String chBirthday) {
        // Plain-text variant of getCanTakeMedicineReserveList, sent to WS04_QryLong_External.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS04_QryLong_External", "WS04_QryLong_ExternalResult");
    }

    // 檢查某段時間所有的預約領藥的清單
    public String getMedicineReserveList(String hospitalId, String chMRNo, String chBirthday) {
        // Same three keys as getCanTakeMedicineReserveList, but sent to WS06_QryRsvLong_External,
        // so the reply content depends on that operation.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS06_QryRsvLong_External", "WS06_QryRsvLong_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 檢查某段時間所有的預約領藥的清單
    public String getMedicineReserveListold(String hospitalId, String chMRNo, String chBirthday) {
        // Plain-text variant of getMedicineReserveList; its name ends in lowercase old, unlike the
        // other plain-text methods.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getResponse(jsonObject, "WS06_QryRsvLong_External", "WS06_QryRsvLong_ExternalResult");
    }

    // 取消預約領藥
    public String getCancelMedicineReserve(String hospitalId, String chMRNo, String chDeptNo, String chDocNo, String fvDate, String intDoneQty, String chSeeDate, String chPNC, String chRoom, String intRegNo, String chStat) {
        // Eleven-key payload. intDoneQty and intRegNo are String parameters, so they serialize as
        // JSON strings, for example "intDoneQty":"3", not as numbers.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chDeptNo", chDeptNo);
            jsonParam.put("chDocNo", chDocNo);
            jsonParam.put("fvDate", fvDate);
            jsonParam.put("intDoneQty", intDoneQty);
            jsonParam.put("chSeeDate", chSeeDate);
            jsonParam.put("chPNC", chPNC);
            jsonParam.put("chRoom", chRoom);
            jsonParam.put("intRegNo", intRegNo);
            jsonParam.put("chStat", chStat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Encrypted call to WS07_CancelRsvLong_External; chStat is sent through unchanged
            // along with the other ten keys.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS07_CancelRsvLong_External", "WS07_CancelRsvLong_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 取消預約領藥
    public String getCancelMedicineReserveOLD(String hospitalId, String chMRNo, String chDeptNo, String chDocNo, String fvDate, String intDoneQty, String chSeeDate, String chPNC, String chRoom, String intRegNo, String chStat) {
        // Plain-text variant of getCancelMedicineReserve with the same eleven keys.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chDeptNo", chDeptNo);
            jsonParam.put("chDocNo", chDocNo);
            jsonParam.put("fvDate", fvDate);
            jsonParam.put("intDoneQty", intDoneQty);
            jsonParam.put("chSeeDate", chSeeDate);
            jsonParam.put("chPNC", chPNC);
            jsonParam.put("chRoom", chRoom);
            jsonParam.put("intRegNo", intRegNo);
            jsonParam.put("chStat", chStat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS07_CancelRsvLong_External", "WS07_CancelRsvLong_ExternalResult");
    }

    // 取得看診進度資訊
    public String getClinicProgress(String hospitalId) {
        // Single-key hospitalId payload sent to WS12_QryWaitAdmNo_External; no patient identifiers
        // are included.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS12_QryWaitAdmNo_External", "WS12_QryWaitAdmNo_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 取得看診進度資訊
    public String getClinicProgressOld(String hospitalId) {
        // Plain-text variant of getClinicProgress.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS12_QryWaitAdmNo_External", "WS12_QryWaitAdmNo_ExternalResult");

    }

    // 取得藥單的領藥進度資訊
    public String getMedicalProgress(String hospitalId) {
        // Single-key hospitalId payload sent to WS03_QryPharmacyProgress_External.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS03_QryPharmacyProgress_External", "WS03_QryPharmacyProgress_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 取得藥單的領藥進度資訊
    public String getMedicalProgressOLD(String hospitalId) {
        // Plain-text variant of getMedicalProgress; exceptions from getResponse are not caught
        // here.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS03_QryPharmacyProgress_External", "WS03_QryPharmacyProgress_ExternalResult");

    }

    // 取得櫃台的批價進度資訊
    public String getQryChargeProgress(String hospitalId) {
        // Entry log using the anonymous-class trick; getEnclosingMethod resolves to
        // getQryChargeProgress.
        Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Encrypted call to WS02_QryChargeProgress_External with only hospitalId in the
            // payload.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS02_QryChargeProgress_External", "WS02_QryChargeProgress_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 取得櫃台的批價進度資訊
    public String getQryChargeProgressOld(String hospitalId) {
        // Plain-text variant of getQryChargeProgress.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponse(jsonObject, "WS02_QryChargeProgress_External", "WS02_QryChargeProgress_ExternalResult");
    }


    /**
     * Three-key payload, spelled hospitalId, sent encrypted to WS08_QryAdmReserve_External, with
     * an entry log first.
     */
    public String getInpatientServiceReserve(String hospitalId, String chMRNo, String chBirthday) {
        Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the key names under the tag WS08, matching the operation prefix used below.
        Log.d("WS08", String.valueOf(jsonObject.names()));

        try {
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS08_QryAdmReserve_External", "WS08_QryAdmReserve_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Plain-text variant of getInpatientServiceReserve.
     */
    public String getInpatientServiceReserveOld(String hospitalId, String chMRNo, String chBirthday) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getResponse(jsonObject, "WS08_QryAdmReserve_External", "WS08_QryAdmReserve_ExternalResult");

    }


    /**
     * Nine-key payload; roomtype, roomtype1 and roomtype2 are sent as three separate string
     * fields, and chRsPDate is the ninth.
     */
    public String getInpatientServiceReserveEdit(String hospitalId, String chMRNo, String chBirthday, String DeptID, String DrId, String roomtype, String roomtype1, String roomtype2, String chRsPDate) {
        Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
            jsonParam.put("DeptID", DeptID);
            jsonParam.put("DrId", DrId);
            jsonParam.put("roomtype", roomtype);
            jsonParam.put("roomtype1", roomtype1);
            jsonParam.put("roomtype2", roomtype2);
            jsonParam.put("chRsPDate", chRsPDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the key names under the tag WS09; a null argument shows up as a missing name here.
        Log.d("WS09", String.valueOf(jsonObject.names()));

        try {
            // Encrypted call to WS09_ModAdmReserve_External; an empty string means some step
            // threw.
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS09_ModAdmReserve_External", "WS09_ModAdmReserve_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Sends the same keys as getInpatientServiceReserveEdit except chRsPDate, for which this
     * eight-argument signature has no parameter.
     */
    public String getInpatientServiceReserveEditOld(String hospitalId, String chMRNo, String chBirthday, String DeptID, String DrId, String roomtype, String roomtype1, String roomtype2) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
            jsonParam.put("DeptID", DeptID);
            jsonParam.put("DrId", DrId);
            jsonParam.put("roomtype", roomtype);
            jsonParam.put("roomtype1", roomtype1);
            jsonParam.put("roomtype2", roomtype2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getResponse(jsonObject, "WS09_ModAdmReserve_External", "WS09_ModAdmReserve_ExternalResult");
    }

    /**
     * Three-key payload sent encrypted to WS11_QryAdmPatient_External, preceded by an entry log.
     */
    public String getInpatientServicePatientQuery(String hospitalId, String chMRNo, String chBirthday) {
        Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the key names under the tag WS11.
        Log.d("WS11", String.valueOf(jsonObject.names()));

        try {
            return getResponseAES(CAES.Encrypt(jsonObject.toString()), "WS11_QryAdmPatient_External", "WS11_QryAdmPatient_ExternalResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Plain-text variant of getInpatientServicePatientQuery.
     */
    public String getInpatientServicePatientQueryOld(String hospitalId, String chMRNo, String chBirthday) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = jsonObject;
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("chMRNo", chMRNo.toUpperCase());
            jsonParam.put("chBirthday", chBirthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getResponse(jsonObject, "WS11_QryAdmPatient_External", "WS11_QryAdmPatient_ExternalResult");

    }

    // 以未加密通道呼叫 WebService，直接回傳結果字串
    private String getResponse(JSONObject jsonObject, String methodName, String resultName) {
        // region webservice
        final String SOAPAction = "http://tempuri.org/";
        // The namespace also serves as the SOAPAction prefix. The action for a call is this value
        // immediately followed by methodName, with no separator added.
        final String NAMESPACE = "http://tempuri.org/";

        // Fixed endpoint for the plain-text calls, separate from strURLWSAES; overriding the
        // system property changes only where the encrypted calls go.
        final String URL = "https://patient-app.example/Pat_App_External/WebService.asmx";
        // endregion

        SoapObject result = new SoapObject();

        // The SOAP body element is named after methodName, for example WS17_RegQuery_External, in
        // the namespace above.
        SoapObject request = new SoapObject(NAMESPACE, methodName);
        // SOAP 1.2 envelope. The dotNet flag below makes ksoap2 encode the parameter in the form
        // ASP.NET asmx services expect.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        envelope.dotNet = true;

        // region webservice
        request.addProperty("JSONString", jsonObject.toString());
        // Logs only the key names; this sender never writes the payload values to the log.
        Log.d("JSONString", String.valueOf(jsonObject.names()));
        // endregion

        envelope.setOutputSoapObject(request);
        try {
            // A new transport is created for each call. call blocks until the reply is parsed into
            // envelope.bodyIn.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAPAction + methodName, envelope);
            // The cast assumes the body is a SoapObject. Any other body type raises
            // ClassCastException, which the IOException/XmlPullParserException handler below does
            // not catch.
            result = (SoapObject) envelope.bodyIn;
            Log.d("response", resultName);
        } catch (IOException | XmlPullParserException e) {
            // On a network or XML parse failure, result stays the empty SoapObject created above,
            // so execution goes on to the lookup below instead of failing on a null reference.
            e.printStackTrace();
        }

        // Reads the named result property, for example WS17_RegQuery_ExternalResult, as a string.
        // When result is still the empty placeholder, no such property exists to read.
        return result.getPropertyAsString(resultName);
    }

    // 以 AES 加密通道呼叫 WebService，回傳解密後的結果字串
    private String getResponseAES(String encryptedJson, String methodName, String resultName) {
        // encryptedJson holds the string returned by CAES.Encrypt. The reply is passed through
        // CAES.Decrypt before it is returned. The AES methods therefore hand back decrypted text,
        // while getResponse hands back the reply as received.
        Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        // region webservice
        final String SOAPAction = "http://tempuri.org/";
        // Same namespace and action prefix as getResponse; only the endpoint and the handling of
        // the payload and reply differ.
        final String NAMESPACE = "http://tempuri.org/";

        // Reads the instance field, so the endpoint is whatever strURLWSAES held when this
        // instance was created.
        final String URL = strURLWSAES;
        // endregion

        SoapObject result = new SoapObject();

        SoapObject request = new SoapObject(NAMESPACE, methodName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        envelope.dotNet = true;

        // region webservice
        request.addProperty("JSONString", encryptedJson);
        // Logs the encrypted text in full, whereas getResponse logs only key names.
        Log.d("JSONString", encryptedJson);
        // endregion

        envelope.setOutputSoapObject(request);
        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAPAction + methodName, envelope);
            // The whole response body is logged before the cast, so the raw reply reaches the log
            // even when the cast below fails.
            Log.d("response", envelope.bodyIn.toString());
            result = (SoapObject) envelope.bodyIn;
        } catch (IOException | XmlPullParserException e) {
            // On failure, result stays the empty SoapObject, and execution continues to the
            // lookup.
            e.printStackTrace();
        }

        // Any exception from here on, whether from this lookup or from CAES.Decrypt, reaches the
        // calling public method, whose catch (Exception) turns it into an empty string.
        String response = result.getPropertyAsString(resultName);
        Log.d("response", response);
        String decrypted = CAES.Decrypt(response);
        // Logs only the result name after decryption, never the decrypted content.
        Log.d("Decrypt", resultName);
        return decrypted;
    }

    /**
     * Builds a TLS context whose only trust anchor is the certificate in the app asset dorvavan.cer.
     * Failures while opening the asset, parsing the certificate or setting up the store are thrown
     * to the caller, not caught.
     */
    private SSLContext getContext()
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        //Create a CertificateFactory
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        //Read the Certificate
        InputStream is = context.getResources().getAssets().open("dorvavan.cer");
        // Reads one certificate from the asset stream. A missing or malformed certificate raises
        // CertificateException, which getContext declares and passes on.
        Certificate caCert = cf.generateCertificate(is);

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        // Uses the platform's default key store type, so the same code runs whatever store
        // implementation the device provides.
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty in-memory store. Without it, setCertificateEntry
        // throws KeyStoreException because the store is not initialized, and no system CA is
        // added.
        keyStore.load(null, null);
        // The alias only labels the single entry; trust checks look at the certificate, not at its
        // alias.
        keyStore.setCertificateEntry("ca", caCert);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        // The default algorithm lets the platform apply its standard X.509 chain validation to the
        // one-entry store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The resulting trust managers check server chains only against the single certificate
        // read from dorvavan.cer. The platform's system CAs are not in this key store, so a server
        // whose chain ends at any other root is rejected.
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered, and null randomness
        // selects the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        // A new context is built on every call, and the asset is read again each time, so a caller
        // that needs it repeatedly must keep the returned object itself.
        return sslContext;
    }

}
