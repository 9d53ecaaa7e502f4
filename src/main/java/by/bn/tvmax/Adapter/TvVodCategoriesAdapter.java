/*
 * Shows VOD packet categories as a list in which the focused row carries a check mark.
 * setCategories replaces the data. setFocusedPos moves the mark, redraws the rows around the new
 * position, and passes the focused category's id and name to the CategoryItemListener.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;

import java.util.ArrayList;
import java.util.List;

public class TvVodCategoriesAdapter extends RecyclerView.Adapter<TvVodCategoriesAdapter.VODCategoriesViewHolder>{

    private Context mContext;
    private final List<GetVODpacketsResponse> categories = new ArrayList<>();
    private CategoryItemListener categoryItemListener;

    /**
     * -1 means no row shows the check until setFocusedPos is first called.
     */
    private int focusedPos = -1;

    public TvVodCategoriesAdapter(Context mContext, CategoryItemListener categoryItemListener){
        this.categoryItemListener = categoryItemListener;
        this.mContext = mContext;
    }

    /**
     * Refreshes the new row and its direct neighbours so the check leaves whichever adjacent row
     * held it: pos 3 refreshes rows 2, 3 and 4, and pos 0 refreshes rows 0 and 1. pos must index
     * an existing category, since its id and name are read for the listener.
     */
    public void setFocusedPos(int pos){
        focusedPos = pos;

        if (focusedPos == 0 ){
            notifyItemChanged(pos);
            notifyItemChanged(pos+1);
        }

        if (focusedPos > 0 & focusedPos < categories.size()){
            notifyItemChanged(pos-1);
            notifyItemChanged(pos);
            notifyItemChanged(pos+1);
        }

        if (focusedPos == categories.size()){
            notifyItemChanged(pos-1);
            notifyItemChanged(pos);
        }

        assert categoryItemListener != null;
        categoryItemListener.selectCategory(categories.get(pos).id, categories.get(pos).name);
    }
    /**
     * Replaces the categories and leaves focusedPos as it was; a null list leaves the adapter
     * empty.
     */
    public void setCategories(List<GetVODpacketsResponse> categoryList) {
        categories.clear();
        if (categoryList != null) {
            categories.addAll(categoryList);
        }
        notifyDataSetChanged();
    }

    @Override
    public VODCategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's stored context rather than the parent's.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_tv_movies_category, parent, false);
        return new VODCategoriesViewHolder(v);
    }


    @Override
    public void onBindViewHolder(VODCategoriesViewHolder holderVod, final int position) {
        final GetVODpacketsResponse vodCategory = categories.get(position);

        // Only the focused row shows the check; all others collapse it with GONE.
        if (position == focusedPos) {
            holderVod.categorySelected.setVisibility(View.VISIBLE);
        } else {
            holderVod.categorySelected.setVisibility(View.GONE);
        }

        holderVod.categoryName.setText(vodCategory.name);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class VODCategoriesViewHolder extends RecyclerView.ViewHolder {
        public View categoryView;
        public TextView categoryName;
        public ImageView categorySelected;


        public VODCategoriesViewHolder(View itemView) {
            super(itemView);
            categoryView = itemView.findViewById(R.id.tv_vod_category_view);
            categoryName = (TextView) itemView.findViewById(R.id.tv_vod_category_text);
            categorySelected = (ImageView) itemView.findViewById(R.id.selected_check);
        }

    }

    public interface CategoryItemListener {
        /**
         * Called when a category gets focus
         * @param categoryId id of the category
         * @param categoryName name of the category
         */
        void selectCategory(int categoryId, String categoryName);
    }
}
