package com.velvenor.app.repo

import androidx.lifecycle.LiveData
import androidx.room.withTransaction
import com.velvenor.app.data.model.live.ChannelModel
import com.velvenor.app.data.model.live.LiveCategoriesModel
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.local.db.AppDB
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.data.storage.remote.RetrofitApiService
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.DataResource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class LiveRepo @Inject constructor(
    api: RetrofitApiService,
    prefs: PreferencesHelper,
    private val dao: AppDao,
    private val db: AppDB,
    private val homeRepo: HomeRepo
) : AppRepo(api, prefs) {

    /**
     * Fetches and stores the live categories (keeping their lock marks), then every channel, which
     * the all-channels list, the channel number search and the last-channel resume read.
     */
    suspend fun getLiveCategories(): DataResource<List<LiveCategoriesModel>> {
        val result = parseJsonList<LiveCategoriesModel>(requestAction(Constants.ApiActions.LiveCategories.value))
        if (result is DataResource.Success) {
            withContext(Dispatchers.IO) {
                val locked = dao.getLockedLiveCategoryIds().toSet()
                dao.insertLiveCategories(result.value.map { it.copy(locked = if (it.categoryId in locked) 1 else 0) })
            }
            val fav = homeRepo.getFavourites()
            getChannels(if (fav is DataResource.Success) fav.value.favlist?.live else null, null)
        }
        return result
    }

    /**
     * Fetches and stores the channels of a category (all channels when null). A channel is a
     * favourite when the server lists it or it was one already; its watch time is kept.
     */
    suspend fun getChannels(favList: List<String>?, categoryId: String?): DataResource<List<ChannelModel>> {
        val json = loadEncryptedContent(action = Constants.ApiActions.LiveStreams.value, categoryId = categoryId)
        val result = parseJsonList<ChannelModel>(json)
        // One transaction, so that a zap's watch time written meanwhile is not put back.
        if (result is DataResource.Success) db.withTransaction {
            val old = (if (categoryId == null) dao.getAllChannelsForChannelNumberSearch()
            else dao.getListChannelsByCategoryId(categoryId)).associateBy { it.streamId }
            val favs = favList.orEmpty().toSet()
            dao.insertChannels(result.value.map { c ->
                val o = old[c.streamId]
                c.copy(
                    favorite = if (c.streamId.toString() in favs || o?.favorite == 1) 1 else 0,
                    lastWatched = o?.lastWatched ?: 0
                )
            })
        }
        return result
    }

    fun getStoredLiveCategories(): LiveData<List<LiveCategoriesModel>> = dao.getAllCategories()

    fun getStoredChannels(categoryId: String): LiveData<List<ChannelModel>> = dao.getChannelsByCategoryId(categoryId)

    fun getStoredChannelByStreamId(streamId: Int): ChannelModel = dao.getChannelByStreamId(streamId)

    fun getChannelsSearch(text: String): LiveData<List<ChannelModel>> = dao.searchChannels(text)

    fun getChannelsForChannelNumberSearch(num: Int): ChannelModel = dao.getChannelsForChannelNumberSearch(num)
}
