package com.velvenor.app.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvenor.app.data.model.live.ChannelModel
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.data.storage.local.db.AppDao
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Searches the stored channels, movies or series by part of their name. Each new searchText
 * replaces the previous query's source.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val db: AppDao
) : ViewModel() {

    val searchText = MutableLiveData<String>()

    val channels: LiveData<List<ChannelModel>> =
        Transformations.switchMap(searchText) { db.searchChannels(it) }
    val movies: LiveData<List<MoviesModel>> =
        Transformations.switchMap(searchText) { db.searchMovies(it) }
    val series: LiveData<List<SeriesModel>> =
        Transformations.switchMap(searchText) { db.searchSeries(it) }

    // Live TV calls these next to its own view model's favourite calls; the flag is set on the
    // caller's object at once and then stored.
    fun addChannelToFavorites(channel: ChannelModel) {
        channel.favorite = 1
        viewModelScope.launch { db.updateChannel(channel) }
    }

    fun removeChannelFromFavorites(channel: ChannelModel) {
        channel.favorite = 0
        viewModelScope.launch { db.updateChannel(channel) }
    }
}
