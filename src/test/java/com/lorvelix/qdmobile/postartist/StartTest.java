/*
 * Runs the WelcomActivity splash under Robolectric with the first_open preference set either way,
 * and follows where it leads. On a first launch the test checks that both frame animations
 * advance, waits for the splash to finish, then swipes through four guide pages to the enter
 * button. On a later launch with the backend stopped, it only checks that home still starts.
 * tearDown sets the host up again if a test left the backend down, so the next test has one.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.ui.activity.GuideActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.WelcomActivity;
import com.lorvelix.qdmobile.postartist.ui.view.FrameImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: splash, version check, first-run guide, home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    @After
    public void tearDown() {
        // backend() returns null once stopBackend has run.
        if (AppHost.backend() == null) {
            AppHost.setUp();
        }
    }

    /** First launch: frames play, the backend answers "no upgrade", guide swipes, enter opens home. */
    @Test
    public void firstLaunchPlaysSplashThenGuideThenHome() {
        // first_open=true selects the guide path. The splash clears the flag, as the check after
        // it finishes shows.
        ConfigPrefs.getInstance().write("first_open", true);
        final WelcomActivity welcome = AppHost.launch(WelcomActivity.class);
        FrameImageView bg = (FrameImageView) welcome.findViewById(R.id.iv_bg);
        FrameImageView logo = (FrameImageView) welcome.findViewById(R.id.iv_wenzi);
        // Frame indices before the clock moves. After three default frame durations, both views
        // must be on a different frame.
        int bgFrame = bg.mCurIndex;
        int logoFrame = logo.mCurIndex;
        AppHost.idleFor(FrameImageView.FrameHolder.DEFAULT_DURATION * 3);
        assertNotEquals(bgFrame, bg.mCurIndex);
        assertNotEquals(logoFrame, logo.mCurIndex);

        // The splash finishes after the version call is answered; the test waits up to 5 s.
        AppHost.waitUntil(() -> welcome.isFinishing(), 5000);
        assertFalse(ConfigPrefs.getInstance().readBoolean("first_open", true));
        final GuideActivity guide = (GuideActivity) AppHost.follow(welcome);

        View main = guide.findViewById(R.id.view_main);
        View btn = guide.findViewById(R.id.iv_btn);
        AppHost.idleFor(1000);
        // Page trace: left to page 2 (dot2), right back to page 1 (dot1), then left three times to
        // pages 2, 3 and 4. The enter button is hidden on page 3 and becomes visible on page 4.
        swipe(main, -1);
        assertTrue(guide.findViewById(R.id.iv_dot2).isSelected());
        swipe(main, +1);
        assertTrue(guide.findViewById(R.id.iv_dot1).isSelected());
        swipe(main, -1);
        swipe(main, -1);
        assertEquals(View.GONE, btn.getVisibility());
        swipe(main, -1);
        assertTrue(guide.findViewById(R.id.iv_dot4).isSelected());
        assertEquals(View.VISIBLE, btn.getVisibility());

        btn.performClick();
        assertTrue(guide.isFinishing());
        assertTrue(AppHost.follow(guide) instanceof NewStartProductActivity);
    }

    /** A later launch with no backend running: the version call fails and the app goes on to home. */
    @Test
    public void laterLaunchWithoutBackendGoesHome() {
        // With the backend stopped, the version request fails. The 15 s wait covers that failure
        // path before home starts.
        AppHost.stopBackend();
        ConfigPrefs.getInstance().write("first_open", false);
        final Activity welcome = AppHost.launch(WelcomActivity.class);
        AppHost.waitUntil(() -> welcome.isFinishing(), 15000);
        assertEquals(NewStartProductActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** A horizontal swipe on the guide (direction -1 = to the left, forward), then its animation. */
    private static void swipe(View view, int direction) {
        // The touch starts at the view's center and moves 200 px in the given direction over 100
        // ms, so a positive direction drags to the right.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + direction * 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + direction * 200, y, 0));
        // Advancing 1.5 s lets the page change finish before the caller reads the dots or the
        // button.
        AppHost.idleFor(1500);
    }
}
