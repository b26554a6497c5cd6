/*
 * Checks ID number formats by their letter prefix and digit count, with the document type choosing
 * the check.
 */
package tw.com.dorvavan.onlineregapp.validation;

import android.util.Log;

import java.util.regex.Pattern;

public class Validation {

    public static String errorMsgIdNo = "身份證字號錯誤";

    public static boolean isIdCardValid(String id, int type) {
        Log.d("Type", String.valueOf(type));

        // Type 1 accepts any id without checking it; types other than 0, 1 and 2 are rejected.
        switch (type) {
            case 0: //中華民國國民身分證
                return isIdCardValid( id );
            case 1:
                return true;
            case 2: //居留證號
                return isResidencepermitValid( id );
            default:
                return false;
        }
    }

    public static boolean isResidencepermitValid(String id) {
        // Length is tested first so the substrings stay in range; "A123456789" and "AB12345678"
        // both pass, and lowercase letters fail.
        if( id.length() == 10 && (( Pattern.matches("[A-Z]+", id.substring(0, 1)) && Pattern.matches("[0-9]+", id.substring(1, 10)))
                    ||  ( Pattern.matches("[A-Z]+", id.substring(0, 2)) && Pattern.matches("[0-9]+", id.substring(2, 10)) ) ))
                return true;
        else
                return false;
    }

    public static boolean isIdCardValid(String rid) {
        // Capitalize
        String id = rid.toUpperCase();

        if( id.length() == 10 &&  Pattern.matches("[A-Z]+", id.substring( 0, 1)) && Pattern.matches("[0-9]+", id.substring( 1, 10)) )
            return true;
        else
            return false;
    }

}
