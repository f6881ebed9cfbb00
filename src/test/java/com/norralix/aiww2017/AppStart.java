package com.norralix.aiww2017;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does here (see README): the launcher activity on a fresh install,
 * against the API stand-in; prints each screen it reaches and saves a picture of the last one to
 * target/start-screen.png. It asserts nothing and is not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    /**
     * Prints the name and visible text of each screen reached, then saves a picture of the one
     * that stayed.
     */
    @Test
    public void start() throws Exception {
        Activity activity = startLauncher();
        print(activity);
        // Each pass waits up to 10 seconds for the shown activity to start another. The loop ends
        // at the first screen that starts none in that time, so the picture is of that screen.
        while (true) {
            Intent next = null;
            long end = System.currentTimeMillis() + 10000;
            while (next == null && System.currentTimeMillis() < end) {
                // Idling runs posted handlers and delivered responses, which is where the next
                // activity gets started.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // The sleep gives the network threads and the server time between idles.
                Thread.sleep(20);
            }
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            print(activity);
        }
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must have been laid out
        // by then.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }

    private static void print(Activity activity) {
        // Idled first, so text set by posted work is shown too.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(visibleText(activity.getWindow().getDecorView()));
    }
}
