/*
 * Result of a remark request: the message type and text, plus a string success flag and an error
 * message.
 */
package tw.com.valrolin.cidtpayment.DataClass;

public class CAppReMark {
    public String type;         //訊息分類(Msg5)
    public String description;  //文字訊息
    public String isSuccess;    //動作執行結果，True：已補充(Msg5)
    public String errorMessage; //錯誤訊息
}
