/*
 * Serializable fee line: an item category with the health-insurance-paid and self-paid amounts,
 * all held as strings.
 */
package tw.com.valrolin.cidtpayment.DataClass;

import java.io.Serializable;

public class CAccount implements Serializable {
    public String Category;     //項目類別
    public String NHIInsuranceAmt;  //健保給付
    public String PatientOwnAmt; //自費
}
