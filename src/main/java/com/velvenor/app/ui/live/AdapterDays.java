/*
 * Lists the guide days as text rows formatted from each day's seconds and marks one of them as
 * selected. IDaysCallback is called when a day gains focus or is clicked. scrollToPosition is the
 * shared state: the owner sets it, focus updates it, and a rebind moves focus back to it when
 * currentView is EPGDAYS.
 */
package com.velvenor.app.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvenor.app.R;
import com.velvenor.app.data.model.GuideDayModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The guide days. Focusing or clicking a day shows its listings.
 */
public class AdapterDays extends RecyclerView.Adapter<AdapterDays.ViewHolder> {

    public interface IDaysCallback {
        void dayClicked(GuideDayModel day, int position);
    }

    /**
     * Rebinding the selected day also gives it focus only while currentView equals this value.
     */
    private static final String EPG_DAYS = "EPGDAYS";
    private final Context context;
    private final IDaysCallback callback;
    /**
     * English day and month names are used whatever the device locale, and the device time zone
     * applies.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, MMM d", new Locale("en"));
    private ArrayList<GuideDayModel> days;
    private String currentView = "";
    private int scrollToPosition;

    public AdapterDays(Context context, ArrayList<GuideDayModel> days, IDaysCallback callback) {
        this.context = context;
        this.days = days;
        this.callback = callback;
    }

    public void setCurrentView(String currentView) {
        this.currentView = currentView;
    }

    public void setScrollToPosition(int scrollToPosition) {
        // The new value takes effect on the next bind, so a notify call or setData is needed to
        // show it.
        this.scrollToPosition = scrollToPosition;
    }

    public void setData(ArrayList<GuideDayModel> days) {
        this.days = days;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_live_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GuideDayModel day = days.get(position);
        // getDay holds seconds, so it is multiplied by 1000 to give the milliseconds the formatter
        // expects.
        holder.text.setText(dayFormat.format(day.getDay() * 1000));
        // Only the row at scrollToPosition is marked as selected.
        holder.text.setSelected(position == scrollToPosition);
        holder.text.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Focus stores the new position before the callback, so a later rebind selects and
                // refocuses this day.
                scrollToPosition = holder.getAdapterPosition();
                callback.dayClicked(day, scrollToPosition);
            }
        });
        // A click reports the day without changing scrollToPosition.
        holder.text.setOnClickListener(v -> callback.dayClicked(day, holder.getAdapterPosition()));
        // post defers the focus request until the row has been attached and laid out.
        if (position == scrollToPosition && EPG_DAYS.equals(currentView))
            holder.text.post(holder.text::requestFocus);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * The row layout's root is a TextView, which the cast in onCreateViewHolder relies on.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
