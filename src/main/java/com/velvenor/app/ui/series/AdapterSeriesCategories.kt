/*
 * Lists series categories in a fixed list and lets the host react to a click or a focus change
 * through ICategoriesCallback. Rows can take focus only while currentViewState is Categories, and
 * setting that property rebinds every row so the new focusability takes effect. scrollToPosition
 * records the last focused row, and the next bind of that row gives it focus again and scrolls to
 * it. Category ids "-1" and "-4" get their own icons, and a lock image appears only when lock mode
 * is on and the category is flagged as locked.
 */
package com.velvenor.app.ui.series

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R
import com.velvenor.app.data.model.series.SeriesCategoriesModel

class AdapterSeriesCategories(
    private val mContext: Context,
    private val categories: List<SeriesCategoriesModel>,
    private val iCategoriesCallback: ICategoriesCallback,
) : RecyclerView.Adapter<AdapterSeriesCategories.SeriesCategoriesViewHolder>() {

    /**
     * The starting index is 2, and each row that gains focus overwrites it.
     */
    var scrollToPosition = 2
    var isLockMode = false
    var currentViewState: SeriesActivity.ViewState = SeriesActivity.ViewState.Normal
     set(value) {
        field = value
         mRecyclerView?.setFocusable(false)
        notifyDataSetChanged()
    }

    var mRecyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    inner class SeriesCategoriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_movie_category_name_item: TextView =
            view.findViewById(R.id.tv_movie_category_name_item)
        val linear_movie_category_item: ConstraintLayout =
            view.findViewById(R.id.linear_movie_category_item)
        val categoryIcon: ImageView = view.findViewById(R.id.categoryIcon)
        val lockImg: ImageView = view.findViewById(R.id.lockImg)
    }

    interface ICategoriesCallback {
        fun clicked(model: SeriesCategoriesModel)
        fun categoryFocused(position: Int)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesCategoriesViewHolder {
        return SeriesCategoriesViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_vod_categories_tv, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SeriesCategoriesViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val model = categories[position]

        // Every occurrence of the prefix is removed, so for example "SRS | Drama" is shown as
        // "Drama".
        holder.tv_movie_category_name_item.text = model.categoryName.replace("SRS | ", "")
        // The lock image is made unfocusable so that D-pad focus stays on the row container.
        holder.lockImg.setFocusable(false)
        // The icon is hidden first because recycled holders keep it; only the two special ids
        // below show it again.
        holder.categoryIcon.visibility = View.GONE

        // Both conditions are needed: a locked category shows the lock only while isLockMode is
        // true.
        if (model.isLocked == 1 && isLockMode) {
            holder.lockImg.visibility = View.VISIBLE
        } else {
            holder.lockImg.visibility = View.GONE
        }

        val enabled = currentViewState == SeriesActivity.ViewState.Categories
        holder.linear_movie_category_item.setFocusable(enabled)

        when (model.categoryId) {
            "-1" -> {
                holder.categoryIcon.visibility = View.VISIBLE
                holder.categoryIcon.setImageResource(R.drawable.ic_favourite_vod)
            }
            "-4" -> {
                holder.categoryIcon.visibility = View.VISIBLE
                holder.categoryIcon.setImageResource(R.drawable.ic_search_vod)
            }
            else -> {}
        }

        // The listener uses the position captured at bind, and the SuppressLint annotation on the
        // parameter allows that; the categories list is never modified here, so the index stays
        // valid.
        holder.linear_movie_category_item.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                holder.linear_movie_category_item.background = ContextCompat.getDrawable(mContext, R.drawable.item_channel_style_focused)
                // The focused index is stored so that a later rebind, such as after a change of
                // currentViewState, returns focus to this row.
                iCategoriesCallback.categoryFocused(position)
                scrollToPosition = position
                // Set the drawable tint color
                DrawableCompat.setTint(
                    DrawableCompat.wrap(holder.categoryIcon.drawable),
                    ContextCompat.getColor(mContext, R.color.white)
                )
            } else {
                holder.linear_movie_category_item.background = ContextCompat.getDrawable(mContext, R.drawable.item_channel_style_normal)
            }
        }

        // The row only takes focus back when rows are focusable; in any other state the stored
        // index is kept until the next change to Categories.
        if (scrollToPosition == position && enabled) {
            holder.linear_movie_category_item.requestFocus()
            // The !! throws if the adapter is not attached to a RecyclerView with a layout
            // manager.
            mRecyclerView?.layoutManager!!.scrollToPosition(scrollToPosition)
        }

        holder.linear_movie_category_item.setOnClickListener {
            // A click reports the model at the bind-time index, the same index that the focus
            // callback reports.
            iCategoriesCallback.clicked(categories[position])
        }
    }

    override fun getItemCount(): Int = categories.size
}
