/*
 * Opens NewMegaGuideActivity after demo login against ProviderServer and checks the latest-updates
 * rows for movies and series. It also checks the type values held in the activity's
 * LastUpdatesViewModel and the PlayerExo intent that a movie card starts.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.velvenor.app.ui.home.NewMegaGuideActivity;
import com.velvenor.app.ui.home.updates.LastUpdatesViewModel;
import com.velvenor.app.ui.player.PlayerExo;
import com.velvenor.stub.ProviderServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home lists the stand-in's latest movies and series; a card plays its url in PlayerExo. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The row at the position once the list has it, laid out as the screen would. */
    private static View row(RecyclerView rv, int position) throws InterruptedException {
        // Returns null until the adapter holds the position, which lets until keep polling.
        return TestSupport.until(() -> {
            if (rv.getAdapter() == null || rv.getAdapter().getItemCount() <= position) return null;
            // Measures and lays out the list at an exact 2000 by 1000 pixels, so that view holders
            // are bound without waiting for a frame to run.
            rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 2000, 1000);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    @Test
    public void latestMoviesAndSeriesShowAndAClickPlaysTheItem() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            NewMegaGuideActivity home = Robolectric.buildActivity(NewMegaGuideActivity.class).setup().get();
            View movie = row(home.findViewById(R.id.moviesLastUpdatesRv), 0);
            View series = row(home.findViewById(R.id.seriesLastUpdatesRv), 0);
            assertNotNull(movie);
            assertNotNull(series);
            assertEquals(View.VISIBLE, home.findViewById(R.id.lastUpdatesContent).getVisibility());
            assertEquals("Pizza Kings", ((TextView) movie.findViewById(R.id.lastUpdateName)).getText().toString());
            assertEquals("Orbit Station", ((TextView) series.findViewById(R.id.lastUpdateName)).getText().toString());
            // The provider is scoped to home, so this is the same ViewModel instance that feeds
            // the screen.
            LastUpdatesViewModel updates = new ViewModelProvider(home).get(LastUpdatesViewModel.class);
            // The first latest movie has type 1 and the first latest series has type 2.
            assertEquals(1, updates.getMoviesListLiveData().getValue().get(0).getType());
            assertEquals(2, updates.getSeriesListLiveData().getValue().get(0).getType());

            movie.performClick();
            Intent play = shadowOf(home).getNextStartedActivity();
            assertEquals(PlayerExo.class.getName(), play.getComponent().getClassName());
            // The movie URL is the server address, /movie, the demo credentials and the stream id
            // 1204 with its mp4 extension.
            assertEquals(server.getUrl() + "/movie/demo/demo123/1204.mp4", play.getStringExtra("url"));
            assertEquals("Pizza Kings", play.getStringExtra("title"));
        } finally {
            server.stop();
        }
    }
}
