/*
 * Robolectric tests of the launcher's environment checks. launch() takes EnvironmentCheckActivity
 * through its lifecycle and reads the message view, and each screen test asserts the error code
 * the message ends with and that no further activity was started. The last test calls each
 * ApplicationLogic check directly and changes the Build tags between calls.
 */
package com.velvenor.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.velvenor.app.other.ApplicationLogic;
import com.velvenor.app.ui.EnvironmentCheckActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The launcher runs ApplicationLogic's checks and blocks with the first failing check's code. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentCheckTest {

    /**
     * Set by launch() so that a test can still ask the shadow for started activities after reading
     * the message.
     */
    private EnvironmentCheckActivity activity;

    private String launch() {
        activity = Robolectric.buildActivity(EnvironmentCheckActivity.class).setup().get();
        return ((TextView) activity.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void unsignedPackageIsBlockedAsTamperedAndNoLoginOpens() {
        String message = launch();
        // With no emulator fingerprint set, tamper is the failing check reached, so the message
        // ends with its code 584.
        assertTrue(message, message.contains("Unsupported device") && message.endsWith("Error 584"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emulatorBuildIsBlockedBeforeTamper() {
        // A generic test-keys fingerprint makes the emulator check fail. Tamper still fails as
        // well, so seeing 582 shows that the emulator check runs first.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/test-keys");
        String message = launch();
        assertTrue(message, message.endsWith("Error 582"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checksReportWhatTheyFind() {
        ApplicationLogic logic = new ApplicationLogic(RuntimeEnvironment.getApplication());
        assertFalse(logic.checkIsDebugging());
        assertFalse(logic.checkIsEmulator());
        assertFalse(logic.checkIsHook());
        assertTrue(logic.checkIsTamper());
        // The root result follows the Build tags: release-keys gives false and test-keys gives
        // true.
        ShadowBuild.setTags("release-keys");
        assertFalse(logic.checkIsRoot());
        ShadowBuild.setTags("test-keys");
        assertTrue(logic.checkIsRoot());
    }
}
