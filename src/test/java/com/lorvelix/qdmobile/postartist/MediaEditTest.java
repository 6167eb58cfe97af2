/*
 * Checks the image and video edit screens. Each test builds an editor canvas holding one element
 * and follows the edit handle's request into the edit activity. It changes settings there and
 * hands the result back to the editor by hand. editorWith does the shared setup and keeps the
 * editor in a field, so each test can peek the pending request. The final checks read the canvas
 * element's current model.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.qdmobile.postartist.model.ImageElement;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.view.ShapeMaskView;
import com.lorvelix.qdmobile.multimedialibrary.view.SimpleVideoView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.ImageElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit image and edit video, opened from a canvas element's edit handle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEditTest {
    /**
     * Relative to the working directory; editorWith makes each sample path absolute before
     * returning it as the album result.
     */
    private static final String SAMPLES = "stubs/mediastore/samples/";
    /**
     * Set by editorWith; the tests peek its pending request and deliver the edit result back to
     * it.
     */
    private EditArtistActivity editor;

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /**
     * Returns the first direct child of the given class, or null; nested views are not searched,
     * so the element must sit directly in the content layout.
     */
    private static <T> T find(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (cls.isInstance(group.getChildAt(i))) {
                return cls.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /** Opens the editor on a template without slots and adds the sample through the album's result. */
    private <T extends View> T editorWith(int addButton, String sample, final Class<T> cls) {
        TempletTransit transit = new TempletTransit();
        transit.id = 5;
        transit.temp_id = 1005;
        transit.name = "t5";
        transit.screen_ratio = 3;
        // Empty content gives a template without slots, so the picked sample is added as a new
        // element.
        transit.content = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditArtistActivity.class);
        intent.putExtra("data", transit);
        editor = AppHost.launch(EditArtistActivity.class, intent);
        // The add button starts the album for a result. Answering it with RESULT_OK and a one-item
        // "path" list delivers the pick without opening the album.
        editor.findViewById(addButton).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(new File(SAMPLES + sample).getAbsolutePath());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("path", paths));
        final ViewGroup content = (ViewGroup) editor.findViewById(R.id.content_layout);
        // Waits up to 10000 ms for the new element view to appear in the content layout.
        AppHost.waitUntil(() -> find(content, cls) != null, 10000);
        T element = find(content, cls);
        // Clicking the element selects it, so the edit frame's top-right handle can open the edit
        // screen for a result.
        element.performClick();
        editor.findViewById(R.id.edit_element_view).findViewById(R.id.iv_right_top).performClick();
        return element;
    }

    @Test
    public void editImageMasksFiltersMovesAndReturnsToTheCanvas() {
        ImageElementView image = editorWith(R.id.image_layout, "sample_green.png", ImageElementView.class);
        // The request is peeked rather than taken, so it can be reused when the edit result is
        // delivered; image edits use request code 2.
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(2, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        Activity edit = AppHost.follow(editor);
        AppHost.idleFor(300);
        ShapeMaskView mask = (ShapeMaskView) edit.findViewById(R.id.preview_mask_view);
        edit.findViewById(R.id.mask_heart_view).performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        edit.findViewById(R.id.mask_circle_view).performClick();
        edit.findViewById(R.id.mask_original_view).performClick();
        edit.findViewById(R.id.mask_square_view).performClick();

        edit.findViewById(R.id.filter_layout).performClick();
        AppHost.idleFor(300);
        RecyclerView filters = (RecyclerView) edit.findViewById(R.id.frame_recycler_view);
        // RecyclerView creates view holders only after layout, so the filter list is measured and
        // laid out at 2000 by 200 before position 2 is looked up.
        filters.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 2000, 200);
        filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_content).performClick();

        View preview = edit.findViewById(R.id.preview_image_view);
        // The preview's scaleX set here comes back as the returned element's scale of 1.5.
        preview.setScaleX(1.5f);
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(edit.isFinishing());
        Intent result = shadowOf(edit).getResultIntent();
        ImageElement returned = result.getParcelableExtra("extra_image_element");
        assertEquals(1.5f, returned.scale, 0f);
        // Delivering the result with the original request lets the canvas element take the filter,
        // scale and category checked below.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        AppHost.idle();
        assertEquals(2, image.getCurrentElement().mCategoryId);
        assertTrue(image.getCurrentElement().filter != null);
        assertEquals(1.5f, image.getCurrentElement().scale, 0f);
    }

    @Test
    public void editVideoMutesHidesPlaysAndReturnsToTheCanvas() {
        VideoElementView video = editorWith(R.id.video_layout, "sample_clip.mp4", VideoElementView.class);
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        // Video edits use request code 3, and the element's category after the round trip is also
        // 3.
        assertEquals(3, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        Activity edit = AppHost.follow(editor);
        AppHost.idleFor(500);
        final SimpleVideoView player = (SimpleVideoView) edit.findViewById(R.id.preview_video_view);
        edit.findViewById(R.id.mask_circle_view).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.preview_mask_view).getVisibility());

        edit.findViewById(R.id.audio_layout).performClick();
        AppHost.idleFor(300);
        edit.findViewById(R.id.audio_off_view).performClick();
        edit.findViewById(R.id.hidden_layout).performClick();
        AppHost.idleFor(300);
        edit.findViewById(R.id.hide_hidden_view).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_hide_tip).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_hide_mask).getVisibility());

        // Play starts the player, and a tap on the preview itself pauses it.
        edit.findViewById(R.id.preview_play_view).performClick();
        AppHost.idleFor(100);
        assertTrue(player.isPlaying());
        edit.findViewById(R.id.preview_video_view).performClick();
        assertTrue(!player.isPlaying());

        // After muting and hiding the frame, done returns both flags, which the canvas element
        // then reports as true.
        edit.findViewById(R.id.tv_right).performClick();
        Intent result = shadowOf(edit).getResultIntent();
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        AppHost.idle();
        assertEquals(3, video.getCurrentElement().mCategoryId);
        assertTrue(video.getCurrentElement().mIsMute);
        assertTrue(video.getCurrentElement().mHideVideoFrame);
    }
}
