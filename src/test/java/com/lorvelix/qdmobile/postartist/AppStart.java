package com.lorvelix.qdmobile.postartist;

import android.app.Activity;

import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.ui.activity.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app in the test host from its launcher activity, does
 * the host's part (backend stand-in, media store, starting each activity the app asks for) and
 * prints every screen reached with its visible texts, saving a PNG of it under target/screens.
 * It launches twice: the first launch (guide) and a later one (home).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int mStep;

    @Test
    public void run() throws Exception {
        AppHost.setUp();
        AppHost.useHeapImageMemory();
        ConfigPrefs.getInstance().write("first_open", true);
        System.out.println("LAUNCH 1 (first launch)");
        follow(AppHost.launch(WelcomActivity.class));
        System.out.println("LAUNCH 2 (a later launch)");
        follow(AppHost.launch(WelcomActivity.class));
    }

    private void follow(Activity screen) throws Exception {
        for (int i = 0; screen != null && i < 10; i++) {
            final Activity current = screen;
            try {
                AppHost.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null, 5000);
            } catch (AssertionError stays) {
                // The screen asks for nothing more by itself: it waits for the user.
            }
            mStep++;
            File png = AppHost.screenshot(screen, new File("target/screens/" + mStep + "_" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("SCREEN " + mStep + ": " + screen.getClass().getName() + " " + AppHost.visibleTexts(screen) + " -> " + png);
            screen = AppHost.follow(screen);
        }
    }
}
