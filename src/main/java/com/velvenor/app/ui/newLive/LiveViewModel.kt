/*
 * Serves live categories and channels to the UI, reading them from the local database and starting
 * network loads behind them. Creating the view model starts a category fetch. Channel lists come
 * through a trigger LiveData switched to a database query, or through a direct read that can block
 * until that category's load ends. Both paths share visitedCategories and channelLoads, so each
 * category id starts at most one load per view model. Favourites, locking, watch history and EPG
 * info calls go to the database or the repositories.
 */
package com.velvenor.app.ui.newLive

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvenor.app.data.model.Resource
import com.velvenor.app.data.model.guide.Epg
import com.velvenor.app.data.model.live.ChannelModel
import com.velvenor.app.data.model.live.LiveCategoriesModel
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.repo.HomeRepo
import com.velvenor.app.repo.LiveRepo
import com.velvenor.app.repo.LiveZalRepository
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.DataResource
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@HiltViewModel
class LiveViewModel @Inject constructor(
    var helper: PreferencesHelper,
    var db: AppDao,
    private val repository: LiveZalRepository,
    private val homeRepo: HomeRepo,
    private val liveRepo: LiveRepo,

    ) : ViewModel() {



    var currentCategory : LiveCategoriesModel?= null
    /**
     * Category ids whose load has been started. Once add returns false the load is never retried,
     * even after a failure.
     */
    private val visitedCategories = mutableSetOf<String>()
    /**
     * Load job per category id, kept so getListChannelsByCategoryId can join a running load.
     */
    private val channelLoads = ConcurrentHashMap<String, Job>()
    var isSearchOpened = false
    init {
        viewModelScope.launch(Dispatchers.IO) {
            liveRepo.getLiveCategories()
        }
    }

    fun getCategoryLiveData() : LiveData<List<LiveCategoriesModel>>{
        return db.getAllCategories()
    }

    private val channelsCategoryTrigger = MutableLiveData<String>()
    /**
     * Each id set on channelsCategoryTrigger replaces the observed source with the query from
     * getChannelsLiveData.
     */
    val channelsLiveData: MutableLiveData<List<ChannelModel>> = Transformations.switchMap(channelsCategoryTrigger) {
        getChannelsLiveData(it)
    } as MutableLiveData<List<ChannelModel>>
    /**
     * The ids "-1", "-2" and "-10" read favourites, all channels or radio straight from the
     * database with no network load. Any other id starts one load the first time it is seen.
     */
    private fun getChannelsLiveData(categoryId : String) : LiveData<List<ChannelModel>>{
        when(categoryId){
            "-1" ->{ return db.getFavoriteChannels() }
            "-2" ->{ return db.getAllChannels() }
            "-10" ->{ return db.getRadioChannels() }
        }
        if (visitedCategories.add(categoryId)) {
            loadChannelByCategoryId(categoryId)
        }
            return db.getChannelsByCategoryId(categoryId)

    }

    /**
     * Here "-7" reads watch history, and "-10" is not special, so it takes the load path like an
     * ordinary id.
     */
    fun getListChannelsByCategoryId(id:String?) : List<ChannelModel>{
        when(id){
            "-1" ->{ return db.getFavoriteList() }
            "-2" ->{ return db.getAllChannelsForChannelNumberSearch() }
            "-7" ->{ return db.getLiveWatchHistoryList() }
        }
        id?.let {
            if (visitedCategories.add(it)) {
                loadChannelByCategoryId(it)
            }
        }
        // Reads the channels of this category stored locally
        var channels = db.getListChannelsByCategoryId(id)
        // When none are stored, blocks the calling thread until this category's network load
        // ends and reads again. A category with no channels, or whose load failed, gives none.
        if (channels.isEmpty()){
            // With a null id or no stored job there is nothing to join. A finished job returns at
            // once.
            runBlocking { id?.let { channelLoads[it] }?.join() }
            channels = db.getListChannelsByCategoryId(id)
        }
        return channels

    }


    private fun loadChannelByCategoryId(categoryId : String) {
        // The favourites are fetched first and passed on with the category, so the channel load
        // gets them. Any result other than Success gives an empty list.
        channelLoads[categoryId] = viewModelScope.launch(Dispatchers.IO) {
            val list = when(val fav = homeRepo.getFavourites()){
                is DataResource.Success ->{
                    val favModel = fav.value
                    // Null when favlist or its live list is missing.
                    favModel.favlist?.live
                }else -> emptyList()
            }
            liveRepo.getChannels(list,categoryId)
        }
    }

    fun updateLiveWatchHistoryList( streamId: Int) {
        // Records the watch time as current epoch milliseconds.
        db.updateLiveWatchHistoryList(streamId, System.currentTimeMillis())
    }

    fun getChannelById(number: Int): ChannelModel {
        return repository.getChannelById(number)
    }


    fun getChannelsForChannelNumberSearch(num: Int): ChannelModel {
        return db.getChannelsForChannelNumberSearch(num)
    }

    fun getChannelsByCategoryId(categoryId : String){
        // setValue, so this must be called on the main thread.
        channelsCategoryTrigger.value = categoryId
    }


    fun getAllChannelsForChannelNumberSearch(): List<ChannelModel> {
        return repository.getAllChannelsForChannelNumberSearch()
    }

    fun getLiveCategoryById(id : String?) : LiveCategoriesModel?{
        return db.getLiveCategoryById(id)
    }


    fun AddChannelToFavorites(channel: ChannelModel?) {
        return repository.AddChannelToFavorites(channel)
    }

    fun RemoveChannelFromFavorites(channel: ChannelModel?) {
        return repository.RemoveChannelFromFavorites(channel)
    }



    fun AddCategoryToLocked(category: LiveCategoriesModel) {
        // The if guards only the assignment. The update below is launched for every category, "-2"
        // included.
        if (category.categoryId != "-2")
        category.locked = 1
        viewModelScope.launch(Dispatchers.IO){
            db.updateLiveCategory(category)
        }.start()
    }
    /**
     * Unlocking has no "-2" check.
     */
    fun RemoveCategoryFromLocked(category: LiveCategoriesModel) {
        category.locked = 0
        viewModelScope.launch (Dispatchers.IO){
            db.updateLiveCategory(category)
        }
    }

    var infoTrigger = MutableLiveData<String>()
     /**
      * Each id set through getChannelInfo replaces the EPG request that is observed.
      */
     val channelInfoLiveData: LiveData<Resource<Epg>> = Transformations.switchMap(infoTrigger) {
         repository.getChannelInfoLiveData(Constants.ApiActions.LiveChannelsInfoTable.value, it)
     }

    fun getChannelInfo(channelId: String) {
        infoTrigger.value = channelId
    }

}
