/*
 * Observes the view model's stored last-update list, builds a fresh adapter for each list it
 * emits, and starts the player when an item is clicked. The page position is written to the view
 * model's type after the observer is attached, and that type selects which list the page shows.
 */
package com.velvenor.app.ui.home.updates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R
import com.velvenor.app.data.model.LastUpdateModel
import com.velvenor.app.ui.player.PlayerExo
import dagger.hilt.android.AndroidEntryPoint

/**
 * One page of VpAdapter: the stored last updates of the type given by the page position.
 */
@AndroidEntryPoint(Fragment::class)
class LastUpdatesFragment(private val position: Int = 0) : Hilt_LastUpdatesFragment(),
    AdapterLastUpdate.LastUpdateCallback {

    /**
     * The view model is scoped to this fragment, so each page keeps its own type and list.
     */
    private val viewModel: LastUpdatesViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_last_updates, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.lastUpdatesRv)
        viewModel.listLiveData.observe(viewLifecycleOwner) {
            // A new adapter is set for every emitted list instead of updating the current one.
            rv.adapter = AdapterLastUpdate(it.toMutableList(), requireContext(), this, rv)
        }
        // The constructor position, which defaults to 0, becomes the type that drives
        // listLiveData.
        viewModel.type.value = position
    }

    /**
     * Plays the item's url with an empty second argument; if starting the player throws, a short
     * toast is shown instead.
     */
    override fun moviesClicked(model: LastUpdateModel?) {
        try {
            model?.let { PlayerExo.start(requireContext(), it.url, "", it.name) }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Can't play this media", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This page does not use focus or long clicks.
     */
    override fun moviesFocused(model: LastUpdateModel?, hasFocus: Boolean?, position: Int) {}

    override fun moviesLongCliced(model: LastUpdateModel?, index: Int) {}
}
