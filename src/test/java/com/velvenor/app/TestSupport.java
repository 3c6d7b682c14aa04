package com.velvenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.stub.ProviderServer;
import java.time.Duration;
import java.util.function.Supplier;
import org.robolectric.RuntimeEnvironment;

/** Test helper: a stored login on the provider stand-in, and waiting for background work (Retrofit, Room). */
final class TestSupport {

    private TestSupport() {
    }

    /** Stores demo/demo123 on the running stand-in, as a good login does. */
    static PreferencesHelper loginAsDemo(ProviderServer server) {
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        prefs.setUserName("demo");
        prefs.setPassword("demo123");
        prefs.setUrl(server.getUrl());
        return prefs;
    }

    /** The stand-in started with one of its settings, e.g. "velvenor.categories" or "velvenor.data". */
    static ProviderServer startWith(String setting, String value) {
        System.setProperty(setting, value);
        try {
            return ProviderServer.start();
        } finally {
            System.clearProperty(setting);
        }
    }

    /** Runs the main looper until the value is there (not null and not false), or ten seconds pass. */
    static <T> T until(Supplier<T> value) throws InterruptedException {
        return until(() -> shadowOf(Looper.getMainLooper()).idle(), value);
    }

    /** The same, with a frame of the screen each round (see frame). */
    static <T> T until(Activity screen, Supplier<T> value) throws InterruptedException {
        return until(() -> frame(screen), value);
    }

    /**
     * 100 ms pass and the screen is drawn: MotionLayout moves its transitions when drawn, which
     * Robolectric does not do by itself, so a menu that slides in is laid out only then.
     */
    static void frame(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (screen != null) screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** Runs the step until the value is there, or 200 rounds pass. */
    private static <T> T until(Runnable step, Supplier<T> value) throws InterruptedException {
        T result = null;
        for (int i = 0; i < 200; i++) {
            step.run();
            result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(50);
        }
        return result;
    }
}
