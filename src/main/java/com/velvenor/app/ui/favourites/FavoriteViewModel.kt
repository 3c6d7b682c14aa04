/*
 * Holds the favorites screen's state: it seeds three "general" categories on creation, exposes
 * categories and favorite items as LiveData driven by two trigger fields, and clears favorite
 * flags on movies and series. Posting a type to catTrigger re-runs the category query for that
 * type. Posting an id to catIdTrigger re-runs the item query, which reads the type already in
 * catTrigger, so the type must be set before the id. Each removal changes the passed model at
 * once, then updates the database and calls HomeRepo in order inside viewModelScope.
 */
package com.velvenor.app.ui.favourites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.exoplayer2.util.Log
import com.velvenor.app.data.model.favorite.FavoriteCategory
import com.velvenor.app.data.model.favorite.FavoriteItem
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.repo.FavouritesRepo
import com.velvenor.app.repo.HomeRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class FavoriteViewModel @Inject constructor(
    private val favouritesRepo: FavouritesRepo,
    private val db: AppDao,
    private val homeRepo: HomeRepo
) : ViewModel() {

    init {
        // The "general" categories exist before the screen first lists them.
        insertGeneralCategory()
    }

    var catTrigger = MutableLiveData<String>()
    /**
     * switchMap drops the previous query's LiveData whenever catTrigger changes, so observers only
     * see categories of the latest type.
     */
    var favoriteCategories: LiveData<List<FavoriteCategory>> = Transformations.switchMap(catTrigger) {
        db.getFavoriteCategory(it)
    }

    var catIdTrigger = MutableLiveData<Int>()

    // Favorites of the current type (catTrigger) inside the selected category id
    var favoriteList: LiveData<List<FavoriteItem>> = Transformations.switchMap(catIdTrigger) {
        Log.e("onfavo", "type:${catTrigger.value}, cat:$it")
        // The type is read once here rather than observed, so changing catTrigger alone does not
        // refresh this list. Only a new catIdTrigger value does.
        db.getFavoriteList(catTrigger.value, it)
    }

    fun addNewCategory(category: FavoriteCategory?) {
        favouritesRepo.addNewFavoriteCategory(category)
    }

    fun insertGeneralCategory(){
        // Runs on every creation of this view model through init.
        favouritesRepo.addNewFavoriteCategory(FavoriteCategory("general","live"))
        favouritesRepo.addNewFavoriteCategory(FavoriteCategory("general","movie"))
        favouritesRepo.addNewFavoriteCategory(FavoriteCategory("general","series"))

    }

    fun removeMovieFromFavorites(movie: MoviesModel) {
        // Set on the caller's object before the coroutine starts, so a screen still holding this
        // model sees the cleared flag at once.
        movie.favorite = 0
        viewModelScope.launch {
            db.updateFavoriteMovie(movie.streamId!!, movie.favorite)
            // Runs only after the database update above returns, within the same coroutine.
            homeRepo.setFavourites("movie",0,movie.streamId.toString())
        }
    }

    fun removeSeriesFromFavorites(series: SeriesModel) {
        series.favorite = 0
        viewModelScope.launch {
            db.updateFavoriteSeries(series.seriesId!!, series.favorite)
            homeRepo.setFavourites("series",0,series.seriesId.toString())
        }
    }


}
