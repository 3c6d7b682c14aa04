/*
 * Binds one list of channels into rows with a number, a name, a logo and a favourite mark. Focus,
 * click and long press are reported through IChannelsCallback. The selected mark follows the
 * playing channel: a row is drawn selected when its channel equals currentChannel, which the host
 * changes with setCurrentChannel. scrollToPosition records the last focused row, which
 * getScrollToPosition exposes. While currentView names the channel list, a rebind gives that row
 * focus again. The setters only store values; rows change when next bound.
 */
package com.velvenor.app.ui.live.subMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvenor.app.R;
import com.velvenor.app.data.model.live.ChannelModel;

import java.util.ArrayList;

/**
 * The channel list of the current category. A click plays a channel, a long press adds it to or
 * removes it from favourites, and the playing channel is shown selected.
 */
public class AdapterChannels extends RecyclerView.Adapter<AdapterChannels.ViewHolder> {

    public interface IChannelsCallback {
        void playChannel(ChannelModel channel, int position);

        void channelFavorite(ChannelModel channel, int position);

        void ChannelHasFocus(ChannelModel channel, int position);
    }

    private static final String SUB_MENU_CHA = "sub_menu_cha";
    private final Context context;
    private final ArrayList<ChannelModel> channels;
    private final IChannelsCallback callback;
    /**
     * Compared with equals against every bound channel, so the selected row depends on how
     * ChannelModel defines equality. A null value selects no row.
     */
    private ChannelModel currentChannel;
    private String currentView;
    private int scrollToPosition;

    public AdapterChannels(Context context, ArrayList<ChannelModel> channels, ChannelModel currentChannel, String currentView, int scrollToPosition, IChannelsCallback callback) {
        this.context = context;
        this.channels = channels;
        this.currentChannel = currentChannel;
        this.currentView = currentView;
        this.scrollToPosition = scrollToPosition;
        this.callback = callback;
    }

    public void setCurrentView(String currentView) {
        this.currentView = currentView;
    }

    public void setCurrentChannel(ChannelModel currentChannel) {
        this.currentChannel = currentChannel;
    }

    public void setScrollToPosition(int scrollToPosition) {
        this.scrollToPosition = scrollToPosition;
    }

    public int getScrollToPosition() {
        return scrollToPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChannelModel channel = channels.get(position);
        // A missing number shows blank rather than the text "null" that String.valueOf would give.
        holder.num.setText(channel.getNum() == null ? "" : String.valueOf(channel.getNum()));
        holder.name.setText(channel.getName());
        // Glide shows the default icon until the logo loads. A new request into the same ImageView
        // replaces one left from a recycled row, so an old logo does not land on a new channel.
        Glide.with(context).load(channel.getStreamIcon()).placeholder(R.drawable.default_icon).into(holder.icon);
        // Only a value of exactly 1 shows the favourite mark.
        holder.favImg.setVisibility(channel.getFavorite() == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(channel.equals(currentChannel));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Stored before the callback runs, so getScrollToPosition already returns the new
                // row inside ChannelHasFocus.
                scrollToPosition = holder.getAdapterPosition();
                callback.ChannelHasFocus(channel, scrollToPosition);
            }
        });
        holder.itemView.setOnClickListener(v -> callback.playChannel(channel, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            // The current adapter position is passed, so a row that moved since binding still
            // reports where it is now.
            callback.channelFavorite(channel, holder.getAdapterPosition());
            // Consuming the long press keeps the click handler from also starting playback.
            return true;
        });
        // Focus is restored only while currentView names the channel list. post defers it until
        // after this bind.
        if (position == scrollToPosition && SUB_MENU_CHA.equals(currentView))
            holder.itemView.post(holder.itemView::requestFocus);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView num;
        final TextView name;
        final ImageView icon;
        final ImageView favImg;

        ViewHolder(View view) {
            super(view);
            num = view.findViewById(R.id.channelNum);
            name = view.findViewById(R.id.channelName);
            icon = view.findViewById(R.id.channelIcon);
            favImg = view.findViewById(R.id.favImg);
        }
    }
}
