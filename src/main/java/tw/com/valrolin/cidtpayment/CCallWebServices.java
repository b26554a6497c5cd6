/*
 * Calls a payment web service and maps its JSON replies into DataClass objects. Each public
 * instance method sends one request: a JSON POST for authentication, verification and the bank,
 * bill and receipt lookups, or a GET with a query string for payment and remarks. Every request
 * replaces the caller's hospital ID with the fixed hospitalCode and adds an authKey that
 * CMD5.getAuthKey2 computes from a field string specific to each method. Single-object methods
 * report failure through isSuccess and errorMessage on the object they return. Array methods
 * report it through the strErrorID and strErrMsg fields, which every call clears first. The static
 * allowAllSSL and _FakeX509TrustManager change only the default factory of HttpsURLConnection,
 * which the HttpClient requests here do not go through.
 */
package tw.com.valrolin.cidtpayment;

import android.net.Uri;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.valrolin.cidtpayment.DataClass.CAccount;
import tw.com.valrolin.cidtpayment.DataClass.CAppReMark;
import tw.com.valrolin.cidtpayment.DataClass.CAuth;
import tw.com.valrolin.cidtpayment.DataClass.CBank;
import tw.com.valrolin.cidtpayment.DataClass.CBankList;
import tw.com.valrolin.cidtpayment.DataClass.CMD5;
import tw.com.valrolin.cidtpayment.DataClass.CPayInfo;
import tw.com.valrolin.cidtpayment.DataClass.CPayResult;
import tw.com.valrolin.cidtpayment.DataClass.CReceipt;
import tw.com.valrolin.cidtpayment.DataClass.CVerify;
import tw.com.valrolin.cidtpayment.DataClass.MySSLSocketFactory;
import tw.com.valrolin.cidtpayment.utils.LogUtil;

/**
 * Keeps no connection between calls: each public method builds its own HttpClient, so an instance
 * holds only the error fields of its most recent call.
 */
public class CCallWebServices {
    /**
     * Replaces the caller's hospitalID in every request body, query string and auth key; the
     * caller's value is used only for the URL lookup, and getWebServicesURL ignores it.
     */
    private static String hospitalCode = "1145010010";
    /**
     * Only strErrorID and strErrMsg are written in the code shown. The array-returning methods
     * reset both to "" at entry and then set them on failure, so they describe only the latest
     * call on this instance. Codes in use: Err03 for a connect timeout, Err02 for other transport
     * or parse failures, Err06 (ErrUser in GetReceipt) when the service answers isSuccess other
     * than "Y".
     */
    public String strErrorID, strErrMsg, strRemark, strNotices, strUserName, strVersion;
    private static boolean isTest = false;

    public CCallWebServices() {

    }


    /**
     * Created lazily by allowAllSSL and then reused by every later call, so the same single trust
     * manager backs every SSLContext that method builds.
     */
    private static TrustManager[] trustManagers;

    /**
     * Delegates the client and server chain checks to the platform's default X509TrustManager,
     * which it looks up again on every call, so the checks follow the device's system trust store.
     */
    public static class _FakeX509TrustManager implements X509TrustManager {


        /**
         * Shared empty array that getAcceptedIssuers returns when no platform trust manager can be
         * obtained, rather than returning null.
         */
        private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

        /**
         * Builds a TrustManagerFactory with the platform's default algorithm and returns its first
         * X509TrustManager. Any GeneralSecurityException from that setup is wrapped in a
         * CertificateException so callers deal with a single checked type.
         */
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates instead of an app-supplied store.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            // Reached only when the factory offers no X509TrustManager at all; the checks then
            // fail with this exception rather than passing.
            throw new CertificateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            // The platform manager throws a CertificateException for a chain it does not trust,
            // and the exception propagates unchanged, so the TLS handshake fails.
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        public boolean isClientTrusted(X509Certificate[] chain) {
            return (true);
        }

        public boolean isServerTrusted(X509Certificate[] chain) {
            return (true);
        }

        /**
         * Reports the platform's accepted issuers. If looking up the platform manager fails, it
         * returns the empty shared array instead of propagating the exception, because this method
         * cannot throw a checked exception.
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return (_AcceptedIssuers);
            }
        }
    }

    /**
     * Builds a TLS SSLContext around the cached trust manager and installs it as the process-wide
     * default for HttpsURLConnection. Apache HttpClient instances, including those from
     * getNewHttpClient, use their own socket factories, so this call does not affect the requests
     * in this class.
     */
    public static void allowAllSSL() {

        SSLContext context = null;
        // Creates the trust manager only on the first call; later calls reuse the same instance.
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new _FakeX509TrustManager()};
        }

        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.d("allowAllSSL", e.toString());
        } catch (KeyManagementException e) {
            LogUtil.d("allowAllSSL", e.toString());
        }
        // Replaces the default socket factory for every HttpsURLConnection created after this
        // point in the process, not just for connections opened by this class.
        HttpsURLConnection.setDefaultSSLSocketFactory(context
                .getSocketFactory());

    }

    /**
     * Registers a device. The POST body carries all ten fields plus authKey. On isSuccess "Y" only
     * the first resultList entry is read, for eqptNo and memberID. If resultList is an empty
     * array, getJSONObject(0) throws, and the caller gets isSuccess "N" with the generic
     * connection message instead of the service's message.
     */
    public CAuth doAuthenticate(String hospitalID, String countryNo, String phoneNum, String chartNo, String eqptNo,
                                String phoneOS, String phoneModel, String phoneID, String language, String flag) {

        CAuth retValue = new CAuth();
        strErrorID = "";
        strErrMsg = "";


        // The URL is built before hospitalID is overwritten; getWebServicesURL ignores its
        // argument either way.
        String strWSURL = getWebServicesURL(hospitalID) + "/Authenticate";

        hospitalID = hospitalCode;

        // The key string joins the fields with no separators and leaves out flag. Adding, removing
        // or reordering fields here changes the string passed to CMD5.getAuthKey2 but not the
        // body, so the two must be changed together.
        String authKey = CMD5.getAuthKey2(hospitalID + countryNo + phoneNum + chartNo + eqptNo + phoneOS + phoneModel + phoneID + language);

        HttpClient httpclient;
        // Chooses getNewHttpClient, which sets a 30-second connect timeout, only for https URLs;
        // the plain DefaultHttpClient sets no timeout here. This check runs outside any try block,
        // so a trimmed URL shorter than five characters would throw
        // StringIndexOutOfBoundsException to the caller.
        if (strWSURL.trim().substring(0, 5).equalsIgnoreCase("https")) {
            httpclient = getNewHttpClient();
        } else {
            httpclient = new DefaultHttpClient();

        }
        HttpResponse response;
        String responseString;
        JSONObject jsonObject = null;

        JSONObject jsonBody = new JSONObject();


        try {
            HttpPost request = new HttpPost(strWSURL);
            jsonBody.put("hospitalID", hospitalID);
            jsonBody.put("countryNo", countryNo);
            jsonBody.put("phoneNum", phoneNum);
            jsonBody.put("chartNo", chartNo);
            jsonBody.put("eqptNo", eqptNo);
            jsonBody.put("phoneOS", phoneOS);
            jsonBody.put("phoneModel", phoneModel);
            jsonBody.put("phoneID", phoneID);
            jsonBody.put("language", language);
            jsonBody.put("flag", flag);

            jsonBody.put("authKey", authKey);

            // The body is the JSON text of jsonBody, labelled application/json. The StringEntity
            // constructor used here takes no charset argument.
            StringEntity entity = new StringEntity(jsonBody.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(entity);

            response = httpclient.execute(request);
        } catch (ConnectTimeoutException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "連線逾時\n請檢查網路設定或稍後再試";
            return retValue;
        } catch (ClientProtocolException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }

        // Reading the body is a separate step because the body can still fail after headers
        // arrive. Each failure returns at once with isSuccess "N", so the parsing below only runs
        // on a complete response string.
        try {
            responseString = EntityUtils.toString(response.getEntity());
        } catch (ConnectTimeoutException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "連線逾時\n請檢查網路設定或稍後再試";
            return retValue;
        } catch (ParseException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }

        // Any missing key or malformed JSON here is caught and turned into the generic message.
        // Only a well-formed reply with isSuccess other than "Y" passes the server's own "message"
        // text through to the caller.
        try {
            jsonObject = new JSONObject(responseString);
            if (jsonObject.getString("isSuccess").equals("Y")) {

                // resultList is read with getString and parsed again. Android's org.json getString
                // coerces non-string values to their text, so this works whether the service sends
                // the list as an escaped string or as a real array.
                JSONArray resultArray = new JSONArray(jsonObject.getString("resultList"));

                jsonObject = resultArray.getJSONObject(0);
                retValue.isSuccess = "Y";
                retValue.eqptNo = jsonObject.getString("eqptNo");
                retValue.memberID = jsonObject.getString("memberID");
                retValue.errorMessage = "";
            } else {
                retValue.isSuccess = "N";
                retValue.errorMessage = jsonObject.getString("message");
            }
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }
        return retValue;
    }

    /**
     * Completes authentication with the certify code. Unlike doAuthenticate, a successful reply
     * carries no data that is read; the returned CVerify holds only isSuccess "Y" and an empty
     * errorMessage.
     */
    public CVerify doVerify(String hospitalID, String memberID, String eqptNo, String certifyCode, String language, String flag) {

        CVerify retValue = new CVerify();
        strErrorID = "";
        strErrMsg = "";


        String strWSURL = getWebServicesURL(hospitalID) + "/CompleteAuthenticate";

        hospitalID = hospitalCode;

        // Key order is hospitalCode, memberID, eqptNo, certifyCode, language; flag is sent in the
        // body but is not part of the key.
        String authKey = CMD5.getAuthKey2(hospitalID + memberID + eqptNo + certifyCode + language);

        HttpClient httpclient;
        if (strWSURL.trim().substring(0, 5).equalsIgnoreCase("https")) {
            httpclient = getNewHttpClient();
        } else {
            httpclient = new DefaultHttpClient();

        }
        HttpResponse response;
        String responseString;
        JSONObject jsonObject = null;

        JSONObject jsonBody = new JSONObject();


        try {
            HttpPost request = new HttpPost(strWSURL);
            jsonBody.put("hospitalID", hospitalID);
            jsonBody.put("memberID", memberID);
            jsonBody.put("eqptNo", eqptNo);
            jsonBody.put("certifyCode", certifyCode);
            jsonBody.put("language", language);
            jsonBody.put("flag", flag);

            jsonBody.put("authKey", authKey);

            StringEntity entity = new StringEntity(jsonBody.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(entity);

            response = httpclient.execute(request);
        } catch (ConnectTimeoutException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "連線逾時\n請檢查網路設定或稍後再試";
            return retValue;
        } catch (ClientProtocolException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }

        try {
            responseString = EntityUtils.toString(response.getEntity());
        } catch (ConnectTimeoutException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "連線逾時\n請檢查網路設定或稍後再試";
            return retValue;
        } catch (ParseException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }

        try {
            jsonObject = new JSONObject(responseString);
            // Only the top-level isSuccess and message are checked. A reply missing "message" on
            // failure is caught below and reported with the generic text.
            if (jsonObject.getString("isSuccess").equals("Y")) {
                retValue.isSuccess = "Y";
                retValue.errorMessage = "";
            } else {
                retValue.isSuccess = "N";
                retValue.errorMessage = jsonObject.getString("message");
            }
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }
        return retValue;
    }

    /**
     * Looks up one bank for the fixed hospital and bankNo. The request and the raw response are
     * both logged, and only the first resultList entry fills bankNo, bankNa and bankFee.
     */
    public CBank GetBankByHospital(String hospitalID, String bankNo, String language, String flag) {

        CBank retValue = new CBank();
        strErrorID = "";
        strErrMsg = "";


        String strWSURL = getWebServicesURL(hospitalID) + "/GetBankByHospital";

        hospitalID = hospitalCode;
        // Key input is hospitalCode + bankNo + language; for example, bankNo "012" and language
        // "en" produce the hospital code followed by "012en".
        String authKey = CMD5.getAuthKey2(hospitalID + bankNo + language);

        HttpClient httpclient;
        if (strWSURL.trim().substring(0, 5).equalsIgnoreCase("https")) {
            httpclient = getNewHttpClient();
        } else {
            httpclient = new DefaultHttpClient();

        }
        HttpResponse response;
        String responseString;
        JSONObject jsonObject = null;

        JSONObject jsonBody = new JSONObject();


        try {
            HttpPost request = new HttpPost(strWSURL);
            jsonBody.put("hospitalID", hospitalID);
            jsonBody.put("bankNo", bankNo);
            jsonBody.put("language", language);
            jsonBody.put("flag", flag);

            jsonBody.put("authKey", authKey);

            LogUtil.d("GetBankByHospital ", jsonBody.toString());
            StringEntity entity = new StringEntity(jsonBody.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(entity);

            response = httpclient.execute(request);
        } catch (ConnectTimeoutException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "連線逾時\n請檢查網路設定或稍後再試";
            return retValue;
        } catch (ClientProtocolException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }

        try {
            responseString = EntityUtils.toString(response.getEntity());
        } catch (ConnectTimeoutException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "連線逾時\n請檢查網路設定或稍後再試";
            return retValue;
        } catch (ParseException ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }

        try {
            LogUtil.d("GetBankByHospital", responseString);
            jsonObject = new JSONObject(responseString);
            if (jsonObject.getString("isSuccess").equals("Y")) {

                JSONArray resultArray = new JSONArray(jsonObject.getString("resultList"));

                jsonObject = resultArray.getJSONObject(0);
                retValue.isSuccess = "Y";
                retValue.bankNo = jsonObject.getString("bankNo");
                retValue.bankNa = jsonObject.getString("bankNa");
                retValue.bankFee = jsonObject.getString("bankFee");
                retValue.errorMessage = "";
            } else {
                retValue.isSuccess = "N";
                retValue.errorMessage = jsonObject.getString("message");
            }
        } catch (Exception ex) {
            retValue.isSuccess = "N";
            retValue.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
            return retValue;
        }
        return retValue;
    }


    /**
     * Returns every bank in resultList. On any failure it returns the zero-length array it starts
     * with and leaves the reason in strErrorID and strErrMsg, so callers must check strErrorID to
     * tell "no banks" apart from an error.
     */
    public CBankList[] GetBankList(String hospitalID, String language, String flag) {

        strErrorID = "";
        strErrMsg = "";

        String strWSURL = getWebServicesURL(hospitalID) + "/GetBankList";

        hospitalID = hospitalCode;
        String authKey = CMD5.getAuthKey2(hospitalID + language);

        HttpClient httpclient;
        if (strWSURL.trim().substring(0, 5).equalsIgnoreCase("https")) {
            httpclient = getNewHttpClient();
        } else {
            httpclient = new DefaultHttpClient();

        }
        HttpResponse response;
        String responseString;
        JSONObject jsonObject = null;

        JSONObject jsonBody = new JSONObject();

        // Starts as a zero-length array rather than null, so every early return hands back
        // something callers can loop over without a null check.
        CBankList[] bankValues = new CBankList[0];


        try {
            HttpPost request = new HttpPost(strWSURL);
            jsonBody.put("hospitalID", hospitalID);
            jsonBody.put("language", language);
            jsonBody.put("authKey", authKey);
            jsonBody.put("flag", flag);
            StringEntity entity = new StringEntity(jsonBody.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(entity);

            response = httpclient.execute(request);
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            return bankValues;
        } catch (ClientProtocolException ex) {
            // A protocol error sets only the code; strErrMsg stays at the "" set at entry.
            strErrorID = "Err02";
            return bankValues;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return bankValues;
        }

        try {
            responseString = EntityUtils.toString(response.getEntity());
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            return bankValues;
        } catch (ParseException ex) {
            strErrorID = "Err02";
            return bankValues;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return bankValues;
        }

        try {
            // the service wraps nested JSON in escaped strings; unwrap it before parsing
            responseString = responseString.replace("\\", "");
            // Example: the fragment "x":"{\"a\":1}" loses its backslashes to become "x":"{"a":1}",
            // and the two quote removals then give "x":{"a":1}. Every backslash in the reply is
            // stripped, including ones that escape quotes or backslashes inside ordinary string
            // values.
            responseString = responseString.replace("\"{", "{");
            responseString = responseString.replace("}\"", "}");
            jsonObject = new JSONObject(responseString);
            if (jsonObject.getString("isSuccess").equals("Y")) {

                // The array is sized before the loop. If entry i lacks bankNo or bankName, the
                // catch returns this same array with slots i and above still null.
                JSONArray resultArray = new JSONArray(jsonObject.getString("resultList"));
                bankValues = new CBankList[resultArray.length()];

                for (int i = 0; i < resultArray.length(); i++) {
                    jsonObject = resultArray.getJSONObject(i);

                    CBankList bankValue = new CBankList();
                    bankValue.bankNo = jsonObject.getString("bankNo");
                    bankValue.bankName = jsonObject.getString("bankName");

                    bankValues[i] = bankValue;
                }

            } else {
                // The service answered but reported failure: the array stays zero-length, and
                // strErrMsg carries the server's own message instead of exception text.
                strErrorID = "Err06";
                strErrMsg = jsonObject.getString("message");
            }
            return bankValues;
        } catch (Exception ex) {
            // Any exception in the unwrap, the parse or the loop ends up here, with the
            // exception's toString appended after "System Error" for display or logging.
            strErrorID = "Err02";
            strErrMsg = "System Error\n" + ex.toString();
            return bankValues;
        }
    }


    /**
     * Fetches outstanding or paid bills matching the identity, barcode and transaction filters.
     * Each resultList entry becomes one CPayInfo with nineteen string fields read by exact key
     * name; a single missing key aborts the loop through the catch.
     */
    public CPayInfo[] GetPayInfo3(String hospitalID, String idNum, String idType, String birthday, String barcodeNo, String transNo,
                                  String payStatus, String language, String flag) {

        strErrorID = "";
        strErrMsg = "";

        String strWSURL = getWebServicesURL(hospitalID) + "/GetPayInfo3";

        hospitalID = hospitalCode;

        // idType is sent in the body but left out of the key; the key uses hospitalCode, idNum,
        // birthday, barcodeNo, transNo, payStatus, language in that order.
        String authKey = CMD5.getAuthKey2(hospitalID + idNum + birthday + barcodeNo + transNo + payStatus + language);

        HttpClient httpclient;
        if (strWSURL.trim().substring(0, 5).equalsIgnoreCase("https")) {
            httpclient = getNewHttpClient();
        } else {
            httpclient = new DefaultHttpClient();

        }
        HttpResponse response;
        String responseString;
        JSONObject jsonObject = null;

        JSONObject jsonBody = new JSONObject();


        // The zero-length default is returned on every failure path; the array is only replaced
        // once a successful resultList is parsed.
        CPayInfo[] returnValue = new CPayInfo[0];

        try {
            HttpPost request = new HttpPost(strWSURL);
            jsonBody.put("hospitalID", hospitalID);
            jsonBody.put("idNum", idNum);
            jsonBody.put("idType", idType);
            jsonBody.put("birthday", birthday);
            jsonBody.put("barcodeNo", barcodeNo);
            jsonBody.put("transNo", transNo);
            jsonBody.put("payStatus", payStatus);
            jsonBody.put("language", language);
            jsonBody.put("authKey", authKey);
            jsonBody.put("flag", flag);
            LogUtil.d("getpayinfo ", jsonBody.toString());
            StringEntity entity = new StringEntity(jsonBody.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(entity);

            response = httpclient.execute(request);
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            return returnValue;
        } catch (ClientProtocolException ex) {
            strErrorID = "Err02";
            return returnValue;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return returnValue;
        }

        try {
            responseString = EntityUtils.toString(response.getEntity());
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            return returnValue;
        } catch (ParseException ex) {
            strErrorID = "Err02";
            return returnValue;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return returnValue;
        }

        try {
            // the service wraps nested JSON in escaped strings; unwrap it before parsing
            responseString = responseString.replace("\\", "");
            responseString = responseString.replace("\"{", "{");
            responseString = responseString.replace("}\"", "}");
            jsonObject = new JSONObject(responseString);
            LogUtil.d("respones", jsonObject.toString());
            if (jsonObject.getString("isSuccess").equals("Y")) {

                // Example: a resultList of three bills gives a three-slot array. If the second
                // bill lacks "feeeDate", getString throws, and the catch returns the array with
                // slot 0 filled, slots 1 and 2 null, and strErrorID "Err02".
                JSONArray resultArray = new JSONArray(jsonObject.getString("resultList"));
                returnValue = new CPayInfo[resultArray.length()];

                for (int i = 0; i < resultArray.length(); i++) {
                    jsonObject = resultArray.getJSONObject(i);

                    CPayInfo payInfoValue = new CPayInfo();
                    payInfoValue.clinicNo = jsonObject.getString("clinicNo");
                    payInfoValue.opdDate = jsonObject.getString("opdDate");
                    payInfoValue.opdTimeName = jsonObject.getString("opdTimeName");
                    payInfoValue.deptName = jsonObject.getString("deptName");
                    payInfoValue.doctorName = jsonObject.getString("doctorName");
                    payInfoValue.payAmt = jsonObject.getString("payAmt");
                    payInfoValue.chartNo = jsonObject.getString("chartNo");
                    payInfoValue.patientName = jsonObject.getString("patientName");
                    payInfoValue.idNum = jsonObject.getString("idNum");
                    payInfoValue.birthday = jsonObject.getString("birthday");
                    payInfoValue.lockYN = jsonObject.getString("lockYN");

                    payInfoValue.receiveMedicineNo = jsonObject.getString("receiveMedicineNo");
                    payInfoValue.feesDate = jsonObject.getString("feesDate");
                    payInfoValue.feeeDate = jsonObject.getString("feeeDate");
                    payInfoValue.lockDecription = jsonObject.getString("lockDecription");
                    payInfoValue.transNo = jsonObject.getString("transNo");
                    payInfoValue.transTime = jsonObject.getString("transTime");
                    payInfoValue.specialFlag = jsonObject.getString("specialFlag");
                    payInfoValue.patientClass = jsonObject.getString("patientClass");

                    returnValue[i] = payInfoValue;
                }
                // The array reflects exactly the resultList order the service sent; nothing is
                // sorted or filtered here.
                return returnValue;

            } else {
                strErrorID = "Err06";
                strErrMsg = jsonObject.getString("message");
                return returnValue;
            }

        } catch (Exception ex) {
            strErrorID = "Err02";
            strErrMsg = "System Error\n" + ex.toString();
            return returnValue;
        }
    }


    /**
     * Fetches receipts for one clinicNo through the GetReceiptList2 endpoint. Each receipt carries
     * its own AccountList, which becomes a CAccount array on the receipt, so one reply builds two
     * levels of objects.
     */
    public CReceipt[] GetReceipt(String hospitalID, String clinicNo, String payStatus, String language, String flag) {

        strErrorID = "";
        strErrMsg = "";

        String strWSURL = getWebServicesURL(hospitalID) + "/GetReceiptList2";

        hospitalID = hospitalCode;
        // Key order is hospitalCode, clinicNo, payStatus, language; flag is sent but not included
        // in the key.
        String authKey = CMD5.getAuthKey2(hospitalID + clinicNo + payStatus + language);

        HttpClient httpclient;
        if (strWSURL.trim().substring(0, 5).equalsIgnoreCase("https")) {
            httpclient = getNewHttpClient();
        } else {
            httpclient = new DefaultHttpClient();

        }

        HttpResponse response;
        String responseString;
        JSONObject jsonObject = null;

        JSONObject jsonBody = new JSONObject();


        CReceipt[] receiptValue = new CReceipt[0];

        try {
            HttpPost request = new HttpPost(strWSURL);
            jsonBody.put("hospitalID", hospitalID);
            jsonBody.put("clinicNo", clinicNo);

            jsonBody.put("payStatus", payStatus);
            jsonBody.put("language", language);
            jsonBody.put("authKey", authKey);
            jsonBody.put("flag", flag);
            StringEntity entity = new StringEntity(jsonBody.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(entity);

            response = httpclient.execute(request);
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            return receiptValue;
        } catch (ClientProtocolException ex) {
            strErrorID = "Err02";
            return receiptValue;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return receiptValue;
        }

        try {
            responseString = EntityUtils.toString(response.getEntity());
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            return receiptValue;
        } catch (ParseException ex) {
            strErrorID = "Err02";
            return receiptValue;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return receiptValue;
        }

        try {
            // the service wraps nested JSON in escaped strings; unwrap it before parsing
            responseString = responseString.replace("\\", "");
            responseString = responseString.replace("\"{", "{");
            responseString = responseString.replace("}\"", "}");
            jsonObject = new JSONObject(responseString);
            if (jsonObject.getString("isSuccess").equals("Y")) {

                JSONArray resultArray = new JSONArray(jsonObject.getString("resultList"));
                receiptValue = new CReceipt[resultArray.length()];

                for (int i = 0; i < resultArray.length(); i++) {
                    jsonObject = resultArray.getJSONObject(i);

                    CReceipt rptValue = new CReceipt();
                    rptValue.opdDate = jsonObject.getString("opdDate");
                    rptValue.opdTimeName = jsonObject.getString("opdTimeName");
                    rptValue.deptName = jsonObject.getString("deptName");
                    rptValue.doctorName = jsonObject.getString("doctorName");


                    // After the backslash and quote unwrapping above, AccountList may arrive as a
                    // real array; getString turns it back into text so that this JSONArray
                    // constructor accepts it either way.
                    JSONArray accountArray = new JSONArray(jsonObject.getString("AccountList"));


                    CAccount[] accountValue = new CAccount[accountArray.length()];


                    // An empty AccountList gives the receipt a zero-length CAccount array rather
                    // than null. A missing Category or amount key aborts the whole receipt list
                    // through the outer catch.
                    for (int j = 0; j < accountArray.length(); j++) {
                        JSONObject jsonObj = accountArray.getJSONObject(j);
                        CAccount accValue = new CAccount();

                        accValue.Category = jsonObj.getString("Category");
                        accValue.NHIInsuranceAmt = jsonObj.getString("NHIInsuranceAmt");
                        accValue.PatientOwnAmt = jsonObj.getString("PatientOwnAmt");

                        accountValue[j] = accValue;
                    }

                    rptValue.account = accountValue;

                    rptValue.payAmt = jsonObject.getString("payAmt");
                    rptValue.idNum = jsonObject.getString("idNum");
                    rptValue.idNum_hidden = jsonObject.getString("idNum_hidden");
                    rptValue.chartNo = jsonObject.getString("chartNo");
                    rptValue.patientName = jsonObject.getString("patientName");
                    rptValue.insuranceInfo = jsonObject.getString("insuranceInfo");
                    rptValue.patientClass = jsonObject.getString("patientClass");
                    rptValue.clinicNo = jsonObject.getString("clinicNo");
                    rptValue.receiptNo = jsonObject.getString("receiptNo");
                    rptValue.birthday = jsonObject.getString("birthday");
                    rptValue.sex = jsonObject.getString("sex");
                    rptValue.transNo = jsonObject.getString("transNo");
                    rptValue.transTime = jsonObject.getString("transTime");
                    rptValue.voucherNo = jsonObject.getString("voucherNo");

                    receiptValue[i] = rptValue;
                }
                return receiptValue;

            } else {
                // Uses ErrUser instead of the Err06 that the other array methods set when the
                // service reports failure.
                strErrorID = "ErrUser";
                strErrMsg = jsonObject.getString("message");
                return receiptValue;
            }

        } catch (Exception ex) {
            strErrorID = "Err02";
            strErrMsg = "System Error\n" + ex.toString();
            return receiptValue;
        }

    }


    /**
     * Submits a payment as an HTTP GET with every field URL-encoded in the query string. Unlike
     * the other array methods, a transport failure returns null rather than an empty array. A
     * service-level failure returns a one-element array whose entry has isSuccess "N".
     */
    public CPayResult[] GetPayment(String hospitalID, String paySource, String payList, String bankFee, String totalAmt, String PayMedia, String phoneNum, String idNum, String birthday, String outBank, String outAccountNo, String language, String flag) {

        strErrorID = "";
        strErrMsg = "";

        String strWSURL = getWebServicesURL(hospitalID) + "/Payment2";

        hospitalID = hospitalCode;
        // The key covers hospitalCode, paySource, payList, bankFee, totalAmt, PayMedia, idNum,
        // outBank, outAccountNo and language in that order; birthday and flag go into the query
        // but not into the key.
        String authKey = CMD5.getAuthKey2(hospitalID + paySource + payList + bankFee + totalAmt + PayMedia + idNum + outBank + outAccountNo + language);

        // Each value goes through Uri.encode so that characters such as '&', '=' or spaces inside
        // payList cannot split or corrupt the query parameters.
        String strData = "hospitalID=" + Uri.encode(hospitalID);
        strData += "&paySource=" + Uri.encode(paySource);
        strData += "&payList=" + Uri.encode(payList);
        strData += "&bankFee=" + Uri.encode(bankFee);
        strData += "&totalAmt=" + Uri.encode(totalAmt);
        strData += "&payMedia=" + Uri.encode(PayMedia);
        strData += "&phoneNum=";
        strData += "&idNum=" + Uri.encode(idNum);
        strData += "&birthday=" + Uri.encode(birthday);
        strData += "&outBank=" + Uri.encode(outBank);
        strData += "&outAccountNo=" + Uri.encode(outAccountNo);
        strData += "&language=" + Uri.encode(language);
        strData += "&authKey=" + Uri.encode(authKey);
        strData += "&flag=" + Uri.encode(flag);

        // The whole request, including the auth key, travels in the URL, and the https check below
        // tests this combined string.
        String strWSURLParam = strWSURL + "?" + strData;
        LogUtil.d("payment url", strWSURLParam);
        HttpClient httpclient;
        if (strWSURLParam.trim().substring(0, 5).equalsIgnoreCase("https")) {
            httpclient = getNewHttpClient();
        } else {
            httpclient = new DefaultHttpClient();
        }

        HttpGet request = new HttpGet(strWSURLParam);

        HttpResponse response;
        String responseString;
        JSONObject jsonObject = null;

        // Stays null until a reply parses, so null means the request, the read or the top-level
        // parse failed before any array was built.
        CPayResult[] returnValue = null;

        try {
            response = httpclient.execute(request);
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            return null;
        } catch (ClientProtocolException ex) {
            strErrorID = "Err02";
            return null;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return null;
        }

        try {
            responseString = EntityUtils.toString(response.getEntity());
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            // A timeout while reading the body does not return here. The empty string fails the
            // JSONObject parse below, the catch overwrites strErrorID with "Err02" while strErrMsg
            // keeps the timeout text, and null is returned.
            responseString = "";
        } catch (ParseException ex) {
            strErrorID = "Err02";
            return null;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return null;
        }

        try {
            LogUtil.d("GetPayment", responseString);
            jsonObject = new JSONObject(responseString);
            // On "Y", every result row becomes a CPayResult with isSuccess "Y". The
            // per-transaction bank outcome is in bankRc, bankMsg and payStat, so callers must read
            // those to learn whether the bank accepted each payment.
            if (jsonObject.getString("isSuccess").equals("Y")) {
                JSONArray resultArray = new JSONArray(jsonObject.getString("resultList"));
                returnValue = new CPayResult[resultArray.length()];

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject resultObject = resultArray.getJSONObject(i);

                    CPayResult payResultValue = new CPayResult();

                    payResultValue.isSuccess = "Y";
                    // The top-level message is copied into every row, so all rows of one reply
                    // share the same errorMessage.
                    payResultValue.errorMessage = jsonObject.getString("message");

                    payResultValue.bankRc = resultObject.getString("bankRc");
                    payResultValue.bankMsg = resultObject.getString("bankMsg");
                    payResultValue.transNo = resultObject.getString("transNo");
                    payResultValue.payStat = resultObject.getString("payStat");
                    payResultValue.receiveMedicineNo = resultObject.getString("receiveMedicineNo");
                    payResultValue.transDate = resultObject.getString("transDate");
                    payResultValue.transTime = resultObject.getString("transTime");
                    payResultValue.transFee = resultObject.getString("transFee");

                    returnValue[i] = payResultValue;
                }
            } else {
                // A failure reply is wrapped as a single entry, so callers reading
                // returnValue[0].isSuccess never see a zero-length array on this path.
                returnValue = new CPayResult[1];
                CPayResult payResultValue = new CPayResult();
                payResultValue.isSuccess = "N";
                payResultValue.errorMessage = jsonObject.getString("message");

                returnValue[0] = payResultValue;
            }
        } catch (Exception ex) {
            // The catch sets only the code. returnValue keeps whatever was built before the
            // exception: null if the top-level parse failed, or a partly filled array if a row was
            // missing a key.
            strErrorID = "Err02";
        }

        return returnValue;
    }

    /**
     * Fetches display remarks as typed description entries via GET. A service failure comes back
     * as a one-element array flagged "N", in the same way as GetPayment, while transport failures
     * return the zero-length default.
     */
    public CAppReMark[] GetAppRemark(String hospitalID, String language, String flag) {

        strErrorID = "";
        strErrMsg = "";

        String strWSURL = getWebServicesURL(hospitalID) + "/GetAppRemark";

        hospitalID = hospitalCode;
        String authKey = CMD5.getAuthKey2(hospitalID + language);

        // Values are joined into the query as given, without Uri.encode, so they reach the URL
        // exactly as they are after the '=' signs.
        String strData = "hospitalID=" + hospitalID;

        strData += "&language=" + language;
        strData += "&authKey=" + authKey;
        strData += "&flag=" + flag;

        String strWSURLParam = strWSURL + "?" + strData;

        HttpClient httpclient;
        if (strWSURLParam.trim().substring(0, 5).equalsIgnoreCase("https")) {
            httpclient = getNewHttpClient();
        } else {
            httpclient = new DefaultHttpClient();
        }

        HttpGet request = new HttpGet(strWSURLParam);

        HttpResponse response;
        String responseString;
        JSONObject jsonObject = null;

        CAppReMark[] returnValue = new CAppReMark[0];

        try {
            response = httpclient.execute(request);
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            return returnValue;
        } catch (ClientProtocolException ex) {
            strErrorID = "Err02";
            return returnValue;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return returnValue;
        }

        try {
            responseString = EntityUtils.toString(response.getEntity());
        } catch (ConnectTimeoutException ex) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n" + ex.toString();
            // The empty string then fails the JSONObject parse, so strErrorID becomes "Err02"
            // while strErrMsg still holds the timeout text, and the zero-length array is returned.
            responseString = "";
        } catch (ParseException ex) {
            strErrorID = "Err02";
            return returnValue;
        } catch (Exception ex) {
            strErrorID = "Err02";
            return returnValue;
        }


        try {

            jsonObject = new JSONObject(responseString);
            // Each successful row copies the top-level message and gets isSuccess "Y", matching
            // the row layout GetPayment uses.
            if (jsonObject.getString("isSuccess").equals("Y")) {
                JSONArray resultArray = new JSONArray(jsonObject.getString("resultList"));
                returnValue = new CAppReMark[resultArray.length()];

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject resultObject = resultArray.getJSONObject(i);

                    CAppReMark cAppRemarkValue = new CAppReMark();

                    cAppRemarkValue.isSuccess = "Y";
                    cAppRemarkValue.errorMessage = jsonObject.getString("message");

                    cAppRemarkValue.type = resultObject.getString("type");
                    cAppRemarkValue.description = resultObject.getString("description");

                    returnValue[i] = cAppRemarkValue;
                }

            } else {

                returnValue = new CAppReMark[1];
                CAppReMark cAppRemarkValue = new CAppReMark();
                cAppRemarkValue.isSuccess = "N";
                cAppRemarkValue.errorMessage = jsonObject.getString("message");

                returnValue[0] = cAppRemarkValue;
            }
            return returnValue;
        } catch (Exception ex) {
            // Returns whatever the array held when the exception hit: the zero-length default, or
            // a sized array with null slots from the failing row onward.
            strErrorID = "Err02";
            return returnValue;
        }
    }


    /**
     * Builds a client with a thread-safe connection manager, HTTP/1.1, UTF-8 as the protocol
     * content charset and a 30-second connect timeout. Both schemes are registered, so the client
     * can serve http and https on their standard ports.
     */
    public static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            // The value is in milliseconds, so 30000 means 30 seconds. Only connection setup is
            // bounded here; no socket read timeout is set.
            HttpConnectionParams.setConnectionTimeout(params, 30000);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // ThreadSafeClientConnManager pools connections for this client alone; every call to
            // this method creates a new pool.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure in the setup above falls back to a DefaultHttpClient with default
            // parameters, which lacks the timeout and charset settings.
            return new DefaultHttpClient();
        }
    }

    /**
     * Ignores hospitalID and returns the cidtpayment.ws.url system property when set, otherwise
     * the built-in default. Every method appends its own endpoint path, such as "/Authenticate",
     * to this base.
     */
    private static String getWebServicesURL(String hospitalID) {
        return System.getProperty("cidtpayment.ws.url", "https://hospital.example/BTIS.Web/services/bank2.asmx");

    }
}
