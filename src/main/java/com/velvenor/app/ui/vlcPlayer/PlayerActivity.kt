/*
 * Plays one movie or episode with libVLC. onCreate reads the extras that start() puts in the
 * intent. For a series, it finds the chosen episode of the season and builds its link from the
 * stored login; for a movie, it reads the saved position. Playback then starts from that position,
 * converted to seconds. onStop writes the reached position back to the movie or episode row, and
 * onDestroy releases the player before the LibVLC instance that made it. The type, id and episode
 * read in onCreate are what onStop depends on.
 */
package com.velvenor.app.ui.vlcPlayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velvenor.app.R
import com.velvenor.app.data.model.series.EpisodeModel
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.local.db.AppDao
import dagger.hilt.android.AndroidEntryPoint
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout
import javax.inject.Inject

/**
 * The VLC player, chosen by the player setting. It plays a movie url, or an episode of a season by
 * its index, starting at the saved position, and saves the position when it stops.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class PlayerActivity : Hilt_PlayerActivity() {

    @Inject
    lateinit var helper: PreferencesHelper

    @Inject
    lateinit var db: AppDao

    var url: String? = null
    private var type: String? = null
    private var id = 0
    private var selected = 0
    private var episode: EpisodeModel? = null
    private var libVLC: LibVLC? = null
    private var mediaPlayer: MediaPlayer? = null
    private val vlcVideoLayout by lazy { findViewById<VLCVideoLayout>(R.id.vlcVideoLayout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vlc_player)
        type = intent.getStringExtra("type")
        id = intent.getIntExtra("id", 0)
        selected = intent.getIntExtra("selectedEpisode", 0)
        url = intent.getStringExtra("url")
        var playerTime = 0
        if (type == "series") {
            // The episode link is built as PlayerExo builds it: <url>/series/<user>/<pass>/<id>.<ext>.
            episode = db.getEpisodesBySeasonPlayer(id, intent.getIntExtra("season", 0)).distinct().getOrNull(selected)
            episode?.let {
                url = helper.url + "/series/" + helper.userName + "/" + helper.password + "/" + it.id + "." + it.containerExtension
                playerTime = it.playerTime
            }
        } else if (type == "movie") {
            playerTime = db.getMovieById(id)?.playerTime ?: 0
        }
        val vlc = LibVLC(this, arrayListOf("--network-caching=1500"))
        libVLC = vlc
        mediaPlayer = MediaPlayer(vlc).apply {
            attachViews(vlcVideoLayout!!, null, false, false)
            val media = Media(vlc, Uri.parse(url ?: ""))
            // Saved positions are in milliseconds and the option takes seconds, so 95000 becomes
            // ":start-time=95".
            if (playerTime > 0) media.addOption(":start-time=" + playerTime / 1000)
            setMedia(media)
            // This releases only the local reference once the media has been handed to the player.
            media.release()
            play()
        }
    }

    override fun onStop() {
        mediaPlayer?.let {
            // As in PlayerExo, positions within the last two minutes are saved as finished (0).
            val length = it.length
            // Example: for a length of 3600000 ms, a time of 3400000 leaves 200000 ms, so 3400000
            // is saved. A time of 3500000 leaves 100000 ms, so 0 is saved.
            val time = if (length - it.time > 120000) it.time.toInt() else 0
            val now = System.currentTimeMillis()
            // Any type other than "movie" or "series" saves nothing.
            if (type == "movie") db.updateMovie(id, time, length.toInt(), now)
            episode?.let { e ->
                db.updateSeries(id, selected, now)
                db.updateEpisode(e.id, time, length.toInt(), now)
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        mediaPlayer?.stop()
        mediaPlayer?.detachViews()
        mediaPlayer?.release()
        libVLC?.release()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, type: String, id: Int?, url: String) =
            start(context, type, id, null, null, url)

        @JvmStatic
        fun start(context: Context, type: String, id: Int?, season: Int?, selected: Int?, url: String) {
            context.startActivity(
                Intent(context, PlayerActivity::class.java).putExtra("type", type).putExtra("id", id)
                    .putExtra("season", season).putExtra("selectedEpisode", selected).putExtra("url", url)
            )
        }
    }
}
