/*
 * Both d overloads have empty bodies, so calls log nothing.
 */
package tw.com.valrolin.cidtpayment.utils;

public class LogUtil {
    private static final String TAG = "TAG_DORVAVAN";

    public static void d(String msg) {
    }

    public static void d(String tag, String msg) {
    }
}
