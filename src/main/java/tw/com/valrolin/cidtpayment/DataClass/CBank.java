/*
 * Bank transfer details whose fee defaults to "0", with a string success flag and an error
 * message.
 */
package tw.com.valrolin.cidtpayment.DataClass;

public class CBank {
    public String bankNa;      //轉帳銀行資訊vchar20
    public String bankNo;      //轉帳銀行代碼vchar20
    public String bankFee="0";     //轉帳手續費vchar10
    public String isSuccess;   //動作執行結果，True：已完成(Msg11)
    public String errorMessage; //錯誤訊息
}
