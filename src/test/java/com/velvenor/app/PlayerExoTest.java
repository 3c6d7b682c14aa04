/*
 * Robolectric tests open PlayerExo through its static start methods and check the ExoPlayer it
 * builds: title, media items, start position, controller and retries. Each test logs the demo
 * account in on a fresh ProviderServer and gets an AppDao on the app's Room database. The dao
 * stores movies and episodes and reads back a saved position. open records each ActivityController
 * in opened, and the teardown pauses, stops and destroys whatever is left there, so a test that
 * destroys a player itself removes it first. Stopping and restarting the activity replaces the
 * player, so tests compare players by identity.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.room.Room;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velvenor.app.data.model.movie.MoviesModel;
import com.velvenor.app.data.model.series.EpisodeModel;
import com.velvenor.app.data.model.series.SeriesModel;
import com.velvenor.app.data.storage.local.db.AppDB;
import com.velvenor.app.data.storage.local.db.AppDao;
import com.velvenor.app.ui.newSettings.SettingsDialog;
import com.velvenor.app.ui.player.PlayerExo;
import com.velvenor.app.ui.player.TrackSelectionDialog;
import com.velvenor.stub.ProviderServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PlayerExo's controls, settings, and movie and episode playback, and its playback of a home item and a live url, with a stored login. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExoTest {

    private ProviderServer server;
    private AppDao dao;
    /**
     * Controllers still alive; stop() ends each one, so a test that destroys one must remove it
     * from here first.
     */
    private final List<ActivityController<PlayerExo>> opened = new ArrayList<>();

    @Before
    public void login() {
        server = ProviderServer.start();
        TestSupport.loginAsDemo(server);
        // Uses the same database name as the app, so rows inserted here sit in the app's database.
        dao = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDB.class, "velveNor")
                .allowMainThreadQueries().build().appDao();
    }

    @After
    public void stop() {
        for (ActivityController<PlayerExo> c : opened) c.pause().stop().destroy();
        server.stop();
    }

    /** Opens the player with the intent that the caller's PlayerExo.start built. */
    private PlayerExo open(Consumer<Activity> start) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller's start builds and starts an intent. The shadow hands that next started
        // intent to buildActivity, so the player gets exactly what start built.
        start.accept(caller);
        ActivityController<PlayerExo> c =
                Robolectric.buildActivity(PlayerExo.class, shadowOf(caller).getNextStartedActivity()).setup();
        opened.add(c);
        return c.get();
    }

    private static Player player(PlayerExo activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    private static String title(PlayerExo activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    private static String uri(Player player, int window) {
        // Reads the uri of the media item at a window index; an index past the playlist throws.
        return player.getMediaItemAt(window).playbackProperties.uri.toString();
    }

    @Test
    public void storedMovieResumesOrStartsOverAndStopSavesThePosition() {
        MoviesModel movie = new MoviesModel();
        movie.setStreamId(1101);
        movie.setName("Iron Harbor");
        movie.setContainerExtension("mp4");
        movie.setPlayerTime(600000); // and no picture, as a provider may send it
        dao.insertMovies(Collections.singletonList(movie));
        // The stream url is built by the model from the server url, user and password.
        String url = movie.getMovieStreamUrl(server.getUrl(), "demo", "demo123");

        PlayerExo activity = open(caller -> PlayerExo.start(caller, "movie", 1101, url));
        // The Cast gate's check reads the manifest's Play services version and answers a status: no usable Play services here.
        assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity));
        assertEquals("Iron Harbor", title(activity));
        // No player exists while the resume dialog waits for a choice.
        assertNull(player(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.resumeAction).performClick();
        Player player = player(activity);
        assertEquals(url, uri(player, 0));
        // Resume starts at the stored 600000 ms, which is ten minutes.
        assertEquals(600000, player.getCurrentPosition());
        player.seekTo(900000);
        // Stopping and restarting rebuilds the player, which must keep the 900000 ms position.
        opened.get(0).pause().stop().start().resume(); // away from the app and back
        assertNotSame(player, player(activity));
        assertEquals(900000, player(activity).getCurrentPosition());
        // Destroying saves the position to the database. Removing the controller first keeps the
        // teardown from destroying it a second time.
        opened.remove(0).pause().stop().destroy();
        assertEquals(900000, dao.getMovieById(1101).getPlayerTime());

        activity = open(caller -> PlayerExo.start(caller, "movie", 1101, url));
        // Start over ignores the stored 900000 and plays from 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.startOverAction).performClick();
        assertEquals(url, uri(player(activity), 0));
        assertEquals(0, player(activity).getCurrentPosition());
        player(activity).seekTo(300000);
        activity.onBackPressed(); // the back key
        opened.remove(0).pause().stop().destroy();
        // Back followed by destroy saves 300000 the same way.
        assertEquals(300000, dao.getMovieById(1101).getPlayerTime());
    }

    private void storeSeason() {
        SeriesModel series = new SeriesModel();
        series.setSeriesId(2101);
        series.setName("Harbor Precinct");
        dao.insertSeries(Collections.singletonList(series));
        List<EpisodeModel> episodes = new ArrayList<>();
        // Builds season 1, episodes 1 to 3, with ids 210111 to 210113.
        for (int e = 1; e <= 3; e++) {
            EpisodeModel episode = new EpisodeModel();
            episode.setId(210110 + e);
            episode.setEpisodeNum(e);
            episode.setTitle("Harbor Precinct S1E" + e);
            episode.setContainerExtension("mp4");
            episode.setSeason(1);
            episode.setSeriesId(2101);
            episodes.add(episode);
        }
        dao.insertEpisodes(episodes);
    }

    @Test
    public void episodeOpensWithTheSeriesTitleAndItsLink() {
        storeSeason();
        TestSupport.loginAsDemo(server).setAutoPlay(false);
        // The two 1s select season 1's episode at index 1, S1E2, whose id 210112 forms the link.
        // The title joins the series and episode names with " - ".
        PlayerExo activity = open(caller -> PlayerExo.start(caller, "series", 2101, 1, 1, ""));
        assertEquals("Harbor Precinct - Harbor Precinct S1E2", title(activity));
        Player player = player(activity);
        // Without autoplay, only the chosen episode is queued.
        assertEquals(1, player.getMediaItemCount());
        assertEquals(server.getUrl() + "/series/demo/demo123/210112.mp4", uri(player, 0));
    }

    @Test
    public void withAutoplayTheSeasonIsQueuedFromTheChosenEpisode() {
        storeSeason();
        TestSupport.loginAsDemo(server).setAutoPlay(true);
        PlayerExo activity = open(caller -> PlayerExo.start(caller, "series", 2101, 1, 1, ""));
        Player player = player(activity);
        // With autoplay, the whole season is queued and playback starts at window 1, the chosen
        // episode, with episode 1 before it.
        assertEquals(3, player.getMediaItemCount());
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(server.getUrl() + "/series/demo/demo123/210111.mp4", uri(player, 0));
        assertEquals(server.getUrl() + "/series/demo/demo123/210113.mp4", uri(player, 2));
    }

    @Test
    public void liveUrlPlaysAtOnceWithoutController() {
        String url = server.getUrl() + "/live/demo/demo123/101.ts";
        PlayerExo activity = open(caller -> PlayerExo.start(caller, url, "live"));
        PlayerView view = activity.findViewById(R.id.player_view);
        assertEquals(url, uri(view.getPlayer(), 0));
        // A live url gets no controller and no resume dialog.
        assertFalse(view.getUseController());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void liveRetriesAfterAnErrorOrEndButNotWhileLeftAndPlaysOnReturn() throws InterruptedException {
        String url = server.getUrl() + "/live/demo/demo123/101.ts";
        PlayerExo activity = open(caller -> PlayerExo.start(caller, url, "live"));
        Player failed = player(activity);
        // Media is not decoded here, so the stream fails and the retry countdown runs.
        assertTrue(TestSupport.until(activity, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Voltamos")));
        // Six seconds of main-looper time run the countdown out, and a new player with the same
        // url replaces the failed one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the countdown ends
        assertNotSame(failed, player(activity));
        assertEquals(url, uri(player(activity), 0));
        Player ended = player(activity);
        // A STATE_ENDED callback also rebuilds the player.
        activity.onPlayerStateChanged(false, Player.STATE_ENDED);
        assertNotSame(ended, player(activity));
        Toast last = ShadowToast.getLatestToast();
        // Waits for a toast other than the last one, which comes from the rebuilt player failing.
        assertTrue(TestSupport.until(activity, () -> ShadowToast.getLatestToast() != last)); // the new one fails too
        opened.get(0).pause().stop(); // left while that countdown runs
        Player released = player(activity);
        // While the activity is stopped, the end of the countdown must not build a player, so the
        // same object remains after six seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertSame(released, player(activity));
        // Returning to the activity builds a fresh player.
        opened.get(0).start().resume();
        assertNotSame(released, player(activity));
    }

    private PlayerExo openFromHome() {
        String url = server.getUrl() + "/movie/demo/demo123/1102.mp4";
        // This start overload takes a url, an empty type string and a title.
        PlayerExo activity = open(caller -> PlayerExo.start(caller, url, "", "Night Chase"));
        assertEquals(url, uri(player(activity), 0));
        assertEquals("Night Chase", title(activity));
        activity.findViewById(R.id.bottomBtn).performClick();
        return activity;
    }

    private static Fragment click(PlayerExo activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper commits the fragment transaction, so the last fragment in the
        // manager is the one the click added.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    private static String dialogTitle(Fragment dialog) {
        return ((TextView) ((TrackSelectionDialog) dialog).requireDialog().findViewById(androidx.appcompat.R.id.alertTitle))
                .getText().toString();
    }

    @Test
    public void audioAndSubtitleButtonsOpenTheTrackDialogOnceThePlayerIsReady() {
        PlayerExo activity = openFromHome();
        // audioBtn stays disabled until STATE_READY reaches onPlayerStateChanged. The test calls
        // that method directly, since no media is decoded here.
        assertFalse(activity.findViewById(R.id.audioBtn).isEnabled());
        activity.onPlayerStateChanged(true, Player.STATE_READY);
        assertTrue(activity.findViewById(R.id.audioBtn).isEnabled());
        assertEquals(activity.getString(R.string.player_audio), dialogTitle(click(activity, R.id.audioBtn)));
        Fragment subtitles = click(activity, R.id.subtitleBtn);
        assertEquals(activity.getString(R.string.player_subtitles), dialogTitle(subtitles));
        ListView list = ((AlertDialog) ((TrackSelectionDialog) subtitles).requireDialog()).getListView();
        // The first entry in the subtitle list is the off choice.
        assertEquals(activity.getString(R.string.player_track_off), list.getAdapter().getItem(0).toString());
    }

    @Test
    public void settingsButtonOpensSettings() {
        PlayerExo activity = openFromHome();
        assertTrue(click(activity, R.id.settingsBtn) instanceof SettingsDialog);
    }

    @Test
    public void screenFitButtonMovesToTheNextMode() {
        PlayerExo activity = openFromHome();
        activity.findViewById(R.id.screenFitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take the next click
        // One click from the starting mode gives fixed width, which screenFitTV also shows as
        // text.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, ((PlayerView) activity.findViewById(R.id.player_view)).getResizeMode());
        assertEquals("Fixed Width", ((TextView) activity.findViewById(R.id.screenFitTV)).getText().toString());
    }
}
