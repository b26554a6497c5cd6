/*
 * Service-fee result whose fee defaults to "0", with a string success flag and an error message.
 */
package tw.com.valrolin.cidtpayment.DataClass;

public class CHospital {
    public String serviceFee="0";   //服務費vchar10
    public String isSuccess;   //動作執行結果，True：已完成(Msg5)
    public String errorMessage; //錯誤訊息
}
