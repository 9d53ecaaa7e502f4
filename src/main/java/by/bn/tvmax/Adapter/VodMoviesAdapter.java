/*
 * Feeds a RecyclerView from a list of video responses, with an optional progress row after the
 * last movie. setMovies replaces the list and addMovies appends to it. enableFooter switches the
 * extra row on or off. getItemCount and getItemViewType count that row and give it the progress
 * type, and onCreateViewHolder picks the loading or movie holder from the type. Reads and writes
 * of the list lock on the list itself.
 */
package by.bn.tvmax.Adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.galnodex.tv.core.api.model.GetVideosResponse;

import java.util.ArrayList;
import java.util.List;

public class VodMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_PROGRESSBAR = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private double itemsPerLine;

    final List<GetVideosResponse> movies = new ArrayList<>();
    private VodMoviesViewHolder.MoviesListener listener;

    private Fragment fragment;
    private boolean isFooterEnabled = false;

    /**
     * The fragment, itemsPerLine and listener are not used here; they are handed to each movie
     * holder that onCreateViewHolder builds.
     */
    public VodMoviesAdapter(Fragment fragment, double itemsPerLine, VodMoviesViewHolder.MoviesListener listener) {
        this.fragment = fragment;
        this.itemsPerLine = itemsPerLine;
        this.listener = listener;
    }

    /**
     * A null argument just empties the list. The lock is released before notifyDataSetChanged.
     */
    public void setMovies(List<GetVideosResponse> movies) {
        synchronized (this.movies) {
            this.movies.clear();
            if (movies != null) {
                this.movies.addAll(movies);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one more page; a null argument adds nothing, but the adapter still refreshes every
     * row.
     */
    public void addMovies(List<GetVideosResponse> movies) {
        synchronized (this.movies) {
            if (movies != null) {
                this.movies.addAll(movies);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;
        // Any view type other than VIEW_TYPE_ITEM, including VIEW_TYPE_PROGRESSBAR, gets the
        // loading holder.
        if (viewType == VIEW_TYPE_ITEM) {
            vh = new VodMoviesViewHolder(inflater, parent, parent.getContext(), fragment, itemsPerLine, listener);
        }
        else {
            vh = new VodMoviesLoadingViewHolder(inflater, parent);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VodMoviesLoadingViewHolder) {
            ((VodMoviesLoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            GetVideosResponse movie = null;
            synchronized (movies) {
                // The bounds check leaves movie null for a position outside the list, and then
                // bind is skipped.
                if (position >= 0 && position < movies.size())
                    movie = movies.get(position);
            }

            if (movie != null)
                ((VodMoviesViewHolder) holder).bind(movie);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (movies) {
            return isFooterEnabled ? movies.size() + 1 : movies.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 movies and the footer on, getItemCount is 11, and position 10 gets
        // VIEW_TYPE_PROGRESSBAR.
        return isFooterEnabled && position >= movies.size() ? VIEW_TYPE_PROGRESSBAR : VIEW_TYPE_ITEM;
    }

    public void enableFooter(boolean isEnabled) {
        isFooterEnabled = isEnabled;
        notifyDataSetChanged();
    }

}
