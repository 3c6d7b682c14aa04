/*
 * Runs the login request and turns its result into UiStates for the screen to observe. login
 * checks connectivity first and posts NoConnection or Loading, then a coroutine in viewModelScope
 * calls AuthRepo.login and maps the response to Error or Success. On success the returned
 * credentials, server address and expiry date are written to PreferencesHelper before Success is
 * posted.
 */
package com.velvenor.app.ui.auth.userPass

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.velvenor.app.MyApp
import com.velvenor.app.R
import com.velvenor.app.data.model.login.LoginResponse
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.repo.AuthRepo
import com.velvenor.app.utils.DataResource
import com.velvenor.app.utils.UiStates
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repository: AuthRepo,
    private val preferencesHelper: PreferencesHelper
) : ViewModel() {

    /**
     * Only this class writes states; the screen sees them through the read-only uiState.
     */
    private val _uiState = MutableLiveData<UiStates>()
    val uiState: LiveData<UiStates> get() = _uiState

    fun login(
        userName: String,
        password: String,
        mac: String,
        uid: String,
        deviceType: String
    ) {
        if (NetworkUtils.isConnected()) {
            launchJob(userName, password, mac, uid, deviceType)
        } else {
            _uiState.value = UiStates.NoConnection
        }
    }

    private fun launchJob(
        userName: String,
        password: String,
        mac: String,
        uid: String,
        deviceType: String
    ) {
        _uiState.value = UiStates.Loading
        viewModelScope.launch {
            when (val response = repository.login(userName, password, mac, uid, deviceType)) {
                is DataResource.Success -> {
                    val data = response.value
                    // A non-empty server message always wins, even if auth and status look valid.
                    // Otherwise, for example with auth 1, status "Expired" and a null message, the
                    // next branch posts the fixed "Invalid Username or Password" text.
                    if (!data?.userInfo?.message.isNullOrEmpty()) {
                        _uiState.value = UiStates.Error(data?.userInfo?.message)
                    } else if (data == null || data.userInfo?.auth != 1 || data.userInfo.status != "Active") {

                        _uiState.value = UiStates.Error(data?.userInfo?.message ?: "Invalid Username or Password")
                    } else {
                        saveLoginInfo(userName, password, data)
                        _uiState.value = UiStates.Success(data)
                    }
                }

                is DataResource.Error -> {
                    // Repository failures map to the same general error text as any other result
                    // kind, so the screen cannot tell them apart.
                    _uiState.value = UiStates.Error(MyApp.instance.getString(R.string.general_error))
                }

                else -> {
                    _uiState.value = UiStates.Error(MyApp.instance.getString(R.string.general_error))
                }
            }
        }
    }

    /**
     * Expects userInfo and serverInfo to be non-null, since the !! operators throw otherwise;
     * launchJob's auth check has already ruled out a null userInfo. The user name and password
     * kept are the ones from the response, which AuthActivity reads for automatic sign-in.
     */
    private fun saveLoginInfo(userName: String, password: String, data: LoginResponse) {
        preferencesHelper.userName = userName
        preferencesHelper.password = password
        preferencesHelper.userName = data.userInfo!!.username
        preferencesHelper.password = data.userInfo.password
        preferencesHelper.url =
            "${data.serverInfo!!.serverProtocol}://${data.serverInfo!!.url}:${data.serverInfo!!.port}"
        Log.e("urllllll", "launchJob: ${preferencesHelper.url}")
        preferencesHelper.expireDate = data.userInfo.expDate
    }
}
