/*
 * Receipt record with PascalCase names, all held as strings, including the amount, the dates and
 * the success flag. It keeps PersonID and PersonIDForDisplay as separate fields.
 */
package tw.com.valrolin.cidtpayment.DataClass;

public class CReceiptData {
    /**
     * Like the other result types here, success is a string rather than a boolean.
     */
    public String IsSuccess;    //動作執行結果，True：已完成(Msg1~Msg4、Msg6~Msg8、Msg10)
    public String TransNo;      //傳輸序號(相同挂號序號,紀錄於Transaction。方便計算實際看診時間)int
    public String TransTime;      //門診時段原始值(A00、B00、C00)vchar20
    public String PayAmount;           //自費金額int
    public String PatientClassDescription;      //病患資訊
    public String PersonID;        //病患ID numeric(10,0)
    public String Birthday;
    public String Sex;
    public String ChartNo;
    public String Name;
    public String InsuranceInfo;
    public String AMPMDecription;     //門診時段名稱(上午、下午、晚上)
    public String DoctorName;       //醫師姓名
    public String ClinicNo;
    public String ClinicDescription;
    public String ComeClinicDate;
    public String PersonIDForDisplay;
}
