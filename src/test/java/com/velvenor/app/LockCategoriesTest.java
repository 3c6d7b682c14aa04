/*
 * Robolectric tests drive LockCategoriesActivity against a running ProviderServer after a demo
 * login. Each test opens the screen, taps a type tab, and polls the RecyclerView until its rows
 * show an expected list of category names. The first test toggles the Sports row on the live tab,
 * then checks its lock icon on newly opened screens and in LiveZalPlayer's category submenu, so
 * the mark has to outlast the activity. The second test stops the server between two tabs. Each
 * test stops the server in a finally block.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velvenor.app.ui.live.LiveZalPlayer;
import com.velvenor.app.ui.lockCategories.LockCategoriesActivity;
import com.velvenor.stub.ProviderServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lock-categories screen lists each type's categories and toggles a category's stored lock mark. */
@RunWith(RobolectricTestRunner.class)
public class LockCategoriesTest {

    /** Opens the screen as the settings do. */
    private static LockCategoriesActivity open() {
        return Robolectric.buildActivity(LockCategoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LockCategoriesActivity.class)).setup().get();
    }

    /** Taps a type's tab and returns its rows once they show the given categories, or null. */
    private static List<View> tab(LockCategoriesActivity screen, int tab, String... names) throws InterruptedException {
        // The tab is clicked before polling starts, so the lambda sees whatever adapter the tab
        // sets up. Rows left over from a previous tab fail the name comparison and keep the poll
        // going.
        screen.findViewById(tab).performClick();
        RecyclerView rv = screen.findViewById(R.id.lock_category_rv);
        return TestSupport.until(() -> {
            if (rv.getAdapter() == null) return null;
            // Measuring and laying out on every poll binds view holders for the current items. A
            // row that is not bound yet makes the poll return null and try again.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1000, 1000);
            List<View> rows = new ArrayList<>();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
                if (holder == null) return null;
                rows.add(holder.itemView);
                shown.add(((TextView) holder.itemView.findViewById(R.id.category_name)).getText().toString());
            }
            // The comparison is by list equality, so names must match in order, one by one. An
            // empty names argument accepts only an adapter with zero items, which the second test
            // relies on.
            return shown.equals(Arrays.asList(names)) ? rows : null;
        });
    }

    private static View sports(LockCategoriesActivity screen) throws InterruptedException {
        List<View> rows = tab(screen, R.id.linearLive, "News", "Sports", "Kids");
        assertNotNull(rows);
        // Index 1 is Sports in the live order News, Sports, Kids.
        return rows.get(1);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void fromAnEmptyDatabaseEachTabListsItsTypeAndATapTogglesTheLockThatLiveTvShows() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            LockCategoriesActivity screen = open();
            assertNotNull(tab(screen, R.id.linearSeries, "Crime", "Sci-Fi"));
            assertNotNull(tab(screen, R.id.linearMovies, "Action", "Comedy", "Drama", "Family", "Horror", "Documentary", "Western"));
            View row = sports(screen);
            assertEquals(View.GONE, row.findViewById(R.id.lockImg).getVisibility());

            // The click toggles the lock, and the check reads it from a newly opened screen, so
            // the mark must come back from storage, not from this row's view.
            row.performClick();
            assertEquals(View.VISIBLE, sports(open()).findViewById(R.id.lockImg).getVisibility());
            // LiveZalPlayer is checked after a click on its player view, and Sports there must
            // show the same lock.
            LiveZalPlayer live = LiveTvTest.open();
            live.findViewById(R.id.playerActivity).performClick();
            assertEquals(View.VISIBLE, LiveTvTest.row(live, R.id.rv_categorySubMenu, "Sports").findViewById(R.id.lockImg).getVisibility());

            // A second click, on another fresh screen, clears the mark; a third fresh screen
            // confirms the icon is GONE.
            sports(open()).performClick();
            assertEquals(View.GONE, sports(open()).findViewById(R.id.lockImg).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void aTypeWithNoCategoriesListsNoneOfTheTypeBefore() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            LockCategoriesActivity screen = open();
            assertNotNull(tab(screen, R.id.linearSeries, "Crime", "Sci-Fi"));
            // The server is down before the movies tab is tapped, so that tab must show zero rows
            // rather than keep the series rows Crime and Sci-Fi.
            server.stop();
            assertNotNull(tab(screen, R.id.linearMovies));
        } finally {
            // The finally stops the server even when an assertion fails before the stop above.
            server.stop();
        }
    }
}
