/*
 * Binds live categories into rows with a name and a lock icon. Focus, click and long press are
 * reported through ICategoriesCallback with the row's current adapter position. scrollToPosition
 * marks the row drawn selected and the one that may take focus, while currentIndex follows focus.
 * setScrollToPosition resets both, and getCurrentIndex tells the host where focus last was. Focus
 * and click both call showCategoryChannels and differ only in its boolean. The setters do not
 * redraw rows themselves, so a change shows when rows are next bound.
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

import com.velvenor.app.R;
import com.velvenor.app.data.model.live.LiveCategoriesModel;

import java.util.ArrayList;

/**
 * The live category list. Focus shows a category's channels, a click opens it (or the search
 * entry "-4"), and a long press locks or unlocks it.
 */
public class AdapterCategories extends RecyclerView.Adapter<AdapterCategories.ViewHolder> {

    public interface ICategoriesCallback {
        void showCategoryChannels(LiveCategoriesModel category, int position, boolean click);

        void LockCategory(LiveCategoriesModel category, int position);
    }

    private static final String SUB_MENU_CAT = "sub_menu_cat";
    private final Context context;
    private final ArrayList<LiveCategoriesModel> categories;
    private final ICategoriesCallback callback;
    /**
     * Set by the constructor or setScrollToPosition only. Unlike currentIndex, it does not follow
     * focus, so the selected mark stays put while the user browses.
     */
    private int scrollToPosition;
    /**
     * Starts equal to scrollToPosition, so getCurrentIndex returns the chosen row before any row
     * has gained focus.
     */
    private int currentIndex;
    private String currentView = "";

    public AdapterCategories(Context context, ArrayList<LiveCategoriesModel> categories, int scrollToPosition, ICategoriesCallback callback) {
        this.context = context;
        this.categories = categories;
        this.scrollToPosition = scrollToPosition;
        this.currentIndex = scrollToPosition;
        this.callback = callback;
    }

    public void setScrollToPosition(int scrollToPosition) {
        this.scrollToPosition = scrollToPosition;
        this.currentIndex = scrollToPosition;
    }

    public void setCurrentView(String currentView) {
        this.currentView = currentView;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LiveCategoriesModel category = categories.get(position);
        holder.name.setText(category.getCategoryName());
        // Only a value of exactly 1 shows the lock icon; 0 or any other number hides it.
        holder.lockImg.setVisibility(category.isLocked() == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(position == scrollToPosition);
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                currentIndex = holder.getAdapterPosition();
                // Focus passes false and a click passes true, so the host can tell browsing past a
                // category from choosing it.
                callback.showCategoryChannels(category, currentIndex, false);
            }
        });
        holder.itemView.setOnClickListener(v -> callback.showCategoryChannels(category, holder.getAdapterPosition(), true));
        holder.itemView.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so releasing the key does not also fire the
            // click handler.
            callback.LockCategory(category, holder.getAdapterPosition());
            return true;
        });
        // The row the activity chose takes the focus while the category list is the active one.
        if (position == scrollToPosition && SUB_MENU_CAT.equals(currentView))
            holder.itemView.post(holder.itemView::requestFocus);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView lockImg;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.categoryName);
            lockImg = view.findViewById(R.id.lockImg);
        }
    }
}
