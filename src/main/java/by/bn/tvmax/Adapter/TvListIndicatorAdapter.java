/*
 * Pager adapter that turns each list into one inflated page showing the list's name. getPageTitle
 * and instantiateItem read the same copied list, so page titles and page text match. Pages are
 * added to the container when created and removed when destroyed. The page view itself is the key
 * returned for each position, and isViewFromObject compares it by identity.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.bn.tvmax.model.TvMainLists;

import java.util.ArrayList;
import java.util.List;

public class TvListIndicatorAdapter extends PagerAdapter {

    List<TvMainLists> mainList = new ArrayList<>();
    private Context mContext;

    public TvListIndicatorAdapter(List<TvMainLists> list, Context context) {
        // The list is copied once here, so it must not be null, and the page count stays fixed
        // from then on.
        mainList.addAll(list);
        mContext = context;
    }


    @Override
    public String getPageTitle(int pos) {
        return mainList.get(pos).name;
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tv_nav_top_panel, container, false);

        TextView listName = (TextView) view.findViewById(R.id.tv_list_name_indicator);
        TvMainLists tvlist = mainList.get(position);
        listName.setText(tvlist.name);
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }


    @Override
    public int getCount() {
        return mainList.size();
    }

}
