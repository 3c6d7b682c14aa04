/*
 * Binds each recorded video's name, date and in-memory thumbnail into an item_record row, and
 * passes clicks and focus changes to the RecordsCallback its owner supplies.
 */
package com.velvenor.app.ui.home.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R
import com.velvenor.app.data.model.RecordedVideos

/**
 * Rows of the recorded videos dialog; the list holds RecordedVideos.
 */
class AdapterRecords(
    private val records: List<Any>,
    private val activity: FragmentActivity,
    private val callback: RecordsCallback
) : RecyclerView.Adapter<AdapterRecords.ViewHolder>() {

    /**
     * The owner implements this, and both methods receive the row's RecordedVideos.
     */
    interface RecordsCallback {
        fun recordFocused(recorded: RecordedVideos?, hasFocus: Boolean?, pos: Int)
        fun recordClicked(model: RecordedVideos?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_record, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is typed as Any, so every element has to be a RecordedVideos for this cast to
        // succeed.
        val record = records[position] as RecordedVideos
        holder.name.text = record.name
        holder.date.text = record.date
        // The thumbnail is already a bitmap, so nothing is loaded here.
        holder.image.setImageBitmap(record.thumb)
        holder.itemView.setOnClickListener { callback.recordClicked(record) }
        // Focus is reported on both gain and loss, together with the position the row was bound
        // at.
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> callback.recordFocused(record, hasFocus, position) }
    }

    override fun getItemCount() = records.size

    /**
     * Each holder looks up its views once, and they are reused across binds.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.recordImage)
        val name: TextView = view.findViewById(R.id.recordName)
        val date: TextView = view.findViewById(R.id.recordDate)
    }
}
