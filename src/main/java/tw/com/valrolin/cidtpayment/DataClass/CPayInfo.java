package tw.com.valrolin.cidtpayment.DataClass;

import java.io.Serializable;

/**
 * Serializable outpatient visit to pay; amounts and codes stay strings as received, even where the
 * comments give int types.
 */
public class CPayInfo implements Serializable{
    public String transNo;      //傳輸序號(相同挂號序號,紀錄於Transaction。方便計算實際看診時間)int
    public String transTime;      //門診時段原始值(A00、B00、C00)vchar20
    public String payAmt;           //自費金額int
    public String sex;
    public String patientName;      //病患資訊
    public String idNum;        //病患ID numeric(10,0)
    public String idNum_hidden;        //病患ID numeric(10,0)
    public String birthday;
    public String chartNo;
    public String insuranceInfo;
    public String patientClass;


    public String clinicNo;     //門診代號int
    public String deptName;     //科別名稱vchar60
    public String opdDate;      //看診日期str
    public String regAmt;       //掛號費numeric(10,0)
    public String opdTimeName;      //門診時段名稱(上午、下午、晚上)vchar6
    /**
     * lockYN defaults to N, so an item reads as unlocked unless the reply sets Y.
     */
    public String lockYN = "N";       //看診是否被鎖(挂號鎖定時按下支付，顯示此日期無法退費請至挂號端退費，無法完成挂號)vchar1
    public String lockDecription;   //鎖上原因(如果有被鎖)vchar26
    public String specialFlag;      //X.停診C.刪除D.額滿U.單位對看妳 vchar2
    public String billRecNo;        //DHBname03欄位,為空值時此時段作停診,HIS系統作挂號限制 vchar3
    public String receiveMedicineNo;    //取藥號vchar20

    public String doctorName;       //醫師姓名vchar20

    /**
     * Per-category fee split, one CAccount per fee line.
     */
    public CAccount[] account;

    public String feeeDate;     //支付寶&微信 交易完成時間str(YYYYMMDDHHMMSS)
    public String feesDate;     //支付寶&微信 交易完成時間str(YYYYMMDDHHMMSS)
    public String helPartAmt;   //健保給付金額int
    public String drugPartAmt;  //自費金額int

    //--判斷是否被選取
    public boolean isCheck = true;
}
