/*
 * Drives the settings screens against the host's backend: the version row, feedback, and uploading
 * a contributed material. setUp starts a fresh host whose backend reports version 1.0.0, and
 * tearDown restarts the host when a test has stopped the backend. Success paths check what the
 * backend recorded, reading the post list at the size taken before the action. Failure paths stop
 * the backend and check that the screen shows an error toast and stays open.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.PickAlbumActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.SettingActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.SettingAdviceActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.SettingModelActivity;
import com.lorvelix.qdmobile.postartist.ui.dialog.QdSimpleProgressDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from home: version row, feedback, material contribution. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        // The backend reports the same version the settings screen shows, so the version row
        // reports it is already the latest.
        AppHost.backend().setLatestVersion("1.0.0", false);
    }

    @After
    public void tearDown() {
        // A test that called stopBackend leaves no backend; restarting here means the next test
        // always gets one.
        if (AppHost.backend() == null) {
            AppHost.setUp();
        }
    }

    /** Home's settings button opens Settings: version shown, the version row says it is the latest. */
    @Test
    public void settingsFromHomeShowsVersionAndLatest() {
        Activity home = AppHost.launch(NewStartProductActivity.class);
        home.findViewById(R.id.iv_right).performClick();
        Activity settings = AppHost.follow(home);
        assertTrue(settings instanceof SettingActivity);
        // The version text is the pa_version_2 label followed directly by the version name.
        assertEquals(settings.getString(R.string.pa_version_2) + "1.0.0",
                ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        // Idles so work queued by the settings screen can run before the row is clicked.
        AppHost.idleFor(500);
        settings.findViewById(R.id.view_version).performClick();
        assertEquals(settings.getString(R.string.pa_is_latest_version), ShadowToast.getTextOfLatestToast());
        // When the app is already the latest, the row shows only a toast and never opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Feedback: empty text is refused; a text reaches the backend, thanks toast, screen closes. */
    @Test
    public void feedbackIsSentAndRecorded() {
        Activity settings = AppHost.launch(SettingActivity.class);
        settings.findViewById(R.id.view_advice).performClick();
        final Activity advice = AppHost.follow(settings);
        // The count before submitting is the index where the new feedback post must land.
        int before = AppHost.backend().getAdvicePosts().size();

        // An empty text is refused on the screen itself, with a toast and without a post.
        advice.findViewById(R.id.btn_commit).performClick();
        assertEquals(advice.getString(R.string.pa_suggest_not_null), ShadowToast.getTextOfLatestToast());

        ((EditText) advice.findViewById(R.id.et_advice)).setText("More festival templates");
        advice.findViewById(R.id.btn_commit).performClick();
        // Waits for the screen to finish, which happens only after a successful submit.
        AppHost.waitUntil(() -> advice.isFinishing(), 5000);
        assertEquals(advice.getString(R.string.pa_suggest_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, AppHost.backend().getAdvicePosts().size());
        assertTrue(AppHost.backend().getAdvicePosts().get(before).contains("More festival templates"));
    }

    /** Feedback with the backend unreachable: failure toast, the screen stays for another try. */
    @Test
    public void feedbackFailureShowsToastAndStays() {
        final Activity advice = AppHost.launch(SettingAdviceActivity.class);
        // The backend is stopped after launch, so the screen opens normally and only the submit
        // fails.
        AppHost.stopBackend();
        ((EditText) advice.findViewById(R.id.et_advice)).setText("Hello");
        advice.findViewById(R.id.btn_commit).performClick();
        final String failed = advice.getString(R.string.pa_submit_failed);
        AppHost.waitUntil(() -> ShadowToast.showedToast(failed), 15000);
        // On failure the screen stays open, and the typed text is kept for another try.
        assertFalse(advice.isFinishing());
    }

    /** Contribute: no image refused; picked image shown, uploaded with progress, contributed by its down_url. */
    @Test
    public void contributeUploadsPickedImage() throws Exception {
        AppHost.useHeapImageMemory();
        Activity settings = AppHost.launch(SettingActivity.class);
        settings.findViewById(R.id.view_model).performClick();
        final Activity model = AppHost.follow(settings);
        assertTrue(model instanceof SettingModelActivity);

        model.findViewById(R.id.btn_commit).performClick();
        assertEquals(model.getString(R.string.pa_select_material), ShadowToast.getTextOfLatestToast());

        SimpleDraweeView picked = (SimpleDraweeView) model.findViewById(R.id.iv_upload_model);
        // No image controller is set before a pick, so the view shows no material yet.
        assertNull(picked.getController());
        picked.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(model).getNextStartedActivityForResult();
        assertEquals(PickAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is limited to a single image for a contribution.
        assertEquals(1, pick.intent.getIntExtra("extra_max_size", 0));
        String path = new File("stubs/mediastore/samples/sample_green.png").getAbsolutePath();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        shadowOf(model).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("path", paths));
        final Uri shown = Uri.parse("file://" + path);
        // The picked file shows once Fresco holds its file URI in the bitmap memory cache.
        AppHost.waitUntil(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(shown), 5000);

        // With no server the upload gets no address: its error shows and the screen stays.
        AppHost.stopBackend();
        // With the backend stopped, the commit cannot get an upload address, so it shows that
        // error toast and the screen stays open.
        model.findViewById(R.id.btn_commit).performClick();
        AppHost.waitUntil(() -> ShadowToast.showedToast("获取上传地址失败"), 15000);
        assertFalse(model.isFinishing());
        // Restarts the host with a backend; the picked image is still on the screen, so the next
        // commit needs no new pick.
        AppHost.setUp();

        int before = AppHost.backend().getContributePosts().size();
        model.findViewById(R.id.btn_commit).performClick();
        AppHost.waitUntil(() -> model.isFinishing(), 10000);
        assertEquals(model.getString(R.string.pa_material_thanks), ShadowToast.getTextOfLatestToast());
        // The uploaded file is named by the MD5 of its local path plus .png. The contribution's
        // down_url is the backend base URL, then uploaded/, then that name.
        String name = DigestUtils.md5String(path) + ".png";
        assertTrue(AppHost.backend().getUploadedFiles().contains(name));
        assertEquals(AppHost.backend().getBaseUrl() + "uploaded/" + name,
                new JSONObject(AppHost.backend().getContributePosts().get(before)).getString("down_url"));
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Scans every dialog shown during the test; startsWith accepts any progress text after
            // the uploading prefix in the tip.
            progressShown |= dialog instanceof QdSimpleProgressDialog && ((TextView) dialog.findViewById(R.id.tv_tip))
                    .getText().toString().startsWith(model.getString(R.string.pa_material_is_uploading));
        }
        assertTrue(progressShown);
    }
}
