/*
 * Authorization result for a member and a device, with a string success flag and an error message.
 */
package tw.com.valrolin.cidtpayment.DataClass;

public class CAuth {
    public String memberID;
    public String eqptNo;
    public String isSuccess;   //動作執行結果，True：已完成(Msg17)
    public String errorMessage; //錯誤訊息
}
