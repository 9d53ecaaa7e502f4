/*
 * Side menu for the TV screens, with three entries: TV, movies and cabinet. newInstance stores the
 * drawer type in the arguments, and onViewCreated reads it back after wiring the click handlers.
 * requestFocus then moves focus to the entry matching that type, so it depends on onViewCreated
 * having run first. A click starts the matching activity as the root of a fresh task.
 */
package by.bn.tvmax.FragmentTv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.bn.tvmax.ActivityTV.ActivityCabinetTv;
import by.bn.tvmax.ActivityTV.ActivityMainTv;
import by.bn.tvmax.ActivityTV.ActivityMoviesAllPackagesTv;
import by.bn.tvmax.R;

public class DrawerTvFragment extends Fragment implements View.OnClickListener {

    /**
     * Prefixed with the class name so the key does not clash with other keys in the same Bundle.
     */
    private static final String ARG_DRAWER_TYPE = DrawerTvFragment.class.getName() + ".ARG_DRAWER_TYPE";

    /**
     * Values passed to newInstance; requestFocus compares selectedType against them.
     */
    public static int DRAWER_ITEM_TV = 1;
    public static int DRAWER_ITEM_MOVIE = 2;
    public static int DRAWER_ITEM_CABINET = 3;

    private View menuTv;
    private View menuMovies;
    private View menuCabinet;

    private int selectedType;

    public static Fragment newInstance(int drawerType) {

        Bundle args = new Bundle();
        args.putInt(ARG_DRAWER_TYPE, drawerType);
        Fragment fragment = new DrawerTvFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer_tv, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        menuTv = root.findViewById(R.id.side_menu_tv);
        menuTv.setOnClickListener(this);
        menuMovies = root.findViewById(R.id.side_menu_movies);
        menuMovies.setOnClickListener(this);
        menuCabinet = root.findViewById(R.id.side_menu_cabinet);
        menuCabinet.setOnClickListener(this);

        // If the key is missing, getInt returns 0, which matches no entry, so requestFocus then
        // moves no focus. The arguments exist only when the fragment came from newInstance.
        selectedType = getArguments().getInt(ARG_DRAWER_TYPE);
    }

    /**
     * Uses the menu views assigned in onViewCreated. At most one of the three checks can match.
     */
    public void requestFocus() {

        if (selectedType == DRAWER_ITEM_TV) {
            menuTv.requestFocus();
        }

        if (selectedType == DRAWER_ITEM_MOVIE) {
            menuMovies.requestFocus();
        }

        if (selectedType == DRAWER_ITEM_CABINET) {
            menuCabinet.requestFocus();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK finishes the activities of the current task, including
     * this drawer's host, and starts the target as the new root. Any other view id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.side_menu_tv:
                Intent intentTv = new Intent(getActivity(), ActivityMainTv.class);
                intentTv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentTv);
                break;
            case R.id.side_menu_movies:
                Intent intentMovies = new Intent(getActivity(), ActivityMoviesAllPackagesTv.class);
                intentMovies.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentMovies);
                break;
            case R.id.side_menu_cabinet:
                Intent intentCabinet = new Intent(getActivity(), ActivityCabinetTv.class);
                intentCabinet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentCabinet);
                break;
        }
    }
}
