/*
 * Its enoughToFilter always answers true, so the threshold is ignored and filtering runs for empty
 * or short text alike.
 */
package tw.com.valrolin.cidtpayment.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that filters and shows its suggestions even with no text typed, so
 * showDropDown() on focus lists every entry at once.
 */
public class InstantAutoComplete extends AutoCompleteTextView {

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
