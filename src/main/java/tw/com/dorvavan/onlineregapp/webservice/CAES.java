/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS7 padding under the fixed sKey,
 * carrying the ciphertext as Base64 text; Decrypt undoes Encrypt's steps in reverse order.
 */
package tw.com.dorvavan.onlineregapp.webservice;

import android.util.Log;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CAES {

    private static String sKey = "KEY_PLACEHOLDER0";


    public static String Encrypt(String sSrc) throws Exception {
        if (sKey == null) {
            System.out.print("Key為空null");
            return null;
        }

        // The check counts characters; 16 single-byte UTF-8 characters give the 16-byte key that
        // AES-128 needs.
        if (sKey.length() != 16) {
            System.out.print("Key長度不是16位");
            return null;
        }

        byte[] raw = sKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

        String strEencrypted = Base64.getEncoder().encodeToString(encrypted);
        Log.d("strEencrypted",  strEencrypted );

        return strEencrypted;
    }



    /**
     * Any failure, including malformed Base64 or a wrong key, returns null just as the key checks
     * do, so callers can't tell the causes apart.
     */
    public static String Decrypt(String sSrc) {
        try {
            if (sKey == null) {
                System.out.print("Key為空null");
                return null;
            }

            if (sKey.length() != 16) {
                System.out.print("Key長度不是16位");
                return null;
            }

            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            // Base64 decoding must come before decryption because encoding was Encrypt's last
            // step.
            byte[] encrypted1 = Base64.getDecoder().decode(sSrc.getBytes("UTF-8"));
            byte[] original = cipher.doFinal(encrypted1);

            return new String(original,"utf-8");

        } catch (Exception ex) {
            return null;
        }
    }



}
