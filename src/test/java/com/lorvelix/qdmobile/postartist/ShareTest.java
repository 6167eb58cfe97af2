/*
 * Drives ShareActivity under Robolectric, either by following a real publish out of the editor or
 * by launching it directly with the three extras that openShare sets. Each test then clicks
 * platform buttons and checks the entries that ShareAction.getShared() gains, the MobclickAgent
 * events, the progress dialog and the toasts. Tests read only the part of the shared list past a
 * size taken beforehand, so entries left by earlier shares are not counted. WeChat answers travel
 * through the opensdk to the app's WXEntryActivity, which passes them back to the share screen. A
 * video share first uploads the file to AppHost's backend and shares the resulting URL.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.postartist.model.PublishResult;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.ShareActivity;
import com.lorvelix.qdmobile.postartist.ui.dialog.QdSimpleProgressDialog;
import com.lorvelix.qdmobile.postartist.ui.view.editviews.EditElementView;
import com.lorvelix.qdmobile.postartist.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen after a publish: the platform buttons, the share stand-in's record of what was
 * shared, the video upload before a video is shared, and the way back to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Click order for the loops. The expected platform arrays and the index-based checks in the
     * tests follow this same order, so reordering it means reordering those checks too.
     */
    private static final int[] BUTTONS = {R.id.iv_qzone, R.id.iv_qq, R.id.iv_wx, R.id.iv_pyq, R.id.iv_wb};

    @Before
    public void setUp() {
        // Tests still take a snapshot of ShareAction.getShared().size() before clicking, so they
        // do not depend on the list starting empty.
        AppHost.setUp();
    }

    /** The share screen as the editor's startShareForResult opens it. */
    private static ShareActivity openShare(String path, String thumb, PublishResult.MEDIA_TYPE type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        // These extra keys must match, character for character, the keys ShareActivity reads. A
        // null thumb is put into the intent as it is.
        intent.putExtra("share_local_path", path);
        intent.putExtra("share_thumbnal_path", thumb);
        intent.putExtra("share_type", type);
        return AppHost.launch(ShareActivity.class, intent);
    }

    private static String sample(String name) throws Exception {
        // The suffix keeps the sample's name and extension at the end of the temp path, for
        // example share_<random>_sample_clip.mp4, so each test works on its own copy.
        File copy = File.createTempFile("share_", "_" + name);
        Files.copy(new File("stubs/mediastore/samples/" + name).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy.getPath();
    }

    @Test
    public void publishedImageGoesToEveryPlatformAndFinishClosesTheEditor() throws Exception {
        EditArtistActivity editor = PublishTest.openEditor(13, 1).get();
        ((EditElementView) editor.findViewById(R.id.edit_element_view))
                .selectView(PublishTest.findTxt((ViewGroup) editor.findViewById(R.id.content_layout)));
        // The top-left button and then tv_right start the publish. The wait gives the editor up to
        // 15 s to start ShareActivity for a result.
        editor.findViewById(R.id.iv_left_top).performClick();
        editor.findViewById(R.id.tv_right).performClick();
        AppHost.waitUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null, 15000);
        // follow launches the intent the editor actually started, so the share screen sees the
        // editor's real extras.
        ShareActivity share = (ShareActivity) AppHost.follow(editor);
        String path = share.getIntent().getStringExtra("share_local_path");

        int before = ShareAction.getShared().size();
        for (int button : BUTTONS) {
            share.findViewById(button).performClick();
            AppHost.idle();
            // For the two WeChat targets, errCode 0 reports success. This is what makes
            // share_ok_wx and share_ok_pyq appear among the events checked below.
            if (button == R.id.iv_wx || button == R.id.iv_pyq) {
                answerWeChat(0);
            }
        }
        // subList covers only the entries these five clicks added, so the size must be exactly
        // five.
        List<ShareAction.Shared> shared = ShareAction.getShared().subList(before, ShareAction.getShared().size());
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        assertEquals(platforms.length, shared.size());
        for (int i = 0; i < platforms.length; i++) {
            assertEquals(platforms[i], shared.get(i).platform);
            assertEquals("image", shared.get(i).mediaType);
            assertEquals(path, shared.get(i).path);
        }
        List<String> events = MobclickAgent.getEvents();
        // contains ignores order and repeats, so this only proves that each platform logged both
        // its click event and its ok event.
        for (String platform : new String[]{"qqkj", "qq", "wx", "pyq", "wb"}) {
            assertTrue(events.contains("share_click_" + platform));
            assertTrue(events.contains("share_ok_" + platform));
        }
        // onStart showed the progress dialog, onResult closed it and toasted success.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof QdSimpleProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals(share.getString(R.string.pa_success), ShadowToast.getTextOfLatestToast());

        // btn_finish finishes with RESULT_OK and is_finish=true. Passing that result to the editor
        // with receiveResult makes the editor finish too.
        share.findViewById(R.id.btn_finish).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(shadowOf(share).getResultIntent().getBooleanExtra("is_finish", false));
        shadowOf(editor).receiveResult(share.getIntent().setComponent(new ComponentName(share, ShareActivity.class)),
                Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void weChatsCancelAnswerReachesTheShareScreenThroughWXEntryActivity() throws Exception {
        // The direct launch uses an image with no thumbnail.
        ShareActivity share = openShare(sample("sample_green.png"), null, PublishResult.MEDIA_TYPE.IMAGE);
        share.findViewById(R.id.iv_wx).performClick();
        AppHost.idle();
        // The progress dialog waits for WeChat's answer.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The opensdk uses errCode -2 for a user cancel. The answer must start WXEntryActivity,
        // and the dialog must close with the canceled toast, which shows that the answer was
        // passed on.
        assertTrue(answerWeChat(-2) instanceof WXEntryActivity);
        assertFalse(progress.isShowing());
        assertEquals(share.getString(R.string.pa_canceled), ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's answer to a share, sent as WeChat sends it: the opensdk's message to <package>.wxapi.WXEntryActivity. */
    private static Activity answerWeChat(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields under the opensdk's own keys, the same way a real
        // reply would carry them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send builds and starts an intent aimed at this package's wxapi.WXEntryActivity, and must
        // return true.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // Robolectric only records the started intent, so it is launched here to make
        // WXEntryActivity actually run.
        return AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void gifGoesAsImageToQqAndQzoneAsEmojiToWechatAndAsThumbnailElsewhere() throws Exception {
        String gif = sample("sample_anim.gif");
        String thumb = sample("sample_green.png");
        ShareActivity share = openShare(gif, thumb, PublishResult.MEDIA_TYPE.GIF);
        int before = ShareAction.getShared().size();
        // No WeChat answer is sent in this loop, yet five entries are expected, so entries are
        // recorded when a button is clicked, not when an answer arrives.
        for (int button : BUTTONS) {
            share.findViewById(button).performClick();
            AppHost.idle();
        }
        List<ShareAction.Shared> shared = ShareAction.getShared().subList(before, ShareAction.getShared().size());
        // Routing follows button order. QZONE and QQ get the gif as an image. WEIXIN gets it as an
        // emoji with the png as its thumb. WEIXIN_CIRCLE and SINA get only the png, as an image.
        assertEquals(5, shared.size());
        assertEquals("image " + gif, shared.get(0).mediaType + " " + shared.get(0).path);
        assertEquals("image " + gif, shared.get(1).mediaType + " " + shared.get(1).path);
        assertEquals("emoji " + gif + " " + thumb, shared.get(2).mediaType + " " + shared.get(2).path + " " + shared.get(2).thumb);
        assertEquals("image " + thumb, shared.get(3).mediaType + " " + shared.get(3).path);
        assertEquals("image " + thumb, shared.get(4).mediaType + " " + shared.get(4).path);

        // Without a thumbnail, Moments gets nothing and the code's error toast shows.
        ShareActivity noThumb = openShare(gif, new File(thumb + ".missing").getPath(), PublishResult.MEDIA_TYPE.GIF);
        int count = ShareAction.getShared().size();
        noThumb.findViewById(R.id.iv_pyq).performClick();
        AppHost.idle();
        // The size is unchanged, so no share was recorded for the missing thumbnail file.
        assertEquals(count, ShareAction.getShared().size());
        // The toast is compared as a literal, so it must stay identical to the text the activity
        // shows.
        assertEquals("分享过程中遇到异常，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoIsUploadedOnceThenItsUrlIsShared() throws Exception {
        String video = sample("sample_clip.mp4");
        String thumb = sample("sample_green.png");
        final ShareActivity share = openShare(video, thumb, PublishResult.MEDIA_TYPE.VIDEO);
        final int before = ShareAction.getShared().size();
        share.findViewById(R.id.iv_qq).performClick();
        // The progress dialog shows as soon as QQ is clicked, before the upload is done. The wait
        // then gives the upload up to 15 s.
        assertTrue(ShadowDialog.getLatestDialog() instanceof QdSimpleProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.waitUntil(() -> ShareAction.getShared().size() > before, 15000);
        AppHost.idle();

        // The expected upload name is DigestUtils.md5String applied to the local path string,
        // followed by .mp4.
        String name = DigestUtils.md5String(video) + ".mp4";
        assertTrue(AppHost.backend().getUploadedFiles().contains(name));
        ShareAction.Shared first = ShareAction.getShared().get(before);
        assertEquals(SHARE_MEDIA.QQ, first.platform);
        assertEquals("video", first.mediaType);
        // The first argument prints the actual path if the check fails. The URL must point at the
        // local backend on BACKEND_PORT and end with the upload name.
        assertTrue(first.path, first.path.startsWith("http://127.0.0.1:" + AppHost.BACKEND_PORT + "/") && first.path.endsWith(name));
        assertEquals(thumb, first.thumb);
        assertEquals(share.getString(R.string.pa_share_video_title), first.title);

        // A second platform shares the same URL without a second upload.
        int uploads = AppHost.backend().getUploadedFiles().size();
        share.findViewById(R.id.iv_wb).performClick();
        AppHost.idle();
        ShareAction.Shared second = ShareAction.getShared().get(ShareAction.getShared().size() - 1);
        assertEquals(SHARE_MEDIA.SINA, second.platform);
        assertEquals(first.path, second.path);
        // An unchanged upload count shows that the second share reused the stored URL.
        assertEquals(uploads, AppHost.backend().getUploadedFiles().size());
    }

    @Test
    public void editAgainAndBackReturnToTheEditorAndWechatCallbackIsDeclared() throws Exception {
        String image = sample("sample_green.png");
        ShareActivity again = openShare(image, null, PublishResult.MEDIA_TYPE.IMAGE);
        // Edit-again finishes with RESULT_OK and no result intent, so the editor gets no is_finish
        // flag, unlike with btn_finish.
        again.findViewById(R.id.tv_edit_again).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent());

        ShareActivity back = openShare(image, null, PublishResult.MEDIA_TYPE.IMAGE);
        // Back also finishes with RESULT_OK.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());

        // WeChat's answer comes to <package>.wxapi.WXEntryActivity, which the manifest declares.
        Intent wx = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
        // A non-null resolve shows that the manifest declares the callback activity under that
        // exact class name.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(wx, 0));
        // Launched without any response extras, WXEntryActivity still finishes itself.
        assertTrue(AppHost.launch(WXEntryActivity.class, wx).isFinishing());
    }
}
