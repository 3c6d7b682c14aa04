/*
 * Shows one movie's details and starts playback for it. onCreate subscribes to two MoviesViewModel
 * streams. movieModel delivers the stored movie, which wires and focuses the play button. uiState
 * drives the progress bar and, on success, the text views and image. The stored lookup runs only
 * for a numeric id, while the info request runs for any extra, including none. Both paths may set
 * the title, and the server's name wins whichever arrives first.
 */
package com.velvenor.app.ui.movies.info

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.velvenor.app.R
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.vodInfo.VodInfo
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.movies.MoviesViewModel
import com.velvenor.app.ui.player.PlayerExo
import com.velvenor.app.ui.vlcPlayer.PlayerActivity
import com.velvenor.app.utils.UiStates
import com.velvenor.app.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * One movie's details, opened from favourites with the "VodId" extra (the stream id). The info comes
 * from the server through MoviesViewModel; play needs the stored movie, as in MoviesActivity.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MoviesInfoActivity : Hilt_MoviesInfoActivity() {
    private val viewModel: MoviesViewModel by viewModels()

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies_info)
        viewModel.movieModel.observe(this) { movie -> onMovie(movie) }
        viewModel.uiState.observe(this) { onVodInfoResponse(it) }
        viewModel.vodId = intent.getStringExtra("VodId")
        // An id such as "123" also loads the stored movie. "abc" or a missing extra skips it,
        // leaving play unwired, but getMoviesInfo below is still called.
        if (viewModel.vodId?.toIntOrNull() != null) viewModel.getMovieById()
        viewModel.getMoviesInfo()
    }

    private fun onMovie(movie: MoviesModel?) {
        if (movie == null) return
        // Writes the title only when it is still empty, so a name already put there by fillViews
        // is not replaced by the stored one.
        if (findViewById<TextView>(R.id.itemName).text.isNullOrEmpty()) findViewById<TextView>(R.id.itemName).text = movie.name
        findViewById<TextView>(R.id.playBtn).apply {
            setOnClickListener { play(movie) }
            // Play gets its handler and focus only once a stored movie arrives; without one, this
            // code attaches no click handler.
            requestFocus()
        }
    }

    /** The same choice of player as MoviesActivity: playerType 1 is PlayerExo, anything else VLC. */
    private fun play(movie: MoviesModel) {
        // Each !! throws NullPointerException when the stored user name or password, or the built
        // URL, is null.
        val url = movie.getMovieStreamUrl(
            preferencesHelper.url, preferencesHelper.userName!!, preferencesHelper.password!!
        )!!
        if (preferencesHelper.playerType != 1)
            PlayerActivity.start(this, "movie", movie.streamId, url)
        else PlayerExo.start(this, "movie", movie.streamId, url)
    }

    private fun onVodInfoResponse(states: UiStates) {
        // Visible only in the Loading state; every other state hides the bar before it is handled
        // below.
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (states == UiStates.Loading) View.VISIBLE else View.GONE
        when (states) {
            is UiStates.Success<*> -> fillViews(states.data as VodInfo)
            is UiStates.Error -> toast(this, states.message ?: getString(R.string.general_error))
            else -> {}
        }
    }

    private fun fillViews(vodInfo: VodInfo) {
        // Without an info block nothing is filled, not even the name from movieData.
        val info = vodInfo.info ?: return
        vodInfo.movieData?.name?.let { findViewById<TextView>(R.id.itemName).text = it }
        // Takes the text before the first dash of releasedate and drops null or empty parts. With
        // an empty year, duration "1h 50m" and rating "7.1", the line reads "1h 50m  ·  7.1".
        findViewById<TextView>(R.id.itemYear).text =
            listOfNotNull(info.releasedate?.split("-")?.get(0), info.duration, info.rating).filter { it.isNotEmpty() }.joinToString("  ·  ")
        findViewById<TextView>(R.id.itemGenre).text = info.genre
        findViewById<TextView>(R.id.itemCast).text = listOfNotNull(info.cast, info.director).filter { it.isNotEmpty() }.joinToString("\n")
        findViewById<TextView>(R.id.itemDescription).text = info.plot
        // Uses the first backdrop when the list has one and falls back to movieImage otherwise. A
        // null or empty result loads nothing and leaves the layout's image.
        val image = info.backdropPath?.firstOrNull() ?: info.movieImage
        if (!image.isNullOrEmpty()) Glide.with(this).load(image).into(findViewById<ImageView>(R.id.itemImage))
    }
}
