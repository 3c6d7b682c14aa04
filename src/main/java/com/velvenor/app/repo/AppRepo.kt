package com.velvenor.app.repo

import android.util.Log
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.remote.RetrofitApiService
import com.velvenor.app.utils.Constants
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
open class AppRepo @Inject constructor(
    private val retrofitApiService: RetrofitApiService,
    private val preferencesHelper: PreferencesHelper
) {

    protected suspend fun unKnownF(
        action: String?,
        series_id: String? = null,
        vod_id: String? = null,
        stream_id: String? = null
    ): String {
        return try {
            val baseLink = Constants.base
            val userName = Constants.encodeBBl(preferencesHelper.userName)
            val password = Constants.encodeBBl(preferencesHelper.password)

            val encodedAction = Constants.encodeBBl(action)
            val encodedSeriesId = Constants.encodeBBl(series_id)
            val encodedVodId = Constants.encodeBBl(vod_id)
            val encodedStreamId = Constants.encodeBBl(stream_id)


            retrofitApiService.unKnownAsync(
                baseLink,
                userName, password,
                encodedAction,
                encodedSeriesId, encodedVodId, encodedStreamId,
            )
        } catch (e: Exception) {
            if (e is CancellationException)
                throw e
            else Log.e("AppRepo", "unKnownF: ${e.message}")
            ""
        }
    }

    suspend fun loadEncryptedContent(
        action: String?,
        categoryId: String? = null,
        seriesId: String? = null,
        vodId: String? = null,
        streamId: String? = null,
    ): String {
        val response = try {
            val baseLink = Constants.base

            val userName = Constants.encodeBBl(preferencesHelper.userName)
            val password = Constants.encodeBBl(preferencesHelper.password)

            val encodedAction = Constants.encodeBBl(action)
            val encodedSeriesId = Constants.encodeBBl(seriesId)
            val encodedVodId = Constants.encodeBBl(vodId)
            val encodedStreamId = Constants.encodeBBl(streamId)
            val encodedCategoryId = Constants.encodeBBl(categoryId)

            retrofitApiService.loadEncryptedContent(
                baseLink,
                userName, password,
                encodedAction,
                encodedSeriesId, encodedVodId, encodedStreamId,
                encodedCategoryId
            )
        } catch (e: Exception) {
            if (e is CancellationException)
                throw e
            else
                Log.e("AppRepo", "unKnownF: ${e.message}")
            ""
        }
        return response
    }


}
