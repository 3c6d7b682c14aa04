/*
 * Robolectric tests drive MoviesActivity, its AddFavoriteDialog, FavoriteActivity and
 * MoviesInfoActivity against a ProviderServer, with the demo account logged in before each test.
 * The screen field names the activity whose clock until advances, so each test sets it right after
 * building an activity. Tests focus and click cards in the rv_Series list and wait for the info
 * panel and the controls. They read started intents through Robolectric shadows to check the
 * player class and stream url. Favourite changes are checked three ways: the server's favourites
 * response, the heart on the card, and the movie row read from the Room database.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import com.velvenor.app.data.model.movie.MoviesModel;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.data.storage.local.db.AppDB;
import com.velvenor.app.ui.favourites.FavoriteActivity;
import com.velvenor.app.ui.favourites.favofiteDialog.AddFavoriteDialog;
import com.velvenor.app.ui.movies.MoviesActivity;
import com.velvenor.app.ui.movies.MoviesViewModel;
import com.velvenor.app.ui.movies.info.MoviesInfoActivity;
import com.velvenor.app.ui.player.PlayerExo;
import com.velvenor.app.ui.vlcPlayer.PlayerActivity;
import com.velvenor.app.utils.Constants.FilterType;
import com.velvenor.stub.ProviderServer;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The movies screen (opened from home) and the details screen, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    private ProviderServer server;
    private PreferencesHelper prefs;
    /**
     * Set by openMovies and by tests that build their own activity. until passes it to
     * TestSupport.until, so it must be set before until is first called.
     */
    private Activity screen;

    @Before
    public void startServer() {
        server = ProviderServer.start();
        prefs = TestSupport.loginAsDemo(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** TestSupport.until with the clock moving (the screen waits 400 ms on focus and retries clicks each second). */
    private <T> T until(Supplier<T> value) throws InterruptedException {
        return TestSupport.until(screen, value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View card(MoviesActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_Series);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Returns null while the position has no bound holder, which lets callers poll until the
        // card appears.
        return holder == null ? null : holder.itemView.findViewById(R.id.itemMovieCard);
    }

    /** The movies screen with the default category (the seventh of the stand-in's, "Western") and its first movie's info. */
    private MoviesActivity openMovies() throws InterruptedException {
        MoviesActivity a = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        screen = a;
        // Waits for a third bound card and for the info panel to name Dust Road, the first movie
        // of the default category.
        assertTrue(until(() -> card(a, 2) != null && text(a, R.id.itemName).equals("Dust Road")));
        return a;
    }

    /** Clicks a card and waits until the controls are open, as movieClicked does once the card's info shows. */
    private void openControls(MoviesActivity a, int position, String name) throws InterruptedException {
        // The wait on itemName between the focus and the click matters: clicking before the panel
        // shows this card's name would not open the controls.
        card(a, position).requestFocus();
        assertTrue(until(() -> text(a, R.id.itemName).equals(name)));
        card(a, position).performClick();
        // A focused playBtn is the sign that the controls are open.
        assertTrue(until(() -> a.findViewById(R.id.playBtn).isFocused()));
    }

    private static void back(MoviesActivity a) {
        // Sends the back key straight to onKeyDown, without dispatching it through the view tree.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The heart on the first card (a change rebinds the card in another holder). */
    private static View heart(MoviesActivity a) {
        return card(a, 0).findViewById(R.id.imgMovieFav);
    }

    private String favouritesOnServer() {
        // Queries the server directly with activecode demo, so a test sees what the app sent
        // rather than what it shows.
        try (InputStream in = new URL(server.getUrl() + "/favourites.php?activecode=demo").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static MoviesModel stored(int streamId) {
        // Opens its own Room handle on the app's database name and closes it after one read.
        // Main-thread queries are allowed because the tests call this on the main thread.
        AppDB db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDB.class, "velveNor").allowMainThreadQueries().build();
        try {
            return db.appDao().getMovieById(streamId);
        } finally {
            db.close();
        }
    }

    @Test
    public void listsCategoriesAndMoviesShowsFocusedInfoAndPlaysInTheChosenPlayer() throws Exception {
        MoviesActivity a = openMovies();
        List<String> names = new ArrayList<>();
        a.getCategories().forEach(c -> names.add(c.getCategoryName()));
        // Search and Favourites come first, followed by the server's seven categories.
        assertEquals(Arrays.asList("Search", "Favourites", "Action", "Comedy", "Drama", "Family", "Horror", "Documentary", "Western"), names);
        assertEquals("Western", text(a, R.id.categoryNameTV));
        // Western holds three movies, shown as "/ 3".
        assertEquals("/ 3", text(a, R.id.itemsCountTV));
        openControls(a, 1, "Silver Creek");
        assertEquals("2017", text(a, R.id.itemYear));
        assertEquals("1h 41m", text(a, R.id.itemDuration));
        assertEquals("Luis Vega", text(a, R.id.itemCast));
        a.findViewById(R.id.playBtn).performClick();
        // Before any player type is set, PlayerExo starts. The url is built from the server url,
        // user, password, stream id 1702 and its mkv extension.
        Intent exo = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerExo.class.getName(), exo.getComponent().getClassName());
        assertEquals(server.getUrl() + "/movie/demo/demo123/1702.mkv", exo.getStringExtra("url"));
        // Player type 2 sends the same button to PlayerActivity with the same url.
        prefs.setPlayerType(2);
        a.findViewById(R.id.playBtn).performClick();
        Intent vlc = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), vlc.getComponent().getClassName());
        assertEquals(exo.getStringExtra("url"), vlc.getStringExtra("url"));

        // Two back key presses leave the controls before the category list is used.
        back(a);
        back(a);
        RecyclerView categories = a.findViewById(R.id.rv_Categories);
        // Position 2 is Action, after Search and Favourites; the holder is awaited because the
        // list may not be bound yet.
        until(() -> categories.findViewHolderForAdapterPosition(2)).itemView.performClick();
        // The count shows at once; the cards follow once the adapter has applied the new list.
        assertTrue(until(() -> text(a, R.id.itemsCountTV).equals("/ 4") && card(a, 0) != null
                && "Iron Harbor".contentEquals(((TextView) card(a, 0).findViewById(R.id.itemName)).getText())));
        assertEquals("Action", text(a, R.id.categoryNameTV));
        assertEquals("Iron Harbor", ((TextView) card(a, 0).findViewById(R.id.itemName)).getText().toString());
        // Night Chase comes with a rating that is no number and without a picture.
        card(a, 1).requestFocus();
        assertTrue(until(() -> text(a, R.id.itemName).equals("Night Chase")));
        // A rating that is not a number hides the rating view instead of showing it.
        assertEquals(View.GONE, a.findViewById(R.id.itemRating).getVisibility());
    }

    @Test
    public void oneCategoryOpensWithItsMovies() throws Exception {
        // A new server is started with velvenor.categories set to 1, and loginAsDemo runs again
        // against it.
        server.stop();
        server = TestSupport.startWith("velvenor.categories", "1");
        TestSupport.loginAsDemo(server);
        MoviesActivity a = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        screen = a;
        // With a single category, the screen opens on Action and its four movies without a
        // category click.
        assertTrue(until(() -> text(a, R.id.itemName).equals("Iron Harbor")));
        assertEquals("Action", text(a, R.id.categoryNameTV));
        assertEquals("/ 4", text(a, R.id.itemsCountTV));
    }

    @Test
    public void favouriteIsAddedThroughTheDialogAndRemovedStoredAndSent() throws Exception {
        MoviesActivity a = openMovies();
        // The first long click, on a movie that is not yet a favourite, opens the dialog. The long
        // click at the end of the test, on the same card, removes it again.
        card(a, 0).performLongClick();
        DialogFragment dialog = until(() -> (DialogFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddFavoriteDialog).findFirst().orElse(null));
        RecyclerView categories = dialog.requireView().findViewById(R.id.favCategoriesRv);
        // Only the general category exists before one is added.
        assertTrue(until(() -> categories.getChildCount() == 1));
        assertEquals("general", ((TextView) categories.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        ((EditText) dialog.requireView().findViewById(R.id.newCategoryEt)).setText("Weekend");
        dialog.requireView().findViewById(R.id.addCategoryBtn).performClick();
        // Adding Weekend appends it as the second row.
        assertTrue(until(() -> categories.getChildCount() == 2));
        TextView weekend = categories.getChildAt(1).findViewById(R.id.category_name);
        assertEquals("Weekend", weekend.getText().toString());
        weekend.performClick();
        // Tapping Weekend adds movie 1701, Dust Road, which the server then lists under movie in
        // its JSON.
        assertTrue(until(() -> favouritesOnServer().contains("\"movie\":[\"1701\"]")));
        assertTrue(until(() -> heart(a).getVisibility() == View.VISIBLE));
        assertEquals(1, stored(1701).getFavorite());

        // The favourites screen lists both categories, and the movie under "Weekend" only.
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(a, FavoriteActivity.class).putExtra("type", "movie")).setup().get();
        RecyclerView favouriteCategories = favourites.findViewById(R.id.categories_rv);
        // FavoriteActivity starts with both categories and shows the no-content text until one is
        // chosen.
        assertTrue(TestSupport.until(() -> favouriteCategories.getChildCount() == 2
                && favourites.findViewById(R.id.no_content_txt).getVisibility() == View.VISIBLE));
        // Row 1 is Weekend, the only category holding Dust Road.
        favouriteCategories.getChildAt(1).performClick();
        RecyclerView items = favourites.findViewById(R.id.items_rv);
        assertTrue(TestSupport.until(() -> items.getVisibility() == View.VISIBLE && items.getChildCount() == 1));
        assertEquals("Dust Road", ((TextView) items.getChildAt(0).findViewById(R.id.itemName)).getText().toString());

        card(a, 0).performLongClick();
        // The second long click sends the removal. The server's movie list becomes empty, the
        // stored flag goes back to 0, and the heart turns INVISIBLE rather than GONE.
        assertTrue(until(() -> favouritesOnServer().contains("\"movie\":[]")));
        assertEquals(0, stored(1701).getFavorite());
        assertTrue(until(() -> heart(a).getVisibility() == View.INVISIBLE));
    }

    @Test
    public void trailerPlaysTheLookedUpUrlAndAMovieWithoutOneSaysSo() throws Exception {
        MoviesActivity a = openMovies();
        openControls(a, 0, "Dust Road");
        a.findViewById(R.id.trailerBtn).performClick();
        // The trailer url is looked up before the player starts, so the intent is awaited rather
        // than read at once.
        Intent trailer = until(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(PlayerExo.class.getName(), trailer.getComponent().getClassName());
        assertEquals(server.getUrl() + "/trailer/trDustRoad.mp4", trailer.getStringExtra("url"));

        back(a);
        // Waits until the controls are closed, seen as playBtn no longer focusable, before opening
        // them on another card.
        until(() -> !a.findViewById(R.id.playBtn).isFocusable());
        openControls(a, 1, "Silver Creek");
        a.findViewById(R.id.trailerBtn).performClick();
        // Silver Creek has no trailer, so a toast with empty_videos appears instead.
        assertEquals(a.getString(R.string.empty_videos), ShadowToast.getTextOfLatestToast());
        // One more frame lets any delayed start happen before the check that nothing started.
        TestSupport.frame(a);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void detailsOpenedWithTheVodIdShowTheMovieAndPlay() throws Exception {
        // openMovies sets screen first, and info then replaces it so until advances the details
        // screen's clock.
        openMovies();
        // VodId is passed as a string.
        Intent fromFavourites = new Intent(RuntimeEnvironment.getApplication(), MoviesInfoActivity.class).putExtra("VodId", "1703");
        MoviesInfoActivity info = Robolectric.buildActivity(MoviesInfoActivity.class, fromFavourites).setup().get();
        screen = info;
        assertTrue(until(() -> text(info, R.id.itemDescription).equals("A retired sheriff is called back for one day.")));
        assertEquals("High Noon Again", text(info, R.id.itemName));
        assertEquals("Drama", text(info, R.id.itemGenre));
        info.findViewById(R.id.playBtn).performClick();
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals(PlayerExo.class.getName(), play.getComponent().getClassName());
        // Movie 1703's url ends in mp4, while 1702's ends in mkv, so the extension is taken per
        // movie.
        assertEquals(server.getUrl() + "/movie/demo/demo123/1703.mp4", play.getStringExtra("url"));
    }

    @Test
    public void filterValuesAndFilteredListOfACategory() throws Exception {
        MoviesActivity a = openMovies();
        MoviesViewModel vm = new ViewModelProvider(a).get(MoviesViewModel.class);
        // For category 17, genres and countries come back in ascending order, while years and
        // ratings come back descending.
        assertEquals(Arrays.asList("Drama", "Western"), vm.getMoveFilterValues("17", FilterType.GENRE));
        assertEquals(Arrays.asList("2021", "2017", "2014"), vm.getMoveFilterValues("17", FilterType.YEAR));
        assertEquals(Arrays.asList("Mexico", "USA"), vm.getMoveFilterValues("17", FilterType.COUNTRY));
        assertEquals(Arrays.asList("7.2", "6.9", "6.4"), vm.getMoveFilterValues("17", FilterType.RATING));
        // Category 11 yields an empty genre list.
        assertTrue(vm.getMoveFilterValues("11", FilterType.GENRE).isEmpty());

        // With filtering on, genre Western and order Z To A, setting the trigger to 17 reloads the
        // list. Two movies remain, in reverse name order: Silver Creek before Dust Road.
        vm.setFilter(true);
        vm.getFilterParameters().setGenre("Western");
        vm.getFilterParameters().setOrder("Z To A");
        vm.getMoviesCategoryTrigger().setValue("17");
        assertTrue(until(() -> ((RecyclerView) a.findViewById(R.id.rv_Series)).getAdapter().getItemCount() == 2));
        assertEquals("Silver Creek", ((TextView) card(a, 0).findViewById(R.id.itemName)).getText().toString());
        assertEquals("Dust Road", ((TextView) card(a, 1).findViewById(R.id.itemName)).getText().toString());
    }
}
