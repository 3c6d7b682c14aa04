package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import com.velvenor.app.data.model.favorite.FavoriteCategory;
import com.velvenor.app.data.model.movie.MoviesModel;
import com.velvenor.app.data.model.series.SeriesModel;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.data.storage.local.db.AppDB;
import com.velvenor.app.ui.favourites.FavoriteActivity;
import com.velvenor.app.ui.movies.info.MoviesInfoActivity;
import com.velvenor.app.ui.player.PlayerExo;
import com.velvenor.app.ui.series.info.SeriesInfoActivity;
import com.velvenor.stub.ProviderServer;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The favourites screen and the series details opened from it, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesScreenTest {

    /** Stores favourites as the movies and series screens leave them: in the database and on the server. */
    private static void storeFavourites(ProviderServer server, List<FavoriteCategory> categories,
                                        List<MoviesModel> movies, List<SeriesModel> series) throws Exception {
        // Main-thread queries are allowed because the seeding runs synchronously on the test
        // thread.
        AppDB db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDB.class, "velveNor")
                .allowMainThreadQueries().build();
        // Categories are stored before the items that point at them through fav_cat_id.
        for (FavoriteCategory c : categories) db.appDao().insertFavoriteCategory(c);
        // The callers' models are changed in place: each one gets favourite 1 before it is
        // inserted.
        for (MoviesModel m : movies) m.setFavorite(1);
        for (SeriesModel s : series) s.setFavorite(1);
        db.appDao().insertMovies(movies);
        db.appDao().insertSeries(series);
        // This connection is closed before the screen under test opens the database itself.
        db.close();
        // The server learns of each favourite through one GET with the type, fav=1 and the item's
        // id. Movies send their stream id and series send their series id.
        for (MoviesModel m : movies) favourites(server, "&type=movie&fav=1&streamid=" + m.getStreamId());
        for (SeriesModel s : series) favourites(server, "&type=series&fav=1&streamid=" + s.getSeriesId());
    }

    /**
     * Returns the body of favourites.php for the demo code with the query appended. An empty query
     * fetches the current list, which the removal test polls.
     */
    private static String favourites(ProviderServer server, String query) throws Exception {
        try (InputStream in = new URL(server.getUrl() + "/favourites.php?activecode=demo" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A movie in category "11" with an mp4 extension; a favouriteCategory of 0 leaves it in the
     * default category, which the screen labels "general".
     */
    private static MoviesModel movie(int id, String name, int favouriteCategory) {
        MoviesModel m = new MoviesModel(id);
        m.setName(name);
        m.setCategoryId("11");
        m.setContainerExtension("mp4");
        m.setFav_cat_id(favouriteCategory);
        return m;
    }

    private static SeriesModel series(int id, String name, int favouriteCategory) {
        SeriesModel s = new SeriesModel(id);
        s.setName(name);
        // The category id is the id divided by 100 in integers, so 2101 gives "21" and 2201 gives
        // "22".
        s.setCategoryId(String.valueOf(id / 100));
        s.setFav_cat_id(favouriteCategory);
        return s;
    }

    /**
     * Waits for the first item row to be bound, so callers can read and click it at once.
     */
    private static FavoriteActivity open(String type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).putExtra("type", type);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        TestSupport.until(() -> item(activity, R.id.items_rv, 0) != null);
        return activity;
    }

    /**
     * Null while the position has no bound holder, either because it is not loaded yet or because
     * it is not laid out. This lets polling callers keep waiting.
     */
    private static View item(Activity activity, int list, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(list))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String name(Activity activity, int position) {
        View item = item(activity, R.id.items_rv, position);
        // The text is read from the itemName label inside the card, not from the row view itself.
        return item == null ? null : ((TextView) item.findViewById(R.id.itemName)).getText().toString();
    }

    @Test
    public void showsTheStoredFavouritesByCategoryAndOpensOne() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            storeFavourites(server, List.of(), List.of(movie(1101, "Iron Harbor", 0)), List.of());
            FavoriteActivity movies = open("movie");
            // Category rows are TextViews themselves, so their text is read from the row view
            // directly.
            assertEquals("general", ((TextView) item(movies, R.id.categories_rv, 0)).getText().toString());
            assertEquals("Iron Harbor", name(movies, 0));
            item(movies, R.id.items_rv, 0).findViewById(R.id.itemMovieCard).performClick();
            Intent info = shadowOf(movies).getNextStartedActivity();
            assertEquals(MoviesInfoActivity.class.getName(), info.getComponent().getClassName());
            // The movie's stream id is handed to the info screen as a String extra, "1101", not as
            // an int.
            assertEquals("1101", info.getStringExtra("VodId"));

            // Harbor Precinct stays in the default category and Orbit Station goes to the Weekend
            // category with id 10. That gives two category rows, and the default one is shown
            // first.
            storeFavourites(server, List.of(new FavoriteCategory("Weekend", "series", 10)), List.of(),
                    List.of(series(2101, "Harbor Precinct", 0), series(2201, "Orbit Station", 10)));
            FavoriteActivity shows = open("series");
            RecyclerView categories = shows.findViewById(R.id.categories_rv);
            assertEquals(2, categories.getAdapter().getItemCount());
            assertEquals("Harbor Precinct", name(shows, 0));
            // Selecting the second category reloads the items asynchronously, so the test waits
            // for its only series to appear.
            item(shows, R.id.categories_rv, 1).performClick();
            TestSupport.until(() -> "Orbit Station".equals(name(shows, 0)));
            assertEquals(1, ((RecyclerView) shows.findViewById(R.id.items_rv)).getAdapter().getItemCount());
            item(shows, R.id.items_rv, 0).findViewById(R.id.itemMovieCard).performClick();
            Intent details = shadowOf(shows).getNextStartedActivity();
            assertEquals(SeriesInfoActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("2201", details.getStringExtra("SeriesId"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void longPressRemovesAMovieOrSeriesFavouriteHereAndOnTheServer() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            storeFavourites(server, List.of(), List.of(movie(1101, "Iron Harbor", 0)),
                    List.of(series(2101, "Harbor Precinct", 0)));
            // The same steps run for each type. A long press on the card removes that favourite,
            // and once the list is empty the no-content text becomes visible.
            for (String type : List.of("movie", "series")) {
                FavoriteActivity activity = open(type);
                item(activity, R.id.items_rv, 0).findViewById(R.id.itemMovieCard).performLongClick();
                TestSupport.until(() -> activity.findViewById(R.id.no_content_txt).getVisibility() == View.VISIBLE);
                assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content_txt).getVisibility());
            }
            // Polls the server's list until both arrays are empty and returns null until then. If
            // polling ends first, left stays null and the assertion below fails.
            String left = TestSupport.until(() -> {
                try {
                    String list = favourites(server, "");
                    return list.contains("\"movie\":[]") && list.contains("\"series\":[]") ? list : null;
                } catch (Exception e) {
                    // The supplier cannot throw checked exceptions, so I/O failures are rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            });
            assertNotNull("the server still lists a favourite", left);
        } finally {
            server.stop();
        }
    }

    /** A phone of today's size, so that all three episodes of a season are laid out at once. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void seriesDetailsOpenedFromFavouritesListSeasonsAndEpisodesAndPlayOne() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            PreferencesHelper prefs = TestSupport.loginAsDemo(server);
            prefs.setPlayerType(1);
            storeFavourites(server, List.of(), List.of(), List.of(series(2101, "Harbor Precinct", 0)));
            FavoriteActivity favourites = open("series");
            item(favourites, R.id.items_rv, 0).findViewById(R.id.itemMovieCard).performClick();
            Intent intent = shadowOf(favourites).getNextStartedActivity();
            // Robolectric records started activities without launching them, so the details screen
            // is built from the intent the favourites screen produced.
            SeriesInfoActivity details = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup().get();
            // Waits for the second season row and the third episode row. The tall screen from
            // @Config is needed for all three episodes to be laid out together.
            TestSupport.until(() -> item(details, R.id.rv_Seasons, 1) != null && item(details, R.id.rv_Episodes, 2) != null);
            assertEquals("Harbor Precinct", ((TextView) details.findViewById(R.id.seriesName)).getText().toString());
            assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_Seasons)).getAdapter().getItemCount());

            item(details, R.id.rv_Seasons, 1).performClick();
            // The first episode label ending in "S2E1" shows that the episode list was replaced by
            // season 2's episodes.
            TestSupport.until(() -> item(details, R.id.rv_Episodes, 0) != null
                    && ((TextView) item(details, R.id.rv_Episodes, 0)).getText().toString().endsWith("S2E1"));
            item(details, R.id.rv_Episodes, 2).performClick();
            Intent play = shadowOf(details).getNextStartedActivity();
            assertEquals(PlayerExo.class.getName(), play.getComponent().getClassName());
            // The URL is built from the server address, the series path, the demo credentials and
            // the episode id, 210123, with its mp4 extension.
            assertEquals(server.getUrl() + "/series/demo/demo123/210123.mp4", play.getStringExtra("url"));
            assertEquals(2, play.getIntExtra("season", 0));
            // "season" carries the season number 2, while "selectedEpisode" carries the clicked
            // adapter position 2, that is, the third episode.
            assertEquals(2, play.getIntExtra("selectedEpisode", 0));
        } finally {
            server.stop();
        }
    }
}
