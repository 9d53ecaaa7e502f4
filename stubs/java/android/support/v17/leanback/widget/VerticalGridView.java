/*
 * Stand-in for the leanback-v17 support library (no registry serves it): only the members that the
 * TV screens call.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class VerticalGridView extends BaseGridView {
    private final GridLayoutManager layoutManager;

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
    }

    public void setNumColumns(int numColumns) {
        layoutManager.setSpanCount(numColumns);
    }
}
