/*
 * Callback through which AlertDialogFragment reports the dialog type, the button pressed and a
 * result string.
 */
package tw.com.dorvavan.onlineregapp.dialogFragment;

public interface OnDialogFragmentListener {
    public void onDialogFragmentClick(int type, int which, String result);
}
