/*
 * Stand-in for GravitySnapHelper (no registry serves it): a SnapHelper that snaps the first
 * visible item to the start (Gravity.START) or top (Gravity.TOP) edge.
 */
package com.github.rubensousa.gravitysnaphelper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GravitySnapHelper extends LinearSnapHelper {
    /**
     * The gravity is ignored in this stub, so END or BOTTOM still snaps to the start or top edge,
     * unlike the library, which snaps to the end edge for those.
     */
    public GravitySnapHelper(int gravity) {
    }

    private static OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        OrientationHelper orientation = helper(layoutManager);
        int distance = orientation.getDecoratedStart(targetView) - orientation.getStartAfterPadding();
        return layoutManager.canScrollHorizontally() ? new int[]{distance, 0} : new int[]{0, distance};
    }

    /** The first visible item, or the next one when less than half of it shows. */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
        int first = linear.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || linear.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }
        View child = layoutManager.findViewByPosition(first);
        OrientationHelper orientation = helper(layoutManager);
        if (orientation.getDecoratedEnd(child) >= orientation.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        return layoutManager.findViewByPosition(first + 1);
    }
}
