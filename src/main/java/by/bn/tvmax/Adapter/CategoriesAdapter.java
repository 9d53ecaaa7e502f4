/*
 * Shows TV categories as clickable names in a RecyclerView and reports the id of a tapped category
 * to the owning fragment. setCategories replaces the adapter's own copy of the list and triggers a
 * full rebind. Each click looks the fragment up as an ICategoriesAdapterListener at that moment
 * and does nothing if the fragment does not implement it.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.bn.tvmax.iface.ICategoriesAdapterListener;
import by.galnodex.tv.core.api.model.TvCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private Context mContext;
    private Fragment fragment;
    private final List<TvCategory> categories = new ArrayList<>();

    public CategoriesAdapter(Context context, Fragment fragment) {
        mContext = context;
        this.fragment = fragment;
    }

    /**
     * Returns the fragment cast to the listener interface, or null when it does not implement it,
     * so every caller must null-check the result.
     */
    private ICategoriesAdapterListener getCategoryListener() {
        return (fragment instanceof ICategoriesAdapterListener) ? (ICategoriesAdapterListener) fragment : null;
    }

    /**
     * Copies the given items into the adapter-owned list rather than keeping the caller's list,
     * and a null argument simply empties it. notifyDataSetChanged then redraws every row.
     */
    public void setCategories(List<TvCategory> categories) {
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public CategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mobile_tvcategory, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoriesAdapter.ViewHolder holder, int position) {
        final TvCategory tvCategory = categories.get(position);

        holder.categoryName.setText(tvCategory.name);
        holder.categoryName.setOnClickListener(view -> {
            ICategoriesAdapterListener categoriesAdapterListener = getCategoryListener();
            if(categoriesAdapterListener != null) {
                categoriesAdapterListener.onCategorySelect(tvCategory.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryName;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
        }
    }
}
