/*
 * Shows the latest movies or series as item_last_update cards, with posters loaded by Glide.
 * Clicks, long clicks and focus changes go to a LastUpdateCallback. LastUpdatesFragment builds a
 * new instance of this adapter for each list it receives, and it plays an item when that item is
 * clicked.
 */
package com.velvenor.app.ui.home.updates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velvenor.app.R
import com.velvenor.app.data.model.LastUpdateModel

/**
 * Cards of the latest movies or series; clicks, focus and long clicks go to the callback.
 */
class AdapterLastUpdate(
    private val items: MutableList<LastUpdateModel>,
    private val mContext: Context,
    private val callback: LastUpdateCallback,
    private val recyclerView: RecyclerView?
) : RecyclerView.Adapter<AdapterLastUpdate.ViewHolder>() {

    /**
     * Implementers override all three methods under exactly these names.
     */
    interface LastUpdateCallback {
        fun moviesClicked(model: LastUpdateModel?)
        fun moviesFocused(model: LastUpdateModel?, hasFocus: Boolean?, position: Int)
        fun moviesLongCliced(model: LastUpdateModel?, index: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_last_update, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // The card background shows until the icon arrives, and Glide drops an earlier load into
        // the same ImageView when a holder is reused.
        Glide.with(mContext).load(item.streamIcon).placeholder(R.drawable.home_card_bg).into(holder.image)
        holder.itemView.setOnClickListener { callback.moviesClicked(item) }
        // Returning true consumes the long click, so no plain click follows it.
        holder.itemView.setOnLongClickListener { callback.moviesLongCliced(item, position); true }
        // Focus is reported on both gain and loss.
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> callback.moviesFocused(item, hasFocus, position) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.lastUpdateImage)
        val name: TextView = view.findViewById(R.id.lastUpdateName)
    }
}
