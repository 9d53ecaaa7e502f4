/*
 * A ViewHolder whose item view is inflated from a layout resource against parent without being
 * attached, leaving attachment to the RecyclerView.
 */
package by.bn.tvmax.Adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

class InflaterViewHolder extends RecyclerView.ViewHolder {
    InflaterViewHolder(LayoutInflater inflater, @LayoutRes int layoutResId, ViewGroup parent) {
        super(inflater.inflate(layoutResId, parent, false));
    }
}
