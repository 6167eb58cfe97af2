/*
 * Drives EditArtistActivity under Robolectric with native graphics. Each test builds a
 * TempletTransit, launches the editor with it and waits for the canvas to fill. It then acts
 * through clicks, hand-made touch events and faked activity results, and checks the element views
 * that are direct children of the canvas. The helpers chain: loaded calls openEditor and then
 * waits on canvas, elements filters the canvas children by class, and pick answers a picker
 * request that the editor must already have started.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvelix.qdmobile.postartist.model.ImageElement;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.model.TxtElement;
import com.lorvelix.qdmobile.postartist.model.VideoElement;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditDoodleActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.PickAlbumActivity;
import com.lorvelix.qdmobile.postartist.ui.view.editviews.EditElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.GifElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.ImageElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.StickerElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.TxtElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor canvas: template load, adding elements, and editing them through the handles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Runs before each test. setUp comes first because useHeapImageMemory re-initialises Fresco
     * for the Application and is meant to follow it; the backend itself starts only once per
     * process.
     */
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.useHeapImageMemory();
    }

    /**
     * The transit's res_arr and the assertions both build their paths here, so a picked path and
     * the one an element stores compare as equal strings. The path resolves against the working
     * directory.
     */
    static String sample(String name) {
        return new File("stubs/mediastore/samples/" + name).getAbsolutePath();
    }

    /** Starts the editor with the Intent TemplateDialog/EditDialog build. */
    static EditArtistActivity openEditor(int id, int ratio, String content, String... resArr) {
        // Every field is derived from id: id 6 gives temp_id 1006 and name "t6", so a test chooses
        // a template by its id alone.
        TempletTransit transit = new TempletTransit();
        transit.screen_ratio = ratio;
        transit.temp_id = 1000 + id;
        transit.id = id;
        transit.name = "t" + id;
        transit.content = content;
        // With no files, res_arr keeps the transit's own default rather than becoming an empty
        // array.
        if (resArr.length > 0) {
            transit.res_arr = resArr;
        }
        // The transit travels under the "data" extra. launch runs the full setup and idles the
        // main looper once before it returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditArtistActivity.class);
        intent.putExtra("data", transit);
        return AppHost.launch(EditArtistActivity.class, intent);
    }

    static FrameLayout canvas(Activity editor) {
        // The cast assumes content_layout is a FrameLayout; any other layout would throw
        // ClassCastException in every test.
        return (FrameLayout) editor.findViewById(R.id.content_layout);
    }

    static <T extends View> List<T> elements(Activity editor, Class<T> type) {
        // Only direct children are scanned, in child order, and isInstance also matches subclasses
        // of the requested type.
        List<T> found = new ArrayList<>();
        FrameLayout content = canvas(editor);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                found.add(type.cast(content.getChildAt(i)));
            }
        }
        return found;
    }

    static EditArtistActivity loaded(int id, int ratio, String content, String... resArr) {
        final EditArtistActivity editor = openEditor(id, ratio, content, resArr);
        // More than three children is the sign that the template has loaded. A template that
        // yields three or fewer children times out after 10 s with an AssertionError. The extra
        // 500 ms lets posted layout and image work settle.
        AppHost.waitUntil(() -> canvas(editor).getChildCount() > 3, 10000);
        AppHost.idleFor(500);
        return editor;
    }

    /** Answers the picker the editor asked for with one picked file. */
    static Intent pick(Activity editor, String path, int type) {
        // Takes the next recorded for-result start and removes it. If the editor has asked for
        // nothing, reading its intent throws NullPointerException, and the assertion rejects any
        // target other than the album picker.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PickAlbumActivity.class.getName(), request.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        // The single path goes in a "path" list, with the caller's type under "extra_type". The
        // edit-menu flag is copied back from the request so that the result matches how the editor
        // asked.
        Intent result = new Intent().putStringArrayListExtra("path", paths).putExtra("extra_type", type);
        result.putExtra("extra_is_edit_menu_element", request.getBooleanExtra("extra_is_edit_menu_element", false));
        // receiveResult delivers the result straight to the editor. The 100 ms of looper time lets
        // the work the editor posts in response run before the caller asserts.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        AppHost.idleFor(100);
        return request;
    }

    static void touch(View target, int action, float x, float y) {
        // Down time equals event time and the meta state is 0. The event goes straight to the
        // target view, so x and y are in that view's own coordinates. It is recycled after
        // dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps twice near an element's top left corner (a video's centre holds its play button). */
    static void doubleTap(EditElementView edit, View element) {
        // The point is a quarter of the way in: an element at left 100 with width 200 gives x =
        // 150, well away from the centre.
        float x = element.getLeft() + element.getWidth() / 4f;
        float y = element.getTop() + element.getHeight() / 4f;
        // Two down-up pairs land on the same point almost at once, and they are sent to the edit
        // overlay rather than to the element.
        for (int i = 0; i < 2; i++) {
            touch(edit, MotionEvent.ACTION_DOWN, x, y);
            touch(edit, MotionEvent.ACTION_UP, x, y);
        }
    }

    /**
     * Template 6 at ratio 2 with the text "Hello", one picture and one clip. The test checks the
     * background first, then the text, picture path and video path taken from the transit.
     */
    @Test
    public void templateLoadPutsEveryElementInsideTheCanvasWithTheUsersTextAndMedia() {
        // Template 6: background, two stickers (one animated), a word, a picture and a video slot.
        EditArtistActivity editor = loaded(6, 2, "Hello", sample("sample_green.png"), sample("sample_clip.mp4"));
        final FrameLayout content = canvas(editor);
        // Child 0 is expected to be the background sticker; the cast fails if any other view is
        // first.
        PasterDetail background = ((StickerElementView) content.getChildAt(0)).getCurrentElement();
        assertTrue(background.isBackground);
        // Subtracting one leaves the background out of the sticker count.
        assertEquals(1, elements(editor, StickerElementView.class).size() - 1);
        assertEquals(1, elements(editor, GifElementView.class).size());
        assertEquals("Hello", ((TxtElement) elements(editor, TxtElementView.class).get(0).getCurrentElement()).mTxtContent);
        final ImageElementView image = elements(editor, ImageElementView.class).get(0);
        assertEquals(sample("sample_green.png"), image.getCurrentElement().mOriginalImagePath);
        assertEquals(sample("sample_clip.mp4"), elements(editor, VideoElementView.class).get(0).getCurrentElement().mCurrentVideoPath);
        // The picked picture is decoded into its slot.
        AppHost.waitUntil(() -> ((ImageView) image.findViewById(R.id.iv_content)).getDrawable() instanceof BitmapDrawable, 10000);

        // Template coordinates are on the 752-wide design canvas: every element lands inside it.
        for (int i = 1; i < content.getChildCount(); i++) {
            // Starting at 1 skips the background. Hidden and zero-width views are skipped as well,
            // so only elements that have been laid out are checked against the canvas bounds.
            View v = content.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && v.getWidth() > 0) {
                assertTrue(v + " at " + v.getLeft() + "," + v.getTop(), v.getLeft() >= 0 && v.getTop() >= 0
                        && v.getRight() <= content.getWidth() && v.getBottom() <= content.getHeight());
            }
        }
        // The right-hand sticker sits in the right half, as designed.
        assertTrue(elements(editor, GifElementView.class).get(0).getLeft() > content.getWidth() / 2);
    }

    /**
     * Two files go into three picture slots. The assertions expect two image elements, both on the
     * PNG, and one video element.
     */
    @Test
    public void imageSlotsTakeTheVideoOnceThePickedImagesRunOutThenWrapRound() {
        // Template 3 has three picture slots and no video slot.
        EditArtistActivity editor = loaded(3, 3, "", sample("sample_green.png"), sample("sample_clip.mp4"));
        List<ImageElementView> images = elements(editor, ImageElementView.class);
        assertEquals(2, images.size());
        assertEquals(sample("sample_green.png"), images.get(0).getCurrentElement().res_url);
        assertEquals(sample("sample_green.png"), images.get(1).getCurrentElement().res_url);
        assertEquals(1, elements(editor, VideoElementView.class).size());
    }

    @Test
    public void addingFromThePickerTextPanelStickerStoreAndDoodleRoute() {
        // Template 13 at ratio 1, with no text and no files, is the canvas the adding tests start
        // from.
        final EditArtistActivity editor = loaded(13, 1, "");
        editor.findViewById(R.id.image_layout).performClick();
        // Each add button starts the album picker, and the pick type the editor sent is read from
        // the request that pick returns.
        assertEquals(3008, pick(editor, sample("sample_green.png"), 1000).getIntExtra("extra_pick_type", 0));
        assertEquals(1, elements(editor, ImageElementView.class).size());
        // A gif from the picker becomes an animated sticker on the local file.
        editor.findViewById(R.id.image_layout).performClick();
        pick(editor, sample("sample_anim.gif"), 1001);
        assertEquals("file://" + sample("sample_anim.gif"), elements(editor, GifElementView.class).get(0).getCurrentElement().res_url_zip);

        // Four video picks succeed, and each one asks the picker with the same pick type.
        for (int i = 0; i < 4; i++) {
            editor.findViewById(R.id.video_layout).performClick();
            assertEquals(3002, pick(editor, sample("sample_clip.mp4"), 1002).getIntExtra("extra_pick_type", 0));
        }
        assertEquals(4, elements(editor, VideoElementView.class).size());
        // A fifth video click shows the limit toast and starts no activity, so the for-result list
        // stays empty.
        editor.findViewById(R.id.video_layout).performClick();
        assertEquals("最多支持4个视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        // A line break alone is text too.
        for (String text : new String[]{"Hi there", "\n"}) {
            // Each pass opens the panel, waits 500 ms for it to appear, types and confirms. The
            // newest text is expected on the last TxtElementView on the canvas.
            editor.findViewById(R.id.txt_layout).performClick();
            AppHost.idleFor(500);
            ((EditText) editor.findViewById(R.id.et_content)).setText(text);
            editor.findViewById(R.id.btn_ok).performClick();
            AppHost.idle();
            List<TxtElementView> texts = elements(editor, TxtElementView.class);
            assertEquals(text, ((TxtElement) texts.get(texts.size() - 1).getCurrentElement()).mTxtContent);
        }

        // An animated sticker from the store plays the frames of its zip.
        PasterDetail sparkle = new PasterDetail();
        sparkle.p_id = 5;
        sparkle.res_url = "http://127.0.0.1:18080/files/paster/p5.png";
        sparkle.res_url_zip = "http://127.0.0.1:18080/files/paster/p5.zip";
        editor.findViewById(R.id.paper_layout).performClick();
        // The sticker store's request is answered directly, with the PasterDetail under
        // "extra_sticker_element".
        Intent store = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("extra_sticker_element", sparkle));
        AppHost.idle();
        // The index is 1 because the GIF picked earlier is the first GifElementView.
        final GifElementView gif = elements(editor, GifElementView.class).get(1);
        final ImageView frames = (ImageView) gif.findViewById(R.id.iv_content);
        // The long timeout allows for the zip to come from the backend. Once a first frame shows,
        // a different Bitmap instance in the same ImageView proves the frames advance.
        AppHost.waitUntil(() -> frames.getDrawable() instanceof BitmapDrawable, 15000);
        final android.graphics.Bitmap first = ((BitmapDrawable) frames.getDrawable()).getBitmap();
        AppHost.waitUntil(() -> ((BitmapDrawable) frames.getDrawable()).getBitmap() != first, 5000);

        editor.findViewById(R.id.doodle_layout).performClick();
        // follow launches whatever the editor started, taking it from either start list.
        assertTrue(AppHost.follow(editor) instanceof EditDoodleActivity);
    }

    @Test
    public void jpegAndGifPickedInTheAlbumShowInTheEditor() {
        final EditArtistActivity editor = loaded(13, 1, "");
        editor.findViewById(R.id.image_layout).performClick();
        // The picture goes through the album screen via PickAlbumTest rather than through a faked
        // result.
        PickAlbumTest.pickInAlbum(editor, "sample_blue.jpg");
        final ImageView photo = (ImageView) elements(editor, ImageElementView.class).get(0).findViewById(R.id.iv_content);
        AppHost.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable, 10000);
        // A GIF is drawn by Fresco (its first frame here) and sizes its element once set.
        editor.findViewById(R.id.image_layout).performClick();
        PickAlbumTest.pickInAlbum(editor, "sample_anim.gif");
        final GifElementView gif = elements(editor, GifElementView.class).get(0);
        AppHost.waitUntil(() -> gif.getLayoutParams().width > 1 && gif.getLayoutParams().height > 1, 10000);
    }

    @Test
    public void addTextPanelCancelClosesItWithoutAddingText() {
        EditArtistActivity editor = loaded(13, 1, "");
        // The count taken before the panel opens is the baseline, and cancelling must leave it
        // unchanged even with text typed.
        int texts = elements(editor, TxtElementView.class).size();
        editor.findViewById(R.id.txt_layout).performClick();
        AppHost.idleFor(500);
        EditText input = (EditText) editor.findViewById(R.id.et_content);
        // The panel is the cancel button's parent. isShown is true only when the panel and all of
        // its ancestors are visible.
        View panel = (View) editor.findViewById(R.id.btn_cancel).getParent();
        assertTrue(panel.isShown());
        input.setText("Never added");
        editor.findViewById(R.id.btn_cancel).performClick();
        AppHost.idleFor(500);
        assertTrue(!panel.isShown());
        assertEquals(texts, elements(editor, TxtElementView.class).size());
    }

    @Test
    public void handlesMoveScaleRotateFlipAndDeleteAndATapOnTheCanvasDeselects() {
        EditArtistActivity editor = loaded(13, 1, "");
        EditElementView edit = (EditElementView) editor.findViewById(R.id.edit_element_view);
        StickerElementView sticker = elements(editor, StickerElementView.class).get(1);
        sticker.performClick();
        AppHost.idleFor(100);
        assertEquals(sticker, edit.getSelectView());
        assertEquals(View.VISIBLE, edit.getEditView().getVisibility());

        float x = sticker.getLeft() + sticker.getWidth() / 2f;
        float y = sticker.getTop() + sticker.getHeight() / 2f;
        // Five moves of 8 by 4 pixels end 40 by 20 pixels from the start. The assertions allow 9
        // and 5 pixels of slack.
        touch(edit, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(edit, MotionEvent.ACTION_MOVE, x + 8 * i, y + 4 * i);
        }
        touch(edit, MotionEvent.ACTION_UP, x + 40, y + 20);
        assertEquals(40, sticker.getTranslationX(), 9);
        assertEquals(20, sticker.getTranslationY(), 5);

        // The corner handle: dragging away from the centre scales up, sideways rotates.
        AppHost.idleFor(100);
        View corner = edit.findViewById(R.id.iv_right_bottom);
        int[] at = new int[2];
        edit.getLocationOnScreen(at);
        View frame = edit.getEditView();
        // The frame's centre in screen coordinates: the edit view's screen position plus the
        // frame's offset and half its size.
        float cx = at[0] + frame.getX() + frame.getWidth() / 2f;
        float cy = at[1] + frame.getY() + frame.getHeight() / 2f;
        // The touch moves from 28.3 px to 41.2 px away from that centre, a ratio of about 1.46,
        // and its angle turns from 45° to about 14°. This is why the test expects a scale above
        // 1.3 and a rotation away from 0.
        touch(corner, MotionEvent.ACTION_DOWN, cx + 20, cy + 20);
        touch(corner, MotionEvent.ACTION_MOVE, cx + 40, cy + 10);
        touch(corner, MotionEvent.ACTION_UP, cx + 40, cy + 10);
        assertTrue(sticker.getScaleX() > 1.3f);
        assertNotEquals(0f, sticker.getRotation() % 360f, 1f);

        // Flipping acts on the sticker's first child, not on the sticker itself. Each click on the
        // top-right handle toggles that child's scaleX between -1 and 1.
        View picture = ((ViewGroup) sticker).getChildAt(0);
        edit.findViewById(R.id.iv_right_top).performClick();
        assertEquals(-1f, picture.getScaleX(), 0f);
        edit.findViewById(R.id.iv_right_top).performClick();
        assertEquals(1f, picture.getScaleX(), 0f);

        // The top-left handle removes the sticker from the canvas and clears the selection.
        edit.findViewById(R.id.iv_left_top).performClick();
        assertEquals(-1, canvas(editor).indexOfChild(sticker));
        assertNull(edit.getSelectView());

        TxtElementView text = elements(editor, TxtElementView.class).get(0);
        text.performClick();
        assertEquals(text, edit.getSelectView());
        // A click on the canvas itself deselects the element and hides the frame with GONE, not
        // INVISIBLE.
        canvas(editor).performClick();
        assertNull(edit.getSelectView());
        assertEquals(View.GONE, edit.getEditView().getVisibility());
    }

    @Test
    public void doubleTapReopensTheTextPanelOrThePickerToReplaceTheMedia() {
        // The same template 6 as the load test, so text, picture and video elements are all
        // present.
        EditArtistActivity editor = loaded(6, 2, "Hello", sample("sample_green.png"), sample("sample_clip.mp4"));
        EditElementView edit = (EditElementView) editor.findViewById(R.id.edit_element_view);
        TxtElementView text = elements(editor, TxtElementView.class).get(0);
        text.performClick();
        AppHost.idleFor(100);
        // The text is selected first. The double tap then reopens the panel filled with the
        // current text, and OK writes the new text back into the same element.
        doubleTap(edit, text);
        AppHost.idleFor(500);
        assertEquals("Hello", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_content)).setText("Bye");
        editor.findViewById(R.id.btn_ok).performClick();
        AppHost.idle();
        assertEquals("Bye", ((TxtElement) text.getCurrentElement()).mTxtContent);

        final ImageElementView image = elements(editor, ImageElementView.class).get(0);
        AppHost.waitUntil(() -> ((ImageView) image.findViewById(R.id.iv_content)).getDrawable() != null, 10000);
        image.performClick();
        AppHost.idleFor(100);
        doubleTap(edit, image);
        // pick removes the picker request, so the next for-result start read below is the image
        // editor, opened with the new file.
        Intent request = pick(editor, sample("sample_blue.jpg"), 1000);
        assertEquals(3003, request.getIntExtra("extra_pick_type", 0));
        // The replacement goes through the image editor with the slot's settings and the new file.
        Intent toEditImage = shadowOf(editor).getNextStartedActivityForResult().intent;
        ImageElement replaced = toEditImage.getParcelableExtra("extra_image_element");
        assertEquals(sample("sample_blue.jpg"), replaced.mCurrentElementImagePath);
        // use_width is compared with zero tolerance, so the slot's setting must carry over
        // exactly.
        assertEquals(image.getCurrentElement().use_width, replaced.use_width, 0f);

        VideoElementView video = elements(editor, VideoElementView.class).get(0);
        video.performClick();
        AppHost.idleFor(100);
        doubleTap(edit, video);
        // Replacing a video asks the picker with the edit-menu flag set.
        Intent videoRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(3002, videoRequest.getIntExtra("extra_pick_type", 0));
        assertTrue(videoRequest.getBooleanExtra("extra_is_edit_menu_element", false));
    }

    @Test
    public void splitButtonsGrowAndShrinkTheRatio5CanvasAndBackAsksBeforeDiscarding() {
        // Template 15 at ratio 5 shows the split controls. Reducing at the starting height changes
        // nothing, so that height is the floor.
        EditArtistActivity editor = loaded(15, 5, "");
        FrameLayout content = canvas(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_split).getVisibility());
        int initial = content.getHeight();
        editor.findViewById(R.id.iv_reduce_split).performClick();
        AppHost.idleFor(100);
        assertEquals(initial, content.getHeight());
        // Adding grows the canvas by half its starting height, for example from 1000 to 1500, and
        // reducing returns it to the start. The 1 px tolerance allows for rounding.
        editor.findViewById(R.id.iv_add_split).performClick();
        AppHost.idleFor(100);
        assertEquals(initial + initial / 2, content.getHeight(), 1);
        editor.findViewById(R.id.iv_reduce_split).performClick();
        AppHost.idleFor(100);
        assertEquals(initial, content.getHeight(), 1);

        // Back shows a dialog with the discard prompt, and the negative button keeps the editor
        // open. After a second back press, the positive button on the same dialog reference
        // finishes the editor.
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.visibleTexts(editor).contains("是否放弃当前内容"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(!dialog.isShowing() && !editor.isFinishing());
        editor.onBackPressed();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(editor.isFinishing());
    }
}
