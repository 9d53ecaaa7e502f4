/*
 * Lays out the list columns (categories, channels, archive dates) side by side. Each column holds
 * a nested VerticalGridView driven by its own TvMainRecyclerItemAdapter. setMainList defines the
 * columns, and setCategories, setChannels and setEpgDates fill the fixed slots 0, 1 and 2,
 * refreshing only that column. onBindViewHolder sizes every column to a share of the width
 * reported by the listener. It then shows either the nested list or a progress bar, depending on
 * whether that column's data has loaded. While attached, holders also take channel switch messages
 * from the EventBus and move the selection in the channel column.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v17.leanback.widget.FacetProvider;
import android.support.v17.leanback.widget.ItemAlignmentFacet;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.bn.tvmax.ActivityTV.ActivityMainTv;
import by.bn.tvmax.EventBus.ChannelSwitchMessage;
import by.bn.tvmax.R;
import by.bn.tvmax.model.TvArchive;
import by.bn.tvmax.model.TvMainLists;
import by.galnodex.tv.core.api.model.GetPlaylistChannels;
import by.galnodex.tv.core.api.model.TvCategory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TvMainRecyclerAdapter extends RecyclerView.Adapter<TvMainRecyclerAdapter.TvMainRecyclerViewHolder> {


    private Context mContext;
    /**
     * Column models shared by the setters and the binder. All reads and writes of the list itself
     * happen under its lock, but notifyDataSetChanged in setMainList runs after the lock is
     * released.
     */
    private final List<TvMainLists> tvMainLists = new ArrayList<>();
    private final MainRecyclerListener mainRecyclerListener;
    /**
     * Passed to every holder, and from there to its nested adapter. This adapter never calls it
     * itself.
     */
    private TvMainRecyclerItemAdapter.MainItemRecyclerListener mainItemRecyclerListener;

    //количество списков на экране
    private int LISTS_AT_SCREEN = 2;
    //ширина RecyclerView списков
    public Integer recyclerWidth = 0;

    /**
     * Tag built from the class name. onMessageEvent acts only on ChannelSwitchMessage objects
     * whose message equals this tag, so other messages of that type on the default bus are
     * ignored.
     */
    public final static String EVENT_SWITCH_CHANNEL =TvMainRecyclerAdapter.class.getName()+".EVENT_SWITCH_CHANNEL";

    /**
     * loadCategories is called during binding when categories are missing. getRecyclerWidth is
     * read on every bind and replaces whatever setRecyclerWidth stored.
     */
    public interface MainRecyclerListener{
        void loadCategories(boolean reload);
        void loadChannels(int categoryID);

        //получаем ширину RecyclerView списков
        int getRecyclerWidth();
    }


    public class TvMainRecyclerViewHolder extends RecyclerView.ViewHolder implements FacetProvider {
        public View item_tv_lists_wrapper;
        public ProgressBar progress;
        public VerticalGridView mainRecycler;
        public TvMainRecyclerItemAdapter tvMainRecyclerItemAdapter;
        public TextView channelsError;
        private TvMainRecyclerItemAdapter.MainItemRecyclerListener mainItemRecyclerListener;

        public TvMainRecyclerViewHolder(View view, TvMainRecyclerItemAdapter.MainItemRecyclerListener itemRecyclerListener) {
            super(view);
            // Every holder is on the default bus while its view is in a window, so each shown
            // holder receives channel switch messages.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    EventBus.getDefault().register(TvMainRecyclerViewHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(TvMainRecyclerViewHolder.this);
                }
            });
            mainItemRecyclerListener = itemRecyclerListener;
            item_tv_lists_wrapper = view.findViewById(R.id.item_tv_lists_wrapper);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            mainRecycler = (VerticalGridView) view.findViewById(R.id.tvlists_recycler_item);
            // Each holder owns its own nested adapter, built with the outer adapter's context and
            // item listener.
            tvMainRecyclerItemAdapter = new TvMainRecyclerItemAdapter(mContext,mainItemRecyclerListener);
            channelsError = (TextView) view.findViewById(R.id.tv_no_channels_in_category);
            // The focused position is passed to the nested adapter through post, so it is applied
            // on a later pass of the UI thread rather than inside the grid's selection callback.
            mainRecycler.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener(){
                @Override
                public void onChildViewHolderSelected(final RecyclerView parent, RecyclerView.ViewHolder child, final int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    mainRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            //во время скролла параллельно прорисовываем выбранную позицию
                            tvMainRecyclerItemAdapter.setFocusedPos(position);
                        }
                    });
                }
            });

            mainRecycler.setAdapter(tvMainRecyclerItemAdapter);
        }

        //переключение канала
        @Subscribe
        public void onMessageEvent(ChannelSwitchMessage switchEvent){
          // Acts only when the column now shows channels and the position lies in 0 to
          // itemCount-1. For example, with 5 channels, positions 5 and -1 are ignored and never
          // reach setSelectedPosition.
          if (EVENT_SWITCH_CHANNEL.equals(switchEvent.message)
                    &&tvMainRecyclerItemAdapter!=null
                    && tvMainRecyclerItemAdapter.getListItemType()==ActivityMainTv.ITEM_TYPE_TV_CHANNELS
                    && switchEvent.channelPosition<tvMainRecyclerItemAdapter.getItemCount()
                    && switchEvent.channelPosition>=0)
          {
                mainRecycler.setSelectedPosition(switchEvent.channelPosition);
            }
        }

        @Override
        public Object getFacet(Class<?> facetClass) {
            // A new facet is built on every call. An offset of 100 percent puts the alignment
            // point at the full extent of the item rather than at its start.
            ItemAlignmentFacet listsItemAlignmentFacet = new ItemAlignmentFacet();
            ItemAlignmentFacet.ItemAlignmentDef listsItemAlignmentDef = new ItemAlignmentFacet.ItemAlignmentDef();
            listsItemAlignmentDef.setItemAlignmentOffsetPercent(100);
            ItemAlignmentFacet.ItemAlignmentDef[] mAlignmentDefs = {listsItemAlignmentDef};
            listsItemAlignmentFacet.setAlignmentDefs(mAlignmentDefs);
            return listsItemAlignmentFacet;
        }
    }


    public TvMainRecyclerAdapter(MainRecyclerListener listener, Context context, TvMainRecyclerItemAdapter.MainItemRecyclerListener itemRecyclerListener) {
        mainItemRecyclerListener = itemRecyclerListener;
        this.mContext = context;
        this.mainRecyclerListener = listener;
    }

    /**
     * A null list empties the adapter. Every column is then rebound, which re-reads the width and
     * re-checks whether its data has loaded.
     */
    public void setMainList(List<TvMainLists> mainList) {
        synchronized (tvMainLists) {
            tvMainLists.clear();
            if (mainList != null) {
                tvMainLists.addAll(mainList);
            }
        }
        notifyDataSetChanged();
    }

    public void setCategories(List<TvCategory> categories) {
        synchronized (tvMainLists) {
            // Slot 0 is taken to be the categories column, so setMainList must first have supplied
            // at least one list, or get(0) throws IndexOutOfBoundsException. The column is
            // refreshed only if the stored categories are non-null.
            TvMainLists tvMainList = tvMainLists.get(0);
            tvMainList.setCategories(categories);
            if (tvMainList.getCategories()!=null) {
                notifyItemChanged(0);
            }
        }
    }

    public void setChannels(List<GetPlaylistChannels> channels, boolean isBookmarks) {
        synchronized (tvMainLists) {
            // Same pattern for slot 1, which needs at least two lists. isBookmarks is stored with
            // the channels and later chooses the message shown for an empty list.
            TvMainLists tvMainList = tvMainLists.get(1);
            tvMainList.setChannels(channels, isBookmarks);
            if (tvMainList.getChannels()!=null) {
                notifyItemChanged(1);
            }
        }
    }

    public void setEpgDates(List<TvArchive> dates) {
        synchronized (tvMainLists) {
            // Same pattern for slot 2, the archive dates, which needs at least three lists.
            TvMainLists tvMainList = tvMainLists.get(2);
            tvMainList.setDates(dates);
            if (tvMainList.getDates()!=null) {
                notifyItemChanged(2);
            }
        }
    }

    /**
     * Rebinds everything only when the width actually changes. recyclerWidth is unboxed for the
     * comparison, so the values are compared numerically.
     */
    public void setRecyclerWidth(int width) {
        if (recyclerWidth!=width) {
            recyclerWidth =  width;
            notifyDataSetChanged();
        }
    }




    public TvMainRecyclerAdapter.TvMainRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tv_tvlists_recycler, parent, false);
        return new TvMainRecyclerAdapter.TvMainRecyclerViewHolder(v,mainItemRecyclerListener);
    }



    @Override
    public void onBindViewHolder(TvMainRecyclerViewHolder holder, int position) {
        TvMainLists tvMainList = tvMainLists.get(position);
        if (tvMainList!=null) {
            if (mainRecyclerListener!=null){
                // With LISTS_AT_SCREEN at 2 and a reported width of 1920, each column becomes 960
                // wide and full height. A width of 0 leaves the layout params unchanged.
                recyclerWidth = mainRecyclerListener.getRecyclerWidth();
                if (recyclerWidth !=0) {
                    //ставим ширину для каждого списка на экране
                    ViewGroup.LayoutParams lp = holder.item_tv_lists_wrapper.getLayoutParams();
                    lp.width = (int) ((double) recyclerWidth / LISTS_AT_SCREEN);
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.item_tv_lists_wrapper.setLayoutParams(lp);
                }
            }
            //список категорий
            if (tvMainList.itemType==ActivityMainTv.ITEM_TYPE_TV_CATEGORIES){
                // Loaded categories replace the nested data and select the first item. Otherwise a
                // load is requested without reload and the progress bar stays up until
                // setCategories refreshes slot 0.
                if (tvMainList.isCategoriesLoaded() && mainRecyclerListener!=null){
                    holder.tvMainRecyclerItemAdapter.setTvCategories(tvMainList.getCategories(),tvMainList.itemType);
                    holder.mainRecycler.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.mainRecycler.setSelectedPosition(0);
                } else {
                    assert mainRecyclerListener != null;
                    mainRecyclerListener.loadCategories(false);
                    holder.mainRecycler.setVisibility(View.INVISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                }
            }
            //список каналов
            if (tvMainList.itemType==ActivityMainTv.ITEM_TYPE_TV_CHANNELS){

                // Unlike categories, missing channels do not start a load here. The column keeps
                // its progress bar until setChannels refreshes slot 1.
                if (tvMainList.isChannelsLoaded()&&mainRecyclerListener!=null){
                    holder.tvMainRecyclerItemAdapter.setChannels(tvMainList.getChannels(),tvMainList.itemType);
                    holder.mainRecycler.setSelectedPosition(0);
                    holder.mainRecycler.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.INVISIBLE);

                    //нет каналов
                    if (tvMainList.channels.size()==0){
                        if (tvMainList.isBookmarks){
                            holder.channelsError.setText(mContext.getResources().getString(R.string.no_channels_in_bookmarks));
                        } else {
                            holder.channelsError.setText(mContext.getResources().getString(R.string.no_channels_in_category));
                        }
                        holder.channelsError.setVisibility(View.VISIBLE);
                    } else {
                        holder.channelsError.setVisibility(View.GONE);
                    }
                } else {
                    holder.mainRecycler.setVisibility(View.INVISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                }

            }


            //список архивных дат
            if (tvMainList.itemType==ActivityMainTv.ITEM_TYPE_TV_ARCHIVE){
                // Archive dates start with index 2 selected, not the first item.
                if (tvMainList.isDatesLoaded()&&mainRecyclerListener!=null){
                    holder.tvMainRecyclerItemAdapter.setEpgDates(tvMainList.getDates(),tvMainList.itemType);
                    holder.mainRecycler.setSelectedPosition(2);
                    holder.mainRecycler.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.INVISIBLE);
                } else {
                    holder.mainRecycler.setVisibility(View.INVISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    @Override
    public int getItemCount() {
        // The size is read under the same lock the setters use.
        synchronized (tvMainLists){
            return tvMainLists.size();
        }
    }


}
