/*
 * Backs the live player screen with stored categories, channel lists and favorite toggling. The UI
 * writes a string into liveTrigger or searchText, and a switchMap swaps to the repository LiveData
 * for that value. Lookups by stream id and by channel number return a ChannelModel directly.
 * Favorite changes edit the given object first and then write it through the DAO.
 */
package com.velvenor.app.ui.liveExo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.velvenor.app.data.model.live.ChannelModel
import com.velvenor.app.data.model.live.LiveCategoriesModel
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.repo.LiveRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class LiveExoPlayerViewModel
@Inject constructor(
    private val repository: LiveRepo,
    private val db: AppDao
) : ViewModel() {

    val categories : LiveData<List<LiveCategoriesModel>> = repository.getStoredLiveCategories()




    val liveTrigger : MutableLiveData<String> = MutableLiveData()

    // Nothing is emitted before the first trigger value. Each new value replaces the previous
    // source with getStoredChannels(value).
    val storedChannelLiveData : LiveData<List<ChannelModel>> = Transformations.switchMap(liveTrigger) {
        repository.getStoredChannels(it)
    }

    // This returns a plain ChannelModel, not LiveData, so the lookup runs on the calling thread.
    fun getStoredChannelByStreamId(streamID : Int): ChannelModel{
        return repository.getStoredChannelByStreamId(streamID)
    }


    val searchText : MutableLiveData<String> = MutableLiveData()

    // This works like storedChannelLiveData but is keyed by search text. Each change starts a new
    // repository query.
    val channelsLiveData : LiveData<List<ChannelModel>> = Transformations.switchMap(searchText) {
        repository.getChannelsSearch(it)
    }



    fun getChannelsForChannelNumberSearch(num : Int) : ChannelModel{
            return repository.getChannelsForChannelNumberSearch(num)
    }

    // The flag is set on the caller's object before the write, so that object shows 1 even before
    // the update finishes. The coroutine is not tied to viewModelScope, so clearing the ViewModel
    // does not cancel it.
    fun addChannelToFavorites(channel: ChannelModel){
        channel.favorite = 1
        CoroutineScope(Dispatchers.Main).launch {
            db.updateChannel(channel)
        }
    }
    // This mirrors addChannelToFavorites, where 0 marks a channel that is not a favorite.
    fun removeChannelFromFavorites(channel: ChannelModel){
        channel.favorite = 0
        CoroutineScope(Dispatchers.Main).launch {
            db.updateChannel(channel)
        }
    }






}
