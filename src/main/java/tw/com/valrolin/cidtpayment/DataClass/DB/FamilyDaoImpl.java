/*
 * Implements FamilyDao on one encrypted Realm, taken from the RealmUtil singleton at construction
 * and held for the object's life. Reads return detached copies via copyFromRealm, so callers can
 * keep them after the Realm closes. Writes run inside transactions on that same Realm. insert and
 * updateFamily close the Realm when they finish, so either must be the last call on an instance,
 * and later work needs a new FamilyDaoImpl.
 */
package tw.com.valrolin.cidtpayment.DataClass.DB;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

public class FamilyDaoImpl implements FamilyDao {

    private Realm mRealm;
    private Context context;
    public FamilyDaoImpl(Context context) {

        // A Realm is bound to the thread that opened it, so this object must be used on the thread
        // that built it.
        mRealm = RealmUtil.getIntance (context).getRealm ();
    }

    @Override
    public void canceTransaction() throws Exception {
        // This does nothing when no transaction is open, so an error handler can call it without
        // knowing whether a write began.
        if(mRealm != null && mRealm.isInTransaction()){
            mRealm.cancelTransaction();
        }
    }

    @Override
    public void insert(CFamily_Realm family) throws Exception {
        // copyToRealm throws if a row with the same memberKey exists; updateFamily covers that
        // case.
        mRealm.beginTransaction();
        CFamily_Realm copyFamily = mRealm.copyToRealm(family);
        mRealm.commitTransaction();

        mRealm.close();
    }

    @Override
    public Realm getRealm() throws Exception {
        return mRealm;
    }

    @Override
    public CFamily_Realm getFamily(String idType, String idNumber, String birthday) throws Exception {
        RealmQuery<CFamily_Realm> realmQuery = mRealm.where(CFamily_Realm.class);
        realmQuery.equalTo("idType", idType).equalTo("idNumber", idNumber).equalTo("birthday", birthday);
        CFamily_Realm family = realmQuery.findFirst();
        // findFirst gives null when nothing matches; otherwise a detached copy comes back, and
        // editing it changes nothing stored until updateFamily is called.
        return family == null ? null : mRealm.copyFromRealm(family);
    }
    @Override
    public Boolean checkFamilyExist(String idType, String idNumber, String birthday, int memberKey) throws Exception {
        Boolean flag = false;
        RealmQuery<CFamily_Realm> realmQuery = mRealm.where(CFamily_Realm.class);
        realmQuery.equalTo("idType", idType).equalTo("idNumber", idNumber).equalTo("birthday", birthday);
        // Only the first match is compared. When editing member 3, a matching row keyed 3 gives
        // false, while a matching row keyed 5 gives true.
        long num = realmQuery.count();
        if(num>0){
            CFamily_Realm family = realmQuery == null ? null : realmQuery.findFirst();
            if(family.getMemberKey() != memberKey){
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public List<CFamily_Realm> getAllFamily() throws Exception {

        RealmResults<CFamily_Realm> realmQuery = mRealm.where(CFamily_Realm.class).findAll();
        return mRealm.copyFromRealm(realmQuery);
    }

    @Override
    public int getMaxFamilyKey() throws Exception {

        // max returns null on an empty table, which is reported here as 0.
        Number maxFamilyKey = mRealm.where(CFamily_Realm.class).max("memberKey");
        int maxKey = (maxFamilyKey != null) ? maxFamilyKey.intValue() : 0;
        Log.i("family Max Key", String.format("family Max Key: %s",maxKey));
        return maxKey;
    }

    @Override
    public CFamily_Realm updateFamily(CFamily_Realm family) throws Exception {
        mRealm.beginTransaction();
        // This inserts a new row or overwrites every field of the row with the same memberKey,
        // including fields left null on the passed object.
        CFamily_Realm updateFamily = mRealm.copyToRealmOrUpdate(family);
        mRealm.commitTransaction();
        Log.i("aadfadfasfsa", String.format("family name: %s", family.getName()));
        // A detached copy, so it can still be read after the Realm is closed.
        updateFamily = mRealm.copyFromRealm(updateFamily);
        mRealm.close();
        return updateFamily;
    }

    @Override
    public void deleteFamily(String idType, String idNumber, String birthday) throws Exception {
        // Precondition: a row with this triple must exist.
        CFamily_Realm delFamily = mRealm.where(CFamily_Realm.class).equalTo("idType", idType)
                .equalTo("idNumber", idNumber).equalTo("birthday", birthday).findFirst();
        mRealm.beginTransaction();
        delFamily.deleteFromRealm();
        mRealm.commitTransaction();
    }

    @Override
    public void insertFamilyAsync(final CFamily_Realm family) throws Exception {
        // executeTransaction commits on this thread before returning and rolls back if execute
        // throws, e.g. on a duplicate memberKey. Unlike insert, this leaves the Realm open.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CFamily_Realm copyFamily = realm.copyToRealm(family);
            }
        });


        CFamily_Realm copyFamily = mRealm.where(CFamily_Realm.class).findFirst();
        Log.i("aadfadfasfsa", String.format("family name: %s", family.getName()));
    }

    @Override
    public void closeRealm() throws Exception {
        // A call here is only needed when no insert or updateFamily has already closed the Realm.
        if(mRealm != null){
            mRealm.close();
        }
    }
}
