/*
 * Lays out episodes already grouped by season, one row per group. Each row gets a season heading
 * and one text view per episode, added side by side. setList replaces the groups and redraws all
 * rows. A click on an episode reports the indexes of its group and of the episode inside it, not
 * the episode itself.
 */
package com.velvenor.app.ui.series.seasonsEpisodes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R
import com.velvenor.app.data.model.series.EpisodeModel

/**
 * One row a season group (as SeriesActivity groups the episodes), its episodes side by side. A
 * click on an episode reports the group index and the episode's index in its group.
 */
class SeasonsEpisodesAdapter : RecyclerView.Adapter<SeasonsEpisodesAdapter.SeasonViewHolder>() {

    private var list: List<List<EpisodeModel>> = ArrayList()
    private var onEpisodeClickListener: ((Int, Int) -> Unit)? = null

    fun setOnEpisodeClickListener(listener: (seasonIndex: Int, episodeIndex: Int) -> Unit) {
        onEpisodeClickListener = listener
    }

    fun setList(list: List<List<EpisodeModel>>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class SeasonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val seasonName: TextView = view.findViewById(R.id.seasonName)
        val episodesLayout: LinearLayout = view.findViewById(R.id.episodesLayout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        return SeasonViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_series_season, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val episodes = list[position]
        // A group must hold at least one episode; the heading uses the season of its first
        // episode.
        holder.seasonName.text = holder.itemView.context.getString(R.string.season_name, episodes[0].season)
        // Holders are reused, so the episode views left by a previous group are cleared before new
        // ones are added.
        holder.episodesLayout.removeAllViews()
        episodes.forEachIndexed { index, episode ->
            val episodeView = LayoutInflater.from(holder.itemView.context)
                .inflate(R.layout.item_series_episode, holder.episodesLayout, false) as TextView
            episodeView.text = "E${index + 1} ${episode.title ?: ""}"
            // The group index is the one captured at bind time. It stays correct because setList
            // redraws every row.
            episodeView.setOnClickListener { onEpisodeClickListener?.invoke(position, index) }
            holder.episodesLayout.addView(episodeView)
        }
    }

    override fun getItemCount(): Int = list.size
}
