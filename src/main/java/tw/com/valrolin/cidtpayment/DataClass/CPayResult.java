package tw.com.valrolin.cidtpayment.DataClass;

/**
 * Msg12 payment reply; isSuccess is the text True on success, and date and time come in separate
 * strings.
 */
public class CPayResult {
    public String isSuccess;    //動作執行結果，True：已完成(Msg12)
    public String errorMessage; //錯誤訊息
    public String receiveMedicineNo;    //取藥號vchar20
    public String transDate;    //(yyyymmdd)
    public String transTime;    //(hhmiss)
    public String transNo;   //傳輸序號(紀錄於Transaction。方便計算實際看診時間)int
    public String bankMsg;      //銀行給的純文字回應msg(訊息不好用所以自已記錄在DB)vchar20
    public String payStat;      //支付狀態int(int:payStat)
    public String TxnStatus;      //信用/別夕狀態int
    public String transFee;      //手續費回傳時給 此為 支付平台手續費 int
    public String bankRc;
    public String AppSeqNo;
}
