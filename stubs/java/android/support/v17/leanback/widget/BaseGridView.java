/*
 * Stand-in for the leanback-v17 support library (no registry serves it): only the members that the
 * TV screens call.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView whose selected position follows the focused child; setSelectedPosition scrolls to
 * a child and moves the focus there when the grid has it. The listener hears each change.
 */
public abstract class BaseGridView extends RecyclerView {
    private OnChildViewHolderSelectedListener selectedListener;
    private int selectedPosition = NO_POSITION;
    private int itemSpacing;

    BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(0, 0, itemSpacing, itemSpacing);
            }
        });
    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        selectedListener = listener;
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        invalidateItemDecorations();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(final int position) {
        scrollToPosition(position);
        select(position);
        post(() -> {
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder != null && hasFocus() && !holder.itemView.hasFocus()) {
                holder.itemView.requestFocus();
            }
        });
    }

    private void select(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            if (selectedListener != null) {
                selectedListener.onChildViewHolderSelected(this, findViewHolderForAdapterPosition(position), position, 0);
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            select(position);
        }
    }

    /** Focus given to the grid goes to its selected child. */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        ViewHolder holder = findViewHolderForAdapterPosition(Math.max(selectedPosition, 0));
        if (holder != null && holder.itemView.requestFocus()) {
            return true;
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }
}
