/*
 * Logs in through AuthActivity in Robolectric against a local ProviderServer. It types "demo" and
 * "demo123", clicks login and expects the home screen to start next. The test then checks that the
 * user name and the server's URL were saved. The server is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.ui.auth.userPass.AuthActivity;
import com.velvenor.app.ui.home.NewMegaGuideActivity;
import com.velvenor.stub.ProviderServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user logs in with username and password against the provider stand-in and reaches home. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {

    @Test
    public void goodCredentialsStoreTheLoginAndOpenHome() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.userNameEt)).setText("demo");
            ((EditText) activity.findViewById(R.id.passwordEt)).setText("demo123");
            // Both fields are filled before the click, because the login reads them at click time.
            activity.findViewById(R.id.loginTV).performClick();
            Intent next = TestSupport.until(() -> shadowOf(activity).getNextStartedActivity());
            assertNotNull(next);
            assertEquals(NewMegaGuideActivity.class.getName(), next.getComponent().getClassName());
            PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
            assertEquals("demo", prefs.getUserName());
            // The saved URL must equal the local server's address.
            assertEquals(server.getUrl(), prefs.getUrl());
        } finally {
            server.stop();
        }
    }
}
