/*
 * Holds the progress row that VodMoviesAdapter shows as a footer while more movies load. The
 * adapter sets its progress bar to indeterminate when binding.
 */
package by.bn.tvmax.Adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import by.bn.tvmax.R;

public class VodMoviesLoadingViewHolder extends InflaterViewHolder {
    public ProgressBar progressBar;

    VodMoviesLoadingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, R.layout.item_mobile_movie_loading, parent);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
    }
}
