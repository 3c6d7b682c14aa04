/*
 * Serves the recently-updated movie and series lists for the home pages. Creating the ViewModel
 * starts a coroutine that asks the repositories to refresh update and category data, while the
 * stored movie and series lists are exposed as LiveData. A type filter set by the UI selects which
 * list listLiveData mirrors through the repository.
 */
package com.velvenor.app.ui.home.updates

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvenor.app.data.model.LastUpdateModel
import com.velvenor.app.repo.HomeRepo
import com.velvenor.app.repo.MoviesRepo
import com.velvenor.app.repo.SeriesRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class LastUpdatesViewModel @Inject constructor(private val repository: HomeRepo,
                                               private val seriesRepo: SeriesRepo,
                                               private val moviesRepo: MoviesRepo): ViewModel() {

    /**
     * Until a value is set, listLiveData emits nothing, because switchMap runs its lambda only
     * after the source changes.
     */
    var type : MutableLiveData<Int> = MutableLiveData()

    var listLiveData : LiveData<List<LastUpdateModel>>

    /**
     * Both lists are read before the init block runs, because Kotlin runs initializers and init
     * blocks in declaration order.
     */
    val moviesListLiveData = getLastMoviesUpdate()
    val seriesListLiveData = getLastSeriesUpdate()

    init {
        // The refresh calls run in order inside one coroutine, which is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch {
            repository.getLastUpdates()
            seriesRepo.getSeriesCategories()
            moviesRepo.getMoviesCategories()
            getLastMoviesUpdate()
            getLastSeriesUpdate()
        }

        // On each new type, switchMap drops the previous repository LiveData and observes the one
        // for the new value.
        listLiveData = Transformations.switchMap(type) {
            repository.getLastUpdateByType(it)
        }



    }

    private fun getLastMoviesUpdate(): LiveData<List<LastUpdateModel>> {
        return repository.getStoredLastMoviesUpdate()
    }

    private fun getLastSeriesUpdate(): LiveData<List<LastUpdateModel>> {
        return repository.getStoredLastSeriesUpdate()
    }

}
