/*
 * Shows the episodes of one season as text rows, numbered by list position and highlighted at the
 * selected position, where -1 selects none. A click first moves the highlight, then reports the
 * episode and its position to the single listener.
 */
package com.velvenor.app.ui.series.info

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R
import com.velvenor.app.data.model.series.EpisodeModel

/**
 * The episodes of one season. The selected position (-1: none) is highlighted; a click selects
 * the row and reports the episode and its position.
 */
class EpisodesAdapter : RecyclerView.Adapter<EpisodesAdapter.EpisodeViewHolder>() {

    private var mList: List<EpisodeModel> = ArrayList()
    private var selected = -1
    private var onEpisodeClickListener: ((EpisodeModel, Int) -> Unit)? = null

    fun setOnEpisodeClickListener(listener: (item: EpisodeModel, position: Int) -> Unit) {
        onEpisodeClickListener = listener
    }

    fun setList(list: ArrayList<EpisodeModel>) {
        mList = list
        notifyDataSetChanged()
    }

    fun setSelectedEpisode(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    inner class EpisodeViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_series_episode, parent, false) as TextView
        )
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = mList[position]
        // The label counts from the position, not from the episode's own number: position 2 shows
        // "E3" followed by the title, or by nothing when the title is null.
        holder.name.text = "E${position + 1} ${episode.title ?: ""}"
        holder.name.isSelected = position == selected
        holder.name.setOnClickListener {
            // The position is read when the click happens, because the position captured at bind
            // time can be out of date after later changes.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                // Rebinds every row, so the old highlight clears before the listener runs.
                setSelectedEpisode(pos)
                onEpisodeClickListener?.invoke(mList[pos], pos)
            }
        }
    }

    override fun getItemCount(): Int = mList.size
}
