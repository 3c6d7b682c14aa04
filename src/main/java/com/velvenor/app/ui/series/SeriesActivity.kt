/*
 * Drives a TV-style series browser made of a category drawer, a grid of series, an info panel with
 * a sliding backdrop, and a controls panel with play, trailer and favourite buttons. View-model
 * LiveData supply categories, series lists, series info, episodes and the stored series selection,
 * and each observer fills or rebuilds its part of the screen. Focus events are debounced with
 * CountDownTimers before they ask the view model for data, so quick D-pad movement only loads
 * where focus settles. currentViewState, isRight and lastKeycode are shared by the key handler,
 * the MotionLayout transitions and the image slide. Playback needs seasonsEpisodes, which is only
 * set once episodes arrive.
 */
package com.velvenor.app.ui.series

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velvenor.app.R
import com.velvenor.app.data.model.series.EpisodeModel
import com.velvenor.app.data.model.series.SeriesCategoriesModel
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.data.model.series.seriesInfo.SeriesInfo
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.TrailerViewModel
import com.velvenor.app.ui.favourites.FavoriteActivity
import com.velvenor.app.ui.favourites.favofiteDialog.AddFavoriteDialog
import com.velvenor.app.ui.player.PlayerExo
import com.velvenor.app.ui.search.SearchActivity
import com.velvenor.app.ui.series.seasonsEpisodes.SeasonsEpisodesAdapter
import com.velvenor.app.ui.vlcPlayer.PlayerActivity
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.getDeviceType
import com.velvenor.app.utils.showToast
import com.velvenor.app.utils.toast
import com.velvenor.app.utils.UiStates
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hilt entry point whose generated base class injects preferencesHelper; it implements both
 * adapter callback interfaces, so the category list and the series grid report clicks and focus to
 * this activity.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SeriesActivity : Hilt_SeriesActivity(),
    AdapterSeriesCategories.ICategoriesCallback, AdapterSeries.SeriesCallback {

    /**
     * Both view models are scoped to this activity, so their LiveData survive configuration
     * changes and are observed again in onCreate.
     */
    private val viewModel : SeriesViewModel by viewModels()
    private val trailerViewModel : TrailerViewModel by viewModels()
    /**
     * These views are looked up lazily, so none of them may be touched before setContentView runs
     * in onCreate.
     */
    private val rv_Series by lazy { findViewById<RecyclerView>(R.id.rv_Series) }
    private val rv_Categories by lazy { findViewById<RecyclerView>(R.id.rv_Categories) }
    private val rvSeasonsEpisodes by lazy { findViewById<RecyclerView>(R.id.rvSeasonsEpisodes) }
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
     * Created during construction with this activity as its callback, and attached to rv_Series in
     * onCreate.
     */
    private val seriesAdapter = AdapterSeries(this)
    /**
     * Debounce timer for category focus; it is replaced on every categoryFocused call and
     * cancelled in onDestroy.
     */
    var categoryFocusedTimer: CountDownTimer? = null
    /**
     * Backing list shared with the category adapter; onSeriesCategoriesResponse refills it in
     * place, and positions passed to categoryFocused index into it.
     */
    val categories: ArrayList<SeriesCategoriesModel> = ArrayList()
    var currentCategory: SeriesCategoriesModel? = null
    /**
     * Which panel currently owns the D-pad; onKeyDown, slidItemImage, the Glide target and
     * seriesClicked all branch on it, and the drawer and controls methods copy it into the
     * category adapter.
     */
    private var currentViewState = ViewState.Normal
    private var seriesCategoriesAdapter: AdapterSeriesCategories? = null
    /**
     * Series last clicked; setControlsClicks binds the favourite button to it.
     */
    private var currentItem: SeriesModel? = null
    /**
     * Zero-based grid position of the focused series, set by seriesFocus and read by the key
     * handler and the favourite button.
     */
    private var currentItemPosition: Int = 0
    /**
     * Id of the series whose info fillViews last showed; it starts at -1 before any info has been
     * shown.
     */
    private var showedItemId = -1


    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    /**
     * Most recently loaded backdrop; the transition listener copies it into the second image view
     * once a slide ends, and it stays null until the first image has loaded.
     */
    private var oldImage: Bitmap? = null

    /**
     * Hiding the bars in onStart, not only once, applies the flags again each time the activity
     * comes back to the foreground.
     */
    override fun onStart() {
        super.onStart()
        hideSystemUI()
    }

    override fun onDestroy() {
        // A pending focus timer would otherwise fire on the finished screen.
        focusTimer?.cancel()
        categoryFocusedTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Immersive sticky flags keep the status and navigation bars hidden and let them reappear only
     * briefly after an edge swipe; LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION stop the layout from
     * resizing when they do.
     */
    private fun hideSystemUI() {
        val decorView: View = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
    }


    /**
     * LiveData only delivers to these observers once the activity is started, so the adapter and
     * transition listener set further down are in place before the first callback runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_tv)

        // categories
        viewModel.storedSeriesCategoriesLiveData.observe(this) { onSeriesCategoriesResponse(it as ArrayList<SeriesCategoriesModel>) }

        // series
        viewModel.storedSeriesLiveData.observe(this) { onSeriesResponse(it) }

        // series info
        viewModel.uiState.observe(this) { onVodInfoResponse(it) }

        // get trailer
        trailerViewModel.uiState.observe(this) { onTrailerResponse(it) }

        // episodes
        viewModel.allEpisodesList.observe(this) { onEpisodesResponse(it) }

        // selected series model
        viewModel.seriesModelLiveData.observe(this) { onSeriesModelResponse(it) }




        rv_Series.adapter = seriesAdapter
        // The listener has to be installed before any slide runs, because it finishes each image
        // swap and switches the control buttons' focusability.
        setMotionTransitionListener()

        // Only phones get the visible drawer toggle; isMenuOpen is flipped only by this icon, so
        // opening or closing the drawer with keys leaves it unchanged.
        if (getDeviceType(this) == Constants.DeviceType.Phone.value){
            openCatListIcon.visibility = View.VISIBLE
            openCatListIcon.setOnClickListener {
                isMenuOpen = !isMenuOpen
                if (isMenuOpen) expandCategories()
                else closeCategories()
            }
        }

    }

    /**
     * Groups the flat episode list by its season field, with seasons in first-seen order (groupBy
     * keeps insertion order) and episodes in list order; the inner map drops the withIndex wrapper
     * again. Episodes with seasons 1, 1, 2 give [[e1, e2], [e3]] and the label "2 seasons". The
     * outer index is a position in this list, not a season number, and playEpisode and
     * getEpisodePositionFromId index into the stored result. A null or empty list leaves the
     * previous grouping and adapter in place.
     */
    private fun onEpisodesResponse(list: List<EpisodeModel>?) {
        if (!list.isNullOrEmpty()){

            val episodesGroupedBySeason = list.withIndex().groupBy {it.value.season}.values.map {it.map {model->model.value }}
            viewModel.seasonsEpisodes = episodesGroupedBySeason
            val seasonsEpisodesAdapter = SeasonsEpisodesAdapter()
            seasonsEpisodesAdapter.setOnEpisodeClickListener { seasonIndex, episodeIndex ->
                playEpisode(seasonIndex,episodeIndex)
            }
            seasonsEpisodesAdapter.setList(episodesGroupedBySeason)

            itemDuration.text = "${episodesGroupedBySeason.size} seasons"
            rvSeasonsEpisodes.adapter = seasonsEpisodesAdapter
            rvSeasonsEpisodes.isFocusable = false
            rvSeasonsEpisodes.isFocusableInTouchMode = false
        }
    }

    /**
     * Finishes each backdrop slide and ties the control buttons' focusability to the controls
     * transition.
     */
    private fun setMotionTransitionListener() {
        contentLayout.setTransitionListener(object :MotionLayout.TransitionListener{
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {

                // Until the first backdrop has loaded there is nothing to copy, and because this
                // return comes first, the button focus handling below is skipped as well.
                if (oldImage == null) return

                // Once a slide transition is at rest, the other image view receives the same
                // bitmap that slidItemImage placed, so both views show the current backdrop and
                // the next slide starts from it. For example, after a right move made with
                // KEYCODE_DPAD_RIGHT, slidItemImage filled itemImage and this branch fills
                // itemImage2. The branches mirror slidItemImage and read the same isRight and
                // lastKeycode, so those values have to stay unchanged between the two calls.
                if ((progress == 0.0f || progress == 1.0f) && (endId == R.id.end || endId == R.id.end2 || endId == R.id.endB || endId == R.id.end2B)){

                    if (isRight){
                        if (lastKeycode == KeyEvent.KEYCODE_DPAD_RIGHT){
                            itemImage2.setImageBitmap(oldImage)
                        } else{
                            itemImage.setImageBitmap(oldImage)
                        }
                    } else{
                        if (lastKeycode == KeyEvent.KEYCODE_DPAD_LEFT){
                            itemImage.setImageBitmap(oldImage)
                        } else{
                            itemImage2.setImageBitmap(oldImage)
                        }

                    }
                }

                // The buttons become focusable only when the controls panel is fully open, and
                // focus then moves to play. Back at progress 0 they are made unfocusable again, so
                // the D-pad cannot land on hidden buttons.
                if (progress == 1.0f && endId == R.id.end3){
                    playBtn.isFocusable = true
                    playBtn.isFocusableInTouchMode = true
                    trailerBtn.isFocusable = true
                    trailerBtn.isFocusableInTouchMode = true
                    addToFavorite.isFocusable = true
                    addToFavorite.isFocusableInTouchMode = true
                    playBtn.requestFocus()
                }

                if (progress == 0.0f && endId == R.id.end3){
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
     * Only a Success result changes the screen; the loading, no-connection and error states leave
     * the current info as it is. The cast throws ClassCastException if Success carries anything
     * other than SeriesInfo.
     */
    private fun onVodInfoResponse(seriesInfoUiState: UiStates?) {
        when (seriesInfoUiState) {
            UiStates.Loading -> {

            }
            UiStates.NoConnection -> {

            }
            else -> {
                if (seriesInfoUiState is UiStates.Success<*>) {
                    fillViews(seriesInfoUiState.data as SeriesInfo)
                }
                else if (seriesInfoUiState is UiStates.Error){

                }
            }
        }

    }

    /**
     * Shows the info panel and writes each field into its view. Name, year, genre and plot are
     * written only when present, so a missing value keeps the text of the previous series, while
     * rating, cast and director are hidden first and shown again only when they have content.
     */
    private fun fillViews(seriesInfo: SeriesInfo) {

        infoLayout.visibility = View.VISIBLE

        seriesInfo.info?.let { seriesInfo ->
            seriesInfo.name?.let { itemName.text = it }
            // This records which series' info is on screen, and seriesClicked waits until it
            // matches the clicked series. It throws if seriesId is null or not an integer.
            showedItemId = viewModel.seriesId!!.toInt()
          }
        seriesInfo.info?.let { seriesInfo ->
            seriesInfo.releaseDate?.let {
                // Keeps the part before the first dash, so "2011-04-17" becomes "2011"; a value
                // without a dash is shown whole.
                itemYear.text = it.split("-")[0]
            }
            // onEpisodesResponse fills this view with the season count.
            itemDuration.visibility = View.VISIBLE
            itemRating.visibility = View.GONE
            // Zero, negative or non-numeric ratings stay hidden. For example, "7.46" shows as
            // "7.5".
            if(seriesInfo.rating?.isNotEmpty() == true && (seriesInfo.rating!!.toFloatOrNull() ?: 0f) > 0f){
                itemRating.text = String.format("%.1f", seriesInfo.rating!!.toFloat())
                itemRating.visibility = View.VISIBLE
            }
            seriesInfo.genre?.let { itemGenre.text = it }
            castLayout.visibility = View.GONE
            if(seriesInfo.cast?.isNotEmpty() == true){
                itemCast.text = seriesInfo.cast
                castLayout.visibility = View.VISIBLE
            }
            directorLayout.visibility = View.GONE
            if(seriesInfo.director?.isNotEmpty() == true){
                itemDirector.text = seriesInfo.director
                directorLayout.visibility = View.VISIBLE
            }
            seriesInfo.plot?.let { itemDescription.text = it }

        }

        // load image (none without info, backdrop and cover)

        val url = (if (!seriesInfo.info?.backdropPath.isNullOrEmpty()) seriesInfo.info!!.backdropPath!![0]
                    else seriesInfo.info?.cover) ?: return

                    // Uses the first backdrop if the list has one, otherwise the cover; if neither
                    // exists, the method has already returned. Loading into a CustomTarget yields
                    // the raw bitmap, so it can be kept in oldImage and placed in either image
                    // view.
                    Glide.with(this)
                        .asBitmap()
                        .load(url)
                        .into(object :CustomTarget<Bitmap>(){
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                oldImage = resource
                                // In the controls view the backdrop is swapped without a slide by
                                // setting it on both views; in every other view it slides in.
                                if (currentViewState != ViewState.Controls)
                                    slidItemImage(resource)
                                else{
                                    itemImage.setImageBitmap(resource)
                                    itemImage2.setImageBitmap(resource)
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                        })
    }

    /**
     * Chooses a slide transition from the direction and the last key. The start/end pairs are used
     * outside the items view and the B pairs inside it, and the plain pair is taken when the last
     * key matches the direction, otherwise the "2" pair. For example, DPAD_DOWN sets isRight
     * without being the right key, so it takes start2/end2. The new bitmap goes into one view and
     * the transition listener copies it into the other. Setting progress to 0.99 or 0.1 first
     * makes the animation run across almost the whole transition.
     */
    private fun slidItemImage(resource: Bitmap) {
        if (isRight){
            if (lastKeycode == KeyEvent.KEYCODE_DPAD_RIGHT){
                if (currentViewState != ViewState.Items)
                    contentLayout.setTransition(R.id.start,R.id.end)
                else contentLayout.setTransition(R.id.startB,R.id.endB)
                itemImage.setImageBitmap(resource)
            } else {
                if (currentViewState != ViewState.Items)
                    contentLayout.setTransition(R.id.start2,R.id.end2)
                else contentLayout.setTransition(R.id.start2B,R.id.end2B)
                itemImage2.setImageBitmap(resource)
            }
            contentLayout?.progress = 0.99f
            contentLayout.transitionToStart()
        } else{
            if (lastKeycode == KeyEvent.KEYCODE_DPAD_LEFT){
                if (currentViewState != ViewState.Items)
                    contentLayout.setTransition(R.id.start,R.id.end)
                else contentLayout.setTransition(R.id.startB,R.id.endB)
                itemImage2.setImageBitmap(resource)
            } else {
                if (currentViewState != ViewState.Items)
                    contentLayout.setTransition(R.id.start2,R.id.end2)
                else contentLayout.setTransition(R.id.start2B,R.id.end2B)
                itemImage.setImageBitmap(resource)
            }
            contentLayout?.progress = 0.1f
            contentLayout.transitionToEnd()
        }
    }

    /**
     * Rebuilds the drawer from stored categories, with two fixed entries in front: search ("-4")
     * at 0 and favourites ("-1") at 1, which clicked and openCategory send to other screens. The
     * drawer is hidden during the rebuild and shown again only when at least one stored category
     * exists, so an empty result leaves it hidden. A new adapter is created on every call.
     */
    private fun onSeriesCategoriesResponse(storedCategories: ArrayList<SeriesCategoriesModel>) {

        mainMotionLayout.visibility = View.GONE
        if (storedCategories.isNotEmpty()){

            categories.clear()
            categories.addAll(storedCategories)

            categories.add(0, SeriesCategoriesModel("-4", resources.getString(R.string.search),0))
            categories.add(1, SeriesCategoriesModel("-1", resources.getString(R.string.favourites),0))

            // A default is picked only while the trigger has no value, so a category the view
            // model already holds is kept.
            if (viewModel.seriesCategoryTrigger.value == null){
                // Index 3 is the second stored category, because two entries are inserted ahead of
                // the stored ones. With one stored category, that one is picked.
                viewModel.seriesCategoryTrigger.value = categories[minOf(3, categories.lastIndex)].categoryId
                currentCategory = categories[minOf(3, categories.lastIndex)]
                categoryNameTV.text =currentCategory!!.categoryName
            }

            seriesCategoriesAdapter = AdapterSeriesCategories(this,categories,this)
            rv_Categories.adapter = seriesCategoriesAdapter
            rv_Categories.isFocusable = false
            mainMotionLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the list size as "/ N" next to the position label. After a category change the list is
     * cleared, refilled and given a layout animation, which slides from the bottom after right or
     * down and from the top after up or left. The list is submitted again and the progress bar
     * hidden on every non-empty path. A null or empty result only hides the bar and keeps the
     * previous list.
     */
    private fun onSeriesResponse(series: List<SeriesModel>?) {
        if (!series.isNullOrEmpty()){
            itemsCountTV.text = "/ ${series.size}"
            if (viewModel.changeCategory){
                val anim = AnimationUtils.loadLayoutAnimation(this,
                    if(isRight)R.anim.layout_slide_from_bottom else R.anim.layout_slide_from_top)
                seriesAdapter.submitList(arrayListOf())
                progressBar.visibility = View.VISIBLE
                seriesAdapter.submitList(series)
                rv_Series.layoutAnimation = anim
                rv_Series.scheduleLayoutAnimation()
                // After a category change the first series of the new list becomes the shown one,
                // and its info and episodes are loaded. A focus load still pending for the old
                // list is dropped, or it would show that list's series again.
                focusTimer?.cancel()
                if (viewModel.seriesId != series[0].seriesId.toString()){
                    viewModel.seriesId = series[0].seriesId.toString()
                    viewModel.allEpisodesTrigger.value = viewModel.seriesId
                    viewModel.loadSeriesInfo()
                }
                // Cleared here so that later emissions for the same category update the list
                // without animating it or changing the shown series.
                viewModel.changeCategory = false
            }
            else progressBar.visibility = View.GONE
            seriesAdapter.submitList(series)
            progressBar.visibility = View.GONE
        } else{
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Toggles a series' favourite state, where favorite == 1 means it is already a favourite.
     * Removal happens at once. Adding opens AddFavoriteDialog, and the series is stored only after
     * a favourite category is picked, with that id written to fav_cat_id first. The item at index
     * is refreshed right away and again in the dialog callback.
     */
    private fun favSeries(series: SeriesModel, index: Int){
        if (series.favorite == 1){
            viewModel.removeSeriesFromFavorites(series)
            addToFavorite.text = resources.getString(R.string.add_to_fav)
        } else{
            AddFavoriteDialog.newInstance("series", object :AddFavoriteDialog.FavoriteDialogCallback{
                override fun onCategorySelected(categoryID: Int) {
                    showToast(this@SeriesActivity,getString(R.string.added_to_fav))
                    series.fav_cat_id = categoryID
                    viewModel.addSeriesToFavorites(series)
                    addToFavorite.text = resources.getString(R.string.remove_from_favourites)
                    seriesAdapter.notifyItemChanged(index)
                }

            }).show(supportFragmentManager,null)
        }
        seriesAdapter.notifyItemChanged(index)
    }

    /**
     * The two fixed ids open the search or favourites screen for series. Any other category
     * becomes current only if it differs from the current one: that triggers the view model to
     * load it, resets the position label to 1 and scrolls the grid to the top, and the drawer then
     * closes. changeCategory is set on every path, and onSeriesResponse reads it.
     */
    override fun clicked(genre: SeriesCategoriesModel) {
        viewModel.changeCategory = true
        if (genre?.categoryId == "-4"){
            SearchActivity.start(this, "series")
        }  else if (genre?.categoryId == "-1"){
            FavoriteActivity.start(this,"series")
        } else{
            if (currentCategory != genre){
                currentCategory = genre
                viewModel.seriesCategoryTrigger.value = genre?.categoryId
                categoryNameTV.text =currentCategory!!.categoryName
                currentItemPositionTV.text = 1.toString()
                seriesAdapter.scrollToZero()
            }
            closeCategories()
        }
    }

    var deviceType: String? = null
    var isMenuOpen = false
    var filter_View: LinearLayout? = null
    var filterContent: LinearLayout? = null

    var dialog: AlertDialog? = null
    /**
     * Routes a category the same way as clicked, but leaves the drawer as it is.
     */
    fun openCategory(genre: SeriesCategoriesModel?) {
        viewModel.changeCategory = true

        if (genre?.categoryId == "-4"){
            SearchActivity.start(this, "series")
        } else if (genre?.categoryId == "-1"){
            FavoriteActivity.start(this,"series")
        } else{
            if (currentCategory != genre){
                currentCategory = genre
                viewModel.seriesCategoryTrigger.value = genre?.categoryId
                categoryNameTV.text =currentCategory!!.categoryName
                currentItemPositionTV.text = 1.toString()
                seriesAdapter.scrollToZero()
            }
        }
    }

    /**
     * Key code of the last key press; it starts as right, so the first slide takes the plain
     * transition pair.
     */
    var lastKeycode = KeyEvent.KEYCODE_DPAD_RIGHT
    /**
     * Debounce timer for series focus; onDestroy and a category change in onSeriesResponse cancel
     * it.
     */
    private var focusTimer: CountDownTimer?= null
    /**
     * Waits 2 seconds after a category gains focus before loading it. Each new focus cancels the
     * previous timer, so moving through the drawer only loads the category where focus stays.
     * position indexes categories, including the two fixed entries at 0 and 1.
     */
    override fun categoryFocused(position: Int) {
        categoryFocusedTimer?.cancel()
        categoryFocusedTimer = object : CountDownTimer(2000,1000){
            override fun onTick(p0: Long) {

            }

            override fun onFinish() {
                loadCategory(categories[position])
            }

        }.start()
    }


    /**
     * true after a right or down key, false after up or left; it picks slide transitions and list
     * animation direction.
     */
    var isRight = false

    /**
     * In the normal view the controls open only when contentLayout is at rest and fillViews has
     * shown this series. Otherwise the method calls itself again every second on lifecycleScope,
     * which stops those retries when the activity is destroyed. When the controls open, the
     * buttons are bound to this series, and if lastModified is "lastUpdate" the episode stored in
     * selectedEpisod is found and played at once. In the items view a click returns to the normal
     * view; in any other view it only records currentItem.
     */
    override fun seriesClicked(series: SeriesModel) {
        currentItem = series
        if (currentViewState == ViewState.Normal){
            if (contentLayout.progress == 0.0f || contentLayout.progress == 1.0f){
                if (series != null && series.seriesId != null && showedItemId == series.seriesId!!){
                    setControlsClicks()
                    if (series.lastModified == "lastUpdate"){
                        getEpisodePositionFromId(series.selectedEpisod)
                    }
                    expandControls()
                } else{
                    lifecycleScope.launch {
                        delay(1000)
                        seriesClicked(series)
                    }
                }
            } else {
                lifecycleScope.launch {
                    delay(1000)
                    seriesClicked(series)
                }
            }
        }
        if (currentViewState == ViewState.Items) openNormalView()
    }

    /**
     * Binds the trailer and favourite buttons again each time the controls open, so they act on
     * the series just clicked. The trailer id comes from the loaded series info and the result
     * arrives through onTrailerResponse; with no id, a toast is shown. The favourite click reads
     * currentItem and currentItemPosition as they are at click time.
     */
    private fun setControlsClicks() {
        currentItem?.let { seriesModel ->
            trailerBtn.setOnClickListener {
                // get youtube trailer
                val youtubeTrailer = viewModel.seriesInfo?.info?.youtubeTrailer
                if (!youtubeTrailer.isNullOrEmpty())
                    trailerViewModel.getYoutubeTrailerInfo(youtubeTrailer)
                else{
                    toast(this,resources.getString(R.string.empty_videos))
                }
            }
            addToFavorite.text = if(seriesModel.favorite == 0) resources.getString(R.string.add_to_fav)
            else resources.getString(R.string.remove_from_favourites)
            addToFavorite.setOnClickListener {
                favSeries(currentItem!!,currentItemPosition)
            }
        }

    }

    /**
     * Updates the one-based position label at once (position 0 shows "1"), then waits 400 ms. Each
     * focus cancels the pending timer, so only the series where focus rests causes a load. The
     * load runs only when the id differs from viewModel.seriesId, and it sets the id, the episodes
     * trigger and the info request together.
     */
    override fun seriesFocus(series: SeriesModel, position: Int) {
        currentItemPosition = position
        currentItemPositionTV.text = (position+1).toString()
        focusTimer?.cancel()
        focusTimer = object : CountDownTimer(400,100){
            override fun onTick(p0: Long) {

            }

            override fun onFinish() {

                if (viewModel.seriesId != series!!.seriesId.toString()){
                    viewModel.seriesId = series.seriesId.toString()
                    viewModel.allEpisodesTrigger.value = viewModel.seriesId
                    viewModel.loadSeriesInfo()
                    Log.e("seriesFocus",series.name.toString())
                    Log.e("seriesFocus",series.seriesId.toString())
                }
            }

        }.start()
    }

    /**
     * A long press toggles the favourite state directly, without opening the controls.
     */
    override fun seriesLongClicked(series: SeriesModel, index: Int) {
        favSeries(series!!,index)
    }


    /**
     * Every key is stored in lastKeycode, and the four directions set isRight, which the slide and
     * list animations read later. Handled moves return true and everything else goes to the
     * default handling. Back changes panels and returns false in the controls, normal and items
     * views, and uses the default handling only while the drawer is open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        lastKeycode = keyCode
        when (keyCode){
            KeyEvent.KEYCODE_BACK -> {
                return when (currentViewState) {
                    ViewState.Categories -> super.onKeyDown(keyCode, event)
                    ViewState.Controls -> {
                        closeControls()
                        false
                    }
                    ViewState.Normal,
                    ViewState.Items -> {
                        expandCategories()
                        false
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                isRight = false
                // In the items view, up from positions 0 to 6 returns to the normal view; from any
                // other position the key goes to the default handling.
                return if (currentViewState == ViewState.Items && currentItemPosition < 7){
                    openNormalView()
                    true
                } else{
                    super.onKeyDown(keyCode, event)
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                isRight = true
                return if (currentViewState == ViewState.Categories){
                    closeCategories()
                    true
                } else{
                    super.onKeyDown(keyCode, event)
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                isRight = true
                return if (currentViewState == ViewState.Normal){
                    openItemsView()
                    true
                } else{
                    super.onKeyDown(keyCode, event)
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                isRight = false
                // In the normal or items view, left at a position divisible by 7 (0, 7, 14 and so
                // on) opens the drawer and consumes the key.
                if(currentItemPosition%7 == 0 && (currentViewState == ViewState.Normal
                        || currentViewState == ViewState.Items)){
                    expandCategories()
                    return true
                }
                // In the drawer, left is consumed when the category adapter's scrollToPosition is
                // above 3; a missing adapter counts as -1, so the key passes through.
                return if(currentViewState == ViewState.Categories && (seriesCategoriesAdapter?.scrollToPosition?:-1)>3){
                    true
                } else{
                    super.onKeyDown(keyCode, event)
                }
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }


    /**
     * Normal and Items are the two ends of contentLayout's start3/start4 transition, Categories
     * means the drawer is open, and Controls means the start3 to end3 transition has run.
     */
    enum class ViewState(val value:Int){
        Normal(1),Categories(2),Controls(3),Items(4)
    }


    /**
     * Runs the start4/start3 transition back toward start4 from 0.99; closeCategories treats
     * start4 as the items view.
     */
    private fun openItemsView() {
        currentViewState = ViewState.Items
        contentLayout.setTransition(R.id.start4,R.id.start3)
        contentLayout?.progress = 0.99f
        contentLayout.transitionToStart()
    }


    /**
     * Scrolls the grid to the adapter's current position, then animates from 0.1 to the start3 end
     * of the transition that openItemsView runs backwards.
     */
    private fun openNormalView() {
        seriesAdapter.scrollToCurrentPosition()
        currentViewState = ViewState.Normal
        contentLayout.setTransition(R.id.start4,R.id.start3)
        contentLayout?.progress = 0.1f
        contentLayout.transitionToEnd()
    }

    private fun expandCategories() {
        mainMotionLayout.transitionToEnd()
        currentViewState = ViewState.Categories
        seriesCategoriesAdapter?.currentViewState = currentViewState
    }

    /**
     * Closes the drawer and restores the view it was opened from by reading contentLayout's
     * current state: the B slide states and start4 belong to the items view, and any other state
     * counts as normal.
     */
    private fun closeCategories() {
        mainMotionLayout.transitionToStart()
        currentViewState = if (contentLayout.currentState == R.id.startB ||
            contentLayout.currentState == R.id.endB ||
            contentLayout.currentState == R.id.start2B ||
            contentLayout.currentState == R.id.end2B ||
            contentLayout.currentState == R.id.start4){
            ViewState.Items
        } else{
            ViewState.Normal
        }
        seriesCategoriesAdapter?.currentViewState = currentViewState
    }

    /**
     * Runs start3 to end3 from 0.1; when it reaches the end, the transition listener makes the
     * buttons focusable and focuses play. On phones the drawer toggle stays hidden while the
     * controls are open.
     */
    private fun expandControls() {
        if (getDeviceType(this) == Constants.DeviceType.Phone.value){
            openCatListIcon.visibility = View.GONE
        }
        currentViewState = ViewState.Controls
        seriesCategoriesAdapter?.currentViewState = currentViewState
        contentLayout.setTransition(R.id.start3,R.id.end3)
        contentLayout?.progress = 0.1f
        contentLayout.transitionToEnd()
    }

    /**
     * Runs the same transition back from 0.99; at progress 0 the listener makes the buttons
     * unfocusable again.
     */
    private fun closeControls() {
        if (getDeviceType(this) == Constants.DeviceType.Phone.value){
            openCatListIcon.visibility = View.VISIBLE
        }
        currentViewState = ViewState.Normal
        seriesCategoriesAdapter?.currentViewState = currentViewState
        contentLayout.setTransition(R.id.start3,R.id.end3)
        contentLayout?.progress = 0.99f
        contentLayout.transitionToStart()
    }

    /**
     * On success the ExoPlayer screen opens with the trailer held by trailerViewModel and the
     * series name; on error a toast is shown, and loading or empty results do nothing.
     */
    private fun onTrailerResponse(states: UiStates) {
        when (states) {
            UiStates.Loading -> {

            }
            UiStates.Empty -> {

            }
            is UiStates.Success<*> -> {
                // open exo to play
                PlayerExo.start(this, trailerViewModel.youtubeTrailer, viewModel.seriesModel?.name)
            }
            is UiStates.Error -> {
                toast(this,resources.getString(R.string.empty_videos))

            }
        }
    }

    /**
     * Stores the selected series model and binds the play button to its saved season and episode;
     * null emissions are ignored.
     */
    private fun onSeriesModelResponse(seriesModel: SeriesModel?) {
        if (seriesModel != null){
            viewModel.seriesModel = seriesModel
            selectEpisode()
        }
    }

    /**
     * Negative saved positions count as 0, and the label is one-based: season 0 with episode 2
     * shows "Play S1 E3". Both numbers are positions in seasonsEpisodes, and a press does nothing
     * until episodes have arrived.
     */
    fun selectEpisode(){
        val seriesModel = viewModel.seriesModel
        if (seriesModel != null){
            val selectedSeason = if (seriesModel.selectedSeason < 0) 0 else seriesModel.selectedSeason
            val selectedEpisode = if (seriesModel.selectedEpisod < 0) 0 else seriesModel.selectedEpisod
            playBtn.text = "Play S${selectedSeason+1} E${selectedEpisode+1}"
            playBtn.setOnClickListener {
                playEpisode(selectedSeason, selectedEpisode)
            }
        }
    }

    /**
     * Scans every season and episode for the given id. On the first match it relabels and rebinds
     * the play button to that position and starts playback at once; with no episodes loaded or no
     * match, nothing changes.
     */
    private fun getEpisodePositionFromId(selectedEpisodeId: Int) {
        viewModel.seasonsEpisodes?.let {
            for (i in it.indices){
                for (j in it[i].indices){
                    if (it[i][j].id == selectedEpisodeId){
                        playBtn.text = "Play S${i+1} E${j+1}"
                        playBtn.setOnClickListener {
                            playEpisode(i,j)
                        }
                        playEpisode(i,j)
                        return
                    }
                }
            }
        }
    }

    /**
     * Looks up the episode by its season and episode positions; positions outside seasonsEpisodes
     * throw, and a null list makes the call do nothing. A stored player type of 1 picks PlayerExo,
     * and null or any other value picks PlayerActivity. The player receives the episode's own
     * season value together with its position inside its season group, and the chosen positions
     * are then passed to the view model.
     */
    private fun playEpisode(selectedSeasonPosition: Int, selectedEpisodePosition: Int) {

        viewModel.seasonsEpisodes?.let {
            val seasonEpisode  = it[selectedSeasonPosition][selectedEpisodePosition]
            val playerType = preferencesHelper.playerType
            if (playerType == null || playerType != 1){
                PlayerActivity.start(this,"series", seasonEpisode.seriesId,seasonEpisode.season ,selectedEpisodePosition, "")
            } else {
                PlayerExo.start(this, "series", seasonEpisode.seriesId,seasonEpisode.season ,selectedEpisodePosition, "")
            }
            viewModel.updateSeriesSelectedEpisode(selectedSeasonPosition,selectedEpisodePosition)
        }
    }



    /**
     * Loads a category reached through focus. Unlike clicked, it leaves categoryNameTV and the
     * grid position as they are, and setting changeCategory makes onSeriesResponse reset the list
     * and the shown series.
     */
    private fun loadCategory(categoryModel: SeriesCategoriesModel){
        currentCategory = categoryModel
        viewModel.seriesCategoryTrigger.value = categoryModel.categoryId
        viewModel.changeCategory = true
    }
}
