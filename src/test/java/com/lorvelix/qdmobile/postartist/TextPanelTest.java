package com.lorvelix.qdmobile.postartist;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.model.TxtElement;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.TxtElementView;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.ui.adapter.FontFamilyAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.StaticFontFamilyAdapter;
import com.lorvelix.qdmobile.postartist.ui.tool.ResLoader;
import com.lorvelix.qdmobile.postartist.ui.view.FontFamilyProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text panel (EditTxtViewController) on a template's text element: font families downloaded
 * from the backend, static fonts, colours, bubbles, size and keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPanelTest {
    private EditArtistActivity editor;
    private TxtElementView textView;

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** Opens the editor on a template as TemplateDialog does, selects its text and taps the edit handle. */
    private void openPanel(int templateId, int ratio) {
        TempletTransit transit = new TempletTransit();
        transit.id = templateId;
        transit.temp_id = 1000 + templateId;
        transit.name = "t" + templateId;
        transit.screen_ratio = ratio;
        transit.content = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditArtistActivity.class);
        intent.putExtra("data", transit);
        editor = AppHost.launch(EditArtistActivity.class, intent);
        final ViewGroup content = (ViewGroup) editor.findViewById(R.id.content_layout);
        AppHost.waitUntil(() -> find(content, TxtElementView.class) != null, 10000);
        textView = find(content, TxtElementView.class);
        textView.performClick();
        editor.findViewById(R.id.edit_element_view).findViewById(R.id.iv_right_top).performClick();
        AppHost.idleFor(500);
    }

    private static <T> T find(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (cls.isInstance(group.getChildAt(i))) {
                return cls.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    private TxtElement element() {
        return textView.getCurrentElement();
    }

    private TextView styled() {
        return (TextView) textView.getChildAt(0);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) editor.findViewById(R.id.fl_bottom).findViewById(id);
    }

    private void tap(int listId, int position) {
        RecyclerView list = list(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    private static File fontCache(String url) throws Exception {
        return new File(FileUtils.getAppRootPath("PostArtist") + ".font_family", DigestUtils.md5String(url));
    }

    @Test
    public void fontFamilyIsDownloadedOnceWithProgressAndChangesTheTypeface() throws Exception {
        openPanel(3, 3);
        final RecyclerView fonts = list(R.id.font_family_recycler_view);
        AppHost.waitUntil(() -> fonts.getAdapter().getItemCount() == 2, 5000);
        String url = AppHost.backend().getBaseUrl() + "files/font/f2.ttf";
        assertFalse(fontCache(url).exists());

        AppHost.stopBackend();                            // the first try meets no server
        tap(R.id.font_family_recycler_view, 1);
        final FontFamilyAdapter.TxtResourceFontFamily font = (FontFamilyAdapter.TxtResourceFontFamily) item(fonts, 1);
        AppHost.waitUntil(() -> !font.mIsDownloading, 5000);
        AppHost.setUp();

        tap(R.id.font_family_recycler_view, 1);           // font "2" is not on the device yet: tried again
        AppHost.waitUntil(() -> fonts.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.font_family_progress_view).getVisibility() == View.GONE, 10000);
        View item = fonts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(100, ((FontFamilyProgressView) item.findViewById(R.id.font_family_progress_view)).getProcess());
        assertEquals(View.GONE, item.findViewById(R.id.font_family_right_bottom_download_view).getVisibility());
        assertEquals("1", element().font_family.mFontFamilyId);   // the download alone picks nothing
        long downloaded = fontCache(url).lastModified();

        tap(R.id.font_family_recycler_view, 1);           // chosen now, read from the cache
        assertEquals("2", element().font_family.mFontFamilyId);
        assertEquals(View.VISIBLE, fonts.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.font_family_right_bottom_choose_view).getVisibility());
        Typeface typeface = styled().getTypeface();
        assertNotNull(typeface);
        assertNotSame(Typeface.DEFAULT, typeface);
        assertEquals(downloaded, fontCache(url).lastModified());
    }

    @Test
    public void staticFontUnpacksItsZipAndAppliesItsStyle() throws Exception {
        openPanel(3, 3);
        editor.findViewById(R.id.iv_static_font_family).performClick();
        final RecyclerView styles = list(R.id.static_font_family_recycler_view);
        final RecyclerView categories = list(R.id.static_font_category_recycler_view);
        AppHost.waitUntil(() -> categories.getAdapter().getItemCount() == 2 && styles.getAdapter().getItemCount() == 2, 5000);

        tap(R.id.static_font_category_recycler_view, 1);  // second category: styles 3 and 4
        AppHost.waitUntil(() -> styles.getAdapter().getItemCount() == 2
                && ((StaticFontFamilyAdapter.StaticTxtResourceFontFamily) item(styles, 0)).mFontStatic.mFontId.equals("3"), 5000);

        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.static_font_family_recycler_view, 0);    // not here yet: zip and font are fetched
        final StaticFontFamilyAdapter.StaticTxtResourceFontFamily style = (StaticFontFamilyAdapter.StaticTxtResourceFontFamily) item(styles, 0);
        // A progress dialog shows (a quick download may already have dismissed it).
        assertNotSame(before, ShadowDialog.getLatestDialog());
        // The download thread marks the style and then dismisses, which the dialog posts to the main looper.
        AppHost.waitUntil(() -> style.mIsDownloaded && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        File unpacked = new File(ResLoader.fontResLoaderInstance().getLocalPath(style.mFontStatic.mResUrlZip));
        assertTrue(new File(unpacked, "frame_00.png").exists());
        assertTrue(new File(unpacked, "e.e").exists());

        tap(R.id.static_font_family_recycler_view, 0);    // applied
        assertEquals("3", element().fontStatic.mFontId);
        assertEquals("#00BCD4", element().mTxtFontColor);
        assertEquals("1", element().font_family.mFontFamilyId);
        AppHost.idleFor(600);
        assertEquals(0xFF00BCD4, styled().getCurrentTextColor());
        assertEquals(1500, textView.getDuration());       // the style's animation from mFontContent
    }

    private static Object item(RecyclerView list, int position) {
        try {
            java.lang.reflect.Field data = list.getAdapter().getClass().getDeclaredField("mAdapterData");
            data.setAccessible(true);
            return ((java.util.List<?>) data.get(list.getAdapter())).get(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void colourBubbleSizeAndKeyboardChangeTheText() {
        ConfigPrefs.getInstance().write("keyboard", 300);   // the keyboard height measured before
        openPanel(3, 3);
        assertEquals(300, editor.findViewById(R.id.bottom_main_layout).getLayoutParams().height);

        editor.findViewById(R.id.iv_font_color).performClick();
        final RecyclerView bubbles = list(R.id.font_bubble_recycler_view);
        AppHost.waitUntil(() -> bubbles.getAdapter().getItemCount() == 3, 5000);
        tap(R.id.font_color_recycler_view, 1);
        assertEquals("#91000a", element().mTxtFontColor);
        assertEquals(0xFF91000A, styled().getCurrentTextColor());
        tap(R.id.font_bubble_recycler_view, 2);
        assertEquals(AppHost.backend().getBaseUrl() + "files/bubble/u2.png", element().bubble_img.android.mResUrl);

        float size = element().mTxtFontSize;
        float drawn = styled().getTextSize();
        editor.findViewById(R.id.iv_font_increase).performClick();
        assertEquals(size + 1, element().mTxtFontSize, 0f);
        assertTrue(styled().getTextSize() > drawn);
        editor.findViewById(R.id.iv_font_reduce).performClick();
        editor.findViewById(R.id.iv_font_reduce).performClick();
        assertEquals(size - 1, element().mTxtFontSize, 0f);

        editor.findViewById(R.id.iv_keyboard).performClick();
        AppHost.idleFor(500);
        EditText input = (EditText) editor.findViewById(R.id.et_content);
        assertEquals(element().mTxtContent, input.getText().toString());
        InputMethodManager imm = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void panelReopenedRightAfterClosingStaysOpen() {
        openPanel(3, 3);
        View colour = editor.findViewById(R.id.iv_font_color);
        editor.findViewById(R.id.fl_bottom).findViewById(R.id.btn_ok).performClick();
        editor.findViewById(R.id.edit_element_view).findViewById(R.id.iv_right_top).performClick();
        AppHost.idleFor(500);
        assertTrue(colour.isShown());
    }

    @Test
    public void sizeStaysBetweenTenAndFifty() {
        openPanel(3, 3);
        element().mTxtFontSize = 10f;
        editor.findViewById(R.id.iv_font_reduce).performClick();
        assertEquals(10f, element().mTxtFontSize, 0f);
        element().mTxtFontSize = 50f;
        editor.findViewById(R.id.iv_font_increase).performClick();
        assertEquals(50f, element().mTxtFontSize, 0f);
    }
}
