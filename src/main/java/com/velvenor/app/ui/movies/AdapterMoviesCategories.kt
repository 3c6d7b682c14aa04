/*
 * Shows a fixed list of movie categories, each with a name, an optional lock badge and an optional
 * icon. Rows are focusable only while currentViewState is Categories, and assigning a new state
 * rebinds every row. A row that gains focus reports its position to ICategoriesCallback and stores
 * it in scrollToPosition. A later bind of that row in the Categories state requests focus again
 * and scrolls there. Clicks report the category model at that position.
 */
package com.velvenor.app.ui.movies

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
import com.velvenor.app.data.model.movie.MoviesCategoriesModel
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.getDeviceType

class AdapterMoviesCategories(private val mContext: Context, private val categories: List<MoviesCategoriesModel>, private val iCategoriesCallback: ICategoriesCallback) : RecyclerView.Adapter<AdapterMoviesCategories.MoviesCategoriesViewHolder>() {
    var mRecyclerView: RecyclerView? = null
    /**
     * Read only during bind, so changing it shows or hides lock badges only after rows are
     * rebound.
     */
    var isLockMode: Boolean = false


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }


    var currentViewState: MoviesActivity.ViewState = MoviesActivity.ViewState.Normal
        set(currentViewState) {
            // Makes the container non-focusable and rebinds every row, so each row's focusability
            // matches the new state.
            field = currentViewState
            mRecyclerView?.isFocusable = false
            notifyDataSetChanged()
        }

    interface ICategoriesCallback {
        fun categoryFocused(position: Int)

        fun clicked(model: MoviesCategoriesModel)
    }

    /**
     * Position whose row gets focus back when it is bound, first the row of the category that
     * MoviesActivity opens by default. It is updated whenever a row gains focus.
     */
    var scrollToPosition = minOf(8, categories.lastIndex)

    inner class MoviesCategoriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_movie_category_name_item : TextView = view.findViewById(R.id.tv_movie_category_name_item)
        val linear_movie_category_item: ConstraintLayout = view.findViewById(R.id.linear_movie_category_item)
        val categoryIcon: ImageView = view.findViewById(R.id.categoryIcon)
        val lockImg: ImageView = view.findViewById(R.id.lockImg)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoviesCategoriesViewHolder {
        return if (getDeviceType(mContext) == Constants.DeviceType.Phone.value) {
            MoviesCategoriesViewHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_vod_categories_tv, parent, false)
            )
        } else {
            MoviesCategoriesViewHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_vod_categories_tv, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: MoviesCategoriesViewHolder, position: Int) {


        val model = categories[position]
        // Removes every occurrence of the prefix, for example "VOD | Action" becomes "Action".
        holder.tv_movie_category_name_item.text = model.categoryName.replace("VOD | " , "")
        holder.lockImg.isFocusable = false

        // Reset on every bind because holders are recycled; only the two special ids below show
        // the icon.
        holder.categoryIcon.visibility = View.GONE

        if (model.isLocked == 1 && isLockMode) {
            holder.lockImg.visibility = View.VISIBLE
        } else {
            holder.lockImg.visibility = View.GONE
        }

        val isInCategoriesView = currentViewState == MoviesActivity.ViewState.Categories
        // Outside the Categories state no row can take focus.
        holder.linear_movie_category_item.isFocusable = isInCategoriesView

        when {

            // Ids "-1" and "-4" get the favourite and search icons.
            model.categoryId == "-1" -> {
                holder.categoryIcon.visibility = View.VISIBLE
                holder.categoryIcon.setImageResource(R.drawable.ic_favourite_vod)
            }

            model.categoryId == "-4" -> {
                holder.categoryIcon.visibility = View.VISIBLE
                holder.categoryIcon.setImageResource(R.drawable.ic_search_vod)
            }

        }

        holder.linear_movie_category_item.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {

                holder.linear_movie_category_item.background = ContextCompat.getDrawable(mContext, R.drawable.item_channel_style_focused)
                iCategoriesCallback.categoryFocused(position)
                // Remembers the focused row so that rebinding it, for example after a view state
                // change, restores focus there.
                scrollToPosition = position
                DrawableCompat.setTint(
                    DrawableCompat.wrap(holder.categoryIcon.drawable),
                    ContextCompat.getColor(mContext, R.color.white)
                )

            } else {
                holder.linear_movie_category_item.background = ContextCompat.getDrawable(mContext, R.drawable.item_channel_style_normal)
            }
        }

        // Both conditions are needed: outside the Categories state the row is not focusable, so
        // requesting focus would have no effect.
        if (scrollToPosition == position && isInCategoriesView) {
            holder.linear_movie_category_item.requestFocus()
            mRecyclerView?.layoutManager!!.scrollToPosition(scrollToPosition)
        }

        holder.linear_movie_category_item.setOnClickListener {
            // Looks up the category by the position captured at bind and passes it to the
            // callback.
            iCategoriesCallback.clicked(categories[position])
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }
}
