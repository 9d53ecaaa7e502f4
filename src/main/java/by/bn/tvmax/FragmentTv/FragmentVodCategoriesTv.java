/*
 * Fragment that only inflates fragment_vod_categories_tv without attaching it to the container,
 * and adds no behaviour of its own.
 */
package by.bn.tvmax.FragmentTv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.bn.tvmax.R;

public class FragmentVodCategoriesTv extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod_categories_tv, container, false);
    }
}
