/*
 * Checks the series screen against a ProviderServer started per test with the demo login stored:
 * the category and series lists, the detail pane of the focused series, and which episode and
 * player the play button starts. open builds the activity from an explicit intent and waits until
 * the duration text ends in "seasons" and the second season row is bound, the two signs that the
 * data is in. item and text read views by adapter position or id; item gives null for an unbound
 * row, so it can sit inside until. Each test stops its server in finally.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.ui.favourites.FavoriteActivity;
import com.velvenor.app.ui.player.PlayerExo;
import com.velvenor.app.ui.series.SeriesActivity;
import com.velvenor.app.ui.vlcPlayer.PlayerActivity;
import com.velvenor.stub.ProviderServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The series screen as home opens it, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    /**
     * The result of until is ignored, so on timeout the activity is still returned and the
     * assertions that follow are what fail.
     */
    private static SeriesActivity open() throws InterruptedException {
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class)).setup().get();
        TestSupport.until(() -> ((TextView) activity.findViewById(R.id.itemDuration)).getText().toString()
                .endsWith("seasons") && item(activity, R.id.rvSeasonsEpisodes, 1) != null);
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row not yet laid out; returning null lets
     * callers poll instead of throwing.
     */
    private static View item(SeriesActivity activity, int list, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(list))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(SeriesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCategoriesAndSeriesAndShowsTheFocusedSeriesWithItsSeasons() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            SeriesActivity activity = open();
            RecyclerView categories = activity.findViewById(R.id.rv_Categories);
            // Four rows, though series are listed per category: position 1 starts the favourites
            // screen and position 2 is Crime, as the clicks below show.
            assertEquals(4, categories.getAdapter().getItemCount());
            assertEquals("Sci-Fi", text(activity, R.id.categoryNameTV));
            RecyclerView series = activity.findViewById(R.id.rv_Series);
            assertEquals(2, series.getAdapter().getItemCount());
            assertEquals("Orbit Station", text(activity, R.id.itemName));
            // Orbit Station has two seasons, so the duration pane shows the count followed by
            // "seasons".
            assertEquals("2 seasons", text(activity, R.id.itemDuration));
            assertEquals("Play S1 E1", text(activity, R.id.playBtn));

            // Clicking Crime reloads the series list; the wait ends when its first series fills
            // the detail pane.
            item(activity, R.id.rv_Categories, 2).performClick();
            TestSupport.until(() -> text(activity, R.id.itemName).equals("Harbor Precinct"));
            assertEquals("Crime", text(activity, R.id.categoryNameTV));
            assertEquals("Harbor Precinct", text(activity, R.id.itemName));
            assertEquals("Cold Files", ((TextView) item(activity, R.id.rv_Series, 1).findViewById(R.id.itemName)).getText().toString());
            // Cold Files comes with a rating that is no number and without a cover.
            item(activity, R.id.rv_Series, 1).findViewById(R.id.itemMovieCard).requestFocus();
            // This until draws a frame of the window each round, which the pane needs before its
            // texts change.
            TestSupport.until(activity, () -> text(activity, R.id.itemName).equals("Cold Files"));
            assertEquals("Ray Burns", text(activity, R.id.itemCast));
            // A rating that does not parse as a number hides the rating view instead of showing
            // it.
            assertEquals(View.GONE, activity.findViewById(R.id.itemRating).getVisibility());

            item(activity, R.id.rv_Categories, 1).performClick();
            Intent favourites = shadowOf(activity).getNextStartedActivity();
            assertEquals(FavoriteActivity.class.getName(), favourites.getComponent().getClassName());
            // The favourites screen is told which kind of item to list through the "type" extra.
            assertEquals("series", favourites.getStringExtra("type"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void oneCategoryOpensWithItsSeries() throws Exception {
        // startWith sets the system property only while the server starts; with this setting the
        // screen is expected to open on Crime rather than Sci-Fi.
        ProviderServer server = TestSupport.startWith("velvenor.categories", "1");
        try {
            TestSupport.loginAsDemo(server);
            SeriesActivity activity = open();
            assertEquals("Crime", text(activity, R.id.categoryNameTV));
            assertEquals("Harbor Precinct", text(activity, R.id.itemName));
        } finally {
            server.stop();
        }
    }

    @Test
    public void playStartsTheChosenPlayerForTheEpisodeAndRemembersIt() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            PreferencesHelper prefs = TestSupport.loginAsDemo(server);
            // Player type 1 makes play start PlayerExo; type 0, set further down, makes it start
            // PlayerActivity.
            prefs.setPlayerType(1);
            SeriesActivity activity = open();
            ((ViewGroup) item(activity, R.id.rvSeasonsEpisodes, 1).findViewById(R.id.episodesLayout))
                    .getChildAt(1).performClick();
            // Child 1 of the row at adapter position 1 is episode 2 of season 2, and clicking it
            // starts the player at once.
            Intent exo = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayerExo.class.getName(), exo.getComponent().getClassName());
            assertEquals("series", exo.getStringExtra("type"));
            // PlayerExo gets the series id as movieId, while PlayerActivity below gets it as id.
            assertEquals(2201, exo.getIntExtra("movieId", 0));
            assertEquals(2, exo.getIntExtra("season", 0));
            // Season is one-based (row 1 gives season 2), while selectedEpisode is the zero-based
            // child index (1), which the button shows as E2.
            assertEquals(1, exo.getIntExtra("selectedEpisode", 0));
            assertEquals("Play S2 E2", text(activity, R.id.playBtn));

            prefs.setPlayerType(0);
            // A new activity still shows S2 E2, so the last played episode is kept across screens,
            // not only in the one that played it.
            SeriesActivity again = open();
            assertEquals("Play S2 E2", text(again, R.id.playBtn));
            // Clicking the series card first must not reset the remembered episode before play is
            // pressed.
            item(again, R.id.rv_Series, 0).findViewById(R.id.itemMovieCard).performClick();
            again.findViewById(R.id.playBtn).performClick();
            Intent vlc = shadowOf(again).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), vlc.getComponent().getClassName());
            assertEquals(2201, vlc.getIntExtra("id", 0));
            assertEquals(2, vlc.getIntExtra("season", 0));
            assertEquals(1, vlc.getIntExtra("selectedEpisode", 0));
        } finally {
            server.stop();
        }
    }
}
