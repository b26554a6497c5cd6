/*
 * Realm-stored row for one family member, keyed by the integer memberKey and read and written
 * through FamilyDaoImpl. Fields are private and reached through plain getters and setters.
 * FamilyDaoImpl finds rows by the triple idType, idNumber and birthday, while memberKey decides
 * which row copyToRealmOrUpdate overwrites. The fields match CFamilyInfo's, plus memberKey and
 * fee.
 */
package tw.com.valrolin.cidtpayment.DataClass.DB;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//家人資料Table
public class CFamily_Realm extends RealmObject {
    /**
     * Primary key: copyToRealm throws if a row with this key already exists, and
     * copyToRealmOrUpdate replaces that row instead. Keys are not generated here; getMaxFamilyKey
     * reports the largest key in use.
     */
    @PrimaryKey
    private int memberKey;
    private String memberID;						//會員編號20
    private String eqptSerialNo;        			//機碼編號20
    private String name;						//姓名50
    private String idNumber;					//身份證統一編號32
    private String chartNo;           		    	//病歷號碼(表示是否有永久病歷)30
    private String birthday;						//出生年月日20
    private String photo;						//相片250
    private String phoneNumber;    			    	//手機號碼12
    private String idType;					    //身份別(系統預設2) 1:統一編號 2:身分證  3:ID     vchar1
    private String createDate;					//建檔日期20
    private String updateDate;					//更新日期20
    private String fee;					//是否列印收據 N:	Y:	vchar1
    private String bankNo;
    private String bankName;
    private String bankAccount;         //轉帳帳號
    private String authCode;                //授權碼	32位
    private String isAuth;    //Y.有授權N.無授權

    /**
     * Realm needs a public no-argument constructor to build objects it reads. This one sets the
     * same chartNo and idType defaults as CFamilyInfo, but isAuth stays null rather than "N".
     */
    public CFamily_Realm() { super(); chartNo = ""; idType="2"; }
    /**
     * This constructor does not chain to the no-argument one, so chartNo and idType take the
     * arguments as given, even null. bankNo, bankName, bankAccount, authCode and isAuth stay null
     * until their setters run.
     */
    public CFamily_Realm(int memberKey, String memberID, String eqptSerialNo, String name,
                         String idNumber, String chartNo, String birthday, String photo,
                         String phoneNumber, String idType, String createDate, String updateDate, String fee) {
        this.memberKey = memberKey;
        this.memberID = memberID;
        this.eqptSerialNo = eqptSerialNo;
        this.name = name;
        this.idNumber = idNumber;
        this.chartNo = chartNo;
        this.birthday = birthday;
        this.photo = photo;
        this.phoneNumber = phoneNumber;
        this.idType = idType;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.fee = fee;
    }

    /**
     * On a managed object these accessors read and write the stored row, so setters then need an
     * open write transaction. On a detached copy from copyFromRealm they only touch the Java
     * fields.
     */
    public String getBankName() {
        return bankName;
    }
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
    public String getBankNo() {
        return bankNo;
    }
    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }
    public int getMemberKey() {
        return memberKey;
    }
    /**
     * On a detached copy, this value picks which stored row updateFamily replaces. Realm rejects a
     * change of key on an object that is already managed.
     */
    public void setMemberKey(int memberKey) {
        this.memberKey = memberKey;
    }
    public String getMemberID() {
        return memberID;
    }
    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }
    public String getEqptSerialNo() {
        return eqptSerialNo;
    }
    public void setEqptSerialNo(String eqptSerialNo) {
        this.eqptSerialNo = eqptSerialNo;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getIdNumber() {
        return idNumber;
    }
    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
    public String getChartNo() {
        return chartNo;
    }
    public void setChartNo(String chartNo) {
        this.chartNo = chartNo;
    }
    public String getBirthday() {
        return birthday;
    }
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    public String getPhoto() {
        return photo;
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    /**
     * This field is part of the lookup triple, and values are matched as exact strings, so "2" and
     * " 2" count as different members.
     */
    public String getIdType() {
        return idType;
    }
    public void setIdType(String idType) {
        this.idType = idType;
    }
    public String getCreateDate() {
        return createDate;
    }
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    public String getUpdateDate() {
        return updateDate;
    }
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
    public String getFee() {
        return fee;
    }
    public void setFee(String fee) {
        this.fee = fee;
    }
    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Nothing here checks that the value is actually Y or N.
     */
    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

}
