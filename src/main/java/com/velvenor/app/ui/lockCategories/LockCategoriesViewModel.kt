package com.velvenor.app.ui.lockCategories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvenor.app.data.model.LockCategoriesModel
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.repo.LiveRepo
import com.velvenor.app.repo.MoviesRepo
import com.velvenor.app.repo.SeriesRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The stored live, movie or series categories with their lock marks. Every getCategories call
 * returns the same LiveData, which follows the last type asked for, so observers added for earlier
 * types show the current type too.
 */
@HiltViewModel
class LockCategoriesViewModel @Inject constructor(
    private val dao: AppDao,
    private val liveRepo: LiveRepo,
    private val moviesRepo: MoviesRepo,
    private val seriesRepo: SeriesRepo
) : ViewModel() {

    private val type = MutableLiveData<String>()
    private val categories: LiveData<List<LockCategoriesModel>> =
        Transformations.switchMap(type) { dao.getLockCategories(it) }

    /** Types whose categories were fetched already: focus and click both ask for a type. */
    private val fetchedTypes = mutableSetOf<String>()

    fun getCategories(type: String): LiveData<List<LockCategoriesModel>> {
        this.type.value = type
        // Fetches and stores that type's categories once, as its screen does (lock marks kept),
        // so the list fills even before that screen has been opened.
        if (fetchedTypes.add(type)) viewModelScope.launch {
            when (type) {
                "live" -> liveRepo.getLiveCategories()
                "movie" -> moviesRepo.getMoviesCategories()
                else -> seriesRepo.getSeriesCategories()
            }
        }
        return categories
    }

    fun updateLockCategory(model: LockCategoriesModel, value: Int) {
        dao.updateLockCategory(model.type, model.categoryId, value)
    }
}
