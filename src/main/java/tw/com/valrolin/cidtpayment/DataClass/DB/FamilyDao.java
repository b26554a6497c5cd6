/*
 * Data-access contract for stored family members, implemented over Realm by FamilyDaoImpl. Members
 * are looked up by the triple idType, idNumber and birthday, while memberKey is the primary key.
 */
package tw.com.valrolin.cidtpayment.DataClass.DB;

import io.realm.Realm;

import java.util.List;

public interface FamilyDao {
    void closeRealm() throws Exception;
    void insert(CFamily_Realm family) throws Exception;
    Realm getRealm() throws Exception;
    CFamily_Realm getFamily(String idType, String idNumber, String birthday) throws Exception;
    List<CFamily_Realm> getAllFamily() throws Exception;
    int getMaxFamilyKey() throws Exception;
    CFamily_Realm updateFamily(CFamily_Realm family) throws Exception;
    void deleteFamily(String idType, String idNumber, String birthday) throws Exception;
    void insertFamilyAsync(CFamily_Realm family) throws Exception;
    void canceTransaction() throws Exception;
    /**
     * Reports whether the triple already belongs to a member other than memberKey, so an edit of
     * the same member does not count as a clash.
     */
    Boolean checkFamilyExist(String idType, String idNumber, String birthday, int memberKey) throws Exception;
}
