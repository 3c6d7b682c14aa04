/*
 * Chooses one of three SearchViewModel result streams from the "type" extra and turns each result
 * into a name paired with a click action. show hands those pairs to SearchAdapter and toggles the
 * empty-results text. Typing sends the trimmed text to searchText, while a cleared field empties
 * the list locally without touching the view model. Any type other than "live" or "series",
 * including a missing extra, searches movies.
 */
package com.velvenor.app.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.movies.info.MoviesInfoActivity
import com.velvenor.app.ui.series.info.SeriesInfoActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Searches one type ("live", "movie" or "series") by name. A movie or series opens its details
 * screen; a channel is saved as the current one and Live TV plays it when this screen closes.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SearchActivity : Hilt_SearchActivity() {
    private val viewModel: SearchViewModel by viewModels()

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    private val adapter = SearchAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        findViewById<RecyclerView>(R.id.searchRv).adapter = adapter
        when (intent.getStringExtra("type")) {
            "live" -> viewModel.channels.observe(this) { list ->
                show(list.map { c ->
                    c.name to {
                        // No result intent is returned; the chosen channel leaves this screen only
                        // through these two stored ids, written before finish.
                        preferencesHelper.categoryId = c.categoryId
                        preferencesHelper.channelId = c.streamId
                        finish()
                    }
                })
            }
            "series" -> viewModel.series.observe(this) { list ->
                show(list.map { s ->
                    s.name to { open(SeriesInfoActivity::class.java, "SeriesId", s.seriesId.toString()) }
                })
            }
            else -> viewModel.movies.observe(this) { list ->
                show(list.map { m ->
                    m.name to { open(MoviesInfoActivity::class.java, "VodId", m.streamId.toString()) }
                })
            }
        }
        findViewById<EditText>(R.id.searchEt).doAfterTextChanged {
            val text = it.toString().trim()
            // Whitespace-only text counts as empty, so "  " clears the list, while " news " sets
            // searchText to "news".
            if (text.isEmpty()) show(emptyList()) else viewModel.searchText.value = text
        }
    }

    private fun open(screen: Class<*>, key: String, id: String) {
        startActivity(Intent(this, screen).putExtra(key, id))
    }

    /**
     * Replaces the whole list and rebinds every row; there is no per-item diffing.
     */
    private fun show(items: List<Pair<String?, () -> Unit>>) {
        adapter.items = items
        adapter.notifyDataSetChanged()
        // The message shows only when there are no results and the field holds non-blank text, so
        // a cleared field shows neither rows nor message.
        findViewById<TextView>(R.id.searchEmptyTv).visibility =
            if (items.isEmpty() && findViewById<EditText>(R.id.searchEt).text.isNotBlank()) View.VISIBLE else View.GONE
    }

    /** Rows of result names; a click runs the row's action. */
    class SearchAdapter : RecyclerView.Adapter<SearchAdapter.Holder>() {
        /**
         * Each pair holds a possibly null name and the action its row runs when clicked.
         */
        var items: List<Pair<String?, () -> Unit>> = emptyList()

        class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false) as TextView
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The listener is replaced at every bind, so a recycled row runs the action of the
            // item it now shows.
            val (name, action) = items[position]
            holder.name.text = name
            holder.name.setOnClickListener { action() }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        @JvmStatic
        fun start(context: Context, type: String) {
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra("type", type))
        }
    }
}
