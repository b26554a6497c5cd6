/*
 * Serializable family-member record that mirrors CFamily_Realm's fields except memberKey and fee.
 * Its defaults are idType "2", an empty chartNo and isAuth "N", so a fresh object starts out
 * unauthorized.
 */
package tw.com.valrolin.cidtpayment.DataClass;

import java.io.Serializable;

public class CFamilyInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps already serialized objects readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = -6263507825945313839L;
    public String memberID;
    public String eqptSerialNo;
    public String name;
    public String idType="2";
    public String idNumber;
    public String chartNo="";
    public String birthday;
    public String photo;
    public String phoneNumber;
    public String createDate;
    public String updateDate;
    public String bankNo;
    public String bankName;
    public String bankAccount;  //轉帳帳號
    public String authCode; //授權碼	32位
    public String isAuth="N"; //Y.有授權N.無授權
}
