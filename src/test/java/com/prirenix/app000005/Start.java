/*
 * Walks the app screen by screen from SplashActivity, building each activity from the intent the
 * previous one started, up to eight screens or until one starts nothing. For each screen it waits
 * for replies and images, saves a PNG of the decor view and prints the texts of the TextViews that
 * are shown. main exits with code 0 when the run passes and 1 otherwise.
 */
package com.prirenix.app000005;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): runs the app under Robolectric from its launcher against the local API
 * server, follows each screen it opens, saves a screenshot of each in target/screens and prints
 * its visible texts. Not a test: its main runs it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(Start.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        TestSupport.server();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.prirenix.app000005");
        intent.setComponent(new android.content.ComponentName("com.prirenix.app000005",
                SplashActivity.class.getName()));
        new File("target/screens").mkdirs();
        // The limit of eight stops a chain of screens that keep starting one another from running
        // forever.
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // the server's replies and the images come on other threads: some real time, with the
            // clock moved on a little (so the splash ad's countdown still shows its 3)
            for (int i = 0; i < 30; i++) {
                // Thirty rounds give 1.5 s of real time to other threads but only 300 ms of looper
                // time, below the countdown's first one-second step.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            show(screen, activity);
            // Five more seconds of looper time let timers such as the splash countdown run, so the
            // screen can start the next one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Native graphics mode makes this drawing produce real pixels; the decor view must already
        // have a laid-out, nonzero size, because createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Screen 2 showing TradplusActivity, for example, is saved as 2-TradplusActivity.png.
        String name = "target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
