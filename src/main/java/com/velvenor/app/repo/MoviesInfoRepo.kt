/*
 * Fetches one movie's details by id and parses them into a VodInfo; nothing is stored.
 */
package com.velvenor.app.repo

import com.velvenor.app.data.model.vodInfo.VodInfo
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.remote.RetrofitApiService
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.DataResource
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MoviesInfoRepo @Inject constructor(api: RetrofitApiService, prefs: PreferencesHelper) : AppRepo(api, prefs) {

    /**
     * A blank answer comes back as a NETWORK Error and unreadable JSON as a PARSE Error.
     */
    suspend fun getVodInfo(vodId: String): DataResource<VodInfo> =
        parseJson(requestAction(Constants.ApiActions.VodInfo.value, vod_id = vodId))
}
