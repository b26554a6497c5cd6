/*
 * Builds uppercase MD5 hex authentication keys from a fixed salt. The salt is joined either to a
 * month string the caller gives or to the current GMT time, cut to the hour. Both key methods join
 * salt and suffix and encode the result with the platform default charset. They digest it through
 * toMd5 and uppercase the 32-character hex string that comes back. toHexString writes each of the
 * 16 digest bytes as two lowercase hex digits.
 */
package tw.com.valrolin.cidtpayment.DataClass;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CMD5 {
    /**
     * No clock is read here, so the same month string always yields the same key.
     */
    public static String getAuthKey2(String month) {
        String salt = "YOUR_AUTH_SALT";

        StringBuilder uri = new StringBuilder();
        uri.append(salt)
                .append(month);

        String password = uri.toString();

        return toMd5(new String(password).getBytes()).toUpperCase();
    }

    // 以 GMT 時間(精確到小時)加上 salt 產生驗證碼
    public static String getAuthKey() {
        String salt = "YOUR_AUTH_SALT";

        StringBuilder uri = new StringBuilder();

        Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Date's deprecated setters copy the GMT calendar fields into a local Date. Formatted
        // below in the default time zone, the string then shows GMT wall time: an hour of 09 GMT
        // prints HH as 09, whatever the device zone is.
        Date now = new Date();
        now.setYear(calender.get(Calendar.YEAR)-1900); // 注意其值需要减去1900
        now.setDate(1); // day 1 first, so a local 31st cannot carry the new month into the next one
        now.setMonth(calender.get(Calendar.MONTH));
        now.setDate(calender.get(Calendar.DAY_OF_MONTH));

        now.setHours(calender.get(Calendar.HOUR_OF_DAY));
        now.setMinutes(calender.get(Calendar.MINUTE));

        // The pattern ends at the hour, so the key stays the same for a whole hour, and the
        // minutes set above never reach it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
        String datetime = formatter.format(now);


        uri.append(salt)
                .append(datetime);

        String password = uri.toString();

        return toMd5(new String(password).getBytes()).toUpperCase();
    }

    public static String toMd5(byte[] bytes) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] messageDigest = algorithm.digest();

            return toHexString(messageDigest,"");

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHexString(byte[] bytes, String separator) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns the signed byte into the range 0–255; without it, -1 would print as
            // ffffffff instead of ff.
            int value = (int) (b & 0xff);
            // One-digit values get a leading zero so each byte takes exactly two characters, e.g.
            // 10 gives "a", which becomes "0a".
            if (Integer.toHexString(value).length()==1){
                hexString.append("0").append(Integer.toHexString(value)).append(separator);
            }else{
                hexString.append(Integer.toHexString(value)).append(separator);
            }
        }
        return hexString.toString();
    }
}
