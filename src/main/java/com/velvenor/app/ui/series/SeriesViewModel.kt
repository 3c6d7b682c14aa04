package com.velvenor.app.ui.series

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.velvenor.app.data.model.series.EpisodeModel
import com.velvenor.app.data.model.series.SeriesCategoriesModel
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.data.model.series.seriesInfo.SeriesInfo
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.repo.HomeRepo
import com.velvenor.app.repo.SeriesRepo
import com.velvenor.app.utils.DataResource
import com.velvenor.app.utils.UiStates
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Serves SeriesActivity (categories, series, info and all episodes of the focused series) and
 * SeriesInfoActivity (info, seasons and the episodes of one season).
 */
@HiltViewModel
class SeriesViewModel @Inject constructor(
    private val seriesRepo: SeriesRepo,
    private val homeRepo: HomeRepo,
    private val db: AppDao
) : ViewModel() {

    var seriesId: String? = null
    var seriesInfo: SeriesInfo? = null
    var changeCategory = true

    /**
     * A field without accessors, so SeriesActivity's property form and SeriesInfoActivity's
     * getSeriesModel()/setSeriesModel() both compile.
     */
    @JvmField
    var seriesModel: SeriesModel? = null

    fun getSeriesModel(): SeriesModel? = seriesModel

    fun setSeriesModel(model: SeriesModel) {
        seriesModel = model
    }

    /**
     * Episodes grouped by season, as SeriesActivity groups them.
     */
    var seasonsEpisodes: List<List<EpisodeModel>>? = null

    init {
        viewModelScope.launch {
            seriesRepo.getSeriesCategories()
        }
    }

    val storedSeriesCategoriesLiveData: LiveData<List<SeriesCategoriesModel>> =
        seriesRepo.getStoredSeriesCategories()

    /**
     * Each category id is fetched from the server once per ViewModel instance.
     */
    private val visitedCategories = mutableSetOf<String>()
    val seriesCategoryTrigger = MutableLiveData<String>()

    val storedSeriesLiveData: LiveData<List<SeriesModel>> =
        Transformations.switchMap(seriesCategoryTrigger) { categoryId ->
            viewModelScope.launch {
                if (visitedCategories.add(categoryId)) {
                    val favoritesData = homeRepo.getFavourites()
                    val favorites = if (favoritesData is DataResource.Success) {
                        favoritesData.value?.favlist?.series ?: emptyList()
                    } else {
                        emptyList()
                    }
                    seriesRepo.getSeries(favorites, categoryId)
                }
            }
            seriesRepo.getStoredSeries(categoryId)
        }

    // Series info
    private val _uiState = MutableLiveData<UiStates>()
    val uiState: LiveData<UiStates> = _uiState

    // All episodes of a series (SeriesActivity); the value is the series id.
    val allEpisodesTrigger = MutableLiveData<String>()
    val allEpisodesList: LiveData<List<EpisodeModel>> =
        Transformations.switchMap(allEpisodesTrigger) { seriesRepo.getStoredEpisodes(it.toInt()) }

    /**
     * SeriesActivity: the series whose episodes are asked for is read at once (the database allows
     * main-thread queries). SeriesInfoActivity: getSeriesById() publishes it.
     */
    val seriesModelLiveData = MediatorLiveData<SeriesModel?>().apply {
        addSource(allEpisodesTrigger) { id ->
            seasonsEpisodes = null
            value = db.getSeriesById(id.toInt())
        }
    }

    // Seasons of a series (SeriesInfoActivity); the value is the series id.
    val seasonsTrigger = MutableLiveData<String>()
    val seasonList: LiveData<List<Int>> =
        Transformations.switchMap(seasonsTrigger) { seriesRepo.getStoredSeasons(it.toInt()) }

    // Episodes of one season of seriesId; the value is the season number.
    val episodesTrigger = MutableLiveData<Int>()
    val episodesList: LiveData<List<EpisodeModel>> =
        Transformations.switchMap(episodesTrigger) {
            seriesRepo.getStoredSeasonEpisodes(seriesId!!.toInt(), it)
        }

    /**
     * Loads the info of seriesId; the server answer also stores the series' episodes. An answer for
     * a series that is no longer the current one is dropped.
     */
    fun loadSeriesInfo() {
        val id = seriesId
        viewModelScope.launch {
            if (NetworkUtils.isConnected()) {
                _uiState.value = UiStates.Loading
                try {
                    val result = seriesRepo.getSeriesInfo(id!!)
                    if (id != seriesId) return@launch
                    when (result) {
                        is DataResource.Success -> {
                            seriesInfo = result.value
                            _uiState.value = UiStates.Success(result.value)
                        }
                        is DataResource.Error -> _uiState.value =
                            UiStates.Error(result.type.name ?: "An error occurred")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    _uiState.value = UiStates.Error("An unexpected error occurred")
                }
            } else {
                _uiState.value = UiStates.NoConnection
            }
        }
    }

    /**
     * SeriesInfoActivity uses the stored season as a position in its seasons list, so the model
     * is published only once that list has arrived.
     */
    fun getSeriesById() {
        viewModelScope.launch {
            val model = db.getSeriesById(seriesId!!.toInt())
            while (seasonList.value.isNullOrEmpty()) delay(200)
            seriesModelLiveData.value = model
        }
    }

    /**
     * Remembers the played season (position in the grouped or seasons list) and episode position
     * for the shown series, and publishes the changed model.
     */
    fun updateSeriesSelectedEpisode(selectedSeason: Int, selectedEpisode: Int) {
        val id = seriesId?.toIntOrNull() ?: return
        db.updateSeriesSelectedEpisode(id, selectedSeason, selectedEpisode)
        seriesModel?.takeIf { it.seriesId == id }?.let {
            it.selectedSeason = selectedSeason
            it.selectedEpisod = selectedEpisode
            seriesModelLiveData.value = it
        }
    }

    fun addSeriesToFavorites(series: SeriesModel) {
        series.favorite = 1
        viewModelScope.launch {
            db.updateSeriesFavCat(series.seriesId!!, series.favorite, series.fav_cat_id)
            homeRepo.setFavourites("series", 1, series.seriesId.toString())
        }
    }

    fun removeSeriesFromFavorites(series: SeriesModel) {
        series.favorite = 0
        viewModelScope.launch {
            db.updateFavoriteSeries(series.seriesId!!, series.favorite)
            homeRepo.setFavourites("series", 0, series.seriesId.toString())
        }
    }

    /**
     * The movie filter (MoviesViewModel, MoviesRepo.getStoredMovies): a null value does not
     * filter; order is one of the fixed TITLE/TIME/PLAYLIST choices; withoutCategory applies the
     * filter (and its value lists) to every category.
     */
    class FilterParameters() {
        var withoutCategory = false
        var genre: String? = null
        var year: String? = null
        var country: String? = null
        var rating: String? = null
        var order: String? = null
    }
}
