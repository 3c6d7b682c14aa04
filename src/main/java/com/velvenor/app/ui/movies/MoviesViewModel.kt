/*
 * Backs the movie screens: it starts a category download when created, exposes stored categories
 * and per-category movie lists from the repository, loads VOD info and a local movie record for
 * the selected id, toggles favourites, and supplies filter option values. Posting a category id to
 * moviesCategoryTrigger switches storedMoviesLiveData to that category's stored list and, the
 * first time that id is seen, also starts a server load of its movies with the current favourites.
 * Callers set vodId before calling getMoviesInfo or getMovieById. isFilter and filterParameters
 * shape the list each time the trigger fires.
 */
package com.velvenor.app.ui.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.velvenor.app.data.model.movie.MoviesCategoriesModel
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.vodInfo.VodInfo
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.repo.HomeRepo
import com.velvenor.app.repo.MoviesInfoRepo
import com.velvenor.app.repo.MoviesRepo
import com.velvenor.app.ui.series.SeriesViewModel
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.DataResource
import com.velvenor.app.utils.UiStates
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MoviesViewModel @Inject constructor(
    private val moviesRepo: MoviesRepo,
    private val moviesInfoRepo: MoviesInfoRepo,
    private val homeRepo: HomeRepo,
    private val db: AppDao
) : ViewModel() {


    /**
     * Both getMoviesInfo and getMovieById force-unwrap this, and getMovieById also parses it as an
     * Int, so a null or non-numeric id throws inside the coroutine.
     */
    var vodId: String? = null
    var isFav: Int? = null
    var isFilter = false

    init {
        viewModelScope.launch {
            moviesRepo.getMoviesCategories()
        }
    }

    var storedMoviesCategoriesLiveData: LiveData<List<MoviesCategoriesModel>> =
        moviesRepo.getStoredMoviesCategories()

    // Movie Info
    private val _uiState = MutableLiveData<UiStates>()
    val uiState: LiveData<UiStates> = _uiState

    private val _vodInfo = MutableLiveData<VodInfo>()
    val vodInfo: LiveData<VodInfo> get() = _vodInfo

    private val _movieModel = MutableLiveData<MoviesModel>()
    val movieModel: LiveData<MoviesModel> get() = _movieModel


    // Movie Details
    var changeCategory = true
    /**
     * Holds category ids already sent to the server during this ViewModel's life; add returns
     * false for a repeat id, which skips the reload.
     */
    private val visitedCategories = mutableSetOf<String>()
    val moviesCategoryTrigger = MutableLiveData<String>()
    val similarTrigger = MutableLiveData<String>()


    // Filter Movie List
    val storedMoviesLiveData: LiveData<List<MoviesModel>> =
        Transformations.switchMap(moviesCategoryTrigger) { categoryId ->
            viewModelScope.launch {
                if (visitedCategories.add(categoryId)) { // Load each category from the server only once
                    val favoritesData = homeRepo.getFavourites()
                    // A failed or null favourites response becomes an empty list, so the
                    // category's movies still load.
                    val favorites = if (favoritesData is DataResource.Success) {
                        favoritesData.value?.favlist?.movie ?: emptyList()
                    } else {
                        emptyList()
                    }
                    moviesRepo.getMovies(favorites, categoryId)
                }
            }
            moviesRepo.getStoredMovies(categoryId, isFilter, filterParameters)
        }


    /**
     * Read by the list switchMap and by getMoveFilterValues for its withoutCategory flag.
     */
    var filterParameters = SeriesViewModel.FilterParameters()

    fun getMoviesInfo() {
        viewModelScope.launch {
            if (NetworkUtils.isConnected()) {
                try {
                    // A null vodId fails here inside the try, so it ends as the generic error
                    // state, not a crash.
                    val vodInfoData = moviesInfoRepo.getVodInfo(vodId!!)
                    when (vodInfoData) {
                        is DataResource.Success -> handleSuccess(vodInfoData.value)
                        is DataResource.Error -> handleError(vodInfoData)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    postErrorState("An unexpected error occurred")
                }
            } else {
                postErrorState("No internet connection")
            }
        }
    }

    private fun handleSuccess(vodInfo: VodInfo) {

        _vodInfo.postValue(vodInfo)
        viewModelScope.launch {
            // This reads the last value applied to movieModel. postValue delivers asynchronously,
            // so if getMovieById has not yet delivered its result, no similar-movies trigger is
            // posted.
            val categoryId = movieModel.value?.categoryId
            if (categoryId != null) similarTrigger.postValue(categoryId)
            postSuccessState(vodInfo)
        }


    }

    private fun handleError(error: DataResource.Error) {
        viewModelScope.launch {
            // The error type's name becomes the message shown to the UI.
            postErrorState(error.type.name ?: "An error occurred")

        }
    }

    private fun postSuccessState(vodInfo: VodInfo) {
        _uiState.postValue(UiStates.Success(vodInfo))
    }

    private fun postEmptyState() {
        _uiState.postValue(UiStates.Empty)
    }

    private fun postErrorState(message: String) {
        _uiState.postValue(UiStates.Error(message))
    }

    fun getMovieById() {
        viewModelScope.launch {
            // A missing row still posts null to observers, but isFav then keeps its previous
            // value.
            val movie = db.getMovieById(vodId!!.toInt())
            _movieModel.postValue(movie)
            if (movie != null) {
                isFav = movie.favorite
            }
        }
    }

    fun addMovieToFavorites(movie: MoviesModel) {
        // The passed object is changed in place before the coroutine starts. The local row is
        // written first, including fav_cat_id, and then the server call follows.
        movie.favorite = 1
        viewModelScope.launch {
            db.updateMoviesFavCat(movie.streamId!!, movie.favorite, movie.fav_cat_id)
            homeRepo.setFavourites("movie", 1, movie.streamId.toString())
        }
    }

    fun removeMovieFromFavorites(movie: MoviesModel) {
        // Unlike adding, this local update does not pass a favourite category id.
        movie.favorite = 0
        viewModelScope.launch {
            db.updateFavoriteMovie(movie.streamId!!, movie.favorite)
            homeRepo.setFavourites("movie", 0, movie.streamId.toString())
        }
    }

    fun getAllMovies(): List<MoviesModel> {
        // Runs the DAO query on the calling thread, not in a coroutine.
        return db.getAllMovies()
    }

    fun getMoveFilterValues(categoryId: String?, filter: Constants.FilterType): List<String> {
        // Genre, year, country and rating values come from the database, scoped by categoryId and
        // withoutCategory. Title, time and playlist options are fixed sort labels.
        return when (filter) {
            Constants.FilterType.GENRE -> db.getMoveGenreValues(categoryId, filterParameters.withoutCategory)
            Constants.FilterType.YEAR -> db.getMoveYearValues(categoryId, filterParameters.withoutCategory)
            Constants.FilterType.COUNTRY -> db.getMoveCountryValues(
                categoryId,
                filterParameters.withoutCategory
            )

            Constants.FilterType.RATING -> db.getMoveRatingValues(categoryId, filterParameters.withoutCategory)
            Constants.FilterType.TITLE -> listOf("A To Z", "Z To A")
            Constants.FilterType.TIME -> listOf("Newest", "Oldest")
            Constants.FilterType.PLAYLIST -> listOf("Playlist Newest", "Playlist Oldest")
        }
    }
}
