/*
 * Loads trailer info for an id from HomeRepo and reports progress to the UI as UiStates through
 * LiveData. A request runs only when the device is online and no earlier fetch is still active. A
 * call made during a fetch is dropped without any state change, even when it asks for a different
 * id. On success the video value is also kept in youtubeTrailer for later reads.
 */
package com.velvenor.app.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.NetworkUtils
import com.velvenor.app.MyApp
import com.velvenor.app.R
import com.velvenor.app.repo.HomeRepo
import com.velvenor.app.utils.DataResource
import com.velvenor.app.utils.UiStates

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class TrailerViewModel @Inject constructor(
        private val homeRepo: HomeRepo
) : ViewModel() {

    /**
     * This is the mutable backing field; observers get the read-only uiState.
     */
    private val _uiState = MutableLiveData<UiStates>()
    val uiState: LiveData<UiStates>
        get() = _uiState

    private var job: Job? = null

    var youtubeTrailer: String? = null

    fun getYoutubeTrailerInfo(id: String?) {
        if (NetworkUtils.isConnected()) {
            if (job != null) {
                // An active job makes the call return silently, emitting no state and keeping the
                // earlier id's request.
                if (job!!.isActive) return
            }
            launchJob(id)
        } else {
            _uiState.value = UiStates.NoConnection
        }
    }

    private fun launchJob(id: String?) {
        // Loading is set synchronously before the coroutine starts, so observers see it before any
        // result.
        _uiState.value = UiStates.Loading
        job = viewModelScope.launch {
            val result = homeRepo.getYoutubeTrailer(id)
            if (result is DataResource.Success) {
                // Success needs both the data flag to be true and a non-null video; a response
                // that succeeds without them becomes Empty.
                if (result.value.data && result.value.video != null) {
                    youtubeTrailer = result.value.video
                    _uiState.value = UiStates.Success(result.value)
                } else {
                    _uiState.value = UiStates.Empty
                }
            } else if (result is DataResource.Error)
                // Errors are shown with the generic general_error string, not with details from
                // the repository.
                _uiState.value = UiStates.Error(
                        MyApp.instance.getString(R.string.general_error)
                )
        }
    }

}
