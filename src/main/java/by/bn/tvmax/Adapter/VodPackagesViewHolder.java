/*
 * One row of the VOD packet list: a packet name, a "view all" button and a horizontal,
 * start-snapping strip of movies fed by its own VodMoviesAdapter. The constructor inflates
 * item_mobile_movies_categories and wires the strip once. bind is then called for each packet and
 * switches between the movie strip and a progress bar, depending on whether that packet's movies
 * are loaded. A "view all" click reaches the fragment only if it implements
 * IMovieCategoryListener.
 */
package by.bn.tvmax.Adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.bn.tvmax.iface.IMovieCategoryListener;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideosResponse;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.ArrayList;
import java.util.List;

public class VodPackagesViewHolder extends InflaterViewHolder {

    /**
     * A single placeholder built with GetVideosResponse's default constructor, shared by every
     * holder and shown in the strip while a packet's movies are still loading.
     */
    private static final List<GetVideosResponse> NO_MOVIES;

    static {
        NO_MOVIES = new ArrayList<>();
        NO_MOVIES.add(new GetVideosResponse());
    }

    private final TextView textCategoryName;
    private final TextView allFilmsBtn;
    private final RecyclerView recyclerViewMovies;
    private final ProgressBar progressBar;

    private final VodMoviesAdapter moviesAdapter;
    private final IMovieCategoryListener movieCategoryListener;

    private Fragment fragment;

    private double itemsPerLine;

    private VodMoviesViewHolder.MoviesListener listener;

    /**
     * Called once from the constructor, so the fragment's type at that moment decides whether
     * "view all" clicks do anything; any other fragment gives null.
     */
    private IMovieCategoryListener getMovieCategoryListener() {
        if (fragment instanceof IMovieCategoryListener) {
            return (IMovieCategoryListener) fragment;
        }
        return null;
    }

    public VodPackagesViewHolder(LayoutInflater inflater, ViewGroup parent, Fragment fragment, double itemsPerLine, VodMoviesViewHolder.MoviesListener listener) {
        super(inflater, R.layout.item_mobile_movies_categories, parent);

        this.fragment = fragment;
        this.itemsPerLine = itemsPerLine;
        this.listener = listener;

        movieCategoryListener = getMovieCategoryListener();

        textCategoryName = itemView.findViewById(R.id.vod_package_name);
        allFilmsBtn = itemView.findViewById(R.id.vod_package_view_all_btn);
        recyclerViewMovies = itemView.findViewById(R.id.vod_films_recycler);
        progressBar = itemView.findViewById(R.id.progress);

        // Each holder owns one movies adapter for its whole life; bind only swaps the adapter's
        // data.
        moviesAdapter = new VodMoviesAdapter(fragment, itemsPerLine, listener);
        recyclerViewMovies.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayout.HORIZONTAL, false));
        recyclerViewMovies.setAdapter(moviesAdapter);

        // After scrolling, the strip snaps so that an item lines up with its start edge.
        SnapHelper snapHelperStart = new GravitySnapHelper(Gravity.START);
        snapHelperStart.attachToRecyclerView(recyclerViewMovies);
    }

    public void bind(@NonNull GetVODpacketsResponse packet) {

        textCategoryName.setText(packet.name);

        // A new listener is set on every bind so the click uses the id of the packet bound now,
        // not of an earlier packet recycled into this holder.
        allFilmsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (movieCategoryListener != null) {
                    movieCategoryListener.showAllMoviesFromCategory(packet.id);
                }
            }
        });

        // Both branches set both visibilities because holders are recycled: a row last bound to a
        // loaded packet must hide its strip when rebound to an unloaded one. INVISIBLE rather than
        // GONE keeps the row's size.
        if (packet.isMoviesLoaded()) {
            moviesAdapter.setMovies(packet.getMovies());

            recyclerViewMovies.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            moviesAdapter.setMovies(NO_MOVIES);

            recyclerViewMovies.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
