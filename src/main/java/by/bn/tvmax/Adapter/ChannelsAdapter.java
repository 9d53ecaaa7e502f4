/*
 * Renders TV channel rows in a RecyclerView with number, name, current programme and its time
 * span, logo, HD and archive badges, plus an overflow popup menu. setChannels fills the
 * adapter-owned list, and onBindViewHolder wires each row's clicks to the fragment when it
 * implements IChannelsAdapterListener. Tapping the card selects the channel with its stream url.
 * The menu's program item selects it with a null url, and its favorite items add or remove the
 * channel, passing the bound position and name along.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.bn.tvmax.iface.IChannelsAdapterListener;
import by.galnodex.tv.core.api.model.GetPlaylistChannels;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> {

    private Context mContext;
    private Fragment fragment;
    private final List<GetPlaylistChannels> channels = new ArrayList<>();

    public ChannelsAdapter(Context context, Fragment fragment) {
        mContext = context;
        this.fragment = fragment;
    }

    /**
     * Null when the fragment does not implement the listener interface; every click handler below
     * checks for that.
     */
    private IChannelsAdapterListener getChannelListener() {
        return (fragment instanceof IChannelsAdapterListener) ? (IChannelsAdapterListener) fragment : null;
    }

    /**
     * Copies into the adapter-owned list, where a null argument leaves it empty, and then rebinds
     * every row.
     */
    public void setChannels(List<GetPlaylistChannels> channels) {
        this.channels.clear();
        if (channels != null) {
            this.channels.addAll(channels);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public ChannelsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mobile_tvchannels, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChannelsAdapter.ViewHolder holder, int position) {
        final GetPlaylistChannels channel = channels.get(position);
        // Looked up once per bind and captured by the click lambdas, so each click uses the
        // listener seen when the row was last bound.
        IChannelsAdapterListener channelsAdapterListener = getChannelListener();

        // Numbers are one-based display positions, not channel ids: position 0 shows "1".
        holder.channel_number.setText("" + (position + 1));

        holder.channel_name.setText(channel.name);
        // live may be null, and then both programme text fields are cleared so a recycled row
        // shows no stale programme.
        holder.program_name.setText((channel.live != null) ? channel.live.name : "");
        holder.program_time.setText((channel.live != null) ? channel.live.start + " - " + channel.live.stop : "");

        holder.channel_menu.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(view.getContext(), holder.channel_menu);
            popup.inflate(R.menu.channel_item_menu);

            Menu popupMenu = popup.getMenu();
            MenuItem addToFav = popupMenu.findItem(R.id.favorite_add);
            MenuItem removeFromFav = popupMenu.findItem(R.id.favorite_remove);

            // inBookmarks equal to 1 marks a channel already in favorites, so only the remove item
            // is shown; any other value shows only the add item.
            if (channel.inBookmarks == 1) {
                addToFav.setVisible(false);
                removeFromFav.setVisible(true);
            } else {
                addToFav.setVisible(true);
                removeFromFav.setVisible(false);
            }

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(item -> {
                // The position used here was captured at bind time, so a favorite change reports
                // the row index as of the last bind.
                switch (item.getItemId()) {
                    case R.id.program:
                        if (channelsAdapterListener != null) {
                            channelsAdapterListener.selectChannel(channel.id, null);
                        }
                        break;
                    case R.id.favorite_add:
                        if (channelsAdapterListener != null) {
                            channelsAdapterListener.addFavoriteChannel(channel.id, position, channel.name);
                        }
                        break;
                    case R.id.favorite_remove:
                        if (channelsAdapterListener != null) {
                            channelsAdapterListener.removeFavoriteChannel(channel.id, position, channel.name);
                        }
                        break;
                }
                // Returning false reports the menu item click as not consumed by this listener.
                return false;
            });

            popup.show();
        });
        // With an empty or null img the url stays null, and the launcher icon set as placeholder
        // and error image is what the row shows. Otherwise the image name is appended to a fixed
        // base address.
        String logoUrl = null;
        if(!TextUtils.isEmpty(channel.img)) {
            logoUrl = "https://static.iptv-service.example/ca/" + channel.img;
        }
        Picasso.with(mContext)
                .load(logoUrl)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.channel_icon);

        // The HD badge depends only on a case-sensitive "HD" substring in the channel name.
        if (channel.name.contains("HD")) {
            holder.hd_badge.setVisibility(View.VISIBLE);
        } else {
            holder.hd_badge.setVisibility(View.GONE);
        }

        // The archive badge needs record equal to 1 and a dvrDays of 1 or 2, shown as hours:
        // dvrDays 2 gives "48", and any other dvrDays hides the badge.
        if (channel.record == 1) {
            if (1 == channel.dvrDays) {
                holder.dvr_badge.setVisibility(View.VISIBLE);
                holder.dvr_badge.setText("24");
            } else if (2 == channel.dvrDays) {
                holder.dvr_badge.setVisibility(View.VISIBLE);
                holder.dvr_badge.setText("48");
            } else {
                holder.dvr_badge.setVisibility(View.GONE);
            }
        } else {
            holder.dvr_badge.setVisibility(View.GONE);
        }

        holder.channelCardView.setOnClickListener(view -> {
            if (channelsAdapterListener != null) {
                channelsAdapterListener.selectChannel(channel.id, channel.url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView channel_number;
        public TextView channel_name;
        public TextView program_name;
        public TextView program_time;
        public ImageView channel_icon;
        public ImageView channel_menu;
        public TextView dvr_badge;
        public TextView hd_badge;
        public CardView channelCardView;

        public ViewHolder(View itemView) {
            super(itemView);
            channel_number = itemView.findViewById(R.id.channel_number);
            channel_name = itemView.findViewById(R.id.channel_name);
            program_name = itemView.findViewById(R.id.program_name);
            program_time = itemView.findViewById(R.id.program_time);
            channel_icon = itemView.findViewById(R.id.channel_icon);
            channel_menu = itemView.findViewById(R.id.channel_menu);
            dvr_badge = itemView.findViewById(R.id.channel_dvr_badge);
            hd_badge = itemView.findViewById(R.id.channel_hd_badge);
            channelCardView = itemView.findViewById(R.id.channel_card_view);
        }
    }
}
