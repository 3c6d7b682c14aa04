/*
 * Runs AuthActiveActivity in Robolectric against a local ProviderServer started and stopped by
 * each test. A good code typed and sent stores the code, the user name the server answers with and
 * the server's URL, then opens the home screen. A stored code logs in with no click at all. A
 * refused code only shows the server's message and stores nothing. The finally blocks stop the
 * server even when an assertion fails.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.ui.auth.active.AuthActiveActivity;
import com.velvenor.app.ui.home.NewMegaGuideActivity;
import com.velvenor.stub.ProviderServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login with an activation code, typed or stored, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationLoginTest {

    @Test
    public void goodCodeStoresTheLoginAndOpensHome() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            AuthActiveActivity activity = Robolectric.buildActivity(AuthActiveActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.activeEt)).setText("1234567890");
            activity.findViewById(R.id.loginTV).performClick();
            Intent next = TestSupport.until(() -> shadowOf(activity).getNextStartedActivity());
            assertNotNull(next);
            assertEquals(NewMegaGuideActivity.class.getName(), next.getComponent().getClassName());
            PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
            // The user name "demo" comes from the server's answer, not from anything typed.
            assertEquals("1234567890", prefs.getActiveCode());
            assertEquals("demo", prefs.getUserName());
            // The stored URL is the local server's own address, so later calls reach it.
            assertEquals(server.getUrl(), prefs.getUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void storedCodeLogsInByItself() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            // The code is stored before the activity is built, so setup alone must trigger the
            // login.
            new PreferencesHelper(RuntimeEnvironment.getApplication()).setActiveCode("1234567890");
            AuthActiveActivity activity = Robolectric.buildActivity(AuthActiveActivity.class).setup().get();
            Intent next = TestSupport.until(() -> shadowOf(activity).getNextStartedActivity());
            assertNotNull(next);
            assertEquals(NewMegaGuideActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void expiredCodeIsRefusedAndNothingIsStored() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            AuthActiveActivity activity = Robolectric.buildActivity(AuthActiveActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.activeEt)).setText("1111111111");
            activity.findViewById(R.id.loginTV).performClick();
            // The toast text "Expired" is the server's message for this code.
            assertEquals("Expired", TestSupport.until(ShadowToast::getTextOfLatestToast));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // After a refusal the stored code stays the empty string.
            assertEquals("", new PreferencesHelper(RuntimeEnvironment.getApplication()).getActiveCode());
        } finally {
            server.stop();
        }
    }
}
