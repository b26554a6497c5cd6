/*
 * Classifies an ID string by its pattern alone; no check digit is tested.
 */
package tw.com.valrolin.cidtpayment.model;

/**
 * Works out the ID type of an ID number, as the codes of the idTypes_id array and the lengths
 * CCommon.checkIDNumber accepts.
 */
public class ValidIDorRCNumber {

    /**
     * 2: ROC ID card (a letter and 9 digits), 3: resident certificate (2 letters and 8 digits),
     * 1: an 8-digit number, 4: anything else (passport).
     */
    public static int check(String idNumber) {
        // Matching is case-sensitive and covers the whole string, so a lowercase first letter or
        // extra characters fall through to 4; a null input throws.
        if (idNumber.matches("[A-Z][0-9]{9}")) return 2;
        if (idNumber.matches("[A-Z]{2}[0-9]{8}")) return 3;
        if (idNumber.matches("[0-9]{8}")) return 1;
        return 4;
    }
}
