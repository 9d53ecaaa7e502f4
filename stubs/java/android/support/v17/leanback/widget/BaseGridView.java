/*
 * Stand-in for the leanback-v17 support library (no registry serves it): only the members that the
 * TV screens call.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView whose selected position follows the focused child; setSelectedPosition scrolls to
 * a child and moves the focus there when the grid has it. The listener hears each change, once
 * the selected child is laid out.
 */
public abstract class BaseGridView extends RecyclerView {
    private OnChildViewHolderSelectedListener selectedListener;
    private int selectedPosition = NO_POSITION;
    private View selectedView;
    private int itemSpacing;

    BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // A changed item keeps its view, as in leanback.
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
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

    /**
     * A scroll to no position leaves the grid as it is; the TV guide asks for one when the live
     * programme is the day's first.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        if (position != NO_POSITION) {
            super.smoothScrollToPosition(position);
        }
    }

    /** The listener hears of a new position, or of a new view at it after a layout. */
    private void select(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        View view = holder == null ? null : holder.itemView;
        if (position != selectedPosition || view != selectedView) {
            selectedPosition = position;
            selectedView = view;
            if (selectedListener != null && holder != null) {
                selectedListener.onChildViewHolderSelected(this, holder, position, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selectedPosition != NO_POSITION) {
            select(selectedPosition);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            select(position);
            // As in leanback, the focused child is scrolled to the middle of the grid.
            post(() -> scrollBy(getLayoutManager().canScrollHorizontally() ? (child.getLeft() + child.getRight() - getWidth()) / 2 : 0,
                    getLayoutManager().canScrollVertically() ? (child.getTop() + child.getBottom() - getHeight()) / 2 : 0));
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
