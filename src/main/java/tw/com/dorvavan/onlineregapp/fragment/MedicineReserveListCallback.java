package tw.com.dorvavan.onlineregapp.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Handler callback that passes every message to the fragment's onMedicineReserveListMessage,
 * together with the string array and eighteen lists captured at construction.
 */
public final class MedicineReserveListCallback implements Handler.Callback {
   public final MedicineReserveCancelListFragment fragment;

   public final String[] strings;

   public final ArrayList list;

   public final ArrayList list1;

   public final ArrayList list2;

   public final ArrayList list3;

   public final ArrayList list4;

   public final ArrayList list5;

   public final ArrayList list6;

   public final ArrayList list7;

   public final ArrayList list8;

   public final ArrayList list9;

   public final ArrayList list10;

   public final ArrayList list11;

   public final ArrayList list12;

   public final ArrayList list13;

   public final ArrayList list14;

   public final ArrayList list15;

   public final ArrayList list16;

   public final ArrayList list17;

   /**
    * Stores references only, so later changes to these lists are seen when a message arrives. The
    * list arguments must keep the order the fragment method expects.
    */
   public MedicineReserveListCallback(MedicineReserveCancelListFragment fragment, String[] strings, ArrayList list, ArrayList list1, ArrayList list2, ArrayList list3, ArrayList list4, ArrayList list5, ArrayList list6, ArrayList list7, ArrayList list8, ArrayList list9, ArrayList list10, ArrayList list11, ArrayList list12, ArrayList list13, ArrayList list14, ArrayList list15, ArrayList list16, ArrayList list17) {
      this.fragment = fragment;
      this.strings = strings;
      this.list = list;
      this.list1 = list1;
      this.list2 = list2;
      this.list3 = list3;
      this.list4 = list4;
      this.list5 = list5;
      this.list6 = list6;
      this.list7 = list7;
      this.list8 = list8;
      this.list9 = list9;
      this.list10 = list10;
      this.list11 = list11;
      this.list12 = list12;
      this.list13 = list13;
      this.list14 = list14;
      this.list15 = list15;
      this.list16 = list16;
      this.list17 = list17;
   }

   /**
    * The fragment's result goes back to Handler. True means the message is handled and Handler's
    * own handleMessage is skipped.
    */
   @Override
   public final boolean handleMessage(Message message) {
      return this.fragment.onMedicineReserveListMessage(this.strings, this.list, this.list1, this.list2, this.list3, this.list4, this.list5, this.list6, this.list7, this.list8, this.list9, this.list10, this.list11, this.list12, this.list13, this.list14, this.list15, this.list16, this.list17, message);
   }
}
