/*
 * Backs one RecyclerView list that shows either TV categories, playlist channels or archive dates,
 * chosen by the itemType passed to the matching setter. Each setter swaps in its list and records
 * the type. getItemCount and onBindViewHolder then read only the list for that type, and every row
 * reuses the item_tv_tvlists layout with views shown or hidden per type. setFocusedPos moves the
 * highlight, redraws the old and new rows, and reports the focused entry to the
 * MainItemRecyclerListener. Channel rows also report clicks and bookmark toggles to that same
 * listener.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.bn.tvmax.ActivityTV.ActivityMainTv;
import by.bn.tvmax.R;
import by.bn.tvmax.model.TvArchive;
import by.galnodex.tv.core.api.model.GetPlaylistChannels;
import by.galnodex.tv.core.api.model.TvCategory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TvMainRecyclerItemAdapter extends RecyclerView.Adapter<TvMainRecyclerItemAdapter.TvMainRecyclerItemViewHolder>{

    private Context mContext;
    /**
     * Only the list matching itemType is read; the other two keep whatever was last set into them.
     */
    private final List<TvCategory> categories = new ArrayList<>();
    private final List<GetPlaylistChannels> channels = new ArrayList<>();
    private final List<TvArchive> dates = new ArrayList<>();
    private MainItemRecyclerListener mainItemRecyclerListener;

    /**
     * Holds one of the ActivityMainTv ITEM_TYPE_ constants, written by each setter and read by
     * binding, counting and setFocusedPos.
     */
    private int itemType;
    /**
     * Row drawn as focused. setChannels resets it to 0 and setEpgDates to 2, while setTvCategories
     * leaves it as it was.
     */
    private int focusedPos = 0;
    /**
     * Last position passed to setFocusedPos, kept so the previously focused row can be redrawn; -1
     * means focus has not been set yet.
     */
    private int cachedPos = -1;

    public TvMainRecyclerItemAdapter(Context mContext, MainItemRecyclerListener mainItemRecyclerListener){
        this.mainItemRecyclerListener = mainItemRecyclerListener;
        this.mContext = mContext;
    }

    /**
     * Makes pos the focused row and tells the listener about the entry there. On the first call
     * (cachedPos -1) no rows are refreshed. After that the old row is refreshed when it differs,
     * then the new one: moving from 3 to 4 refreshes row 3, then row 4, while repeating 4
     * refreshes only row 4. pos must be a valid index into the current type's list, since the
     * entry is read without a bounds check.
     */
    public void setFocusedPos(int pos){
        focusedPos = pos;
        if (cachedPos == -1){
            cachedPos = focusedPos;
        } else {
            if (cachedPos != focusedPos){
                notifyItemChanged(cachedPos);
                cachedPos=focusedPos;
            }
            notifyItemChanged(focusedPos);
        }
        // The listener call depends only on itemType and a non-empty list, so focus on an empty
        // list reports nothing.
        if (itemType == ActivityMainTv.ITEM_TYPE_TV_CATEGORIES && categories.size()>0){
            assert mainItemRecyclerListener != null;
            mainItemRecyclerListener.selectCategory(categories.get(focusedPos).id, categories.get(focusedPos).name);
        }

        if (itemType == ActivityMainTv.ITEM_TYPE_TV_CHANNELS && channels.size()>0){
            assert mainItemRecyclerListener != null;
            mainItemRecyclerListener.selectChannel(channels.get(focusedPos).url,channels.get(focusedPos), false, focusedPos);
        }

        if (itemType == ActivityMainTv.ITEM_TYPE_TV_ARCHIVE && dates.size()>0){
            assert mainItemRecyclerListener != null;
            mainItemRecyclerListener.setEPG(dates.get(focusedPos).epgDate, false);
        }
    }

    /**
     * Replaces the categories and switches the list to itemType. focusedPos carries over from the
     * previous list, so the dot lands on that same index. A null list leaves the categories empty.
     */
    public void setTvCategories(List<TvCategory> inputList, int itemType) {
        this.itemType = itemType;
        categories.clear();
        if (inputList != null) {
            categories.addAll(inputList);
        }
        notifyDataSetChanged();
    }

    public void setChannels(List<GetPlaylistChannels> inputList, int itemType) {
        this.itemType = itemType;
        channels.clear();
        if (inputList != null) {
            channels.addAll(inputList);
        }
        // A new channel list starts focused on its first row.
        focusedPos = 0;
        notifyDataSetChanged();
    }

    public int getListItemType(){
        return itemType;
    }

    /**
     * Swaps in fresh channel data only while channels are shown and only for a non-null list. It
     * neither resets focusedPos nor notifies the adapter, so rows keep their drawn state until
     * they are rebound.
     */
    public void updateChannels(List<GetPlaylistChannels> inputList){
        if (itemType == ActivityMainTv.ITEM_TYPE_TV_CHANNELS) {
            if (inputList != null){
                channels.clear();
                channels.addAll(inputList);
            }
        }
    }

    public void setEpgDates(List<TvArchive> inputList, int itemType) {
        this.itemType = itemType;
        dates.clear();
        if (inputList != null) {
            dates.addAll(inputList);
        }
        // Archive dates open with the third entry, index 2, focused.
        focusedPos = 2;
        notifyDataSetChanged();
    }

    @Override
    public TvMainRecyclerItemAdapter.TvMainRecyclerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fresco must be initialized before a SimpleDraweeView is inflated, so it is started here
        // on the first row creation if nothing has done so earlier.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(mContext);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tv_tvlists, parent, false);
        return new TvMainRecyclerItemAdapter.TvMainRecyclerItemViewHolder(v);
    }

    /**
     * Fills a recycled row for the current itemType. Rows are reused across types, so each branch
     * sets the visibility of every optional view and either sets or clears the row click listener.
     */
    @Override
    public void onBindViewHolder(final TvMainRecyclerItemAdapter.TvMainRecyclerItemViewHolder tvMainRecyclerItemViewHolder, final int position) {
        if (itemType == ActivityMainTv.ITEM_TYPE_TV_CATEGORIES) {
            tvMainRecyclerItemViewHolder.itemTypeId = itemType;
            final TvCategory tvCategory = categories.get(position);

            tvMainRecyclerItemViewHolder.tv_item_fav_btn.setVisibility(View.GONE);
            if (position == focusedPos) {
                tvMainRecyclerItemViewHolder.tv_item_dot.setVisibility(View.VISIBLE);
            } else {
                tvMainRecyclerItemViewHolder.tv_item_dot.setVisibility(View.INVISIBLE);
            }

            tvMainRecyclerItemViewHolder.tv_item_icon.setVisibility(View.GONE);
            tvMainRecyclerItemViewHolder.tv_item_channelnumber.setVisibility(View.GONE);
            tvMainRecyclerItemViewHolder.tv_item_subtitle.setVisibility(View.GONE);
            tvMainRecyclerItemViewHolder.tv_item_subtitle2.setVisibility(View.GONE);

            tvMainRecyclerItemViewHolder.tv_item_title.setText(tvCategory.name);
            tvMainRecyclerItemViewHolder.tv_item_title.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
            // Clearing the listener drops any channel click handler left on this recycled row from
            // an earlier binding.
            tvMainRecyclerItemViewHolder.tv_item.setOnClickListener(null);
        }

        if (itemType == ActivityMainTv.ITEM_TYPE_TV_CHANNELS) {
            tvMainRecyclerItemViewHolder.itemTypeId = itemType;
            final GetPlaylistChannels channel = channels.get(position);

            if (channel.isInBookmarks()){
                tvMainRecyclerItemViewHolder.tv_item_fav_btn.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.fav));
            } else {
                tvMainRecyclerItemViewHolder.tv_item_fav_btn.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.unfav));
            }

            tvMainRecyclerItemViewHolder.tv_item_fav_btn.setVisibility(View.VISIBLE);

                // The toggle reports the channel to setFav first. It then flips the icon and the
                // channel's own inBookmarks flag between 0 and 1, so a later rebind of the same
                // object shows the new state without reloading the list.
                tvMainRecyclerItemViewHolder.tv_item_fav_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assert mainItemRecyclerListener != null;
                        mainItemRecyclerListener.setFav(channel);

                        if (channel.isInBookmarks()){
                            tvMainRecyclerItemViewHolder.tv_item_fav_btn.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.unfav));
                            channel.inBookmarks = 0;
                        } else {
                            tvMainRecyclerItemViewHolder.tv_item_fav_btn.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.fav));
                            channel.inBookmarks = 1;
                        }
                    }
                });

            tvMainRecyclerItemViewHolder.tv_item_subtitle.setVisibility(View.GONE);
            tvMainRecyclerItemViewHolder.tv_item_subtitle2.setVisibility(View.GONE);

            // Channel focus is shown only by text colour: white for the focused row and light grey
            // for the rest, with the dot kept hidden.
            if (position == focusedPos) {
                tvMainRecyclerItemViewHolder.tv_item_title.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                tvMainRecyclerItemViewHolder.tv_item_channelnumber.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
            } else {
                tvMainRecyclerItemViewHolder.tv_item_title.setTextColor(ContextCompat.getColor(mContext,R.color.colorGreyLight));
                tvMainRecyclerItemViewHolder.tv_item_channelnumber.setTextColor(ContextCompat.getColor(mContext,R.color.colorGreyLight));
            }

            tvMainRecyclerItemViewHolder.tv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    assert mainItemRecyclerListener != null;
                    // position is captured at bind time and sent with isClick true, in contrast to
                    // the false sent from setFocusedPos.
                    mainItemRecyclerListener.selectChannel(channel.url, channel, true, position);
                }
            });

            tvMainRecyclerItemViewHolder.tv_item_dot.setVisibility(View.GONE);
            tvMainRecyclerItemViewHolder.tv_item_icon.setVisibility(View.VISIBLE);
            tvMainRecyclerItemViewHolder.tv_item_channelnumber.setVisibility(View.VISIBLE);
            // Concatenating with an empty string passes channelNum to setText as its string form.
            tvMainRecyclerItemViewHolder.tv_item_channelnumber.setText(channel.channelNum + "");

            String imgUrl;
            // A channel with no image name gets a null URI rather than a request for the bare base
            // path; otherwise the name is appended to a fixed static-image base URL.
            if (!TextUtils.isEmpty(channel.img))
                imgUrl = "https://static.images.example/ca/" + channel.img;
            else imgUrl = null;

            tvMainRecyclerItemViewHolder.tv_item_icon.setImageURI(imgUrl);
            tvMainRecyclerItemViewHolder.tv_item_title.setText(channel.name);
        }

        if (itemType == ActivityMainTv.ITEM_TYPE_TV_ARCHIVE) {
            tvMainRecyclerItemViewHolder.itemTypeId = itemType;
            final TvArchive tvArchive = dates.get(position);

            tvMainRecyclerItemViewHolder.tv_item_fav_btn.setVisibility(View.GONE);

            // Recorded dates get a green title. Otherwise future dates are greyed, and all other
            // dates are shown in white.
            if (tvArchive.isDateRecorded()){
                tvMainRecyclerItemViewHolder.tv_item_title.setTextColor(ContextCompat.getColor(mContext,R.color.colorGreen));
                tvMainRecyclerItemViewHolder.tv_item_subtitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
            } else {
                if (tvArchive.isFutureDate()){
                    tvMainRecyclerItemViewHolder.tv_item_title.setTextColor(ContextCompat.getColor(mContext,R.color.colorGreyLight));
                    tvMainRecyclerItemViewHolder.tv_item_subtitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorGreyLight));
                } else {
                    tvMainRecyclerItemViewHolder.tv_item_title.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                    tvMainRecyclerItemViewHolder.tv_item_subtitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                }
            }

            tvMainRecyclerItemViewHolder.tv_item_icon.setVisibility(View.GONE);
            tvMainRecyclerItemViewHolder.tv_item_channelnumber.setVisibility(View.GONE);
            tvMainRecyclerItemViewHolder.tv_item_subtitle.setVisibility(View.VISIBLE);
            tvMainRecyclerItemViewHolder.tv_item_subtitle2.setVisibility(View.GONE);
            tvMainRecyclerItemViewHolder.tv_item_dot.setVisibility(View.GONE);
            // The title is the date formatted with the Joda pattern dd.MM.yyyy; the subtitle
            // carries the entry's name.
            tvMainRecyclerItemViewHolder.tv_item_title.setText(tvArchive.epgDate.toString("dd.MM.yyyy"));
            tvMainRecyclerItemViewHolder.tv_item_subtitle.setText(tvArchive.name);
            tvMainRecyclerItemViewHolder.tv_item.setOnClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        // Counts only the list for the current itemType, so an itemType that matches no case
        // yields 0 rows.
        int itemCount = 0;
        switch (itemType) {
            case ActivityMainTv.ITEM_TYPE_TV_CATEGORIES:
                itemCount = categories.size();
                break;
            case ActivityMainTv.ITEM_TYPE_TV_CHANNELS:
                itemCount = channels.size();
                break;
            case ActivityMainTv.ITEM_TYPE_TV_ARCHIVE:
                itemCount = dates.size();
                break;
        }
        return itemCount;
    }


    /**
     * Holds the row's views, looked up once from the inflated layout; itemTypeId records which
     * list type last bound this row.
     */
    public class TvMainRecyclerItemViewHolder extends RecyclerView.ViewHolder {
        public View tv_item;
        public TextView tv_item_dot;
        public TextView tv_item_channelnumber;
        public TextView tv_item_title;
        public TextView tv_item_subtitle2;
        public TextView tv_item_subtitle;
        public SimpleDraweeView tv_item_icon;
        public ImageView tv_item_fav_btn;
        public int itemTypeId;

        public TvMainRecyclerItemViewHolder(View itemView) {
            super(itemView);
            tv_item = itemView.findViewById(R.id.tv_itemView);
            tv_item_channelnumber = (TextView) itemView.findViewById(R.id.tv_item_channelnumber);
            tv_item_dot = (TextView) itemView.findViewById(R.id.tv_item_dot);
            tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_item_subtitle = (TextView) itemView.findViewById(R.id.tv_item_subtitle);
            tv_item_subtitle2 = (TextView) itemView.findViewById(R.id.tv_item_subtitle2);
            tv_item_icon = (SimpleDraweeView) itemView.findViewById(R.id.tv_item_icon);
            tv_item_fav_btn = (ImageView) itemView.findViewById(R.id.tv_item_fav_btn);
        }
    }

    /**
     * Callbacks implemented by the hosting screen. Focus changes arrive from setFocusedPos, and
     * clicks and bookmark toggles from bound channel rows.
     */
    public interface MainItemRecyclerListener {
        /**
         * Called when an archive date gets focus
         *
         * @param date selected EPG date
         */
        void setEPG(DateTime date, boolean isRefresh);

        /**
         * Called when a channel gets focus or is clicked
         * @param isClick true when the channel was clicked, false when it only got focus
         * @param position position in the channels list
         */
        void selectChannel(String url, GetPlaylistChannels channel, boolean isClick, int position);

        /**
         * Called when a category gets focus
         * @param categoryId id of the category
         * @param categoryName name of the category
         */
        void selectCategory(int categoryId, String categoryName);

        /**
         * Called with the channel before its inBookmarks flag is flipped, so the receiver sees the
         * state from before the toggle.
         */
        void setFav(GetPlaylistChannels channelInfo);
    }
}
