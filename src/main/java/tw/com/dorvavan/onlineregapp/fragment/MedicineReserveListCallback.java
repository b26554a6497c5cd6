/*
 * Bundles a fragment with a set of list and array references so that a Handler can later pass
 * them, along with the incoming Message, to that fragment. The constructor only stores what it is
 * given, and handleMessage forwards everything in one call. The fragment therefore sees whatever
 * the lists hold when the message is delivered, not what they held at construction.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public final class MedicineReserveListCallback implements Handler.Callback {
   public final MedicineReserveCancelListFragment fragment;

   /**
    * Held by reference, as are all the lists below. Entries added or changed by other code before
    * the message is handled reach the fragment.
    */
   public final String[] strResult;

   public final ArrayList remainTimeList;

   public final ArrayList maxQtyList;

   public final ArrayList seeDateList;

   public final ArrayList seeDateDispList;

   public final ArrayList deptNameList;

   public final ArrayList docNameList;

   public final ArrayList mrNoList;

   public final ArrayList docNoList;

   public final ArrayList deptNoList;

   public final ArrayList dateDispList;

   public final ArrayList dateList;

   public final ArrayList endDateList;

   public final ArrayList doneQtyList;

   public final ArrayList pncList;

   public final ArrayList roomList;

   public final ArrayList regNoList;

   public final ArrayList statList;

   public final ArrayList diagCardNoList;

   /**
    * Assigns each argument to the field of the same name. Argument order must match the field list
    * exactly, because the raw ArrayList parameters share one type and a swapped pair would still
    * compile.
    */
   public MedicineReserveListCallback(MedicineReserveCancelListFragment fragment, String[] strResult, ArrayList remainTimeList, ArrayList maxQtyList, ArrayList seeDateList, ArrayList seeDateDispList, ArrayList deptNameList, ArrayList docNameList, ArrayList mrNoList, ArrayList docNoList, ArrayList deptNoList, ArrayList dateDispList, ArrayList dateList, ArrayList endDateList, ArrayList doneQtyList, ArrayList pncList, ArrayList roomList, ArrayList regNoList, ArrayList statList, ArrayList diagCardNoList) {
      this.fragment = fragment;
      this.strResult = strResult;
      this.remainTimeList = remainTimeList;
      this.maxQtyList = maxQtyList;
      this.seeDateList = seeDateList;
      this.seeDateDispList = seeDateDispList;
      this.deptNameList = deptNameList;
      this.docNameList = docNameList;
      this.mrNoList = mrNoList;
      this.docNoList = docNoList;
      this.deptNoList = deptNoList;
      this.dateDispList = dateDispList;
      this.dateList = dateList;
      this.endDateList = endDateList;
      this.doneQtyList = doneQtyList;
      this.pncList = pncList;
      this.roomList = roomList;
      this.regNoList = regNoList;
      this.statList = statList;
      this.diagCardNoList = diagCardNoList;
   }

   @Override
   public final boolean handleMessage(Message message) {
      // Returns the fragment's own verdict. Under the Handler.Callback contract, true marks the
      // message as handled, while false lets the Handler fall through to its own handleMessage.
      return this.fragment.onMedicineReserveListMessage(this.strResult, this.remainTimeList, this.maxQtyList, this.seeDateList, this.seeDateDispList, this.deptNameList, this.docNameList, this.mrNoList, this.docNoList, this.deptNoList, this.dateDispList, this.dateList, this.endDateList, this.doneQtyList, this.pncList, this.roomList, this.regNoList, this.statList, this.diagCardNoList, message);
   }
}
