package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import by.bn.tvmax.FragmentsMobile.FragmentUserData;
import by.bn.tvmax.R;
import by.bn.tvmax.iface.IUserDataAdapterListener;
import by.galnodex.tv.core.api.model.GetPacketsResponse;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideosResponse;
import by.galnodex.tv.core.utils.UnitConverter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists rows in one of three modes chosen by itemType: 1 for TV packets, 2 for VOD packets and 3
 * for acquired movies. Each mode keeps its own list, so switching modes shows whatever was last
 * set for that mode.
 */
public class UserDataAdapter extends RecyclerView.Adapter<UserDataAdapter.UserDataViewHolder> {

    private final List<GetPacketsResponse> tvPackets = new ArrayList<>();
    private final List<GetVODpacketsResponse> moviePackets = new ArrayList<>();
    private final List<GetVideosResponse> movies = new ArrayList<>();
    private Context mContext;
    private Fragment fragment;
    /**
     * Any value other than 1, 2 or 3 makes getItemCount return 0, so no rows are bound.
     */
    private int itemType;

    public UserDataAdapter(Context context, Fragment fragment) {
        mContext = context;
        this.fragment = fragment;
    }

    /**
     * Returns null when the fragment does not implement IUserDataAdapterListener. Every click
     * handler checks for null and then does nothing.
     */
    private IUserDataAdapterListener getUserDataAdapterListener(){
        if(fragment instanceof IUserDataAdapterListener) {
            return (IUserDataAdapterListener)fragment;
        }
        else{
            return null;
        }
    }

    /**Sets TV packets to views
     * @param inputList list of TV packages needed to display
     */
    public void setTvPackets(List<GetPacketsResponse> inputList, int itemType) {
        // The mode is set before the refresh so that getItemCount reads the list that was just
        // filled.
        this.itemType = itemType;
        tvPackets.clear();

        if (inputList != null) {
            tvPackets.addAll(inputList);
        }
        notifyDataSetChanged();
    }

    /**
     * Works like setTvPackets for VOD packets. A null list leaves the VOD list empty, and the
     * other two lists are kept.
     */
    public void setMoviePackets(List<GetVODpacketsResponse> inputList, int itemType) {
        this.itemType = itemType;
        moviePackets.clear();

        if (inputList != null) {
            moviePackets.addAll(inputList);
        }
        notifyDataSetChanged();
    }

    /**
     * Works the same way for the acquired movies shown in mode 3.
     */
    public void setAcquiredMovies(List<GetVideosResponse> inputList, int itemType) {
        this.itemType = itemType;
        movies.clear();

        if (inputList != null) {
            movies.addAll(inputList);
        }
        notifyDataSetChanged();
    }

    /**Called when RecyclerView needs a new {@link UserDataViewHolder} of the given type to represent
     * an item.
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * */
    @Override
    public UserDataAdapter.UserDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_user_data,
                parent, false);

        return new UserDataViewHolder(v);
    }

    /**Called by RecyclerView to display the data at the specified position.
     * This method checks the {@code itemType} to display the needed data.
     * For instance, TV package, Movie package, or purchased movie.
     *<p>It shows the following items.
     * In case of TV and Movie packages:
     * <p>Title of the package
     * <p>Subtitle of the package
     * <p>Checkbox on the right, enabled or disabled
     * <p>Status of the package, active or disabled
     * <p>In case of acquired movies:
     * <p>Icon of the poster
     * <p>Title of the film
     * <p>Subtitle - date of expiration
     * <p>no checkbox or subtitle on the right
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     * */
    @Override
    public void onBindViewHolder(UserDataAdapter.UserDataViewHolder holder, int position) {
        // Resolved once per bind and captured by the click listeners below, so a click uses the
        // listener found at bind time.
        final IUserDataAdapterListener userDataAdapterListener = getUserDataAdapterListener();

        // A recycled row may have been a movie row: packet rows are neither clickable nor
        // highlighted, and the movie branch sets these again.
        holder.item.setOnClickListener(null);
        holder.item.setClickable(false);
        holder.item.setFocusable(false);
        holder.item.setBackground(null);

        if (itemType == FragmentUserData.ITEM_TYPE_TV_PACKETS) {
            final GetPacketsResponse tvPacketsList = tvPackets.get(position);
            holder.itemIcon.setVisibility(View.GONE);
            holder.itemTitle.setText(tvPacketsList.name);
            // Locale-aware "%d", so the channel count uses the device locale's digits.
            holder.itemSubtitle.setText(mContext.getResources().getString(R.string.channels_count) + " " + String.format(Locale.getDefault(), "%d", tvPacketsList.channelsCount));
            holder.itemCheckBox.setVisibility(View.VISIBLE);

            if (tvPacketsList.isAutopurchase()) {
                holder.itemSubtitle2.setText(mContext.getResources().getString(R.string.item_autorenew_active));
            } else {
                holder.itemSubtitle2.setText(mContext.getResources().getString(R.string.item_autorenew_disabled));
            }

            boolean notEnabledForBuy = !tvPacketsList.isEnabledForBuy();
            boolean activeAndNotEnabledForBuy = tvPacketsList.isActive() & notEnabledForBuy;
            // This reduces to !active || !enabledForBuy. The auto-renew status shows only for a
            // packet that is both active and enabled for buy.
            if (!tvPacketsList.isActive() | activeAndNotEnabledForBuy) {
                holder.itemSubtitle2.setVisibility(View.GONE);
            } else {
                holder.itemSubtitle2.setVisibility(View.VISIBLE);
            }

            // A checked box means the packet is active.
            if (tvPacketsList.isActive()) {
                holder.itemCheckBox.setChecked(true);
            } else {
                holder.itemCheckBox.setChecked(false);
            }

            if (tvPacketsList.isEnabledForBuy()) {
                holder.itemCheckBox.setEnabled(true);
            } else {
                holder.itemCheckBox.setEnabled(false);
            }

            holder.itemCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On an active packet, a click asks to set auto-renew to the opposite of its
                    // current value. On an inactive packet it asks to subscribe. In both cases id,
                    // name and price go to the listener.
                    if (tvPacketsList.isActive()) {
                        if (tvPacketsList.isAutopurchase()) {
                            if(userDataAdapterListener != null) {
                                userDataAdapterListener.setTvPackageAutoSubscribtion(false, tvPacketsList.id, tvPacketsList.name, tvPacketsList.price);
                            }
                        } else {
                            if(userDataAdapterListener != null) {
                                userDataAdapterListener.setTvPackageAutoSubscribtion(true, tvPacketsList.id, tvPacketsList.name, tvPacketsList.price);
                            }
                        }
                    } else {
                        if(userDataAdapterListener != null) {
                            userDataAdapterListener.subscribeTvPackage(tvPacketsList.id, tvPacketsList.name, tvPacketsList.price);
                        }
                    }
                }
            });
        }

        if (itemType == FragmentUserData.ITEM_TYPE_MOVIE_PACKETS) {
            final GetVODpacketsResponse moviePacketsList = moviePackets.get(position);
            holder.itemIcon.setVisibility(View.GONE);
            holder.itemTitle.setText(moviePacketsList.name);
            // Price with two decimals in the device locale, for example 4.5 becomes "4.50" ("4,50"
            // in some locales), followed by the currency and per-month text.
            holder.itemSubtitle.setText(String.format(Locale.getDefault(), "%.2f", moviePacketsList.price) + " " + mContext.getResources().getString(R.string.currency) + " " + mContext.getResources().getString(R.string.dlg_sub_per_month));
            holder.itemSubtitle.setVisibility(View.VISIBLE);
            holder.itemCheckBox.setVisibility(View.VISIBLE);

            if (moviePacketsList.isAutopurchase()) {
                holder.itemSubtitle2.setText(mContext.getResources().getString(R.string.item_autorenew_active));
            } else {
                holder.itemSubtitle2.setText(mContext.getResources().getString(R.string.item_autorenew_disabled));
            }

            boolean notEnabledForBuy = !moviePacketsList.isEnabledForBuyPackage();
            boolean activeAndNotEnabledForBuy = moviePacketsList.isActive() & notEnabledForBuy;
            // Same rule as for TV packets: the status is visible only when the packet is active
            // and enabled for buy.
            if (!moviePacketsList.isActive() | activeAndNotEnabledForBuy) {
                holder.itemSubtitle2.setVisibility(View.GONE);
            } else {
                holder.itemSubtitle2.setVisibility(View.VISIBLE);
            }

            // Checked when the packet is active or free. An inactive packet with price 0 still
            // shows as checked.
            if (!moviePacketsList.isActive() && moviePacketsList.price != 0) {
                holder.itemCheckBox.setChecked(false);
            } else {
                holder.itemCheckBox.setChecked(true);
            }

            if (moviePacketsList.isEnabledForBuyPackage()) {
                holder.itemCheckBox.setEnabled(true);
            } else {
                holder.itemCheckBox.setEnabled(false);
            }

            holder.itemCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as for TV packets, routed to the VOD callbacks.
                    if (moviePacketsList.isActive()) {
                        if (moviePacketsList.isAutopurchase()) {
                            if(userDataAdapterListener != null) {
                                userDataAdapterListener.setVodPackageAutoSubscribtion(false, moviePacketsList.id, moviePacketsList.name, moviePacketsList.price);
                            }
                        } else {
                            if(userDataAdapterListener != null){
                                userDataAdapterListener.setVodPackageAutoSubscribtion(true, moviePacketsList.id, moviePacketsList.name, moviePacketsList.price);
                            }
                        }
                    } else {
                        if(userDataAdapterListener != null) {
                            userDataAdapterListener.subscribeMoviePackage(moviePacketsList.id, moviePacketsList.name, moviePacketsList.price);
                        }
                    }
                }
            });
        }

        if (itemType == FragmentUserData.ITEM_TYPE_PURCHASED) {
            final GetVideosResponse moviesList = movies.get(position);
            // Only movie rows are made focusable and clickable as a whole, with the cabinet button
            // background.
            holder.item.setFocusable(true);
            holder.item.setClickable(true);
            holder.item.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_user_cabinet_background));

            holder.itemIcon.setVisibility(View.VISIBLE);

            // Picasso shows the null-poster drawable while loading and when the load fails.
            Picasso.with(mContext)
                    .load("https://static.cdn.example/ca/" +  moviesList.poster)
                    .placeholder(R.drawable.nullposter)
                    .error(R.drawable.nullposter)
                    .into(holder.itemIcon);
            holder.itemTitle.setText(moviesList.name);

            // Inactive movies show the expired label instead of an end date.
            if(!(moviesList.isActive())){
                holder.itemSubtitle.setText(mContext.getResources().getString(R.string.expired));
            } else {
                holder.itemSubtitle.setText(UnitConverter.formatDateMovies(moviesList.end));
            }

            // Movie rows have no checkbox and no auto-renew status.
            holder.itemCheckBox.setVisibility(View.GONE);
            holder.itemSubtitle2.setVisibility(View.GONE);

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(userDataAdapterListener!=null) {
                        userDataAdapterListener.selectMovie(moviesList.id);
                    }
                }
            });
        }
    }

    /**Returns the total number of items in the data set held by the adapter.
     * @return The total number of items in this adapter.
     * */
    @Override
    public int getItemCount() {
        // The count follows the current mode only, so a list filled for another mode adds nothing.
        switch (itemType) {
            case FragmentUserData.ITEM_TYPE_TV_PACKETS:
                return tvPackets.size();

            case FragmentUserData.ITEM_TYPE_MOVIE_PACKETS:
                return moviePackets.size();

            case FragmentUserData.ITEM_TYPE_PURCHASED:
                return movies.size();

            default:
                return 0;
        }
    }

    /**Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     * */
    public class UserDataViewHolder extends RecyclerView.ViewHolder {
        public TextView itemTitle;
        public TextView itemSubtitle;
        public TextView itemSubtitle2;
        public ImageView itemIcon;
        public CheckBox itemCheckBox;
        public View item;

        /**
         * Child views are looked up once per holder, so binding does not search the layout again.
         */
        public UserDataViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            itemSubtitle = (TextView) itemView.findViewById(R.id.item_subtitle);
            itemSubtitle2 = (TextView) itemView.findViewById(R.id.item_subtitle2);
            itemIcon = (ImageView) itemView.findViewById(R.id.item_icon);
            itemCheckBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            item = itemView.findViewById(R.id.itemView);
        }
    }
}
