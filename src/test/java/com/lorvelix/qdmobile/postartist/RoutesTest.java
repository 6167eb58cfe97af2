/*
 * Checks three things: that route names opened through ActionDirector start the matching
 * activities, that ProcessReceiver passes a video result on to ImageEngine's handler, and that
 * screens reachable only by route show their content. Each test starts from a fresh
 * AppHost.setUp(), launches a screen and drives it with clicks. It then checks the outcome through
 * Robolectric shadows: the activity AppHost.follow returns, intents recorded by shadowOf(...),
 * toasts, dialogs and the main looper's queue. The start-page test reads started intents without
 * running them, so no editor is actually created there.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorvelix.qdmobile.commonlibrary.utils.ActionDirector;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditBackgroundActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditDoodleActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditImageActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditPaperActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditVideoActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.GuideActivity2;
import com.lorvelix.qdmobile.postartist.ui.activity.PickAlbumActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.PostArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.StartProductActivity;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.ui.adapter.CoverAdapter;
import com.lorvelix.qdmobile.postartist.ui.receiver.ProcessReceiver;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Routes (ActionDirector + the manifest's filters), the video-result receiver and the screens only routes reach. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutesTest {

    /**
     * Runs before each test, so every test starts from the same host state whatever the previous
     * one left behind.
     */
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** The editor's doodle button opens its route; every other @Router name opens its activity from the running editor. */
    @Test
    public void everyRouteOpensItsActivity() {
        // The editor stays running through the whole test and is the source activity for every
        // route opened below.
        Activity editor = AppHost.launch(EditArtistActivity.class);
        editor.findViewById(R.id.doodle_layout).performClick();
        // The doodle button's route must lead to EditDoodleActivity, judged by the class of the
        // activity AppHost.follow returns after the click.
        assertEquals(EditDoodleActivity.class, AppHost.follow(editor).getClass());

        // A LinkedHashMap keeps insertion order, so routes open one after another in the order
        // listed here.
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("edit_artist", EditArtistActivity.class);
        routes.put("edit_image", EditImageActivity.class);
        routes.put("edit_video", EditVideoActivity.class);
        routes.put("edit_paper", EditPaperActivity.class);
        routes.put("edit_background", EditBackgroundActivity.class);
        routes.put("pick_album_url", PickAlbumActivity.class);
        routes.put("post_artist", PostArtistActivity.class);
        routes.put("post_artist_start", StartProductActivity.class);
        // Every route is opened from the same editor, and the route name is the assertion message,
        // so a failure names the route that went wrong.
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            ActionDirector.open(editor, route.getKey());
            Activity opened = AppHost.follow(editor);
            assertEquals(route.getKey(), route.getValue(), opened.getClass());
            // The opened screen must still be running after the route starts it, not just created
            // and then finished at once.
            assertFalse(route.getKey(), opened.isFinishing());
        }
    }

    /** The manifest-declared receiver hands the result to ImageEngine's handler; a broadcast without extras is ignored. */
    @Test
    public void processReceiverHandsVideoResultToImageEngine() {
        Application app = RuntimeEnvironment.getApplication();
        // The handler is fetched before any broadcast, so its queue can be inspected before the
        // message runs.
        Handler handler = ImageEngine.getInstance().getHandler();
        // The main looper's shadow lets the test run queued tasks one at a time instead of
        // draining them all.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // Without extras the receiver returns at once (a throw would surface from idle()).
        app.sendBroadcast(new Intent(app, ProcessReceiver.class));
        // idle() delivers the extras-less broadcast; an exception from the receiver would escape
        // here and fail the test.
        looper.idle();

        // Only the identity of this object is checked later, so its field values serve just to
        // make it a real result.
        VideoElementView.VideoResult result = new VideoElementView.VideoResult();
        result.mOutputDir = new File("frames");
        result.mElementPosition = 2;
        app.sendBroadcast(new Intent(app, ProcessReceiver.class).putExtra("extra_process_video_result", result));
        // Run the broadcast's delivery, then look at the handler's queue before it runs the message.
        for (int i = 0; i < 20 && !handler.hasMessages(0); i++) {
            looper.runOneTask();
        }
        // Handler.hasMessages(what, object) compares obj by reference, so the queued message must
        // carry this same result instance with what 0.
        assertTrue(handler.hasMessages(0, result));
        // Drains the rest of the queue so the handler consumes the message.
        looper.idle();
    }

    /** post_artist and post_artist_start, reached only by route, show their layouts; the old start page loads its categories. */
    @Test
    public void routeOnlyScreensShowTheirLayouts() {
        Activity editor = AppHost.launch(EditArtistActivity.class);
        ActionDirector.open(editor, "post_artist");
        Activity postArtist = AppHost.follow(editor);
        ViewGroup content = postArtist.findViewById(android.R.id.content);
        // post_artist must have put exactly one view into the content frame, and that view must be
        // visible.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0).isShown());

        ActionDirector.open(editor, "post_artist_start");
        final Activity start = AppHost.follow(editor);
        assertTrue(AppHost.visibleTexts(start).contains(start.getString(R.string.pa_screens_next)));
        LinearLayout ratios = start.findViewById(R.id.view_container);
        // The old start page offers four ratio options, and the third (index 2) is the one
        // selected on open.
        assertEquals(4, ratios.getChildCount());
        assertTrue(ratios.getChildAt(2).isSelected());
        final RecyclerView categories = start.findViewById(R.id.view_recycle_bottom);
        final RecyclerView covers = start.findViewById(R.id.recycle_cover);
        // Categories and covers load after the screen opens, so the test waits up to 10 s for more
        // than three categories and a first cover that is not the empty placeholder.
        AppHost.waitUntil(() -> categories.getAdapter().getItemCount() > 3
                && covers.getAdapter().getItemViewType(0) != CoverAdapter.TYPE_EMPTY, 10000);
    }

    /** GuideActivity2 plays the three raw videos at the ids it writes (pinned by public.xml). */
    @Test
    public void guide2PlaysThePinnedRawVideos() throws Exception {
        GuideActivity2 guide = AppHost.launch(GuideActivity2.class);
        AppHost.idleFor(100);
        String pkg = guide.getPackageName();
        int[] raws = {R.raw.pa_guide_video_page1, R.raw.pa_guide_video_page2, R.raw.pa_guide_video_page3};
        // Expected ids per page, listed in page order; the loop fails right away if a generated
        // R.raw id differs from the value the activity writes.
        int[] written = {0x7f070000, 0x7f070002, 0x7f070001};
        for (int i = 0; i < 3; i++) {
            assertEquals(written[i], raws[i]);
            // The players are read by reflection from the private fields mMediaPlayer1 to
            // mMediaPlayer3.
            Field field = GuideActivity2.class.getDeclaredField("mMediaPlayer" + (i + 1));
            field.setAccessible(true);
            MediaPlayer player = (MediaPlayer) field.get(guide);
            assertNotNull("player " + (i + 1), player);
            // The data source must equal an android.resource URI built from the package and the
            // raw id, so each player was set from its page's exact resource.
            assertEquals(DataSource.toDataSource(guide, Uri.parse("android.resource://" + pkg + "/" + raws[i])),
                    shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());
        }
    }

    /** The old start page's Next: no template gives a toast; a text-only template with photos asks first, then opens the editor. */
    @Test
    public void startPageNextChecksTheTemplateAgainstThePhotos() {
        StartProductActivity start = AppHost.launch(StartProductActivity.class);
        final RecyclerView covers = start.findViewById(R.id.recycle_cover);
        // Covers must be loaded first; otherwise Next would be tested against an empty list rather
        // than an unselected one.
        AppHost.waitUntil(() -> covers.getAdapter().getItemViewType(0) != CoverAdapter.TYPE_EMPTY, 10000);
        start.findViewById(R.id.tv_right).performClick();
        assertEquals("选择模板后才能编辑哦", ShadowToast.getTextOfLatestToast());
        // With no template chosen, Next only shows the toast and starts nothing.
        assertNull(shadowOf(start).getNextStartedActivity());

        GridView grid = start.findViewById(R.id.pic_grid);
        // Clicking the grid's last cell opens the album picker, capped at 10 photos.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent album = shadowOf(start).getNextStartedActivity();
        assertEquals(PickAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(10, album.getIntExtra("extra_max_size", 0));
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png"));
        // Delivers two photo paths as if picked in the album, so the page now holds photos.
        shadowOf(start).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("path", paths));

        CoverAdapter adapter = (CoverAdapter) covers.getAdapter();
        int textOnly = -1;
        // Keeps the last template with neither picture nor video slots. The test needs at least
        // one; with none, textOnly stays -1 and no view holder is found.
        for (int i = 0; i < adapter.getData().size(); i++) {
            TempletDetail detail = adapter.getData().get(i);
            if (detail.picture_num + detail.video_num == 0) {
                textOnly = i;
            }
        }
        covers.scrollToPosition(textOnly);
        // Idling after the scroll lets RecyclerView bind the item, so its view holder exists
        // before the click.
        AppHost.idle();
        covers.findViewHolderForAdapterPosition(textOnly).itemView.performClick();
        start.findViewById(R.id.tv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(start).contains("此模板仅支持文字\n确定移除照片？"));
        // While the prompt is open, Next has not started the editor yet.
        assertNull(shadowOf(start).getNextStartedActivity());
        // Confirms the prompt with the dialog's own tv_right button, which then starts the editor.
        dialog.findViewById(R.id.tv_right).performClick();
        Intent edit = shadowOf(start).getNextStartedActivity();
        assertEquals(EditArtistActivity.class.getName(), edit.getComponent().getClassName());
        TempletTransit transit = edit.getParcelableExtra("data");
        // The template passed to the editor is the one the adapter reports as selected.
        assertEquals(adapter.getSelectId(), transit.id);
        // Confirming the prompt removes the photos the text-only template has no slot for.
        assertNull(transit.res_arr);
    }
}
