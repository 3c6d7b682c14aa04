/*
 * Binds favourite items to cards in a grid, loads each image with Glide, and reports taps and long
 * presses to the IItemsCallback it is built with. setItems replaces the whole list and rebinds
 * every row. onCreateViewHolder records in deviceType whether the device is a phone or a TV, and
 * onBindViewHolder reads that value to decide whether cards can take focus.
 */
package com.velvenor.app.ui.favourites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velvenor.app.R
import com.velvenor.app.data.model.favorite.FavoriteItem
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.getDeviceType
import com.velvenor.app.utils.setFocusBackground

class FavoriteAdapter(
    private val mContext: Context,
    private val iItemsCallback: IItemsCallback,
) :
    RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder>() {
    private var items: List<FavoriteItem> = ArrayList()
    var focus: Boolean = true
    var deviceType: String? = null

    var scrollToPosition = 0


    /**
     * Implemented by the hosting screen; both methods receive the item bound at that position.
     */
    interface IItemsCallback {
        fun Itemclicked(model: FavoriteItem?)
        fun onItemLongClicked(model: FavoriteItem?, index: Int)
    }

    inner class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val movieImage: ImageView = itemView.findViewById(R.id.movieImage)
         val itemName: TextView = itemView.findViewById(R.id.itemName)
        val itemMovieCard: CardView = itemView.findViewById(R.id.itemMovieCard)
    }

    /**
     * Holders are created before any bind, so deviceType is always set before onBindViewHolder
     * reads it.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FavoriteViewHolder {
        return if (getDeviceType(mContext) == Constants.DeviceType.Phone.value) {
            deviceType = Constants.DeviceType.Phone.value.toString()
            val vi: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_vod_tv, viewGroup, false)
            FavoriteViewHolder(vi)
        } else {
            deviceType = Constants.DeviceType.Tv.value.toString()
            val vi: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_vod_tv, viewGroup, false)
            FavoriteViewHolder(vi)
        }
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        val item = items[position]

        // Reset on every bind because a recycled holder may still carry CENTER_INSIDE from a live
        // item; the match on "live" is case-sensitive.
        holder.movieImage.scaleType = ImageView.ScaleType.CENTER_CROP

        if (item.type.equals("live", ignoreCase = false))
            holder.movieImage.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // thumbnail(0.1f) shows a one-tenth-size copy of the image while the full image loads.
        Glide.with(mContext).load(item.img).thumbnail(0.1f).into(holder.movieImage)
        holder.itemName.text = item.name

        // Uses the position captured at bind time. setItems rebinds every row, so listeners
        // follow a new list.
        holder.itemMovieCard.setOnClickListener {
            iItemsCallback.Itemclicked(
                items[position]
            )
        }

        holder.itemMovieCard.setOnLongClickListener {
            iItemsCallback.onItemLongClicked(
                items[position], position
            )
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }

        // On TV the card gets the shared focus background for remote navigation; on phones it is
        // made unfocusable, so a single tap reaches the click listener.
        if (deviceType == Constants.DeviceType.Tv.value.toString()) {
            mContext.setFocusBackground(holder.itemMovieCard) { }
        } else {
            holder.itemMovieCard.isFocusable = false
            holder.itemMovieCard.isFocusableInTouchMode = false
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Stores the given list by reference and redraws all rows; the activity calls this only with
     * non-empty lists.
     */
    fun setItems(items: List<FavoriteItem>) {
        this.items = items
        notifyDataSetChanged()
    }

}
