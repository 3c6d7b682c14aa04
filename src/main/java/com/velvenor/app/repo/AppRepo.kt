/*
 * Sends server requests built from the base link, the stored user name and password, and the given
 * ids, each passed through Constants.encodeValue. Both methods use the same try block: coroutine
 * cancellation is rethrown, and any other failure is logged and returned as an empty string.
 */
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

    /**
     * Only subclasses can call this. Null ids are still passed through encodeValue, and the String
     * from actionAsync is returned unchanged.
     */
    protected suspend fun requestAction(
        action: String?,
        series_id: String? = null,
        vod_id: String? = null,
        stream_id: String? = null
    ): String {
        return try {
            val baseLink = Constants.base
            // The credentials are read from preferences on every call, so a changed user name or
            // password applies to the next request.
            val userName = Constants.encodeValue(preferencesHelper.userName)
            val password = Constants.encodeValue(preferencesHelper.password)

            val encodedAction = Constants.encodeValue(action)
            val encodedSeriesId = Constants.encodeValue(series_id)
            val encodedVodId = Constants.encodeValue(vod_id)
            val encodedStreamId = Constants.encodeValue(stream_id)


            retrofitApiService.actionAsync(
                baseLink,
                userName, password,
                encodedAction,
                encodedSeriesId, encodedVodId, encodedStreamId,
            )
        } catch (e: Exception) {
            // On the JVM this imported class is the one kotlinx coroutines uses for cancellation,
            // so rethrowing it stops a cancelled coroutine from resuming with an empty string.
            if (e is CancellationException)
                throw e
            else Log.e("AppRepo", "requestAction: ${e.message}")
            ""
        }
    }

    /**
     * Follows the same steps as requestAction, but it is public and also sends categoryId as the
     * last argument.
     */
    suspend fun loadEncryptedContent(
        action: String?,
        categoryId: String? = null,
        seriesId: String? = null,
        vodId: String? = null,
        streamId: String? = null,
    ): String {
        return try {
            val baseLink = Constants.base

            val userName = Constants.encodeValue(preferencesHelper.userName)
            val password = Constants.encodeValue(preferencesHelper.password)

            val encodedAction = Constants.encodeValue(action)
            val encodedSeriesId = Constants.encodeValue(seriesId)
            val encodedVodId = Constants.encodeValue(vodId)
            val encodedStreamId = Constants.encodeValue(streamId)
            val encodedCategoryId = Constants.encodeValue(categoryId)

            retrofitApiService.loadEncryptedContent(
                baseLink,
                userName, password,
                encodedAction,
                encodedSeriesId, encodedVodId, encodedStreamId,
                encodedCategoryId
            )
        } catch (e: Exception) {
            // An empty result can mean an empty body or a logged failure; callers cannot tell them
            // apart.
            if (e is CancellationException)
                throw e
            else
                Log.e("AppRepo", "loadEncryptedContent: ${e.message}")
            ""
        }
    }


}
