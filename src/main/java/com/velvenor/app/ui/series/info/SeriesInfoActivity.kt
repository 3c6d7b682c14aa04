/*
 * Shows one series' details, seasons and episodes, and starts a player when an episode is tapped.
 * onCreate picks a phone or non-phone layout, subscribes to the view model's LiveData streams,
 * then reads the series id from the intent and asks the view model to load the info, the saved
 * series record and the seasons. Season taps and a freshly loaded season list both write
 * episodesTrigger, which feeds episodesList into the episodes adapter. The saved SeriesModel holds
 * the last selected season and episode index; selectEpisode and highlightSavedEpisode use it to
 * restore the highlight, and each episode tap writes the new position back.
 */
package com.velvenor.app.ui.series.info

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.ybq.android.spinkit.SpinKitView
import com.velvenor.app.R
import com.velvenor.app.data.model.series.EpisodeModel
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.data.model.series.seriesInfo.SeriesInfo
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.player.PlayerExo
import com.velvenor.app.ui.series.SeriesViewModel
import com.velvenor.app.ui.vlcPlayer.PlayerActivity
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.UiStates
import com.velvenor.app.utils.getDeviceType
import com.velvenor.app.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class SeriesInfoActivity : Hilt_SeriesInfoActivity() {
    private val viewModel: SeriesViewModel by viewModels()
    /**
     * Both adapters are built in init, before onCreate, but their listeners only read viewModel
     * and preferencesHelper when a click happens, by which time injection and onCreate have run.
     */
    private val seasonsAdapter: SeasonsAdapter
    private val episodesAdapter: EpisodesAdapter

    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    /**
     * Immersive mode is reapplied each time the activity becomes visible, not just once in
     * onCreate.
     */
    override fun onStart() {
        super.onStart()
        hideSystemUI();
    }

    private fun hideSystemUI() {
        // Enables sticky immersive mode.
        window.decorView.setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LOW_PROFILE))
    }

    init {
        seasonsAdapter = SeasonsAdapter().apply {
            // seasonId is the season value sent to the view model to load its episodes;
            // seasonPosition is its index in the list, which is compared with the saved season
            // index.
            setOnSeasonClickListener { seasonId, seasonPosition ->
                viewModel.episodesTrigger.value = seasonId
                highlightSavedEpisode(seasonPosition)

            }
        }
        episodesAdapter = EpisodesAdapter().apply {
            // The stream URL joins the stored server url, user name, password, episode id and
            // container extension, so id 42 with extension mkv gives url/series/user/pass/42.mkv.
            setOnEpisodeClickListener { item, position ->
                val linkUrl =
                    preferencesHelper.url + "/series/" + preferencesHelper.userName + "/" + preferencesHelper.password + "/" + item.id + "." + item.containerExtension
                // Player type 1 selects the ExoPlayer-based player; anything else uses the VLC player
                if(preferencesHelper.playerType == 1){
                    PlayerExo.start(
                        this@SeriesInfoActivity,
                        "series",
                        item.seriesId,
                        item.season,
                        position,
                        linkUrl
                    )
                }
                else {

                    PlayerActivity.start(
                        this@SeriesInfoActivity,
                        "series",
                        item.seriesId,
                        item.season,
                        position,
                        linkUrl
                    )
                }

                // Saves the tapped episode as the selected one; the season index comes from
                // looking up the episode's season value in the seasons list, so it is -1 when that
                // value is not in the list.
                viewModel.updateSeriesSelectedEpisode(seasonsAdapter.mList.indexOf(item.season),position)

            }
        }
    }

    /**
     * The saved episode is highlighted only when the shown season is the saved one; any other
     * season clears the highlight with -1. Nothing happens while no series model is stored.
     */
    private fun highlightSavedEpisode(seasonPosition: Int) {
        viewModel.getSeriesModel()?.let {
            if (seasonPosition == it.selectedSeason) {
                episodesAdapter.setSelectedEpisode(it.selectedEpisod)
            }
            else{
                episodesAdapter.setSelectedEpisode(-1)
            }


        }
    }

    override fun onResume() {
        super.onResume()


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both layouts must provide every view id looked up below.
        if (getDeviceType(this@SeriesInfoActivity) == Constants.DeviceType.Phone.value) {
            setContentView(R.layout.series_details_activity_phone)

        } else {
            setContentView(R.layout.series_details_activity)
        }

        // Observers are registered before callServices starts the loads, so no result is missed.
        viewModel.uiState.observe(this) {
            onSeriesInfoResponse(it)

        }
        viewModel.seasonList.observe(this) {
            onSeriesSeasonsResponse(it)
        }
        viewModel.episodesList.observe(this) {
            onSeasonEpisodesResponse(it)

        }
        viewModel.seriesModelLiveData.observe(this){
            onSeriesModelResponse(it)
        }

        callServices()
    }

    /**
     * The model is stored first because selectEpisode reads it back through getSeriesModel.
     */
    private fun onSeriesModelResponse(seriesModel: SeriesModel?) {
        seriesModel?.let {
            viewModel.setSeriesModel(it)
            selectEpisode()
        }
    }

    private fun onSeasonEpisodesResponse(list: List<EpisodeModel>?) {
        list?.let {
            // Empty lists are ignored, leaving the previous episodes shown. The cast needs the
            // stream to emit an ArrayList; any other List type throws ClassCastException.
            if (it.isNullOrEmpty().not()) {
                episodesAdapter.setList(it as ArrayList<EpisodeModel>)

            }
        }

    }

    private fun onSeriesSeasonsResponse(list: List<Int>?) {
        list?.let {

            if (it.isNullOrEmpty().not()) {
                // The first season is requested at once so an episode list appears without a tap.
                viewModel.episodesTrigger.value = it.get(0)
                seasonsAdapter.setList(it as ArrayList<Int>)

            }
        }

    }

    private fun callServices() {


        intent?.let {
            // A missing extra turns into the string "null" through toString, not a null id.
            viewModel.seriesId = it.getStringExtra("SeriesId").toString()
            viewModel.loadSeriesInfo()
            viewModel.getSeriesById()
            // Setting the id on seasonsTrigger starts the seasons load that feeds seasonList.
            viewModel.seasonsTrigger.value = viewModel.seriesId
        }

        setUpRv()


    }

    private fun setUpRv() {

        findViewById<RecyclerView>(R.id.rv_Seasons)
            .run {
                adapter = seasonsAdapter
            }
        findViewById<RecyclerView>(R.id.rv_Episodes)
            .run {
                adapter = episodesAdapter
            }
    }

    /**
     * The spinner is hidden first and shown again only for Loading, so every other state leaves it
     * hidden.
     */
    private fun onSeriesInfoResponse(it: UiStates) {
        findViewById<SpinKitView>(R.id.progress).visibility =
            View.GONE
        when (it) {
            UiStates.Loading -> findViewById<SpinKitView>(R.id.progress).visibility =
                View.VISIBLE
            is UiStates.Success<*> -> {
                findViewById<SpinKitView>(R.id.progress).visibility =
                    View.GONE
                // Success data is cast to SeriesInfo, so this stream must carry only that type.
                fillViews(it.data as SeriesInfo)
            }
            is UiStates.Error -> {
                findViewById<SpinKitView>(R.id.progress).visibility =
                    View.GONE
                if (it.message != null) {
                    toast(this, it.message)

                }
            }
            UiStates.NoConnection -> {
                findViewById<SpinKitView>(R.id.progress).visibility =
                    View.GONE
                toast(this, resources.getString(R.string.connection_error))
            }
        }
    }

    private fun fillViews(model: SeriesInfo) {
        val options =
            RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
        // The cover loads with center crop, full disk caching and high priority; info must be
        // non-null or the !! throws.
        Glide.with(this)
            .load(model.info!!.cover)
            .apply(options)
            .into(findViewById<ImageView>(R.id.seriesImage))

        findViewById<TextView>(R.id.releasedate).text = model.info!!.releaseDate.toString()
        findViewById<TextView>(R.id.description).text = model.info!!.plot
        findViewById<TextView>(R.id.seriesName).text = model.info!!.name
        findViewById<TextView>(R.id.genre).text = model.info!!.genre
        // The details container is made visible only after its fields are filled.
        findViewById<LinearLayout>(R.id.view_container).visibility = View.VISIBLE


    }

    /**
     * Restores the saved selection. If the saved season index differs from the adapter's current
     * one, that season's episodes are requested by looking up its value, so saved index 2 in [1,
     * 2, 3] triggers season 3; then both highlights are set. The get throws if the seasons list
     * has fewer entries than the saved index needs.
     */
    fun selectEpisode() {

        viewModel.getSeriesModel()?.let {
            val selectedSeason=it.selectedSeason
            val selectedEpisode=it.selectedEpisod
            if(selectedSeason!=seasonsAdapter.selectedSeason){
                viewModel.episodesTrigger.value=seasonsAdapter.mList.get(selectedSeason)

            }

            seasonsAdapter.setSelectedSeason(selectedSeason)
            episodesAdapter.setSelectedEpisode(selectedEpisode)

        }



    }
}
