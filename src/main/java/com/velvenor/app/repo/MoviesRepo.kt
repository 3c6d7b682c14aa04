/*
 * Keeps the movie categories and each category's movies in the local database in step with the
 * server, and answers the screens from the stored rows through LiveData. Each refresh parses the
 * server list first. It then merges in the state kept only on the device: lock marks, favourites,
 * favourite categories and resume points. Only after that does it write, so a refresh does not
 * wipe that state.
 */
package com.velvenor.app.repo

import androidx.lifecycle.LiveData
import com.velvenor.app.data.model.movie.MoviesCategoriesModel
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.data.storage.remote.RetrofitApiService
import com.velvenor.app.ui.series.SeriesViewModel
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.DataResource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class MoviesRepo @Inject constructor(
    api: RetrofitApiService,
    prefs: PreferencesHelper,
    private val dao: AppDao
) : AppRepo(api, prefs) {

    /** Fetches and stores the movie categories, keeping their lock marks. */
    suspend fun getMoviesCategories(): DataResource<List<MoviesCategoriesModel>> {
        // If the parse fails, the write is skipped and the stored categories stay as they were.
        val result = parseJsonList<MoviesCategoriesModel>(requestAction(Constants.ApiActions.VodCategories.value))
        if (result is DataResource.Success) withContext(Dispatchers.IO) {
            // Lock marks exist only locally, so they are read before the insert and carried over.
            val locked = dao.getLockedMoviesCategoryIds().toSet()
            // For example, if category "12" was locked, the fresh "12" is stored with isLocked 1,
            // and a category new to the list gets 0.
            dao.insertMoviesCategories(result.value.map { it.copy(isLocked = if (it.categoryId in locked) 1 else 0) })
        }
        return result
    }

    fun getStoredMoviesCategories(): LiveData<List<MoviesCategoriesModel>> = dao.getMoviesCategories()

    /**
     * Fetches and stores the movies of a category. A movie is a favourite when the server lists it
     * or it was one already; resume points and favourite categories are kept.
     */
    suspend fun getMovies(favorites: List<String>?, categoryId: String): DataResource<List<MoviesModel>> {
        // loadEncryptedContent returns the text for this action and category, which then goes
        // through the same list parse.
        val json = loadEncryptedContent(action = Constants.ApiActions.VodStreams.value, categoryId = categoryId)
        val result = parseJsonList<MoviesModel>(json)
        if (result is DataResource.Success) withContext(Dispatchers.IO) {
            // Only rows of this category are looked up, keyed by stream id, so a movie that moved
            // in from another category starts without its local state.
            val old = dao.getMoviesListByCategory(categoryId).associateBy { it.streamId }
            // A null list means the server named no favourites, so only the stored marks count.
            val favs = favorites.orEmpty().toSet()
            dao.insertMovies(result.value.map { m ->
                val o = old[m.streamId]
                // For example, if the server lists "501" and stored movie 502 was a favourite,
                // both are stored with favorite 1. A refresh never clears a favourite, and every
                // kept field defaults to 0 for a movie new to the category.
                m.copy(
                    favorite = if (m.streamId.toString() in favs || o?.favorite == 1) 1 else 0,
                    fav_cat_id = o?.fav_cat_id ?: 0, playerTime = o?.playerTime ?: 0,
                    duration = o?.duration ?: 0, lastWatched = o?.lastWatched ?: 0
                )
            })
        }
        return result
    }

    /** "-1" gives the favourites; isFilter applies filterParameters (null values match all). */
    fun getStoredMovies(
        categoryId: String, isFilter: Boolean, filterParameters: SeriesViewModel.FilterParameters
    ): LiveData<List<MoviesModel>> = when {
        // "-1" is checked first, so it wins over isFilter.
        categoryId == "-1" -> dao.getFavoriteMovies()
        isFilter -> with(filterParameters) {
            // The fields of filterParameters are passed to the DAO one by one, and the DAO applies
            // them.
            dao.getFilteredMovies(categoryId, withoutCategory, genre, year, country, rating, order)
        }
        else -> dao.getMoviesByCategory(categoryId)
    }
}
