/*
 * Shows a D-pad driven movie browser with a category panel, a movie list and a detail area whose
 * text and backdrop come from the selected movie's info. View-model LiveData feeds categories,
 * movies and movie info into the screen, and each response updates adapters and views. Key presses
 * set lastKeycode and isRight and move currentViewState between four modes, and each mode picks
 * MotionLayout transitions on contentLayout (detail area) and mainMotionLayout (category panel).
 * Focus on a category or a movie starts a 400 ms timer, so content loads only after focus rests.
 * The play, trailer and favourite buttons become focusable only when the end3 controls transition
 * finishes.
 */
package com.velvenor.app.ui.movies

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velvenor.app.R
import com.velvenor.app.data.model.movie.MoviesCategoriesModel
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.vodInfo.VodInfo
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.TrailerViewModel
import com.velvenor.app.ui.favourites.FavoriteActivity
import com.velvenor.app.ui.favourites.favofiteDialog.AddFavoriteDialog
import com.velvenor.app.ui.player.PlayerExo
import com.velvenor.app.ui.search.SearchActivity
import com.velvenor.app.ui.vlcPlayer.PlayerActivity
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.UiStates
import com.velvenor.app.utils.getDeviceType
import com.velvenor.app.utils.showToast
import com.velvenor.app.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Receives callbacks from both adapters: category clicks and focus, and movie clicks, focus and
 * long clicks.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MoviesActivity : Hilt_MoviesActivity(), AdapterMoviesCategories.ICategoriesCallback, AdapterMovies.MoviesCallback {
    private val viewModel: MoviesViewModel by viewModels()
    private val trailerViewModel: TrailerViewModel by viewModels()
    /**
     * These lazy views look up their ids on first use, so none of them may be read before
     * setContentView runs in onCreate.
     */
    private val rv_Series by lazy { findViewById<RecyclerView>(R.id.rv_Series) }
    private val rv_Categories by lazy { findViewById<RecyclerView>(R.id.rv_Categories) }
    private val contentLayout by lazy { findViewById<MotionLayout>(R.id.contentLayout) }
    private val mainMotionLayout by lazy { findViewById<MotionLayout>(R.id.mainMotionLayout) }
    private val itemImage by lazy { findViewById<ImageView>(R.id.itemImage) }
    private val itemImage2 by lazy { findViewById<ImageView>(R.id.itemImage2) }
    private val playBtn by lazy { findViewById<TextView>(R.id.playBtn) }
    private val trailerBtn by lazy { findViewById<TextView>(R.id.trailerBtn) }
    private val addToFavorite by lazy { findViewById<TextView>(R.id.addToFavorite) }
    private val openCatListIcon by lazy { findViewById<ImageView>(R.id.openCatListIcon) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }
    private val infoLayout by lazy { findViewById<LinearLayout>(R.id.infoLayout) }
    private val castLayout by lazy { findViewById<LinearLayout>(R.id.castLayout) }
    private val directorLayout by lazy { findViewById<LinearLayout>(R.id.directorLayout) }
    private val itemName by lazy { findViewById<TextView>(R.id.itemName) }
    private val itemYear by lazy { findViewById<TextView>(R.id.itemYear) }
    private val itemDuration by lazy { findViewById<TextView>(R.id.itemDuration) }
    private val itemRating by lazy { findViewById<TextView>(R.id.itemRating) }
    private val itemGenre by lazy { findViewById<TextView>(R.id.itemGenre) }
    private val itemCast by lazy { findViewById<TextView>(R.id.itemCast) }
    private val itemDirector by lazy { findViewById<TextView>(R.id.itemDirector) }
    private val itemDescription by lazy { findViewById<TextView>(R.id.itemDescription) }
    private val categoryNameTV by lazy { findViewById<TextView>(R.id.categoryNameTV) }
    private val currentItemPositionTV by lazy { findViewById<TextView>(R.id.currentItemPositionTV) }
    private val itemsCountTV by lazy { findViewById<TextView>(R.id.itemsCountTV) }

    /**
     * The current mode decides what each D-pad and back key does and which transition pair the
     * image slide uses.
     */
    enum class ViewState(val value: Int) {
        Normal(1),
        Categories(2),
        Controls(3),
        Items(4)
    }

    /**
     * Supplies the server url, credentials and player choice read when the play button is pressed.
     */
    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    /**
     * Compared with a clicked or focused category so that picking the category already shown does
     * not reset the list.
     */
    var currentCategory: MoviesCategoriesModel? = null
    var deviceType: String? = null
    /**
     * Toggled only by the phone menu icon, not by key handling.
     */
    var isMenuOpen = false
    /**
     * Stays null until the first non-empty category list arrives, which is why every use goes
     * through a safe call.
     */
    private var moviesCategoriesAdapter: AdapterMoviesCategories? = null
    /**
     * Created with the activity as its callback and attached to rv_Series in onCreate.
     */
    private val moviesAdapter = AdapterMovies(this)

    /**
     * The flags are applied on every start, so they are set again whenever the screen becomes
     * visible.
     */
    override fun onStart() {
        super.onStart()
        hideSystemUI()
    }

    override fun onDestroy() {
        // A pending focus timer would otherwise fire on the finished screen.
        focusTimer?.cancel()
        // Without this cancel, the category timer could open a category, or start another screen,
        // after this one is destroyed.
        categoryFocusedTimer?.cancel()
        super.onDestroy()
    }

    private fun hideSystemUI() {
        // Sticky immersive mode with dimmed system bars.
        window.decorView.systemUiVisibility = (
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide the nav bar and status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_tv)
        // The emitted list must really be an ArrayList, or this cast throws.
        viewModel.storedMoviesCategoriesLiveData.observe(this) { onMoviesCategoriesResponse(it as ArrayList<MoviesCategoriesModel>) }
        viewModel.storedMoviesLiveData.observe(this) { onMoviesResponse(it) }
        viewModel.uiState.observe(this) { onVodInfoResponse(it) }
        trailerViewModel.uiState.observe(this, Observer { onTrailerResponse(it) })
        rv_Series.adapter = moviesAdapter
        // Only phones get the icon that toggles the category panel. Other devices open and close
        // it with keys.
        if (getDeviceType(this) == Constants.DeviceType.Phone.value) {
            openCatListIcon.visibility = View.VISIBLE
            openCatListIcon.setOnClickListener {
                isMenuOpen = !isMenuOpen
                if (isMenuOpen) {
                    expandCategories()
                } else {
                    closeCategories()
                }
            }
        }
        // One listener serves every transition on contentLayout: the image slides and the controls
        // panel.
        setMotionTransitionListener()
    }

    /**
     * Holds the most recently loaded backdrop. The transition listener copies it into the second
     * image view, and it stays null until the first image loads.
     */
    private var oldImage: Bitmap? = null
    private fun setMotionTransitionListener() {
        contentLayout.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
                // Before any image has loaded there is nothing to copy, so slide transitions are
                // ignored.
                if (oldImage == null) return
                // At either end of an image slide, the bitmap goes into the view that did not get
                // it in slidItemImage. Both views then hold the new picture, so the next slide
                // starts from it. Example: after DPAD_RIGHT, slidItemImage fills itemImage, and
                // this branch fills itemImage2.
                when {
                    (progress == 0.0f || progress == 1.0f) && (endId == R.id.end || endId == R.id.end2 || endId == R.id.endB || endId == R.id.end2B) -> {
                        if (isRight) {
                            if (lastKeycode == KeyEvent.KEYCODE_DPAD_RIGHT)
                                itemImage2.setImageBitmap(oldImage!!)
                            else itemImage.setImageBitmap(oldImage!!)
                        } else {
                            if (lastKeycode == KeyEvent.KEYCODE_DPAD_LEFT)
                                itemImage.setImageBitmap(oldImage!!)
                            else itemImage2.setImageBitmap(oldImage!!)
                        }
                    }
                }
                // At the end of the controls transition the three buttons become focusable and
                // play takes focus. At its start they lose focusability, so D-pad focus cannot
                // reach them while the panel is collapsed.
                if (progress == 1.0f && endId == R.id.end3) {
                    playBtn.isFocusable = true
                    playBtn.isFocusableInTouchMode = true
                    trailerBtn.isFocusable = true
                    trailerBtn.isFocusableInTouchMode = true
                    addToFavorite.isFocusable = true
                    addToFavorite.isFocusableInTouchMode = true
                    playBtn.requestFocus()
                }
                if (progress == 0.0f && endId == R.id.end3) {
                    playBtn.isFocusable = false
                    playBtn.isFocusableInTouchMode = false
                    trailerBtn.isFocusable = false
                    trailerBtn.isFocusableInTouchMode = false
                    addToFavorite.isFocusable = false
                    addToFavorite.isFocusableInTouchMode = false
                }
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        })
    }

    /**
     * Loading shows the progress bar and Success hides it. Error and NoConnection change nothing,
     * so a bar shown by Loading stays visible.
     */
    private fun onVodInfoResponse(states: UiStates) {
        when (states) {
            is UiStates.Error -> {}
            UiStates.Loading -> {
                progressBar.visibility = View.VISIBLE
            }
            UiStates.NoConnection -> {
            }
            is UiStates.Success<*> -> {
                fillViews(states.data as VodInfo)
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Name, year, duration, genre and plot are overwritten only when present, so a missing field
     * keeps the previous movie's text. Rating, cast and director are hidden first and shown only
     * with a usable value.
     */
    private fun fillViews(info: VodInfo) {
        infoLayout.visibility = View.VISIBLE
        info.movieData?.let { movieData ->
            movieData.name?.let {
                itemName.text = it
            }
            // Records which movie's details are on screen. movieClicked waits until this matches
            // the clicked movie. A null streamId throws here.
            showedItemId = movieData.streamId!!
        }
        info.info?.let { movieInfo ->
            movieInfo.releasedate?.let {
                // "2019-05-03" gives "2019". A value without '-' is shown whole.
                itemYear.text = it.split("-")[0]
            }
            movieInfo.duration?.let {
                // "01:45:00" gives "1h 45m" and "02:00:00" gives "2h 0m"; a zero duration hides
                // the field. There must be at least two numeric parts, or toInt or the index
                // throws.
                val time = it.split(":")
                val hours = time[0].toInt()
                val minutes = time[1].toInt()
                if (hours > 0 || minutes > 0) {
                    itemDuration.text = "${hours}h ${minutes}m"
                    itemDuration.visibility = View.VISIBLE
                } else {
                    itemDuration.visibility = View.GONE
                }
            }
            // Hidden before the check so a movie without a rating does not keep showing the
            // previous one.
            itemRating.visibility = View.GONE
            movieInfo.rating?.let { rating ->
                if (rating.isNotEmpty() && (rating.toFloatOrNull() ?: 0f) > 0f) {
                    // "8.46" shows "8.5". The decimal separator follows the default locale, and a
                    // non-numeric rating stays hidden.
                    itemRating.text = String.format("%.1f", rating.toFloat())
                    itemRating.visibility = View.VISIBLE
                }
            }
            movieInfo.genre?.let {
                itemGenre.text = it
            }
            // Reset the same way as the rating, for cast here and for director below.
            castLayout.visibility = View.GONE
            movieInfo.cast?.let {
                if (it.isNotEmpty()) {
                    itemCast.text = it
                    castLayout.visibility = View.VISIBLE
                }
            }
            directorLayout.visibility = View.GONE
            movieInfo.director?.let {
                if (it.isNotEmpty()) {
                    itemDirector.text = it
                    directorLayout.visibility = View.VISIBLE
                }
            }
            movieInfo.plot?.let {
                itemDescription.text = it
            }
        }
        // The first backdrop is used when present, otherwise the poster image; without either the
        // image is left as it is.
        val image = (if (info.info?.backdropPath.isNullOrEmpty()) info.info?.movieImage else info.info!!.backdropPath!![0]) ?: return
        // The bitmap is loaded into a custom target tied to this activity. In Controls mode it is
        // set on both views without sliding. Otherwise it slides in, and oldImage lets the
        // transition listener finish the swap.
        Glide.with(this).asBitmap().load(image).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                oldImage = resource
                if (currentViewState != ViewState.Controls)
                    slidItemImage(resource)
                else {
                    itemImage.setImageBitmap(resource)
                    itemImage2.setImageBitmap(resource)
                }
            }

            // Nothing is released here, so the image views keep their current bitmaps.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })

    }

    /**
     * Picks the transition pair from the last key and the direction. The same key as the direction
     * (RIGHT with isRight, LEFT without) uses start/end; the other key (DOWN or UP) uses
     * start2/end2. Items mode uses the B variants. For RIGHT, itemImage gets the bitmap and the
     * layout animates toward start. For DOWN, itemImage2 gets it and the layout animates the same
     * way.
     */
    private fun slidItemImage(resource: Bitmap) {
        if (isRight) {
            if (lastKeycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (currentViewState != ViewState.Items) contentLayout.setTransition(
                    R.id.start,
                    R.id.end
                )
                else contentLayout.setTransition(R.id.startB, R.id.endB)
                itemImage.setImageBitmap(resource)

            } else {
                if (currentViewState != ViewState.Items) contentLayout.setTransition(
                    R.id.start2,
                    R.id.end2
                )
                else contentLayout.setTransition(R.id.start2B, R.id.end2B)
                itemImage2.setImageBitmap(resource)
            }
            // Placing progress just short of the end makes transitionToStart play the slide from
            // there, even if the layout already rests at start.
            contentLayout?.progress = 0.99f
            contentLayout.transitionToStart()
        } else {
            if (lastKeycode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (currentViewState != ViewState.Items) contentLayout.setTransition(
                    R.id.start,
                    R.id.end
                )
                else contentLayout.setTransition(R.id.startB, R.id.endB)
                itemImage2.setImageBitmap(resource)
            } else {
                if (currentViewState != ViewState.Items) contentLayout.setTransition(
                    R.id.start2,
                    R.id.end2
                )
                else contentLayout.setTransition(R.id.start2B, R.id.end2B)
                itemImage.setImageBitmap(resource)
            }

            // The mirror case: starting near the beginning makes transitionToEnd play the slide
            // toward end.
            contentLayout?.progress = 0.1f
            contentLayout.transitionToEnd()
        }
    }

    /**
     * Positions reported by the category adapter index into this list, which is passed to that
     * adapter. Search and Favourites always occupy indices 0 and 1.
     */
    val categories: ArrayList<MoviesCategoriesModel> = ArrayList()
    /**
     * The panel is hidden while the list is rebuilt. An empty list leaves the main layout hidden
     * and the progress bar showing.
     */
    private fun onMoviesCategoriesResponse(newCategories: ArrayList<MoviesCategoriesModel>) {
        mainMotionLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        if (newCategories.isNotEmpty()) {
            categories.clear()
            categories.addAll(newCategories)
            // Pseudo-categories for search and favourites
            categories.add(
                0,
                MoviesCategoriesModel("-4", resources.getString(R.string.search), 0)
            )
            categories.add(
                1,
                MoviesCategoriesModel(
                    "-1",
                    resources.getString(R.string.favourites),
                    0
                )
            )
            if (viewModel.moviesCategoryTrigger.value == null) {
                // The two pseudo-categories shift real ones up by two, so this default picks the
                // seventh real category, or the last one when there are fewer. It only runs
                // while the trigger is unset, so a later list update keeps the user's choice.
                viewModel.moviesCategoryTrigger.value = categories[minOf(8, categories.lastIndex)].categoryId
                currentCategory = categories[minOf(8, categories.lastIndex)]
                categoryNameTV.text = currentCategory!!.categoryName
            }
            // A new adapter is built on every non-empty emission, so its own state starts fresh
            // each time.
            moviesCategoriesAdapter = AdapterMoviesCategories(this, categories, this)
            rv_Categories.adapter = moviesCategoriesAdapter
            // The list itself does not take focus, so focus goes to its item views.
            rv_Categories.isFocusable = false
            progressBar.visibility = View.GONE
            mainMotionLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Shared by movieFocus and onMoviesResponse. Each new focus or list change cancels the pending
     * info load.
     */
    private var focusTimer: CountDownTimer? = null
    /**
     * Index of the focused movie. Key handling treats positions in groups of seven: 0–6 count as
     * the first group, and LEFT at 0, 7, 14 and so on opens categories.
     */
    private var currentItemPosition = 0
    private var currentItem: MoviesModel? = null
    /**
     * A null or empty list shows the progress bar and leaves the previous items in the adapter.
     * After a category change the new list animates in from the bottom when the last D-pad key was
     * DOWN or RIGHT, and from the top otherwise.
     */
    private fun onMoviesResponse(list: List<MoviesModel>?) {
        if (!list.isNullOrEmpty()) {
            itemsCountTV.text = "/ ${list.size}"
            if (viewModel.changeCategory) {
                val layoutAnim = AnimationUtils.loadLayoutAnimation(
                    this, if (isRight)
                        R.anim.layout_slide_from_bottom
                    else R.anim.layout_slide_from_top
                )
                moviesAdapter.submitList(list)
                rv_Series.layoutAnimation = layoutAnim
                rv_Series.scheduleLayoutAnimation()
                // After a category change, info for the first item is loaded unless it is already
                // shown. A focus load still pending for the old list is dropped.
                focusTimer?.cancel()
                if (viewModel.vodId != list[0].streamId.toString()) {
                    viewModel.vodId = list[0].streamId.toString()
                    viewModel.getMoviesInfo()
                }
                // Cleared so later emissions for the same category are submitted without animation
                // or an info reload.
                viewModel.changeCategory = false
            } else {
                moviesAdapter.submitList(list)
            }
            progressBar.visibility = View.GONE
        } else {
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * A favourite (flag 1) is removed at once. Otherwise a dialog asks for a favourite category,
     * and the movie is added only when one is chosen. The notify at the end runs immediately in
     * both cases, before the dialog answers, so the add path notifies again in its callback.
     */
    private fun favMovies(model: MoviesModel, index: Int) {
        if (model.favorite == 1) {
            viewModel.removeMovieFromFavorites(model)
            addToFavorite.text = resources.getString(R.string.add_to_fav)
        } else {
            AddFavoriteDialog.newInstance(
                "movie", object :
                    AddFavoriteDialog.FavoriteDialogCallback {
                    override fun onCategorySelected(categoryID: Int) {
                        showToast(this@MoviesActivity, getString(R.string.added_to_fav))
                        model.fav_cat_id = categoryID
                        viewModel.addMovieToFavorites(model)
                        addToFavorite.text =
                            resources.getString(R.string.remove_from_favourites)
                        moviesAdapter.notifyItemChanged(index)
                    }
                }
            ).show(supportFragmentManager, null)
        }
        // Runs right after the dialog is shown, not after the user chooses.
        moviesAdapter.notifyItemChanged(index)
    }

    /**
     * The ids "-4" and "-1" are the Search and Favourites entries added in
     * onMoviesCategoriesResponse, and they open those screens instead of loading items. A real
     * category changes the list only when it differs from the current one. The panel closes either
     * way.
     */
    override fun clicked(model: MoviesCategoriesModel) {
        viewModel.changeCategory = true
        viewModel.isFilter = false
        when (model?.categoryId) {
            "-4" -> {
                SearchActivity.start(this, "movie")
            }
            "-1" -> {
                FavoriteActivity.start(this, "movie")
            }
            else -> {
                if (currentCategory != model) {
                    currentCategory = model
                    // Setting the trigger is what selects the category in the view model.
                    // changeCategory, set above, makes the next list animate and load its first
                    // item's info.
                    viewModel.moviesCategoryTrigger.value = model?.categoryId
                    categoryNameTV.text = currentCategory!!.categoryName
                    currentItemPositionTV.text = "1"
                    moviesAdapter.scrollToZero()
                }
                closeCategories()

            }
        }
    }

    /**
     * Same handling as clicked, but the panel stays open. The focus timer calls it, so resting on
     * Search or Favourites for 400 ms opens those screens.
     */
    internal fun openCategory(model: MoviesCategoriesModel?) {
        viewModel.changeCategory = true
        viewModel.isFilter = false
        when (model?.categoryId) {
            "-4" -> {
                SearchActivity.start(this, "movie")
            }
            "-1" -> {
                FavoriteActivity.start(this, "movie")
            }
            else -> {
                if (currentCategory != model) {
                    currentCategory = model
                    viewModel.moviesCategoryTrigger.value = model?.categoryId
                    categoryNameTV.text = currentCategory!!.categoryName
                    currentItemPositionTV.text = "1"
                    moviesAdapter.scrollToZero()
                }
            }
        }
    }

    /**
     * Restarted on every category focus, so only a category that holds focus for the full 400 ms
     * opens. A quick scroll across entries opens none of them.
     */
    var categoryFocusedTimer: CountDownTimer? = null
    override fun categoryFocused(position: Int) {
        categoryFocusedTimer?.cancel()
        // Opens the focused category once focus has rested on it
        categoryFocusedTimer = object : CountDownTimer(400, 100) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // position must be a valid index into categories. The adapter reports positions of
                // that same list.
                openCategory(categories[position])
            }
        }.start()
    }

    /**
     * In Normal mode, controls open only when contentLayout rests at progress 0 or 1 and the shown
     * details belong to the clicked movie. Otherwise the check repeats every second for as long as
     * the mode stays Normal. In Items mode a click returns to Normal. In Categories and Controls
     * mode a click does nothing.
     */
    override fun movieClicked(model: MoviesModel) {
        currentItem = model
        if (currentViewState == ViewState.Normal)
            if (contentLayout.progress == 0f || contentLayout.progress == 1f) {
                if (model?.streamId == showedItemId) {
                    setControlsClicks()
                    expandControls()
                } else {
                    // Launched in lifecycleScope, so pending retries end when the activity is
                    // destroyed.
                    lifecycleScope.launch {
                        delay(1000)
                        movieClicked(model)
                    }
                }
            } else {
                lifecycleScope.launch {
                    delay(1000)
                    movieClicked(model)
                }
            }
        else if (currentViewState == ViewState.Items)
            openNormalView()
    }

    /**
     * The listeners read currentItem when clicked, not when bound, so they act on whichever movie
     * was last clicked. A null currentItem binds nothing.
     */
    private fun setControlsClicks() {
        if (currentItem != null) {
            playBtn.setOnClickListener {
                // Null credentials or a null url throw here. Player type 1 plays in PlayerExo, and
                // any other value plays in PlayerActivity.
                val url = currentItem!!.getMovieStreamUrl(
                    preferencesHelper.url, preferencesHelper.userName!!, preferencesHelper.password!!
                )!!
                if (preferencesHelper.playerType != 1)
                    PlayerActivity.start(this, "movie", currentItem?.streamId!!, url)
                else PlayerExo.start(
                    this, "movie", currentItem?.streamId!!, url
                )
            }
            trailerBtn.setOnClickListener {
                // Uses the trailer id from the loaded movie info. The result comes back through
                // onTrailerResponse.
                val trailer: String? = viewModel.vodInfo.value?.info?.youtubeTrailer
                if (!trailer.isNullOrEmpty()) {
                    trailerViewModel.getYoutubeTrailerInfo(trailer)
                } else {
                    toast(this, resources.getString(R.string.empty_videos))
                }
            }
            // Flag 0 shows "add" and any other value shows "remove", whereas favMovies treats only
            // 1 as a favourite.
            addToFavorite.text =
                if (currentItem!!.favorite == 0) resources.getString(R.string.add_to_fav)
                else resources.getString(R.string.remove_from_favourites)
            addToFavorite.setOnClickListener {
                favMovies(currentItem!!, currentItemPosition)
            }
        }
    }

    /**
     * The position text is 1-based, so position 0 shows "1". Details load only after focus rests
     * 400 ms and only when the movie differs from vodId.
     */
    override fun movieFocus(model: MoviesModel, position: Int) {
        currentItemPosition = position
        currentItemPositionTV.text = "${position + 1}"
        focusTimer?.cancel()
        focusTimer = object : CountDownTimer(400, 100) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                if (viewModel.vodId != model.streamId.toString()) {
                    viewModel.vodId = model.streamId.toString()
                    viewModel.getMoviesInfo()
                }
            }
        }.start()
    }

    /**
     * A long press toggles the favourite without opening the controls.
     */
    override fun movieLongClicked(model: MoviesModel, index: Int) {
        favMovies(model!!, index)
    }

    /**
     * Records every key press, including non-D-pad keys. slidItemImage and the transition listener
     * compare it with RIGHT and LEFT to choose an image view.
     */
    var lastKeycode: Int = KeyEvent.KEYCODE_DPAD_RIGHT
    private var currentViewState: ViewState = ViewState.Normal
    /**
     * True after DOWN or RIGHT and false after UP or LEFT; other keys leave it unchanged. It sets
     * the slide direction and the list animation.
     */
    var isRight = false

    /**
     * -1 until the first movie info is shown, so no click matches before then.
     */
    private var showedItemId = -1
    /**
     * Returning true consumes the key, and super lets default focus movement or back handling run.
     * Example: in Items mode at position 3, UP returns to Normal; at position 9 focus moves
     * normally. LEFT at position 14 in Normal opens categories because 14 % 7 is 0.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        lastKeycode = keyCode
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                isRight = false
                if (currentViewState != ViewState.Items || currentItemPosition >= 7) {
                    super.onKeyDown(keyCode, event)
                } else {
                    openNormalView()
                    true
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                isRight = true
                if (currentViewState != ViewState.Normal)
                    super.onKeyDown(keyCode, event)
                else {
                    openItemsView()
                    true
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                isRight = true
                if (currentViewState != ViewState.Categories)
                    super.onKeyDown(keyCode, event)
                else {
                    closeCategories()
                    true
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                isRight = false
                if (currentItemPosition % 7 == 0 && (currentViewState == ViewState.Normal || currentViewState == ViewState.Items)) {
                    expandCategories()
                    true
                } else {
                    // In the category panel, LEFT is swallowed once the adapter's scroll position
                    // is past 3.
                    if (currentViewState == ViewState.Categories && moviesCategoriesAdapter != null && moviesCategoriesAdapter!!.scrollToPosition > 3)
                        true
                    else
                        super.onKeyDown(keyCode, event)
                }
            }
            // Back closes the controls, or opens the category panel from Normal or Items. Only
            // with the panel open does it reach the default back handling.
            KeyEvent.KEYCODE_BACK -> {
                when (currentViewState) {
                    ViewState.Normal -> {
                        expandCategories()
                        true
                    }
                    ViewState.Categories -> {
                        super.onKeyDown(keyCode, event)
                    }
                    ViewState.Controls -> {
                        closeControls()
                        true
                    }
                    ViewState.Items -> {
                        expandCategories()
                        true
                    }
                }
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * Starting near start4's end and animating to start leaves contentLayout at start4, which
     * closeCategories maps back to Items mode.
     */
    private fun openItemsView() {
        currentViewState = ViewState.Items
        contentLayout.setTransition(R.id.start4, R.id.start3)
        contentLayout?.progress = 0.99f
        contentLayout.transitionToStart()
    }

    /**
     * The reverse of openItemsView, ending at start3. The list scrolls back to the current
     * position first.
     */
    private fun openNormalView() {
        moviesAdapter.scrollToCurrentPosition()
        currentViewState = ViewState.Normal
        contentLayout.setTransition(R.id.start4, R.id.start3)
        contentLayout?.progress = 0.1f
        contentLayout.transitionToEnd()
    }

    /**
     * Also updates the adapter's copy of the mode, as each mode change here does.
     */
    private fun expandCategories() {
        mainMotionLayout.transitionToEnd()
        currentViewState = ViewState.Categories
        moviesCategoriesAdapter?.currentViewState = currentViewState
    }

    /**
     * The mode returns to Items when contentLayout rests in an Items-mode constraint set (the B
     * variants or start4), and to Normal otherwise.
     */
    private fun closeCategories() {
        mainMotionLayout.transitionToStart()
        currentViewState = when (contentLayout.currentState) {
            R.id.startB, R.id.endB, R.id.start2B, R.id.end2B, R.id.start4 -> {
                ViewState.Items
            }
            else -> ViewState.Normal
        }
        moviesCategoriesAdapter?.currentViewState = currentViewState
    }

    /**
     * Sets Controls mode and plays start3 to end3. When progress reaches 1, the transition
     * listener makes the buttons focusable and focuses play.
     */
    private fun expandControls() {
        val deviceType: Int = getDeviceType(this)
        if (deviceType == Constants.DeviceType.Phone.value) {
        }
        currentViewState = ViewState.Controls
        moviesCategoriesAdapter?.currentViewState = currentViewState
        contentLayout.setTransition(R.id.start3, R.id.end3)
        contentLayout?.progress = 0.1f
        contentLayout.transitionToEnd()
    }

    /**
     * Always returns to Normal. At progress 0 the listener removes the buttons' focusability
     * again.
     */
    private fun closeControls() {
        val deviceType: Int = getDeviceType(this)
        if (deviceType == Constants.DeviceType.Phone.value) {
        }
        currentViewState = ViewState.Normal
        moviesCategoriesAdapter?.currentViewState = currentViewState
        contentLayout.setTransition(R.id.start3, R.id.end3)
        contentLayout?.progress = 0.99f
        contentLayout.transitionToStart()
    }

    /**
     * A successful trailer lookup plays in PlayerExo with the movie name from the view model.
     * Errors show a toast, and the other states are ignored.
     */
    private fun onTrailerResponse(states: UiStates) {
        when (states) {
            is UiStates.Error -> {
                toast(this, resources.getString(R.string.empty_videos))
            }
            UiStates.Loading -> {
            }
            UiStates.NoConnection -> {
            }
            UiStates.Empty -> {
            }
            is UiStates.Success<*> -> {
                PlayerExo.start(
                    this, trailerViewModel.youtubeTrailer, viewModel.movieModel.value?.name
                )
            }
        }
    }
}
