/*
 * Starts from the festival page of the home screen through HomeTest, taps template cards, and
 * follows TemplateDialog either straight into EditArtistActivity or through EditDialog. In
 * EditDialog, picks made in PickAlbumActivity fill the picture slots before the editor starts for
 * a result. The intent that starts the editor carries a TempletTransit under "data", whose id,
 * content and res_arr are checked against what the dialogs collected. Album results reach the home
 * activity through receiveResult or the ACTION_ON_GET_PATHS broadcast, and EditDialog's grid shows
 * them.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.PickAlbumActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.CoverAdapter;
import com.lorvelix.qdmobile.postartist.ui.dialog.EditDialog;
import com.lorvelix.qdmobile.postartist.ui.dialog.TemplateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Using a template from home: TemplateDialog, then the editor directly or through EditDialog and the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateFlowTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.useHeapImageMemory();
        ConfigPrefs.getInstance().write("has_show_newer_guide", true);
    }

    /** A template without slots: the card shows cover and name, "next" opens the editor with its TempletTransit. */
    @Test
    public void templateWithoutSlotsGoesStraightToTheEditor() {
        NewStartProductActivity home = festival();
        // Position 4 on the festival page is the template with id 5, temp_id 1005 and ratio 3, as
        // the transit checks below show.
        TemplateDialog card = (TemplateDialog) tapTemplate(home, 4);
        assertEquals("Greeting Card", ((TextView) card.findViewById(R.id.tv_model_name)).getText().toString());
        SimpleDraweeView cover = (SimpleDraweeView) card.findViewById(R.id.iv_cover_1);
        // The controller's string form includes its image URI, so a substring check confirms which
        // thumbnail the cover loads.
        assertTrue(String.valueOf(cover.getController()).contains("/files/thumb/t5.png"));

        card.findViewById(R.id.btn_next_step).performClick();
        assertFalse(card.isShowing());
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditArtistActivity.class.getName(), editor.getComponent().getClassName());
        TempletTransit transit = editor.getParcelableExtra("data");
        assertEquals(5, transit.id);
        assertEquals(1005, transit.temp_id);
        assertEquals(3, transit.screen_ratio);
        // A template without slots passes empty content and a null res_arr.
        assertEquals("", transit.content);
        assertNull(transit.res_arr);
    }

    /** The ratio-5 card (the split 9:16 canvas) opens TemplateDialog, then the editor with its split buttons. */
    @Test
    public void splitTemplateCardOpensTheEditorWithItsSplitButtons() {
        NewStartProductActivity home = festival();
        ((TabLayout) home.findViewById(R.id.category_tabs)).getTabAt(3).select();
        // Tab 3 holds the split template. Waiting for ids 11 to 16 confirms that the shown page
        // switched before the tap.
        HomeTest.waitForIds(home, 11, 12, 13, 14, 15, 16);
        TemplateDialog card = (TemplateDialog) tapTemplate(home, 5);
        assertEquals("Split Story", ((TextView) card.findViewById(R.id.tv_model_name)).getText().toString());

        card.findViewById(R.id.btn_next_step).performClick();
        final EditArtistActivity editor = (EditArtistActivity) AppHost.follow(home);
        final View content = editor.findViewById(R.id.content_layout);
        // The test waits up to 10 s for the template's elements to appear, then gives the layout
        // 500 ms to settle before reading heights.
        AppHost.waitUntil(() -> ((ViewGroup) content).getChildCount() > 2, 10000);
        AppHost.idleFor(500);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_split).getVisibility());
        int initial = content.getHeight();
        editor.findViewById(R.id.iv_add_split).performClick();
        AppHost.idleFor(100);
        // Each added split grows the canvas by half its height, for example from 640 to 960. The
        // delta of 1 allows for integer rounding.
        assertEquals(initial + initial / 2, content.getHeight(), 1);
    }

    /** A template with text and picture slots: EditDialog, album picks relayed by broadcast, then the editor with content and res_arr. */
    @Test
    public void templateWithSlotsTakesTextAndPickedMediaToTheEditor() {
        NewStartProductActivity home = festival();
        // Template 0 has slots, so its next step opens EditDialog instead of the editor.
        tapTemplate(home, 0).findViewById(R.id.btn_next_step).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof EditDialog);
        assertTrue(edit.isShowing());
        ((EditText) edit.findViewById(R.id.edit_text)).setText("Happy spring");

        GridView grid = (GridView) edit.findViewById(R.id.pic_grid);
        // Tapping the first empty cell starts the album for a result from the home activity, with
        // REQUEST_ALBUM as its request code.
        tapCell(grid, 0);
        ShadowActivity.IntentForResult pick = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(PickAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(NewStartProductActivity.REQUEST_ALBUM, pick.requestCode);
        // The limit of 2 matches the two paths that end up in res_arr.
        assertEquals(2, pick.intent.getIntExtra(PickAlbumActivity.EXTRA_MAX_SIZE, 0));
        assertEquals(SystemTool.maxSupportVideoSize(), pick.intent.getIntExtra(PickAlbumActivity.EXTRA_MAX_VIDEO_SIZE, 0));

        final PickAlbumActivity album = (PickAlbumActivity) AppHost.follow(home);
        final RecyclerView items = (RecyclerView) album.findViewById(R.id.grid_album);
        // The test waits until all four samples are listed, so the positions looked up next exist.
        PickAlbumTest.waitForNames(items, "sample_anim.gif", "sample_blue.jpg", "sample_clip.mp4", "sample_green.png");
        PickAlbumTest.tapItem(items, PickAlbumTest.positionOf(items, "sample_green.png"));
        PickAlbumTest.tapItem(items, PickAlbumTest.positionOf(items, "sample_blue.jpg"));
        album.findViewById(R.id.tv_done).performClick();
        Intent picked = shadowOf(album).getResultIntent();
        assertEquals(2, picked.getStringArrayListExtra("path").size());

        // The album's result goes to home with the same request intent, and idle lets it reach the
        // dialog's grid.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        AppHost.idle();
        // The grid has three cells, the two picks plus one more. Tapping that third cell starts no
        // new album once both slots are filled.
        assertEquals(3, grid.getAdapter().getCount());
        tapCell(grid, 2);
        assertNull(shadowOf(home).peekNextStartedActivityForResult());

        edit.findViewById(R.id.btn_next_step).performClick();
        assertFalse(edit.isShowing());
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditArtistActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(NewStartProductActivity.REQUEST_EDIT, editor.requestCode);
        TempletTransit transit = editor.intent.getParcelableExtra("data");
        assertEquals(1, transit.id);
        assertEquals("Happy spring", transit.content);
        String[] expected = new String[2];
        for (int i = 0; i < 2; i++) {
            expected[i] = "file://" + picked.getStringArrayListExtra("path").get(i);
        }
        assertArrayEquals(expected, transit.res_arr);
    }

    /** The close buttons dismiss either dialog and start nothing; a closed EditDialog takes no more picks. */
    @Test
    public void closeDismissesEitherDialog() {
        NewStartProductActivity home = festival();
        Dialog card = tapTemplate(home, 0);
        card.findViewById(R.id.iv_close).performClick();
        assertFalse(card.isShowing());

        tapTemplate(home, 0).findViewById(R.id.btn_next_step).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) edit.findViewById(R.id.pic_grid);
        edit.findViewById(R.id.iv_close).performClick();
        assertFalse(edit.isShowing());
        // Neither close button started any activity.
        assertNull(shadowOf(home).peekNextStartedActivity());

        // A path broadcast sent after the close must not reach the dismissed dialog, so its grid
        // stays at one cell.
        home.sendBroadcast(new Intent(NewStartProductActivity.ACTION_ON_GET_PATHS).putStringArrayListExtra(
                NewStartProductActivity.EXTRA_PATHS, new java.util.ArrayList<>(Arrays.asList(PickAlbumTest.sample("sample_green.png")))));
        AppHost.idle();
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** EditDialog adapts to the slots: title, text field, and the picker's type and limits. */
    @Test
    public void editDialogFollowsTheTemplateSlots() {
        NewStartProductActivity home = festival();
        java.util.List<TempletDetail> festival = HomeTest.shownTemplates(home);

        // Template 3 takes only a video: the text field is disabled and shows a hint, and the
        // picker opens in video mode limited to one item.
        EditDialog videoOnly = new EditDialog(home, festival.get(3));
        assertEquals(home.getString(R.string.pa_select_title_video), title(videoOnly));
        EditText text = (EditText) videoOnly.findViewById(R.id.edit_text);
        assertFalse(text.isEnabled());
        assertEquals(home.getString(R.string.pa_hint_no_text_useable), text.getHint().toString());
        // The dialog is shown first, because tapCell needs its grid's cells to exist.
        videoOnly.show();
        tapCell((GridView) videoOnly.findViewById(R.id.pic_grid), 0);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PickAlbumActivity.MODE_VIDEO, pick.getIntExtra(PickAlbumActivity.EXTRA_PICK_TYPE, 0));
        assertEquals(1, pick.getIntExtra(PickAlbumActivity.EXTRA_MAX_SIZE, 0));
        assertEquals(1, pick.getIntExtra(PickAlbumActivity.EXTRA_MAX_VIDEO_SIZE, 0));
        videoOnly.dismiss();

        assertEquals(home.getString(R.string.pa_select_title_text_video), title(new EditDialog(home, festival.get(1))));
        // Text and pictures, no video (Spring Party): the layout's own title.
        assertEquals(home.getString(R.string.pa_select_title_text_video), title(new EditDialog(home, festival.get(0))));
        EditDialog picturesOnly = new EditDialog(home, festival.get(2));
        assertEquals(home.getString(R.string.pa_select_title_pic_video), title(picturesOnly));
        assertFalse(picturesOnly.findViewById(R.id.edit_text).isEnabled());

        TempletDetail textOnly = festival.get(0).valueOf();
        // With picture_num set to 0, the dialog hides the grid and keeps the text field enabled.
        textOnly.picture_num = 0;
        EditDialog words = new EditDialog(home, textOnly);
        assertEquals(home.getString(R.string.pa_select_title_text), title(words));
        assertEquals(View.GONE, words.findViewById(R.id.pic_grid).getVisibility());
        assertTrue(words.findViewById(R.id.edit_text).isEnabled());
    }

    static NewStartProductActivity festival() {
        // The test waits for ids 1 to 5, the festival page's templates, before any tap.
        NewStartProductActivity home = HomeTest.launchHome();
        HomeTest.waitForIds(home, 1, 2, 3, 4, 5);
        return home;
    }

    /** Taps the template at the position on the shown page and returns the TemplateDialog it opens. */
    static Dialog tapTemplate(NewStartProductActivity home, int position) {
        RecyclerView list = (RecyclerView) HomeTest.currentPage(home).findViewById(R.id.templates_recyclerview);
        // Scrolling makes sure a holder exists for the position before
        // findViewHolderForAdapterPosition is called.
        list.scrollToPosition(position);
        AppHost.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue(holder instanceof CoverAdapter.CoverHolder);
        holder.itemView.performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TemplateDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void tapCell(GridView grid, int position) {
        AppHost.idle();
        // getChildAt takes a visible index, so the adapter position is shifted by the first
        // visible position; for example, position 2 with first visible 0 is child 2.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }
}
