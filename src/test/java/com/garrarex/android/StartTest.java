package com.garrarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garrarex.android.ui.activity.MainActivity3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start as a phone does it, and the README's start command: the stand-in runs, the manifest's launcher
 * activity starts, the clock runs through the splash, and each screen's visible texts are printed and drawn to
 * target/screens/NAME.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class StartTest extends ServerTestCase {

    /** Starts the activity an intent names, as the system would, and shows it once its answers are in. */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // One second of looper clock, not of real time; answers that need the network are waited
        // for separately.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static String show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String texts = visibleTexts(root);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + " ==\n" + texts);
        // createBitmap rejects a size of zero, which a view that has not been laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Its result is ignored: an existing directory is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts;
    }

    @Test
    public void launcherShowsLandingThenMainScreenFromTheStandIn() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity landing = start(launch);
        show(landing);

        // The splash counts down, then opens the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The splash itself starts the next screen, so the intent is read from its shadow.
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertTrue(landing.isFinishing());
        assertEquals(MainActivity3.class.getName(), next.getComponent().getClassName());

        Activity main = start(next);
        waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("五月天"));
        String texts = show(main);
        assertTrue(texts, texts.contains("五月天 人生无限公司 北京站"));
    }
}
