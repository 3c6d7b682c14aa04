/*
 * Home screen that shows the newest movie and series additions in two lists, the current time and
 * date, and buttons that open the live, movies and series screens or a settings dialog. onCreate
 * binds every view first, then subscribes to the two LiveData streams of the view model, since the
 * observers touch those views as soon as data arrives. Each emission builds a new adapter for its
 * list. Tapping an item in either list comes back to moviesClicked, which starts playback of that
 * item's url.
 */
package com.velvenor.app.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.velvenor.app.R
import com.velvenor.app.data.model.LastUpdateModel
import com.velvenor.app.ui.home.updates.AdapterLastUpdate
import com.velvenor.app.ui.home.updates.LastUpdatesViewModel
import com.velvenor.app.ui.live.LiveZalPlayer
import com.velvenor.app.ui.movies.MoviesActivity
import com.velvenor.app.ui.newSettings.SettingsDialog
import com.velvenor.app.ui.player.PlayerExo
import com.velvenor.app.ui.series.SeriesActivity
import com.velvenor.app.utils.getDateFormat
import com.velvenor.app.utils.getTimeFormat
import dagger.hilt.android.AndroidEntryPoint
import maes.tech.intentanim.CustomIntent
import java.util.Date

@AndroidEntryPoint(HomeActivity::class)
class NewMegaGuideActivity : Hilt_NewMegaGuideActivity(), AdapterLastUpdate.LastUpdateCallback{


    /**
     * Replaced with a new adapter on every emission of the matching stream rather than updated in
     * place.
     */
    private lateinit var moviesLastUpdateAdapter: AdapterLastUpdate
    private lateinit var seriesLastUpdateAdapter: AdapterLastUpdate

    private lateinit var lastUpdateTv: TextView
    private lateinit var liveTv: TextView
    private lateinit var moviesTv: TextView
    private lateinit var seriesTv: TextView
    private lateinit var currentTimeTv: TextView
    private lateinit var currentDateTv: TextView
    private lateinit var settings: ImageView
    private lateinit var moviesLastUpdatesRv: RecyclerView
    private lateinit var seriesLastUpdatesRv: RecyclerView
    private lateinit var lastUpdateContent: NestedScrollView
    private lateinit var progressBar: SpinKitView


    /**
     * Scoped to this activity through viewModels(), so it outlives configuration changes and a new
     * observer gets the latest value straight away.
     */
    private val lastUpdatesViewModel: LastUpdatesViewModel by viewModels()


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_mega_guide)
        lastUpdateTv = findViewById(R.id.last_update)
        liveTv = findViewById(R.id.live_tv)
        moviesTv = findViewById(R.id.movies_tv)
        seriesTv = findViewById(R.id.series_tv)
        currentTimeTv = findViewById(R.id.time)
        currentDateTv = findViewById(R.id.date)
        settings = findViewById(R.id.settings)
        moviesLastUpdatesRv = findViewById(R.id.moviesLastUpdatesRv)
        seriesLastUpdatesRv = findViewById(R.id.seriesLastUpdatesRv)
        lastUpdateContent = findViewById(R.id.lastUpdatesContent)
        progressBar = findViewById(R.id.progressBar)
        // The last-update label gets focus at startup and again in onStop.
        lastUpdateTv.requestFocus()
        lastUpdateTv.setBackgroundColor(this.resources.getColor(R.color.darkRed))
        // Time and date are written once here and are not refreshed while the screen stays open.
        setCurrentDate()



        // Only the movies stream controls loading state: an empty or null list shows the spinner
        // and hides the content, and a non-empty list reveals it.
        lastUpdatesViewModel.moviesListLiveData.observe(this){
            if (it == null || it.isEmpty()){
                progressBar.visibility = View.VISIBLE
                lastUpdateContent.visibility = View.GONE
            }else{
                // Copied to a MutableList because that is the type the adapter takes.
                onMoviesResponse(it.toMutableList())
                progressBar.visibility = View.GONE
                lastUpdateContent.visibility = View.VISIBLE
                Log.e("momo", "moviesListLiveData: " + it.size)
            }
        }

        // This observer never changes visibility, so content stays hidden until the movies stream
        // delivers a non-empty list.
        lastUpdatesViewModel.seriesListLiveData.observe(this){
            // There is no empty check here, so an empty list still installs an adapter with no
            // rows.
            onSeriesResponse(it.toMutableList())
            Log.e("momo", "seriesListLiveData: " + it.size)
        }

        liveTv.setOnClickListener {
            startActivity(Intent(this, LiveZalPlayer::class.java))
            // Called right after startActivity so the fade transition applies to the launch that
            // just happened.
            CustomIntent.customType(this, "fadein-to-fadeout")
        }

        moviesTv.setOnClickListener {
            startActivity(Intent(this, MoviesActivity::class.java))
            CustomIntent.customType(this, "fadein-to-fadeout")
        }

        seriesTv.setOnClickListener {
            startActivity(Intent(this, SeriesActivity::class.java))
            CustomIntent.customType(this, "fadein-to-fadeout")
        }

        settings.setOnClickListener {
            // The lambda passed to newInstance has an empty body, so that callback from the dialog
            // causes nothing here.
            SettingsDialog.newInstance {
            }.show(supportFragmentManager, "SettingsDialog")
        }

    }

    /**
     * The activity fills two of the adapter's arguments and null the last. Both lists are built
     * the same way and differ only in their target RecyclerView.
     */
    private fun onMoviesResponse(lastUpdateModels: MutableList<LastUpdateModel>) {
        moviesLastUpdateAdapter =
            AdapterLastUpdate(lastUpdateModels, this, this, null)
        Log.e("sss", "onResponse: " + lastUpdateModels.size)
        moviesLastUpdatesRv.adapter = moviesLastUpdateAdapter

    }

    private fun onSeriesResponse(lastUpdateModels: MutableList<LastUpdateModel>) {
        seriesLastUpdateAdapter =
            AdapterLastUpdate(lastUpdateModels, this, this, null)
        Log.e("sss", "onResponse: " + lastUpdateModels.size)
        seriesLastUpdatesRv.adapter = seriesLastUpdateAdapter
    }

    private fun setCurrentDate() {
        // The AM/PM marker is lowercased. For example, a formatted "9:15 PM" becomes "9:15 pm".
        currentTimeTv.text = getTimeFormat().format(Date()).replace("AM", "am").replace("PM", "pm")

        currentDateTv.text = getDateFormat().format(Date())
    }

    public override fun onDestroy() {
        super.onDestroy()
        CustomIntent.customType(this, "fadein-to-fadeout")
    }


    override fun onStop() {
        super.onStop()
        // When the user comes back to this screen, focus is again on the last-update label, as it
        // was after onCreate.
        lastUpdateTv.requestFocus()
    }

    override fun moviesClicked(model: LastUpdateModel?) {
        // A null model skips playback. An exception thrown while PlayerExo.start runs is caught
        // and shown as a short toast instead of crashing the activity.
        try {
            model?.let { PlayerExo.start(this, it.url, "", model.name) }
        } catch (e: java.lang.Exception) {
            Toast.makeText(this, "Can't play this media", Toast.LENGTH_SHORT).show()
        }

    }

    override fun moviesFocused(model: LastUpdateModel?, hasFocus: Boolean?, position: Int) {

    }

    override fun moviesLongCliced(model: LastUpdateModel?, index: Int) {

    }
}
