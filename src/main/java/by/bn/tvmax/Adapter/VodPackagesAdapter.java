/*
 * Shows a vertical list of VOD packets, each row drawn by VodPackagesViewHolder with its own movie
 * strip. setPackets replaces the list. Binding a row whose movies are not loaded asks the Listener
 * to load them. The caller hands the result back through setMoviesForCategory, which stores the
 * movies on the matching packet and refreshes only that row. Every access to the packet list in
 * this class synchronizes on the list itself.
 */
package by.bn.tvmax.Adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideosResponse;

import java.util.ArrayList;
import java.util.List;

public class VodPackagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public interface Listener {
        void loadMoviesForCategory(GetVODpacketsResponse vodCategory);
    }

    /**
     * The adapter owns this list: setPackets copies entries into it rather than keeping the
     * caller's list, and every read or write here holds its lock.
     */
    final List<GetVODpacketsResponse> packets = new ArrayList<>();
    private final Listener listener;
    private Fragment fragment;
    private double itemsPerLine;
    private VodMoviesViewHolder.MoviesListener moviesListener;

    public VodPackagesAdapter(Listener listener, Fragment fragment, double itemsPerLine, VodMoviesViewHolder.MoviesListener moviesListener) {
        this.listener = listener;
        this.fragment = fragment;
        this.itemsPerLine = itemsPerLine;
        this.moviesListener = moviesListener;
    }

    /**
     * A null argument leaves the list empty. notifyDataSetChanged runs after the lock is released.
     */
    public void setPackets(List<GetVODpacketsResponse> categories) {
        synchronized (this.packets) {
            this.packets.clear();
            if (categories != null) {
                this.packets.addAll(categories);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Picks the first packet whose id equals categoryId and stores the movies on that packet
     * object, so the next bind of the row shows them. If no packet matches, for example after
     * setPackets replaced the list, nothing is notified. With ids 7, 9 and 12 and categoryId 9,
     * position becomes 1 and only row 1 is refreshed.
     */
    public void setMoviesForCategory(long categoryId, List<GetVideosResponse> movies) {
        int position = -1;
        synchronized (packets) {
            final int count = packets.size();
            for (int i = 0; i < count; i++) {
                GetVODpacketsResponse category = packets.get(i);
                if (category.id == categoryId) {
                    category.setMovies(movies);
                    position = i;
                    break;
                }
            }
        }

        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Every row uses the same holder type, which gets the fragment, items-per-line value and movie
     * listener given to the constructor.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VodPackagesViewHolder(inflater, parent, fragment, itemsPerLine, moviesListener);
    }

    /**
     * Positions outside the current list leave the holder unbound. While isMoviesLoaded is false,
     * each bind of the row shows the loading state and sends another load request.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GetVODpacketsResponse category;
        synchronized (packets) {
            if (position >= 0 && position < packets.size()) {
                category = packets.get(position);
            } else {
                category = null;
            }
        }

        if (category != null) {
            ((VodPackagesViewHolder) viewHolder).bind(category);

            if (!category.isMoviesLoaded() && listener != null) {
                listener.loadMoviesForCategory(category);
            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (packets) {
            return packets.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader (position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
