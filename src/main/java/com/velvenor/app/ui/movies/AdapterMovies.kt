/*
 * Shows movies as focusable cards through a ListAdapter that diffs items by streamId, and reports
 * focus, click and long click on each card to the hosting Context through MoviesCallback. Whenever
 * a card gains focus, its adapter position goes into scrollToPosition. A later bind of that same
 * row takes focus back, and scrollToCurrentPosition smooth-scrolls to it. mRecyclerView is only
 * set once the adapter is attached, so the scroll methods need an attached RecyclerView with a
 * layout manager to act.
 */
package com.velvenor.app.ui.movies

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
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.utils.setFocusBackground

class AdapterMovies(
    private val mContext: Context,
) : ListAdapter<MoviesModel, AdapterMovies.MovieViewHolder>(MoviesModelDiffCallback()) {

    /**
     * The hosting Context must implement MoviesCallback; any other Context fails here with a
     * ClassCastException when the adapter is built.
     */
    private val movieCallback: MoviesCallback = mContext as MoviesCallback
    /**
     * Adapter position of the last focused card, 0 until a card gains focus; bind compares each
     * holder's position with it to restore focus.
     */
    private var scrollToPosition = 0
    /**
     * Null until onAttachedToRecyclerView runs; the ?. calls below then do nothing, while the !!
     * dereferences need it set.
     */
    private var mRecyclerView: RecyclerView? = null

    /**
     * Click and long click are reported only for holders whose adapter position is not
     * NO_POSITION; focus reports carry the model captured at bind time.
     */
    interface MoviesCallback {

        fun movieFocus(model: MoviesModel, position: Int)

        fun movieClicked(model: MoviesModel)

        fun movieLongClicked(model: MoviesModel, index: Int)
    }

    init {
        setHasStableIds(false)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * Jumps without animation and resets the stored position, so the row at 0 is the one that
     * regains focus on its next bind.
     */
    fun scrollToZero() {
        mRecyclerView?.layoutManager!!.scrollToPosition(0)
        scrollToPosition = 0
    }

    fun scrollToCurrentPosition() {

        // Keeps the list container itself from taking focus, so focus stays with the cards.
        mRecyclerView?.isFocusable = false

        val smoothScroller = object : LinearSmoothScroller(mContext.applicationContext) {
            // SNAP_TO_START aligns the target row with the top of the list rather than the nearest
            // edge.
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }

        smoothScroller.targetPosition = scrollToPosition
        mRecyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
    }

    inner class MovieViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(model: MoviesModel) {

            movieVodName.text = model.name

            Glide.with(mContext).load(model.streamIcon).thumbnail(0.1f)
                .into(movieVodImage)

            // The lambda is rebound on every bind, so it always refers to the model this holder
            // currently shows.
            setFocusBackground(mContext,
                itemMovieCard
            ) { hasFocus ->
                if (hasFocus) {
                    scrollToPosition = this.adapterPosition
                    movieCallback.movieFocus(model, this.adapterPosition)
                }
            }

            if (model.favorite == 1) {
                imgVodMovieFav.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the badge's space in the layout, so cards line up whether or not
                // they are favourites.
                imgVodMovieFav.visibility = View.INVISIBLE
            }

            // Restores focus after a rebind or recycle: the card that was last focused requests
            // focus again and the layout manager jumps to its row.
            if (scrollToPosition == this.adapterPosition) {
                itemMovieCard.requestFocus()
                mRecyclerView?.layoutManager!!.scrollToPosition(scrollToPosition)
            }

            // Both views are hidden first and then made visible by whichever branch below runs.
            itemRating.visibility = View.GONE
            ratingCard.visibility=View.GONE

            // Without a positive rating, e.g. a non-numeric one, a random one from 1 to 10 is shown
            if (model.rating.isNullOrEmpty()) {

                val randomValue = (1..10).random().toFloat()
                itemRating.text = String.format("%.1f", randomValue)
                itemRating.visibility = View.VISIBLE
                ratingCard.visibility=View.VISIBLE

            } else {
                // For example, "7" parses to 7.0 and shows "7.0", while "abc" gives null and "0"
                // gives 0; in those last two cases the else branch applies. The format follows the
                // default locale, so the decimal separator can be a comma.
                if ((model.rating!!.toFloatOrNull() ?: 0f) > 0) {
                    itemRating.text = String.format("%.1f", model.rating!!.toFloat())
                    itemRating.visibility = View.VISIBLE
                    ratingCard.visibility=View.VISIBLE

                } else {
                    val randomValue = (1..10).random().toFloat()
                    itemRating.text = String.format("%.1f", randomValue)
                    itemRating.visibility = View.VISIBLE
                    ratingCard.visibility=View.VISIBLE

                }
            }
        }

        /**
         * Declared before init because the init block attaches listeners to it; the views declared
         * after init are used only by bind, which runs after construction.
         */
        val itemMovieCard : CardView = view.findViewById(R.id.itemMovieCard)

        init {


            itemMovieCard.setOnClickListener {
                // Guards against clicks that arrive while the holder has no adapter position, for
                // example during removal.
                if (this.adapterPosition != RecyclerView.NO_POSITION) {
                    movieCallback.movieClicked(getItem(this.adapterPosition))
                }
            }

            itemMovieCard.setOnLongClickListener {
                if (this.adapterPosition != RecyclerView.NO_POSITION) {
                    movieCallback.movieLongClicked(getItem(this.adapterPosition), this.adapterPosition)
                    // Returning true consumes the long press so no ordinary click follows it.
                    return@setOnLongClickListener true
                }

                return@setOnLongClickListener false
            }


        }

        val movieVodImage : ImageView = view.findViewById(R.id.movieImage)
        val movieVodName : TextView= view.findViewById(R.id.itemName)
        val imgVodMovieFav : ImageView = view.findViewById(R.id.imgMovieFav)

        val itemRating = view.findViewById<TextView>(R.id.itemRating)

        /**
         * The view is not attached to any parent yet when the holder is built, so rootView is the
         * inflated item view itself.
         */
        val ratingCard =
            view.rootView.findViewById<MaterialCardView>(R.id.ratingCard)
    }

    /**
     * Allows the RecyclerView to determine which items have changed when the [List] of [MoviesModel]
     * has been updated.
     */
    class MoviesModelDiffCallback : DiffUtil.ItemCallback<MoviesModel>() {
        override fun areItemsTheSame(oldItem: MoviesModel, newItem: MoviesModel): Boolean {
            // Same streamId means the same movie, so changed fields are treated as an update
            // rather than a remove plus insert.
            return oldItem.streamId == newItem.streamId
        }

        override fun areContentsTheSame(oldItem: MoviesModel, newItem: MoviesModel): Boolean {
            // Relies on the equals of MoviesModel; any difference rebinds the row.
            return oldItem == newItem
        }
    }

    /**
     * Create new [RecyclerView] item views (invoked by the layout manager)
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        // Passing parent supplies layout params; attachToRoot false leaves adding the view to
        // RecyclerView.
        return MovieViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_vod_tv, parent, false)
        )
    }

    /**
     * Replaces the contents of a view (invoked by the layout manager)
     */
    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        /**
         * Gets current movie and uses it to bind view.
         */
        holder.bind(getItem(position))
    }
}
