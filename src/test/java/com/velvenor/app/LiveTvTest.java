/*
 * Tests of LiveZalPlayer against ProviderServer. setUp gives each test a fresh server and demo
 * login, and tearDown stops the server. start() and open() build the screen as home opens it and
 * wait until a channel plays, its current listing has a title and the channel count is visible.
 * Helpers then read state from views: playing() reads the ExoPlayer media URI, text() a label,
 * names() and row() list rows, and vlcMedia() the libVLC media by reflection. serve() restarts the
 * server on edited data and replaces the server and prefs fields, so it must run before open().
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.data.storage.local.db.AppDB;
import com.velvenor.app.ui.live.LiveZalPlayer;
import com.velvenor.app.ui.player.PlayerExo;
import com.velvenor.stub.ProviderServer;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live TV against the provider stand-in, opened as home opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class LiveTvTest {
    /**
     * serve() replaces this, and stream() and serverFavourites() always read the current one.
     */
    private ProviderServer server;
    private PreferencesHelper prefs;

    @Before
    public void setUp() {
        server = ProviderServer.start();
        prefs = TestSupport.loginAsDemo(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensStoredChannelOrFirstWithNowAndNext() throws Exception {
        LiveZalPlayer first = open();
        // With no stored channel, the first channel, 101, plays.
        assertEquals(stream(101), playing(first));
        assertEquals("World News 24", text(first, R.id.tv_channel_name));
        first.finish();

        prefs.setChannelId(202);
        // The hour is read before and after opening, which brackets the moment the screen read the
        // clock. The check still holds if the hour changes during opening.
        int before = LocalTime.now().getHour();
        LiveZalPlayer activity = open();
        int after = LocalTime.now().getHour();
        assertEquals(stream(202), playing(activity));
        assertEquals("006", text(activity, R.id.tv_channel_num));
        assertEquals("Tennis Court", text(activity, R.id.tv_channel_name));
        // The stand-in's guide of 202 alternates two titles hourly from yesterday's midnight. The
        // listing shown is that of the hour in which the screen read the clock.
        String[] titles = {"Open Tennis", "Grand Slam Classics"};
        // The start time is parsed as 12-hour English time; "03:00 PM" gives hour 15, so "Grand
        // Slam Classics" is now and "Open Tennis" is next.
        int hour = LocalTime.parse(text(activity, R.id.now_epg_from), DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)).getHour();
        assertTrue(hour == before || hour == after);
        assertEquals(titles[hour % 2], text(activity, R.id.info_now_title));
        assertEquals(titles[(hour + 1) % 2], text(activity, R.id.info_next_title));
    }

    @Test
    public void otherCategoryListsItsChannelsAndClickPlaysOne() throws Exception {
        LiveZalPlayer activity = open();
        // Clicking the player area opens the category and channel menus.
        activity.findViewById(R.id.playerActivity).performClick();
        row(activity, R.id.rv_categorySubMenu, "Kids").performClick();
        assertTrue(TestSupport.until(activity, () -> Arrays.asList("Cartoon Time", "Learn Fun", "Toon Classics", "Junior Movies")
                .equals(names(activity, R.id.rv_channelsSubMenu))));
        assertEquals("Kids", text(activity, R.id.catName));
        row(activity, R.id.rv_channelsSubMenu, "Learn Fun").performClick();
        assertEquals(stream(302), playing(activity));
    }

    @Test
    public void categoryWithoutChannelsListsNone() throws Exception {
        // The provider also lists Radio, a category with no channels.
        serve("\"live_categories\": [", "\"live_categories\": [{\"category_id\": \"4\", \"category_name\": \"Radio\", \"channels\": []},");
        // Starting in category "2", which the lock test shows is Sports, keeps the screen out of
        // the new Radio category. Radio has no channel to play, and open() waits for one to play.
        prefs.setCategoryId("2");
        LiveZalPlayer activity = open();
        activity.findViewById(R.id.playerActivity).performClick();
        row(activity, R.id.rv_categorySubMenu, "Radio").performClick();
        // An empty category hides the channel count and leaves the channel list with no rows.
        assertTrue(TestSupport.until(activity, () -> activity.findViewById(R.id.channelsNum).getVisibility() == View.GONE));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_channelsSubMenu)).getAdapter().getItemCount());
    }

    @Test
    public void typedChannelNumberPlaysThatChannel() throws Exception {
        LiveZalPlayer activity = open();
        key(activity, KeyEvent.KEYCODE_1);
        key(activity, KeyEvent.KEYCODE_0);
        // The typed digits gather in the number field, and only after three seconds of looper time
        // is channel number 10 played.
        assertEquals("10", text(activity, R.id.tv_channel_number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestSupport.until(() -> stream(302).equals(playing(activity))));
        assertEquals("Learn Fun", text(activity, R.id.tv_channel_name));
        // The chosen channel's id is stored, so Live TV reopens on it.
        assertEquals(Integer.valueOf(302), prefs.getChannelId());
    }

    @Test
    public void upAndDownZapWithinTheCategory() throws Exception {
        prefs.setChannelId(202);
        LiveZalPlayer activity = open();
        // UP moves to the next channel in the category, 203. DOWN twice goes back through 202 to
        // 201.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(stream(203), playing(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(stream(201), playing(activity));
        assertEquals("Sport Arena", text(activity, R.id.tv_channel_name));
    }

    @Test
    public void favouriteChannelIsListedUnderMinusOneUntilRemoved() throws Exception {
        prefs.setChannelId(202);
        LiveZalPlayer activity = open();
        activity.findViewById(R.id.playerActivity).performClick();
        row(activity, R.id.rv_channelsSubMenu, "Tennis Court").performLongClick();
        // The server lists favourite ids as quoted strings, hence the match on "\"202\"".
        assertTrue(TestSupport.until(() -> serverFavourites().contains("\"202\"")));
        activity.findViewById(R.id.favoriteIcon).performClick();
        // The favourite icon switches the channel list to the favourites, which now hold Tennis
        // Court alone.
        assertTrue(TestSupport.until(activity, () -> Arrays.asList("Tennis Court").equals(names(activity, R.id.rv_channelsSubMenu))));

        // A second long press removes the favourite: the favourites list empties and the server
        // drops the id. History still holds the channel.
        row(activity, R.id.rv_channelsSubMenu, "Tennis Court").performLongClick();
        assertTrue(TestSupport.until(activity, () -> Collections.emptyList().equals(names(activity, R.id.rv_channelsSubMenu))));
        assertTrue(TestSupport.until(() -> !serverFavourites().contains("\"202\"")));
        activity.findViewById(R.id.historyIcon).performClick();
        assertTrue(TestSupport.until(activity, () -> Arrays.asList("Tennis Court").equals(names(activity, R.id.rv_channelsSubMenu))));
        activity.findViewById(R.id.favoriteIcon).performClick();
        assertTrue(TestSupport.until(activity, () -> Collections.emptyList().equals(names(activity, R.id.rv_channelsSubMenu))));
    }

    @Test
    public void watchedChannelsAreListedUnderMinusSevenLatestFirst() throws Exception {
        prefs.setChannelId(202);
        LiveZalPlayer activity = open();
        // Zapping up to Motor Zone puts it in history ahead of Tennis Court, which was watched
        // first.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        activity.findViewById(R.id.playerActivity).performClick();
        activity.findViewById(R.id.historyIcon).performClick();
        boolean shown = TestSupport.until(activity, () -> Arrays.asList("Motor Zone", "Tennis Court").equals(names(activity, R.id.rv_channelsSubMenu)));
        assertTrue("History showed " + names(activity, R.id.rv_channelsSubMenu), shown);
    }

    @Test
    public void longPressOnCategoryStoresAndClearsTheLock() throws Exception {
        LiveZalPlayer activity = open();
        activity.findViewById(R.id.playerActivity).performClick();
        // A separate connection to the app database is opened to read the locked category ids.
        AppDB db = Room.databaseBuilder(activity, AppDB.class, "velveNor").allowMainThreadQueries().build();
        row(activity, R.id.rv_categorySubMenu, "Sports").performLongClick();
        // A long press on Sports stores its id "2" as locked and shows the lock image. A second
        // long press clears the id again.
        assertTrue(TestSupport.until(() -> db.appDao().getLockedLiveCategoryIds().equals(Collections.singletonList("2"))));
        assertEquals(View.VISIBLE, row(activity, R.id.rv_categorySubMenu, "Sports").findViewById(R.id.lockImg).getVisibility());
        row(activity, R.id.rv_categorySubMenu, "Sports").performLongClick();
        assertTrue(TestSupport.until(() -> db.appDao().getLockedLiveCategoryIds().isEmpty()));
        db.close();
    }

    @Test
    public void pastGuideListingPlaysItsTimeshiftUrlInPlayerExo() throws Exception {
        prefs.setChannelId(202);
        LiveZalPlayer activity = open();
        activity.findViewById(R.id.playerActivity).performClick();
        // DPAD_RIGHT opens the guide for the playing channel.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Today's first listing began at midnight and lasts the channel's 60 minutes.
        TestSupport.until(activity, () -> ((RecyclerView) activity.findViewById(R.id.rv_epg)).findViewHolderForAdapterPosition(0))
                .itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerExo.class.getName(), next.getComponent().getClassName());
        // The timeshift URL holds the credentials, the duration in minutes (60), the listing start
        // as today's ISO date followed by ":00-00", and the channel id with m3u8.
        assertEquals(server.getUrl() + "/timeshift/demo/demo123/60/" + LocalDate.now() + ":00-00/202.m3u8",
                next.getStringExtra("url"));
    }

    @Test
    public void guideNamesTheChannelAndItsDaysThenLeavingAfterAStreamErrorIsClean() throws Exception {
        prefs.setChannelId(202);
        // start() is used instead of open() so the controller can drive the lifecycle at the end.
        ActivityController<LiveZalPlayer> controller = start();
        LiveZalPlayer activity = controller.get();
        activity.findViewById(R.id.playerActivity).performClick();
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Tennis Court", text(activity, R.id.currentChannelName));
        assertEquals("Sports", text(activity, R.id.currentChannelCat));
        // The stand-in lists 60-minute slots from yesterday's midnight to tomorrow's end: three days of 24.
        RecyclerView days = activity.findViewById(R.id.rv_days);
        assertNotNull(TestSupport.until(activity, () -> days.findViewHolderForAdapterPosition(0)));
        assertEquals(3, days.getAdapter().getItemCount());
        // Each day is tapped and the main looper idled. Every day lists 24 slots, and the first
        // begins at 12:00 AM.
        for (int i = 0; i < 3; i++) {
            days.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView listings = activity.findViewById(R.id.rv_epg);
            assertEquals(24, listings.getAdapter().getItemCount());
            assertTrue(((TextView) listings.findViewHolderForAdapterPosition(0).itemView).getText().toString().startsWith("12:00 AM"));
        }
        // Media is not decoded here, so the stream fails and the reconnect countdown runs.
        assertTrue(TestSupport.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Reconnect in")));
        // Two BACK presses lead to the exit dialog, and its ok button finishes the screen.
        key(activity, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        // Home takes a while to show again: the screen is paused at once but destroyed only later.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.stop().destroy();
    }

    @Test
    public void zappingToAChannelWhoseGuideHasEndedShowsNoProgramme() throws Exception {
        // The provider's guide of Fight Night (204) ended at midnight.
        serve("\"name\": \"Fight Night\",", "\"name\": \"Fight Night\", \"epg_days\": 1,");
        prefs.setChannelId(203);
        LiveZalPlayer activity = open();
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(stream(204), playing(activity));
        // Its guide holds yesterday alone.
        RecyclerView days = activity.findViewById(R.id.rv_days);
        assertTrue(TestSupport.until(() -> days.getAdapter().getItemCount() == 1));
        // With no current listing, the guide block is left invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.epglayout).getVisibility());
    }

    @Test
    public void choosingVlcInTheMenuSettingsRestartsLiveTvThroughLibVlc() throws Exception {
        LiveZalPlayer exo = open();
        exo.findViewById(R.id.newBarBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        exo.findViewById(R.id.settingsBtn).performClick();
        // The settings dialog is found as the dialog of the fragment manager's first
        // DialogFragment, polled until it exists.
        Dialog settings = TestSupport.until(() -> exo.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).map(f -> ((DialogFragment) f).getDialog()).findFirst().orElse(null));
        settings.findViewById(R.id.tv_change_player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_vlc).performClick();
        settings.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing VLC finishes this screen. The next screen is built from the intent it started,
        // as Robolectric does not launch it.
        assertTrue(exo.isFinishing());
        LiveZalPlayer activity = Robolectric.buildActivity(LiveZalPlayer.class, shadowOf(exo).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.until(() -> vlcMedia(activity) != null));
        assertEquals(stream(101), vlcMedia(activity));
        // The new screen plays channel 101 through libVLC, so the ExoPlayer view has no player
        // attached.
        assertNull(((PlayerView) activity.findViewById(R.id.video_view)).getPlayer());
    }

    /** Live TV as home opens it, once it plays a channel with its guide and has listed the channels. */
    static ActivityController<LiveZalPlayer> start() throws InterruptedException {
        ActivityController<LiveZalPlayer> controller = Robolectric.buildActivity(LiveZalPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveZalPlayer.class)).setup();
        LiveZalPlayer activity = controller.get();
        assertTrue(TestSupport.until(() -> playing(activity) != null && !text(activity, R.id.info_now_title).isEmpty()
                && activity.findViewById(R.id.channelsNum).getVisibility() == View.VISIBLE));
        return controller;
    }

    static LiveZalPlayer open() throws InterruptedException {
        return start().get();
    }

    private String stream(int id) {
        // Live streams are addressed as /live/demo/demo123/<id>.ts on the current server.
        return server.getUrl() + "/live/demo/demo123/" + id + ".ts";
    }

    /** Restarts the stand-in with one text of its data replaced, as a provider sending that data. */
    private void serve(String from, String to) throws IOException {
        // The provider data is read from stubs/server/provider-data.json relative to the working
        // directory. Every occurrence of from is replaced, and the result is written to a
        // temporary file deleted at JVM exit.
        Path data = Files.createTempFile("provider", ".json");
        data.toFile().deleteOnExit();
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/provider-data.json")), StandardCharsets.UTF_8)
                .replace(from, to).getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The new server gets the data path under the key "velvenor.data". Login is repeated
        // because prefs are tied to the new server.
        server = TestSupport.startWith("velvenor.data", data.toString());
        prefs = TestSupport.loginAsDemo(server);
    }

    private String serverFavourites() {
        try (InputStream in = new URL(server.getUrl() + "/favourites.php?activecode=demo").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void key(LiveZalPlayer activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling the main looper runs the handlers posted by the key, so assertions that follow
        // see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(LiveZalPlayer activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String playing(LiveZalPlayer activity) {
        PlayerView view = activity.findViewById(R.id.video_view);
        // Null while there is no player or no media item, which lets polling callers keep waiting.
        if (view.getPlayer() == null || view.getPlayer().getCurrentMediaItem() == null) return null;
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static String vlcMedia(LiveZalPlayer activity) {
        try {
            // The libVLC player is held in the private field mMediaPlayer, so it is read through
            // reflection.
            Field f = LiveZalPlayer.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            org.videolan.libvlc.MediaPlayer player = (org.videolan.libvlc.MediaPlayer) f.get(activity);
            return player.getMedia() == null ? null : player.getMedia().getUri().toString();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> names(LiveZalPlayer activity, int listId) {
        RecyclerView rv = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            // Returns null as soon as any row is not bound, so callers never act on a partial
            // list. An empty adapter gives an empty list.
            if (holder == null) return null;
            // Category rows carry their name in categoryName and channel rows in channelName.
            TextView label = holder.itemView.findViewById(listId == R.id.rv_categorySubMenu ? R.id.categoryName : R.id.channelName);
            names.add(label.getText().toString());
        }
        return names;
    }

    static View row(LiveZalPlayer activity, int listId, String name) throws InterruptedException {
        RecyclerView rv = activity.findViewById(listId);
        // Waits until the named row is bound and returns its position; a name listed twice
        // resolves to its first row.
        Integer position = TestSupport.until(activity, () -> {
            List<String> names = names(activity, listId);
            return names == null || !names.contains(name) ? null : names.indexOf(name);
        });
        // Fails with the row's name if polling ended without finding it.
        assertNotNull("no row " + name, position);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
