package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.SettingActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.WelcomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update: dialog from the version check, APK download, signature check, failures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        ConfigPrefs.getInstance().write("first_open", false);
    }

    @After
    public void tearDown() {
        if (AppHost.backend() == null) {
            AppHost.setUp();
        }
        AppHost.backend().setLatestVersion("1.0.0", false);
    }

    /** Optional update, "update now": the APK downloads with progress, fails the signature check, home. */
    @Test
    public void optionalUpdateDownloadsAndRejectsForeignApk() {
        AppHost.backend().setLatestVersion("9.9.9", false);
        final Activity welcome = AppHost.launch(WelcomActivity.class);
        AlertDialog dialog = awaitUpdateDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        AppHost.waitUntil(() -> welcome.isFinishing(), 15000);

        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertFalse(apk("9.9.9").exists());
        assertEquals(welcome.getString(R.string.pa_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(NewStartProductActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Optional update, "next time": no download, the app goes on. */
    @Test
    public void optionalUpdateNextTimeGoesOn() {
        AppHost.backend().setLatestVersion("1.0.1", false);
        final Activity welcome = AppHost.launch(WelcomActivity.class);
        awaitUpdateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(welcome.isFinishing());
        assertEquals(NewStartProductActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(apk("1.0.1").exists());
    }

    /** Forced update: only "update now"; a failed download closes the app without going on. */
    @Test
    public void forcedUpdateWithFailedDownloadFinishes() {
        AppHost.backend().setLatestVersion("2.0.0", true);
        final Activity welcome = AppHost.launch(WelcomActivity.class);
        AlertDialog dialog = awaitUpdateDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        AppHost.stopBackend();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> welcome.isFinishing(), 15000);
        assertEquals(welcome.getString(R.string.pa_download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Settings' version row: the same dialog; the downloaded APK goes to the installer (no check there). */
    @Test
    public void settingsVersionRowDownloadsToInstaller() {
        AppHost.backend().setLatestVersion("3.0.0", false);
        final Activity settings = AppHost.launch(SettingActivity.class);
        final View badge = settings.findViewById(R.id.tv_update_version);
        AppHost.waitUntil(() -> badge.getVisibility() == View.VISIBLE, 5000);

        settings.findViewById(R.id.view_version).performClick();
        awaitUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null, 15000);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk("3.0.0").getPath(), install.getData().getPath());
        assertTrue(apk("3.0.0").length() > 0);
        apk("3.0.0").delete();
    }

    private static AlertDialog awaitUpdateDialog() {
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    private static File apk(String version) {
        return new File(Environment.getExternalStorageDirectory(), "PostArtist/apks/pa_" + version + ".apk");
    }
}
