/*
 * Stand-in for androidx.percentlayout's PercentRelativeLayout, written for this project: a plain RelativeLayout
 * container (no layout here uses percentage attributes).
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    /**
     * Only the inflation constructor exists here; the library class also offers the context-only
     * and three-argument constructors.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
