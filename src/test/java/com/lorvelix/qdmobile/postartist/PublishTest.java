package com.lorvelix.qdmobile.postartist;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.multimedialibrary.view.SimpleVideoView;
import com.lorvelix.qdmobile.postartist.model.PublishResult;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.repository.impl.CacheDataSourceImpl;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.ShareActivity;
import com.lorvelix.qdmobile.postartist.ui.dialog.TwoBtnDialog;
import com.lorvelix.qdmobile.postartist.ui.view.editviews.EditElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.TxtElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publish from the editor's done button (tv_right): still image, video, GIF, and what follows a
 * result. Robolectric's TextureView gets no surface and no frames: {@link #hostVideoFrames} does
 * that host part (a surface once, then a frame whenever the player plays).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

    private static final String SAMPLE_CLIP = new File("stubs/mediastore/samples/sample_clip.mp4").getAbsolutePath();

    private final Set<View> mSurfaced = new HashSet<>();
    private SurfaceTexture mTexture;

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** The editor as TemplateDialog/EditDialog start it, with its template loaded onto the canvas. */
    static ActivityController<EditArtistActivity> openEditor(int id, int ratio, String... res) {
        TempletTransit transit = new TempletTransit();
        transit.screen_ratio = ratio;
        transit.temp_id = 1000 + id;
        transit.id = id;
        transit.name = "t" + id;
        transit.content = "";
        if (res.length > 0) {
            transit.res_arr = res;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditArtistActivity.class);
        intent.putExtra("data", transit);
        ActivityController<EditArtistActivity> controller = Robolectric.buildActivity(EditArtistActivity.class, intent).setup();
        final FrameLayout content = (FrameLayout) controller.get().findViewById(R.id.content_layout);
        AppHost.waitUntil(() -> findTxt(content) != null, 15000);
        AppHost.idleFor(1000);
        return controller;
    }

    /** Clicks done and, when the format dialog shows, the given button (R.id.btn_1 GIF, R.id.btn_2 video). */
    private void publish(EditArtistActivity editor, int formatButton) {
        hostVideoFrames(editor.findViewById(R.id.content_layout));
        editor.findViewById(R.id.tv_right).performClick();
        AppHost.idleFor(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (formatButton != 0) {
            assertTrue(dialog instanceof TwoBtnDialog && dialog.isShowing());
            dialog.findViewById(formatButton).performClick();
        }
    }

    /** Waits for the share screen the editor opens after a result and returns its intent. */
    private Intent awaitShare(final EditArtistActivity editor, long timeoutMs) {
        final View content = editor.findViewById(R.id.content_layout);
        AppHost.waitUntil(() -> {
            hostVideoFrames(content);
            return shadowOf(editor).peekNextStartedActivityForResult() != null;
        }, timeoutMs);
        ShadowActivity.IntentForResult started = shadowOf(editor).peekNextStartedActivityForResult();
        assertEquals(ShareActivity.REQUEST_CODE_CLICK_FINISH, started.requestCode);
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void stillCanvasPublishesPngThenStatsMineScanAndShare() throws Exception {
        EditArtistActivity editor = openEditor(13, 1).get();
        // A text element counts as dynamic (TxtElementView is IDynamic): delete it to leave a still canvas.
        EditElementView edit = (EditElementView) editor.findViewById(R.id.edit_element_view);
        edit.selectView(findTxt((ViewGroup) editor.findViewById(R.id.content_layout)));
        editor.findViewById(R.id.iv_left_top).performClick();
        int stats = AppHost.backend().getStatPosts().size();

        publish(editor, 0);
        Intent share = awaitShare(editor, 15000);

        String path = share.getStringExtra("share_local_path");
        assertEquals(PublishResult.MEDIA_TYPE.IMAGE, share.getSerializableExtra("share_type"));
        assertTrue(path, path.startsWith(FileUtils.getAppRootPath("PA") + "images/publish_") && path.endsWith(".png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        View canvas = editor.findViewById(R.id.content_layout);
        assertEquals(canvas.getWidth(), bounds.outWidth);
        assertEquals(canvas.getHeight(), bounds.outHeight);
        // After the result: stat POST, "Mine" for ratio 1 and for all, media scan, watermark hidden.
        AppHost.waitUntil(() -> AppHost.backend().getStatPosts().size() > stats, 5000);
        assertTrue(AppHost.backend().getStatPosts().get(stats).contains("1013"));
        CacheDataSourceImpl cache = new CacheDataSourceImpl();
        assertTrue(holds(cache.getCacheDataArray("cache_key_radio_1_template_detail_array", TempletDetail.class), 13));
        assertTrue(holds(cache.getCacheDataArray("cache_key_radio_all_template_detail_array", TempletDetail.class), 13));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertEquals(View.GONE, editor.findViewById(R.id.iv_water_mark).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.qd_save_loading_view).getVisibility());
        assertTrue(MobclickAgent.getEvents().contains("event_route_click_done"));
    }

    @Test
    public void twoVideosCaptureFramesAndMixTheirAudioUpToTheMuxer() throws Exception {
        // The picture slot takes the 2 s clip, the video slot a 1 s one: two videos on the canvas.
        String shortClip = cut(SAMPLE_CLIP, 1);
        EditArtistActivity editor = openEditor(6, 2, SAMPLE_CLIP, shortClip).get();
        publish(editor, R.id.btn_2);
        final File videos = new File(FileUtils.getAppRootPath("PA") + "videos");
        final File work = new File(FileUtils.getAppRootPath("PostArtist"));
        final View content = editor.findViewById(R.id.content_layout);
        // Both inputs of MixAVRunnable: the captured mp4 and the amix of both videos' audio.
        AppHost.waitUntil(() -> {
            hostVideoFrames(content);
            File capture = find(videos, "video_", ".mp4");
            File mix = find(work, "mix_audio_", ".aac");
            return capture != null && AppHost.probe(capture, "stream=nb_frames") != null
                    && mix != null && AppHost.probe(mix, "format=duration") != null;
        }, 30000);
        File capture = find(videos, "video_", ".mp4");
        assertTrue(Integer.parseInt(AppHost.probe(capture, "stream=nb_frames")) > 1);
        assertTrue(new File(FileUtils.getAppRootPath("PA") + "videos/thum.jpg").length() > 0);
        // Both videos' audio, extracted and mixed to the longer one's length.
        double mixed = Double.parseDouble(AppHost.probe(find(work, "mix_audio_", ".aac"), "format=duration"));
        assertEquals(2.0, mixed, 0.2);
        // MixAVRunnable (MediaExtractor + MediaMuxer) cannot read real files on this host: no result follows.
    }

    @Test
    public void videoPickedInTheAlbumTakesItsClipSizeAndPublishesUpToTheMuxer() throws Exception {
        // From home: Greeting Card's editor, a video added through the album.
        AppHost.useHeapImageMemory();
        ConfigPrefs.getInstance().write("has_show_newer_guide", true);
        NewStartProductActivity home = TemplateFlowTest.festival();
        TemplateFlowTest.tapTemplate(home, 4).findViewById(R.id.btn_next_step).performClick();
        final EditArtistActivity editor = (EditArtistActivity) AppHost.follow(home);
        final FrameLayout content = (FrameLayout) editor.findViewById(R.id.content_layout);
        AppHost.waitUntil(() -> findTxt(content) != null, 15000);
        editor.findViewById(R.id.video_layout).performClick();
        PickAlbumTest.pickInAlbum(editor, "sample_clip.mp4");
        hostVideoFrames(content);
        AppHost.idleFor(500);

        // The 160x120 clip fits the element box: the element keeps its size (not the canvas's),
        // then the 251:217 mask narrows it.
        VideoElementView video = EditorTest.elements(editor, VideoElementView.class).get(0);
        assertEquals((int) (120 * 251f / 217), video.getLayoutParams().width);
        assertEquals(120, video.getLayoutParams().height);

        final int mixes = ShadowLog.getLogsForTag("MixAVRunnable").size();
        publish(editor, R.id.btn_2);
        final File videos = new File(FileUtils.getAppRootPath("PA") + "videos");
        // Captured and encoded with frames, then MixAVRunnable takes it with the clip as its audio
        // (MediaExtractor + MediaMuxer cannot read real files on this host: no result follows).
        AppHost.waitUntil(() -> {
            hostVideoFrames(content);
            File capture = find(videos, "video_", ".mp4");
            return capture != null && AppHost.probe(capture, "stream=nb_frames") != null
                    && ShadowLog.getLogsForTag("MixAVRunnable").size() > mixes;
        }, 30000);
        assertTrue(Integer.parseInt(AppHost.probe(find(videos, "video_", ".mp4"), "stream=nb_frames")) > 1);
    }

    @Test
    public void animatedStickerCanvasPublishesVideoOfItsLength() throws Exception {
        EditArtistActivity editor = openEditor(7, 3).get();
        publish(editor, R.id.btn_2);
        Intent share = awaitShare(editor, 30000);
        assertEquals(PublishResult.MEDIA_TYPE.VIDEO, share.getSerializableExtra("share_type"));
        File mp4 = new File(share.getStringExtra("share_local_path"));
        assertEquals(new File(FileUtils.getAppRootPath("PA") + "videos"), mp4.getParentFile());
        // The 3-frame sticker (99 ms) is captured for a whole multiple above 2 s (frames still queued
        // when the capture stops are dropped, so the file can come out somewhat shorter).
        assertTrue(AppHost.probe(mp4, "format=duration"), Double.parseDouble(AppHost.probe(mp4, "format=duration")) > 1.0);
        assertEquals("h264", AppHost.probe(mp4, "stream=codec_name"));
        assertTrue(new File(share.getStringExtra("share_thumbnal_path")).length() > 0);
    }

    @Test
    public void choosingGifTurnsTheCaptureIntoAGif() throws Exception {
        EditArtistActivity editor = openEditor(7, 3).get();
        publish(editor, R.id.btn_1);
        Intent share = awaitShare(editor, 40000);
        assertEquals(PublishResult.MEDIA_TYPE.GIF, share.getSerializableExtra("share_type"));
        File gif = new File(share.getStringExtra("share_local_path"));
        assertEquals(new File(FileUtils.getAppRootPath("PA") + "gifs"), gif.getParentFile());
        assertEquals("gif", AppHost.probe(gif, "stream=codec_name"));
        // The intermediate mp4 is deleted.
        assertNull(find(new File(FileUtils.getAppRootPath("PA") + "videos"), "video_", ".mp4"));
    }

    @Test
    public void leavingTheEditorDuringCaptureCancels() throws Exception {
        ActivityController<EditArtistActivity> controller = openEditor(15, 4);
        final EditArtistActivity editor = controller.get();
        publish(editor, R.id.btn_2);
        final File thumb = new File(FileUtils.getAppRootPath("PA") + "videos/thum.jpg");
        final View content = editor.findViewById(R.id.content_layout);
        AppHost.waitUntil(() -> {
            hostVideoFrames(content);
            return thumb.exists();
        }, 20000);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.qd_save_loading_view).getVisibility());

        controller.pause();
        AppHost.idleFor(300);
        assertEquals(View.GONE, editor.findViewById(R.id.qd_save_loading_view).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.iv_water_mark).getVisibility());
        assertNull(shadowOf(editor).peekNextStartedActivityForResult());
    }

    // ------------------------------------------------------------------ helpers

    private static boolean holds(Object[] templates, int id) {
        for (Object template : templates) {
            if (((TempletDetail) template).id == id) {
                return true;
            }
        }
        return false;
    }

    static TxtElementView findTxt(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TxtElementView) {
                return (TxtElementView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** The host's part for video views: a surface once, then a new frame while the player plays. */
    private void hostVideoFrames(View view) {
        if (view instanceof SimpleVideoView) {
            SimpleVideoView video = (SimpleVideoView) view;
            if (mTexture == null) {
                mTexture = new SurfaceTexture(0);
            }
            if (mSurfaced.add(video)) {
                video.onSurfaceTextureAvailable(mTexture, Math.max(1, video.getWidth()), Math.max(1, video.getHeight()));
            } else if (video.isPlaying()) {
                video.onSurfaceTextureUpdated(mTexture);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hostVideoFrames(group.getChildAt(i));
            }
        }
    }

    private static File find(File dir, String prefix, String suffix) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    File inner = find(file, prefix, suffix);
                    if (inner != null) {
                        return inner;
                    }
                } else if (file.getName().startsWith(prefix) && file.getName().endsWith(suffix) && file.length() > 0) {
                    return file;
                }
            }
        }
        return null;
    }

    /** A copy of the clip cut to the given seconds (video and audio), made with this machine's ffmpeg. */
    private static String cut(String clip, int seconds) throws Exception {
        File out = File.createTempFile("clip_" + seconds + "s_", ".mp4");
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-i", clip, "-t", String.valueOf(seconds),
                "-c:v", "libx264", "-c:a", "aac", out.getPath()).redirectErrorStream(true).start();
        process.getInputStream().close();
        assertEquals(0, process.waitFor());
        return out.getPath();
    }
}
