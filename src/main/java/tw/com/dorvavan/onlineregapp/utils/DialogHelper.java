/*
 * Builds and shows Android alert dialogs from one AlertDialog.Builder that is reused for every
 * dialog. Each create overload writes the title, message, buttons and cancel listener onto that
 * builder and then calls dialogShow. dialogShow builds a new dialog, hides a negative button whose
 * label is empty, stops taps outside from closing it, shows it and makes its text larger. The int
 * overloads take string resource ids and the String overloads take text; -1 or an empty title
 * leaves that part out. While one dialog is on screen no new one is shown, so callers see only the
 * first until it closes.
 */
package tw.com.dorvavan.onlineregapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.DialogTitle;

import tw.com.dorvavan.onlineregapp.R;

public class DialogHelper {

    /**
     * Context that trySetTextSize uses to look up the platform title id.
     */
    private Context mContext;
    /**
     * One builder serves every create call, so a setting a call did not rewrite would carry over;
     * each overload therefore resets the title, the negative button and the cancel listener every
     * time.
     */
    private AlertDialog.Builder mDialogBuilder;
    /**
     * The last dialog built; dialogShow checks it so it never shows a second dialog over one that
     * is still visible.
     */
    private AlertDialog mAlertDialog;

    public DialogHelper( Context context ){
        // The field is always null while the constructor runs, so a builder bound to the given
        // context is always created here.
        if( mDialogBuilder == null )
            mDialogBuilder = new AlertDialog.Builder(context);

        mContext = context;
    }

    /**
     * default dialog setup
     * 系統預設 dialog 設定
     *
     * ex: dialogHelper.create( int message )
     *
     * @param resMessage : message string resource is provided
     */
    public void create( int resMessage ){
        // Title -1 and cancel -1 give an untitled dialog with only a positive button labelled by
        // R.string.sure and no listeners.
        create( -1, resMessage, R.string.sure, null, -1, null, null );
    }

    /**
     * default dialog setup
     *
     * @param message : custom message
     */
    public void create( String message ) {
        // Passes an empty title to the String overload, which then sets the title to empty text.
        create( "", message, R.string.sure, null, -1, null, null );
    }

    /**
     * general dialog setup
     * 客製化 dialog 設定
     *
     * ex: dialogHelper.create( int title, int message, int oKMsg, DialogInterface.OnClickListener okRunnable,
     *                         int cancelMsg, DialogInterface.OnClickListener cancelRunnable,
     *                         DialogInterface.OnCancelListener cleanUpRunnable );
     *
     * @param title : dialog title resource is provided, -1 for no title
     * @param message : dialog message resource is provided
     * @param oKMsg : ok button text resource is provided
     * @param okRunnable : handle ok button click event here
     * @param cancelMsg : cancel button text resource is provided, -1 hides the cancel button
     * @param cancelRunnable : handle cancel button click event here
     * @param cleanUpRunnable : handle cancel dialog event here
     */
    public void create( int title, int message, int oKMsg, final DialogInterface.OnClickListener okRunnable,
                        int cancelMsg, final DialogInterface.OnClickListener cancelRunnable,
                        final DialogInterface.OnCancelListener cleanUpRunnable ) {

        // Real resource ids are positive, so any id passes this test; -1 clears a title left on
        // the shared builder by an earlier call.
        if( title > -1 )
            mDialogBuilder.setTitle( title );
        else
            mDialogBuilder.setTitle( "" );

        mDialogBuilder.setMessage( message );

        mDialogBuilder.setPositiveButton( oKMsg, okRunnable );
        // An empty-labelled negative button replaces any earlier one on the builder; dialogShow
        // then hides it by matching its empty text.
        if( cancelMsg > -1 )
            mDialogBuilder.setNegativeButton( cancelMsg, cancelRunnable );
        else
            mDialogBuilder.setNegativeButton( "", null );

        // A null cleanUpRunnable also clears the listener an earlier call set.
        mDialogBuilder.setOnCancelListener( cleanUpRunnable );
        dialogShow();
    }

    /**
     * general dialog setup
     *
     * ex: dialogHelper.create( String title, String message, int oKMsg, DialogInterface.OnClickListener okRunnable,
     *                         int cancelMsg, DialogInterface.OnClickListener cancelRunnable,
     *                         DialogInterface.OnCancelListener cleanUpRunnable );
     *
     * @param title : dialog title text, null or empty for no title
     * @param message : dialog message text
     * @param oKMsg : ok button text resource is provided
     * @param okRunnable : handle ok button click event here
     * @param cancelMsg : cancel button text resource is provided, -1 hides the cancel button
     * @param cancelRunnable : handle cancel button click event here
     * @param cleanUpRunnable : handle cancel dialog event here
     */
    public void create( String title, String message, int oKMsg, final DialogInterface.OnClickListener okRunnable,
                        int cancelMsg, final DialogInterface.OnClickListener cancelRunnable,
                        final DialogInterface.OnCancelListener cleanUpRunnable ) {

        // Null and "" both end up as an empty title.
        if( title != null && ! title.equals("") )
            mDialogBuilder.setTitle( title );
        else
            mDialogBuilder.setTitle( "" );

        mDialogBuilder.setMessage( message );

        mDialogBuilder.setPositiveButton( oKMsg, okRunnable );
        if( cancelMsg > -1 )
            mDialogBuilder.setNegativeButton( cancelMsg, cancelRunnable );
        else
            mDialogBuilder.setNegativeButton( "", null );

        mDialogBuilder.setOnCancelListener( cleanUpRunnable );
        dialogShow();
    }

    private void dialogShow() {
        if (mDialogBuilder != null) {
            // If the previous dialog is still visible this returns, and the content just written
            // to the builder is not shown; it stays there until the next create overwrites it.
            if ( mAlertDialog != null && mAlertDialog.isShowing() )
                return;

            // Each call builds a fresh dialog, so trySetTextSize always starts from the default
            // sizes and the increases never add up.
            mAlertDialog = mDialogBuilder.create();
            // hide the negative button when it has no label
            if( mAlertDialog.getButton( DialogInterface.BUTTON_NEGATIVE) != null ) {
                // Only an empty label causes hiding; a cancel button that has text stays visible.
                if (mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().equals(""))
                    mAlertDialog.getButton( DialogInterface.BUTTON_NEGATIVE ).setVisibility( View.GONE );
            }

            // Taps outside no longer close the dialog, so cleanUpRunnable runs only on other
            // cancels, such as the back key.
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();

            try {
                // Runs after show because the views are found with findViewById; any failure is
                // printed and the already shown dialog keeps its default sizes.
                trySetTextSize( mAlertDialog );
            }catch ( Exception exception ){
                exception.printStackTrace();
            }

        }
    }

    /**
     * try to dynamically set text size base on ( current text size + 5 px )
     *
     * @param alertDialog: target dialog
     * @throws Exception
     */
    private void trySetTextSize(AlertDialog alertDialog ) throws Exception {

        // getIdentifier returns 0 when there is no such id, and the resId > 0 test below then puts
        // null in the array instead of searching.
        final int resId = mContext.getResources().getIdentifier(
                        "alertTitle", "id", "android");

        // The order is title, message, then button1, button2 and button3 (positive, negative,
        // neutral); if the view under the title id is not a DialogTitle the cast throws
        // ClassCastException, which dialogShow catches.
        final Object []assignedObj = {
                resId > 0 ? (DialogTitle) alertDialog.findViewById(resId) : null,
                (TextView) alertDialog.findViewById(android.R.id.message),
                (Button) alertDialog.findViewById(android.R.id.button1),
                (Button) alertDialog.findViewById(android.R.id.button2),
                (Button) alertDialog.findViewById(android.R.id.button3)};

        // Added in pixels to each view's current size, so a 42 px message becomes 47 px.
        final int varryTextSize = 5;

        for( int i=0; i<assignedObj.length; i++){
            // Views the dialog lacks, such as an unused neutral button, come back null and are
            // skipped.
            if( assignedObj[i] == null )
                continue;

            if( assignedObj[i] instanceof TextView )
                ( (TextView) assignedObj[i] ).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ( ( TextView)assignedObj[i] ).getTextSize() + varryTextSize );
            else if( assignedObj[i] instanceof DialogTitle )
                ( (DialogTitle) assignedObj[i] ).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ( ( DialogTitle)assignedObj[i] ).getTextSize() + varryTextSize );
        }

    }

}
