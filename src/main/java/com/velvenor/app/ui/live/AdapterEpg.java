/*
 * Binds guide listings into single text rows that show a start time and a title, and reports focus
 * and clicks back through IEpgListingsCallback. Two values steer each bind. scrollToPosition marks
 * the selected row and moves with focus. currentView decides whether that row also takes focus
 * after binding. The host swaps whole lists with setData, which redraws. setCurrentView and
 * setScrollToPosition only store their value, so a change shows when rows are next bound.
 */
package com.velvenor.app.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvenor.app.R;
import com.velvenor.app.data.model.guide.EpgListing;
import com.velvenor.app.data.storage.local.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The listings of one guide day. Focus shows a listing's details; a click on a listing that has
 * already started plays it from the archive.
 */
public class AdapterEpg extends RecyclerView.Adapter<AdapterEpg.ViewHolder> {

    public interface IEpgListingsCallback {
        void playEpgListing(EpgListing epgListing);

        void epgItemFocused(EpgListing epgListing);
    }

    /**
     * The selected row requests focus only while currentView equals this value, so binding rows
     * under any other view name leaves focus where it is.
     */
    private static final String EPG_LIST = "epg_List";
    private final Context context;
    private final IEpgListingsCallback callback;
    /**
     * Read once in the constructor and passed to getStartTimestamp for every listing, so a later
     * change to the stored value reaches only adapters created afterwards.
     */
    private final int epgHours;
    /**
     * The fixed English locale keeps the AM/PM marker in English whatever the device language, so
     * 20:05 shows as 08:05 PM.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", new Locale("en"));
    private ArrayList<EpgListing> listings;
    private String currentView = "";
    private int scrollToPosition;

    public AdapterEpg(Context context, ArrayList<EpgListing> listings, IEpgListingsCallback callback) {
        this.context = context;
        this.listings = listings;
        this.callback = callback;
        this.epgHours = new PreferencesHelper(context.getApplicationContext()).getEpgHours();
    }

    public void setCurrentView(String currentView) {
        this.currentView = currentView;
    }

    public void setScrollToPosition(int scrollToPosition) {
        this.scrollToPosition = scrollToPosition;
    }

    public void setData(ArrayList<EpgListing> listings) {
        this.listings = listings;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_live_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EpgListing listing = listings.get(position);
        // The stamp is parsed as whole seconds and scaled to milliseconds, so "1200" becomes
        // 1200000. Text that isn't a plain number throws NumberFormatException and fails the bind.
        long start = Long.parseLong(listing.getStartTimestamp(epgHours)) * 1000;
        holder.text.setText(timeFormat.format(start) + "  " + listing.getTitle());
        holder.text.setSelected(position == scrollToPosition);
        holder.text.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // The position is read when focus arrives rather than captured at bind time,
                // because the row may have moved since. A later rebind then marks this row
                // selected.
                scrollToPosition = holder.getAdapterPosition();
                callback.epgItemFocused(listing);
            }
        });
        holder.text.setOnClickListener(v -> {
            // The device clock is checked at click time, so a listing that starts after the list
            // was bound becomes playable without a rebind. Future listings ignore clicks.
            if (start < System.currentTimeMillis())
                callback.playEpgListing(listing);
        });
        // post defers the focus request until after this bind, when the row can hold focus.
        if (position == scrollToPosition && EPG_LIST.equals(currentView))
            holder.text.post(holder.text::requestFocus);
    }

    @Override
    public int getItemCount() {
        return listings.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
