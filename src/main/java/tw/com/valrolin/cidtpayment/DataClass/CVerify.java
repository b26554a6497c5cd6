/*
 * Result of the HIS connection check: a string success flag and an error message.
 */
package tw.com.valrolin.cidtpayment.DataClass;

public class CVerify {
    public String isSuccess;   //動作執行結果，True：與HIS連線成功；False：與HIS連線失敗。(Msg0)
    public String errorMessage; //錯誤訊息
}
