/*
 * Gives the live player its channel lookups from the DAO and changes a channel's favourite mark
 * both locally and on the server. It also serves a channel's guide as LiveData. Favourite changes
 * run on the class's own IO scope, so the caller does not wait for them. The guide request runs
 * inside the liveData builder, which starts it once the LiveData is observed.
 */
package com.velvenor.app.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.velvenor.app.data.model.Resource
import com.velvenor.app.data.model.guide.Epg
import com.velvenor.app.data.model.live.ChannelModel
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.data.storage.remote.RetrofitApiService
import com.velvenor.app.utils.DataResource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class LiveZalRepository @Inject constructor(
    api: RetrofitApiService,
    prefs: PreferencesHelper,
    private val dao: AppDao,
    private val homeRepo: HomeRepo
) : AppRepo(api, prefs) {

    /**
     * With SupervisorJob, one failed favourite update does not cancel the others launched on this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getChannelById(streamId: Int): ChannelModel = dao.getChannelByStreamId(streamId)

    fun getAllChannelsForChannelNumberSearch(): List<ChannelModel> = dao.getAllChannelsForChannelNumberSearch()

    /** Marks the channel as a favourite here and on the server. */
    fun AddChannelToFavorites(channel: ChannelModel?) = setFavorite(channel, 1)

    fun RemoveChannelFromFavorites(channel: ChannelModel?) = setFavorite(channel, 0)

    private fun setFavorite(channel: ChannelModel?, favorite: Int) {
        channel ?: return
        // The mark is set on the passed object at once, so a screen holding that object sees the
        // change before the database write.
        channel.favorite = favorite
        scope.launch {
            // The local row is written first, and only then is the server told.
            dao.updateChannel(channel)
            homeRepo.setFavourites("live", favorite, channel.streamId.toString())
        }
    }

    /** The guide of a channel: LOADING, then SUCCESS with the listings or ERROR. */
    fun getChannelInfoLiveData(action: String, streamId: String): LiveData<Resource<Epg>> = liveData {
        emit(Resource.loading())
        // requestAction gets the raw text for the given action and stream id; any Error, including
        // one from a blank answer, becomes an ERROR with no data.
        when (val result = parseJson<Epg>(requestAction(action, stream_id = streamId))) {
            is DataResource.Success -> emit(Resource.success(result.value))
            is DataResource.Error -> emit(Resource.error<Epg>(null))
        }
    }
}
