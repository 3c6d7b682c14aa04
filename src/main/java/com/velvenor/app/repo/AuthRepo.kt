/*
 * Sends the user/password login and the activation-code login through safeCall, then reads a
 * successful raw answer into a LoginResponse with parseJson.
 */
package com.velvenor.app.repo

import com.velvenor.app.data.model.login.LoginResponse
import com.velvenor.app.data.storage.remote.RetrofitApiService
import com.velvenor.app.utils.DataResource
import javax.inject.Inject
import javax.inject.Singleton

/** Both logins; a refusal is a Success whose userInfo says why, a failed request an Error. */
@Singleton
class AuthRepo @Inject constructor(private val api: RetrofitApiService) {

    suspend fun login(
        userName: String, password: String, mac: String, uid: String, deviceType: String
    ): DataResource<LoginResponse> {
        // safeCall turns a thrown request failure into a NETWORK Error; a Success holds the raw
        // answer text.
        val answer = safeCall { api.loginAsync(username = userName, password = password, mac = mac, uid = uid) }
        // An Error from safeCall is passed on unchanged, while a blank or unreadable answer
        // becomes an Error from parseJson.
        return if (answer is DataResource.Success) parseJson(answer.value) else answer as DataResource.Error
    }

    suspend fun loginActive(activeCode: String, mac: String, uid: String, deviceType: String): DataResource<LoginResponse> {
        val answer = safeCall {
            api.loginActiveAsync(activeCode = activeCode, mac = mac, uid = uid, deviceType = deviceType)
        }
        return if (answer is DataResource.Success) parseJson(answer.value) else answer as DataResource.Error
    }
}
