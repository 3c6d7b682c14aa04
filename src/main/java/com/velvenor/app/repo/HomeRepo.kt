/*
 * Wraps the server calls for trailers, server-side favourites and the last updates in safeCall,
 * and keeps a local copy of the last updates in the DAO. The LiveData getters read that copy by
 * type, and getLastUpdates writes the rows they read. Favourite calls are keyed by the activeCode
 * property, which is read again from preferences on each call, so a later login changes the key
 * without a new instance.
 */
package com.velvenor.app.repo

import androidx.lifecycle.LiveData
import com.velvenor.app.data.model.FavouriteModel
import com.velvenor.app.data.model.LastUpdateModel
import com.velvenor.app.data.model.TrailerModel
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.data.storage.remote.RetrofitApiService
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.DataResource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Trailers, favourites kept on the server, and the last updates (type 1 = movie, 2 = series). */
@Singleton
class HomeRepo @Inject constructor(
    private val api: RetrofitApiService,
    private val prefs: PreferencesHelper,
    private val dao: AppDao
) : AppRepo(api, prefs) {

    /** Favourites are kept per activation code; a user/password login uses its user name. */
    private val activeCode: String
        get() = prefs.activeCode.takeUnless { it.isNullOrEmpty() } ?: prefs.userName ?: ""

    /**
     * A null id is sent as an empty string, so the request is still made.
     */
    suspend fun getYoutubeTrailer(id: String?): DataResource<TrailerModel> =
        safeCall { api.getYoutubeTrailer(Constants.trailerUrl, id ?: "") }

    /**
     * The answer comes back already typed from the API service, so no parse step is needed; only a
     * thrown failure becomes an Error.
     */
    suspend fun getFavourites(): DataResource<FavouriteModel> =
        safeCall { api.getFavourites(Constants.favouritesUrl, activeCode) }

    /**
     * fav is sent as given: LiveZalRepository passes 1 to add a favourite and 0 to remove one.
     */
    suspend fun setFavourites(type: String, fav: Int, streamId: String): DataResource<FavouriteModel> =
        safeCall { api.setFavourites(Constants.favouritesUrl, activeCode, type, fav, streamId) }

    /** Fetches the last updates and replaces the stored ones. */
    suspend fun getLastUpdates(): DataResource<List<LastUpdateModel>> {
        val answer = safeCall {
            api.lastUpdate(
                username = Constants.encodeValue(prefs.userName),
                password = Constants.encodeValue(prefs.password),
                action = Constants.encodeValue(Constants.ApiActions.LastUpdates.value)
            )
        }
        // A failed request returns early, so the stored rows stay as they were.
        if (answer is DataResource.Error) return answer
        val result = parseJsonList<LastUpdateModel>((answer as DataResource.Success).value)
        // Only a list that parses replaces the stored rows, and the write runs on the IO
        // dispatcher.
        if (result is DataResource.Success) withContext(Dispatchers.IO) {
            dao.replaceLastUpdates(result.value.map { it.copy(id = 0) })
        }
        return result
    }

    /**
     * The type follows the class comment, so 1 gives movies and 2 gives series; the two getters
     * below fix those values.
     */
    fun getLastUpdateByType(type: Int): LiveData<List<LastUpdateModel>> = dao.getLastUpdateByType(type)

    fun getStoredLastMoviesUpdate(): LiveData<List<LastUpdateModel>> = dao.getLastUpdateByType(1)

    fun getStoredLastSeriesUpdate(): LiveData<List<LastUpdateModel>> = dao.getLastUpdateByType(2)
}
