/*
 * Drives search end to end under Robolectric against a ProviderServer started per test with the
 * demo login stored. The movies screen loads its grid, a back key and a click on the first
 * category row record a start of SearchActivity, and that recorded intent is then used to build
 * SearchActivity. Typing part of a title narrows the results to one row, whose click starts
 * MoviesInfoActivity with the movie's id. The same activity, opened from Live TV, shows and hides
 * its empty text. The server is stopped in finally, so a failed assertion still releases it.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velvenor.app.ui.live.LiveZalPlayer;
import com.velvenor.app.ui.movies.MoviesActivity;
import com.velvenor.app.ui.movies.info.MoviesInfoActivity;
import com.velvenor.app.ui.search.SearchActivity;
import com.velvenor.stub.ProviderServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from the movies screen finds a stored movie by part of its name and opens its details; Live TV's search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFromMoviesFindsAMovieByPartOfItsNameAndOpensIt() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
            RecyclerView grid = movies.findViewById(R.id.rv_Series);
            // until keeps idling the main looper and polling, and returns the last false on
            // timeout, so assertTrue fails here once the grid has not reached its three movies.
            assertTrue(TestSupport.until(() -> grid.getAdapter().getItemCount() == 3));
            // The back key reaches the activity before the category list is read; the search entry
            // is then expected at adapter position 0.
            movies.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            RecyclerView categories = movies.findViewById(R.id.rv_Categories);
            // The holder is null until the row is bound and laid out, so until polls for it and
            // returns it once present.
            RecyclerView.ViewHolder search = TestSupport.until(() -> categories.findViewHolderForAdapterPosition(0));
            search.itemView.performClick();
            // Robolectric only records the start, and getNextStartedActivity takes that intent off
            // the queue, so the search screen is built by hand below.
            Intent started = shadowOf(movies).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

            // Building from the recorded intent passes on whatever extras the movies screen put in
            // it.
            SearchActivity a = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
            RecyclerView results = a.findViewById(R.id.searchRv);
            ((EditText) a.findViewById(R.id.searchEt)).setText("creek");
            // Lowercase "creek" is expected to match "Silver Creek", so the match ignores case and
            // looks inside the name; exactly one row must remain.
            assertTrue(TestSupport.until(() -> results.getChildCount() == 1));
            // Each result row is itself a TextView, so the child is cast directly.
            TextView found = (TextView) results.getChildAt(0);
            assertEquals("Silver Creek", found.getText().toString());
            found.performClick();
            Intent details = shadowOf(a).getNextStartedActivity();
            assertNotNull(details);
            assertEquals(MoviesInfoActivity.class.getName(), details.getComponent().getClassName());
            // The id travels as the string "1702" under VodId, not as an int.
            assertEquals("1702", details.getStringExtra("VodId"));

            // Live TV's search icon opens the channel search: a query that finds nothing says so, until the field is cleared.
            LiveZalPlayer live = LiveTvTest.open();
            live.findViewById(R.id.searchIcon).performClick();
            SearchActivity channels = Robolectric.buildActivity(SearchActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
            ((EditText) channels.findViewById(R.id.searchEt)).setText("zzz");
            assertTrue(TestSupport.until(() -> channels.findViewById(R.id.searchEmptyTv).getVisibility() == View.VISIBLE));
            ((EditText) channels.findViewById(R.id.searchEt)).setText(" ");
            assertTrue(TestSupport.until(() -> channels.findViewById(R.id.searchEmptyTv).getVisibility() == View.GONE));
        } finally {
            server.stop();
        }
    }
}
