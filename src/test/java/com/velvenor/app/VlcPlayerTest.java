/*
 * Checks that PlayerActivity hands LibVLC the expected media url, first for a movie url passed in
 * as is, then for an episode link the activity builds from a Room row. playedUrl starts the
 * activity from the intent a plain caller fired, reads its private mediaPlayer by reflection and
 * tears it down. The SurfaceView shadow registered in @Config gives each SurfaceView here a holder
 * with a Surface.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import androidx.room.Room;
import com.velvenor.app.data.model.series.EpisodeModel;
import com.velvenor.app.data.storage.local.db.AppDB;
import com.velvenor.app.ui.vlcPlayer.PlayerActivity;
import com.velvenor.stub.ProviderServer;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.videolan.libvlc.MediaPlayer;

/** Movie and episode playback with the VLC player setting: vlcPlayer.PlayerActivity plays through LibVLC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VlcPlayerTest.SurfaceViewWithSurface.class)
public class VlcPlayerTest {

    /** Robolectric's SurfaceView holder has no Surface, which LibVLC's video view needs as a device gives it. */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // Created once per holder, so every getSurface call on it returns the same Surface.
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The url of the media that the activity's LibVLC MediaPlayer was given, opened as the caller starts it. */
    private static String playedUrl(Consumer<Activity> start) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(caller);
        // The caller's shadow recorded the intent its start call fired; building PlayerActivity
        // from that intent runs it through create, start and resume with those extras.
        ActivityController<PlayerActivity> c =
                Robolectric.buildActivity(PlayerActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // getDeclaredField throws NoSuchFieldException if PlayerActivity's field is renamed, so
        // this name must follow it.
        Field field = PlayerActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        String url = ((MediaPlayer) field.get(c.get())).getMedia().getUri().toString();
        // Teardown comes after the url is read and before the next call builds another
        // PlayerActivity.
        c.pause().stop().destroy();
        return url;
    }

    @Test
    public void playsTheMovieUrlItIsGivenAndBuildsTheEpisodeLink() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            String movie = server.getUrl() + "/movie/demo/demo123/1101.mp4";
            assertEquals(movie, playedUrl(caller -> PlayerActivity.start(caller, "movie", 1101, movie)));

            EpisodeModel episode = new EpisodeModel();
            // 210112 matches the stub server's episode id for series 2101, season 1, episode 2:
            // 2101 * 100 + 1 * 10 + 2.
            episode.setId(210112);
            episode.setEpisodeNum(2);
            episode.setContainerExtension("mp4");
            episode.setSeason(1);
            episode.setSeriesId(2101);
            // The row goes in before the activity starts; the expected series url ends with its id
            // and container extension.
            Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDB.class, "velveNor").allowMainThreadQueries()
                    .build().appDao().insertEpisodes(Collections.singletonList(episode));
            assertEquals(server.getUrl() + "/series/demo/demo123/210112.mp4",
                    playedUrl(caller -> PlayerActivity.start(caller, "series", 2101, 1, 0, "")));
        } finally {
            // Stopped in finally so a failed assertion still frees the server's port.
            server.stop();
        }
    }
}
