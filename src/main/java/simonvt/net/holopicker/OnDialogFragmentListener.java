package simonvt.net.holopicker;

import simonvt.net.holopicker.datepicker.DatePicker;

/**
 * which is -1 for positive and -2 for negative. A cancelled message dialog reports -2.
 */
public interface OnDialogFragmentListener {
	/**顯示Dialog後的選項（已在activity中實作Listener介面）。
	 * @param type		 Type : Message(TYPE_MESSAGE) or Date(TYPE_DATE_PICKER) Dialog
	 * @param which   	 按鈕ID
	 * @param strValue	 datepicker 為 yyyy/mm/dd；datetimepicker為 yyyy/mm/dd/hh/mm；其餘則為背景資料
	 */
	public void onDialogFragmentClick(int type, int which, String strValue);

	interface OnDialogFragmentOptionalsListener {
		public void onDialogFragmentShow(DatePicker dp);
	}
}
