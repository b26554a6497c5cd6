package tw.com.valrolin.cidtpayment.DataClass;

/**
 * Receipt reply; payStatus is a code string such as 0, 1, FF or FFR1 to FFR3, not a number.
 */
public class CReceipt {
    public String isSuccess;   //動作執行結果，True：已完成(Msg1~Msg4、Msg6~Msg8、Msg10)
    public String payStatus;      //收據狀態int(0:未列印。1:己列印。FF:補印。 FFF:全未退。FFR1:申請退。FFR2:已退費。FFR3:退費失敗。)
    /**
     * seqNo is D for outpatient followed by a three-digit serial, e.g. D001.
     */
    public String seqNo;      //收據序號(列印時給流水號:D000。D開頭代表就診位置為門診，後面三碼為流水序號)vchar20
    public String voucherNo;  //作業序號 (就診序號時距: 誤差 )vchar20
    public String transNo;      //傳輸序號(相同挂號序號,紀錄於Transaction。方便計算實際看診時間)int
    public String transTime;      //門診時段原始值(A00、B00、C00)vchar20
    public String receiptCode;   //收據章代號(CODE:811中店)vchar3
    public String receiptNo;     //收據號碼(業務預給號碼: 房號AB 機號001 號碼 00001)vchar15
    public String receiptDate;   //收據日期str
    public String receiptTime;   //收據時間str
    public String payAmt;           //自費金額int
    public String patientClass;      //病患資訊
    public String idNum;        //病患ID numeric(10,0)
    public String idNum_hidden;        //病患ID numeric(10,0)
    public String birthday;
    public String sex;
    public String chartNo;
    public String patientName;
    public String insuranceInfo;
    public String opdTimeName;     //門診時段名稱(上午、下午、晚上)vchar6
    public String doctorName;       //醫師姓名vchar20
    public String clinicNo;       //門診代號int
    public String deptName;       //科別名稱vchar60
    public String opdDate;      //看診日期str
    public CAccount[] account;


}
