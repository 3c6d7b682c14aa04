/*
 * Opens LiveZalPlayer on channel 202 after demo login and sends key 0 as a long press through
 * longPressZero. It checks the toasts and the .ts file that appears under external storage in
 * "Movies/Spider Tv". The file is polled from the test thread because the bytes arrive in the
 * background while the main looper stays idle.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.ui.live.LiveZalPlayer;
import com.velvenor.stub.ProviderServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A long press of 0 in Live TV records the playing channel's stream until the next long press. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class LiveRecordingTest {

    @Test
    public void longPressOfZeroRecordsTheStreamUntilTheNextLongPress() throws Exception {
        ProviderServer server = ProviderServer.start();
        try {
            PreferencesHelper prefs = TestSupport.loginAsDemo(server);
            // Channel 202 is the one whose name, Tennis Court, the recording file name must start
            // with.
            prefs.setChannelId(202);
            LiveZalPlayer activity = Robolectric.buildActivity(LiveZalPlayer.class,
                    new Intent(RuntimeEnvironment.getApplication(), LiveZalPlayer.class)).setup().get();
            assertTrue(TestSupport.until(() -> "Tennis Court".contentEquals(((TextView) activity.findViewById(R.id.tv_channel_name)).getText())));
            File dir = new File(Environment.getExternalStorageDirectory(), "Movies/Spider Tv");

            longPressZero(activity);
            assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
            // The stand-in sends 22 MPEG-TS packets; the main looper is not run, so the screen still records.
            File file = null;
            // Polls up to 200 times at 50 ms, about ten seconds, until the first file reaches 188
            // × 22 = 4136 bytes, which is 22 packets of the 188-byte MPEG-TS size.
            for (int i = 0; i < 200 && (file == null || file.length() < 188 * 22); i++) {
                Thread.sleep(50);
                File[] files = dir.listFiles();
                file = files == null || files.length == 0 ? null : files[0];
            }
            assertNotNull(file);
            assertTrue(file.getName().startsWith("Tennis Court_") && file.getName().endsWith(".ts"));
            // The exact size shows that every packet was written once, with nothing added.
            assertEquals(188 * 22, file.length());

            longPressZero(activity);
            assertEquals("Recording stopped", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    /**
     * Sends the key as the platform reports a held key: a first down with repeat 0, then a
     * repeat-1 down 600 ms later flagged FLAG_LONG_PRESS on the virtual keyboard, then an up at
     * 700 ms.
     */
    private static void longPressZero(LiveZalPlayer activity) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 1, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
    }
}
