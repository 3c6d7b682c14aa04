/*
 * Activates an account by code. login checks connectivity, then launchJob posts Loading and calls
 * the repository's loginActive in viewModelScope, mapping the result to a Success or Error state
 * on uiState. Only an authorised response whose status is "Active" stores the code, credentials,
 * server address and expiry date in preferences. Callers get nothing back from login and must
 * observe uiState for the outcome.
 */
package com.velvenor.app.ui.auth.active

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
class AuthActiveViewModel @Inject constructor(
    private val repository: AuthRepo, private val preferencesHelper: PreferencesHelper
) :
    ViewModel() {

    private val _uiState = MutableLiveData<UiStates>()
    val uiState : LiveData<UiStates> get() = _uiState


    fun login(activeCode: String, mac: String, uid: String,deviceType:String) {
        if (NetworkUtils.isConnected()) {
            launchJob(activeCode,mac, uid,deviceType)
        } else {
            _uiState.value = UiStates.NoConnection
        }
    }

    private fun launchJob(activeCode: String, mac: String, uid: String,deviceType:String) {
        // Loading is set synchronously before the coroutine starts, so observers see it before any
        // result state.
        _uiState.value = UiStates.Loading
        viewModelScope.launch {
            when (val result = repository.loginActive(activeCode, mac, uid,deviceType)) {
                is DataResource.Success -> {
                    val res: LoginResponse? = result.value
                    // Requires userInfo to be present and auth to equal 1; otherwise the error
                    // text is the status, falling back to "Invalid Code".
                    if (res?.userInfo != null && res.userInfo.auth == 1) {
                        if (res.userInfo.status.equals("Active")) {
                            val r = res.userInfo
                            preferencesHelper.activeCode = activeCode
                            preferencesHelper.userName = r.username
                            preferencesHelper.password = r.password
                            preferencesHelper.url =
                                "${res.serverInfo?.serverProtocol}://${res.serverInfo?.url}:${res.serverInfo?.port}"
                            preferencesHelper.expireDate = r.expDate
                            // Success is posted only after every preference write above has run.
                            _uiState.value = UiStates.Success(res)
                        } else {
                            _uiState.value = UiStates.Error(res.userInfo.message ?: "Invalid Code")
                        }
                    } else {
                        _uiState.value = UiStates.Error(res?.userInfo?.status ?: "Invalid Code")
                    }
                }
                is DataResource.Error -> {
                    // Repository errors and any other result type both show the same general error
                    // string, dropping any detail from the result.
                    _uiState.value = UiStates.Error(MyApp.getInstance().getString(R.string.general_error))
                }
                else -> _uiState.value = UiStates.Error(MyApp.getInstance().getString(R.string.general_error))
            }
        }
    }


}
