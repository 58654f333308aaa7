/*
 * Runs the app once as a start command rather than testing behaviour. It starts the stub feed
 * server, launches the main activity with the launcher intent, and lets time pass on both the real
 * clock and the looper's clock. It then prints every text on screen and saves a drawing of the
 * window as a PNG. Native graphics mode and the fixed phone-sized qualifier make the drawing real
 * pixels of a known size.
 */
package fr.sylatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.stubs.FeedServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the feed server of stubs/, launches PIMainActivity as its
 * host does, lets the splash and the loads finish, prints the texts on screen and writes a PNG of
 * it (target/screen.png unless -Dscreen names another file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        // The no-argument start reuses a server that is already running.
        FeedServer.start();
        PIMainActivity activity = Robolectric.buildActivity(PIMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The splash lasts 2 s of the main looper's clock; the calls and images take real time.
        for (int i = 0; i < 40; i++) {
            // Each step sleeps for real so that background calls and image loads can finish, then
            // moves the looper's clock by the same 100 ms so that posted work runs. Forty steps
            // give 4 s, twice the splash.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen:");
        for (String text : AppRun.texts(screen)) {
            System.out.println("  " + text);
        }
        // ARGB_8888 keeps full colour and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
