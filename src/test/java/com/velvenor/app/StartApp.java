/*
 * Runs as a test to start a ProviderServer and launch EnvironmentCheckActivity, lay its window out
 * at 1280×720, print the text of its visible TextViews and save a render to target/start.png.
 * Native graphics mode makes drawing produce real pixels in the bitmap instead of a blank image.
 */
package com.velvenor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.velvenor.app.ui.EnvironmentCheckActivity;
import com.velvenor.stub.ProviderServer;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command: the provider stand-in, then the launcher as the app starts it; prints its texts, saves start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ProviderServer server = ProviderServer.start();
        System.out.println("provider stand-in at " + server.getUrl());
        EnvironmentCheckActivity activity = Robolectric.buildActivity(EnvironmentCheckActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // With no real window nothing is laid out, so the decor view is measured and placed at the
        // size of the saved image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        server.stop();
    }

    /**
     * Walks the view tree depth first; visibility is checked only on each TextView itself, so a
     * TextView inside a hidden group is still printed.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
