/*
 * Keeps the series categories, the series of each category and the episodes of each series in the
 * local database in step with the server. Screens read the stored rows through LiveData. Each
 * refresh parses the server answer and then merges in the state kept only on the device before
 * writing. That state covers lock marks, favourites, favourite categories, the chosen season and
 * episode, and resume points. getSeriesInfo is the step that stores episodes, which the episode
 * and season getters then read by series id.
 */
package com.velvenor.app.repo

import androidx.lifecycle.LiveData
import com.velvenor.app.data.model.series.EpisodeModel
import com.velvenor.app.data.model.series.SeriesCategoriesModel
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.data.model.series.seriesInfo.SeriesInfo
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.data.storage.remote.RetrofitApiService
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.DataResource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SeriesRepo @Inject constructor(
    api: RetrofitApiService,
    prefs: PreferencesHelper,
    private val dao: AppDao
) : AppRepo(api, prefs) {

    /** Fetches and stores the series categories, keeping their lock marks. */
    suspend fun getSeriesCategories(): DataResource<List<SeriesCategoriesModel>> {
        // If the parse fails, the write is skipped and the stored categories stay as they were.
        val result = parseJsonList<SeriesCategoriesModel>(requestAction(Constants.ApiActions.SeriesCategories.value))
        if (result is DataResource.Success) withContext(Dispatchers.IO) {
            // Lock marks exist only locally, so they are read before the insert and carried over;
            // for example, a locked "7" stays locked after the refresh.
            val locked = dao.getLockedSeriesCategoryIds().toSet()
            dao.insertSeriesCategories(result.value.map { it.copy(isLocked = if (it.categoryId in locked) 1 else 0) })
        }
        return result
    }

    fun getStoredSeriesCategories(): LiveData<List<SeriesCategoriesModel>> = dao.getSeriesCategories()

    /**
     * Fetches and stores the series of a category. A series is a favourite when the server lists it
     * or it was one already; the watched season and episode are kept.
     */
    suspend fun getSeries(favorites: List<String>?, categoryId: String): DataResource<List<SeriesModel>> {
        // loadEncryptedContent returns the text for the series action and this category.
        val json = loadEncryptedContent(action = Constants.ApiActions.Series.value, categoryId = categoryId)
        val result = parseJsonList<SeriesModel>(json)
        if (result is DataResource.Success) withContext(Dispatchers.IO) {
            // Only rows of this category are looked up, keyed by seriesId rather than the streamId
            // the movies use.
            val old = dao.getSeriesListByCategory(categoryId).associateBy { it.seriesId }
            // A null list means no server favourites, so only the stored marks count.
            val favs = favorites.orEmpty().toSet()
            dao.insertSeries(result.value.map { s ->
                val o = old[s.seriesId]
                // A favourite stays one even when the server list drops it, while a series new to
                // the category starts with favourite category, season, episode and lastWatched at
                // 0.
                s.copy(
                    favorite = if (s.seriesId.toString() in favs || o?.favorite == 1) 1 else 0,
                    fav_cat_id = o?.fav_cat_id ?: 0, selectedSeason = o?.selectedSeason ?: 0,
                    selectedEpisod = o?.selectedEpisod ?: 0, lastWatched = o?.lastWatched ?: 0
                )
            })
        }
        return result
    }

    /** "-1" gives the favourite series. */
    fun getStoredSeries(categoryId: String): LiveData<List<SeriesModel>> =
        if (categoryId == "-1") dao.getFavoriteSeries() else dao.getSeriesByCategory(categoryId)

    /** Fetches a series' info and stores its episodes, keeping their resume points. */
    suspend fun getSeriesInfo(seriesId: String): DataResource<SeriesInfo> {
        // The info is parsed once and is returned whether or not its episodes can be stored.
        val result = parseJson<SeriesInfo>(requestAction(Constants.ApiActions.SeriesInfo.value, series_id = seriesId))
        // If the id is not a number, the parsed info is still returned, but no episodes are
        // stored.
        val id = seriesId.toIntOrNull()
        if (result is DataResource.Success && id != null) withContext(Dispatchers.IO) {
            // Stored episodes are keyed by episode id, so resume points carry over to the fresh
            // rows.
            val old = dao.getEpisodesListBySeries(id).associateBy { it.id }
            // episodes maps a season key to that season's list, and the lists are flattened into
            // one.
            val episodes = result.value.episodes.orEmpty().flatMap { (season, list) ->
                list.map { e ->
                    val o = old[e.id]
                    // For example, key "2" sets season 2, while a key that is not a number keeps
                    // the episode's own season. seriesId is set on every episode so the by-series
                    // queries find it.
                    e.copy(
                        seriesId = id, season = season.toIntOrNull() ?: e.season, playerTime = o?.playerTime ?: 0,
                        duration = o?.duration ?: 0, lastWatched = o?.lastWatched ?: 0
                    )
                }
            }
            dao.insertEpisodes(episodes)
        }
        return result
    }

    /**
     * Returns null when no stored row has this id.
     */
    fun getSeriesById(seriesId: Int): SeriesModel? = dao.getSeriesById(seriesId)

    /**
     * These are the episodes written by getSeriesInfo.
     */
    fun getStoredEpisodes(seriesId: Int): LiveData<List<EpisodeModel>> = dao.getEpisodesBySeries(seriesId)

    fun getStoredSeasons(seriesId: Int): LiveData<List<Int>> = dao.getSeasons(seriesId)

    fun getStoredSeasonEpisodes(seriesId: Int, season: Int): LiveData<List<EpisodeModel>> =
        dao.getEpisodesBySeason(seriesId, season)
}
