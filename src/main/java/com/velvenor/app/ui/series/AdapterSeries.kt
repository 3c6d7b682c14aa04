/*
 * Shows series as a grid of cards and reports clicks, long clicks and focus to the hosting context
 * through SeriesCallback. As a ListAdapter, it diffs each submitted list with
 * SeriesModelDiffCallback and rebinds only the rows that changed. Each SeriesViewHolder sets its
 * click listeners once when it is created and fills in the card, favourite mark and rating on
 * every bind. The adapter keeps the RecyclerView it is attached to so that scrollToZero and
 * scrollToCurrentPosition can drive its layout manager, and so that a bind can move focus back to
 * the stored scrollToPosition.
 */
package com.velvenor.app.ui.series

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.velvenor.app.R
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.utils.setFocusBackground

class AdapterSeries(private val mContext: Context) :
    ListAdapter<SeriesModel, AdapterSeries.SeriesViewHolder>(SeriesModelDiffCallback()) {

    /**
     * The cast runs at construction, so the Context passed in must implement SeriesCallback or the
     * constructor throws a ClassCastException.
     */
    private val seriesCallback = mContext as SeriesCallback
    /**
     * This is set only in onAttachedToRecyclerView, so the scroll methods and the focus step in
     * bind need the adapter to be attached first.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * This is the row index that bind gives focus to, and the index that scrollToCurrentPosition
     * scrolls to.
     */
    private var scrollToPosition = 0

    init {
        setHasStableIds(false)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    fun scrollToZero() {
        // The !! throws if the adapter is not attached or has no layout manager, so call this only
        // after the list is shown.
        mRecyclerView?.layoutManager!!.scrollToPosition(0)
        scrollToPosition = 0
    }

    fun scrollToCurrentPosition() {
        mRecyclerView?.setFocusable(false)
        // SNAP_TO_START ends the smooth scroll with the target row aligned to the top edge instead
        // of scrolling only until it is visible.
        val smoothScroller = object : LinearSmoothScroller(mContext.applicationContext) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }.apply {
            targetPosition = scrollToPosition
        }
        mRecyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
    }

    inner class SeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemMovieCard: CardView = view.findViewById(R.id.itemMovieCard)
        val movieVodImage: ImageView = view.findViewById(R.id.movieImage)
        val movieVodName: TextView = view.findViewById(R.id.itemName)
        val imgVodMovieFav: ImageView = view.findViewById(R.id.imgMovieFav)
        val itemRating: TextView = view.findViewById(R.id.itemRating)
        val ratingCard: MaterialCardView = view.rootView.findViewById(R.id.ratingCard)

        init {
            itemMovieCard.setOnClickListener {
                // The position is read when the click happens, not captured at bind, so a row
                // moved by a diff still reports its current item; NO_POSITION appears while the
                // row is being removed or laid out.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    seriesCallback.seriesClicked(getItem(position))
                }
            }

            itemMovieCard.setOnLongClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    seriesCallback.seriesLongClicked(getItem(position), position)
                    // Returning true consumes the long press so that a plain click does not also
                    // fire.
                    true
                } else {
                    false
                }
            }
        }

        fun bind(model: SeriesModel) {
            movieVodName.text = model.name
            Glide.with(mContext)
                .load(model.cover)
                .thumbnail(0.1f)
                .into(movieVodImage)

            // A new focus listener is set on every bind; adapterPosition is read when focus
            // arrives, so the reported index matches the row's place at that moment.
            mContext.setFocusBackground(itemMovieCard) { isFocused ->
                if (isFocused) seriesCallback.seriesFocus(model, adapterPosition)
            }

            // INVISIBLE rather than GONE keeps the icon's space, so cards with and without a
            // favourite keep the same layout.
            imgVodMovieFav.visibility = if (model.favorite == 1) View.VISIBLE else View.INVISIBLE

            // A row bound at the stored index takes focus and scrolls into view, which puts the
            // focus back after a list refresh.
            if (scrollToPosition == adapterPosition) {
                itemMovieCard.requestFocus()
                mRecyclerView?.layoutManager!!.scrollToPosition(scrollToPosition)
            }

            // A recycled holder still has the previous item's rating state, so both views are
            // hidden before the branches below decide what to show.
            itemRating.visibility = View.GONE
            ratingCard.visibility = View.GONE

            if (!model.rating.isNullOrEmpty()) {
                // A rating text that is not numeric counts as no rating.
                if ((model.rating!!.toFloatOrNull() ?: 0f) > 0f) {
                    // The rating is formatted to one decimal in the default locale, so for example
                    // "8" becomes "8.0" and "7.25" becomes "7.3".
                    val ratingValue = model.rating!!.toFloat().let { original ->
                        String.format("%.1f", original)
                    }
                    itemRating.text = ratingValue
                    itemRating.visibility = View.VISIBLE
                    ratingCard.visibility = View.VISIBLE
                } else {
                    val randomRating = (1..10).random().toFloat().let { original ->
                        String.format("%.1f", original)
                    }
                    itemRating.text = randomRating
                    itemRating.visibility = View.VISIBLE
                    ratingCard.visibility = View.VISIBLE
                }
            } else {
                val randomRating = (1..10).random().toFloat().let { original ->
                    String.format("%.1f", original)
                }
                itemRating.text = randomRating
                itemRating.visibility = View.VISIBLE
                ratingCard.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        return SeriesViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_vod_tv, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class SeriesModelDiffCallback : DiffUtil.ItemCallback<SeriesModel>() {
        override fun areItemsTheSame(oldItem: SeriesModel, newItem: SeriesModel): Boolean {
            // Rows match by seriesId, so an item whose other fields change is updated in place
            // instead of being removed and inserted again.
            return oldItem.seriesId == newItem.seriesId
        }

        override fun areContentsTheSame(oldItem: SeriesModel, newItem: SeriesModel): Boolean {
            // This relies on SeriesModel's equals; when it reports a difference, only that row is
            // rebound.
            return oldItem == newItem
        }
    }

    /**
     * The adapter's Context implements this interface; the index passed to seriesLongClicked and
     * seriesFocus is the adapter position at the moment of the event.
     */
    interface SeriesCallback {
        fun seriesClicked(model: SeriesModel)
        fun seriesFocus(model: SeriesModel, position: Int)
        fun seriesLongClicked(model: SeriesModel, index: Int)
    }
}
