package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velvenor.app.ui.home.NewMegaGuideActivity;
import com.velvenor.app.ui.lockCategories.LockCategoriesActivity;
import com.velvenor.stub.ProviderServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the lock-categories screen toggles a stored category's lock mark. */
@RunWith(RobolectricTestRunner.class)
public class LockCategoriesTest {

    /** Opens the screen as the settings do, taps the Movies tab and returns its first row once shown. */
    private static View firstMovieCategory() throws InterruptedException {
        LockCategoriesActivity screen = Robolectric.buildActivity(LockCategoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LockCategoriesActivity.class)).setup().get();
        screen.findViewById(R.id.linearMovies).performClick();
        RecyclerView rv = screen.findViewById(R.id.lock_category_rv);
        return TestSupport.until(() -> {
            if (rv.getAdapter() == null) return null;
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1000, 1000);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
            return holder == null ? null : holder.itemView;
        });
    }

    @Test
    public void tappingACategoryLocksItAndTheMarkIsStored() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            TestSupport.loginAsDemo(server);
            Robolectric.buildActivity(NewMegaGuideActivity.class).setup();
            View row = firstMovieCategory();
            assertNotNull(row);
            assertEquals("Action", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.lockImg).getVisibility());

            row.performClick();
            assertEquals(View.VISIBLE, firstMovieCategory().findViewById(R.id.lockImg).getVisibility());
            firstMovieCategory().performClick();
            assertEquals(View.GONE, firstMovieCategory().findViewById(R.id.lockImg).getVisibility());
        } finally {
            server.stop();
        }
    }
}
