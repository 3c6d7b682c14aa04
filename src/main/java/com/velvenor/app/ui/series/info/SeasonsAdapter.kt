package com.velvenor.app.ui.series.info

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R

/**
 * The season numbers of a series. selectedSeason is a position in mList (-1: none); a click
 * selects the row and reports the season number and its position.
 */
class SeasonsAdapter : RecyclerView.Adapter<SeasonsAdapter.SeasonViewHolder>() {

    var mList: List<Int> = ArrayList()
        private set
    private var selected = -1
    // Read-only, so the setSelectedSeason function below has no setter to clash with.
    val selectedSeason: Int
        get() = selected
    private var onSeasonClickListener: ((Int, Int) -> Unit)? = null

    fun setOnSeasonClickListener(listener: (seasonId: Int, position: Int) -> Unit) {
        onSeasonClickListener = listener
    }

    fun setList(list: ArrayList<Int>) {
        mList = list
        notifyDataSetChanged()
    }

    fun setSelectedSeason(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    inner class SeasonViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        return SeasonViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_series_info_season, parent, false) as TextView
        )
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        holder.name.text = holder.name.context.getString(R.string.season_name, mList[position])
        holder.name.isSelected = position == selected
        holder.name.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                setSelectedSeason(pos)
                onSeasonClickListener?.invoke(mList[pos], pos)
            }
        }
    }

    override fun getItemCount(): Int = mList.size
}
