/*
 * Combines uniform auto-size, with the set size as its ceiling, with a line limit equal to the
 * number of lines in the text.
 */
package tw.com.valrolin.cidtpayment.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that never wraps a line: it keeps the lines its caller breaks and shrinks the text to fit its width.
 */
public class SingleLineTextView extends TextView {

    public SingleLineTextView(Context context) {
        this(context, null);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Re-applies the XML text size through the override below, so that size becomes the
        // auto-size ceiling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    /** The given size is the largest the text takes. */
    @Override
    public void setTextSize(int unit, float size) {
        // Auto-size is switched off first because TextView ignores setTextSize while auto-size is
        // on.
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
        super.setTextSize(unit, size);
        setAutoSizeTextTypeUniformWithConfiguration(1, Math.max(1, (int) getTextSize()), 1, TypedValue.COMPLEX_UNIT_PX);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // split with -1 keeps trailing empty parts, so "a\nb\n" counts as 3 lines.
        setMaxLines(text == null ? 1 : text.toString().split("\n", -1).length);
        super.setText(text, type);
    }
}
