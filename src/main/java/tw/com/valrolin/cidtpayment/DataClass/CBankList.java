/*
 * One selectable bank entry, made of a display name and a bank code.
 */
package tw.com.valrolin.cidtpayment.DataClass;

public class CBankList {
    public String bankName;   //轉帳銀行資訊vchar20
    public String bankNo;   //轉帳銀行代碼
}
