package com.lorvelix.qdmobile.postartist;

import android.app.Activity;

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
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppHost.setUp();
        Activity screen = AppHost.launch(WelcomActivity.class);
        for (int step = 1; screen != null && step <= 10; step++) {
            final Activity current = screen;
            try {
                AppHost.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null, 5000);
            } catch (AssertionError stays) {
                // The screen asks for nothing more by itself: it waits for the user.
            }
            File png = AppHost.screenshot(screen, new File("target/screens/" + step + "_" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("SCREEN " + step + ": " + screen.getClass().getName() + " " + AppHost.visibleTexts(screen) + " -> " + png);
            screen = AppHost.follow(screen);
        }
    }
}
