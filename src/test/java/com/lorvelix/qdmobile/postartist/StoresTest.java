/*
 * Opens the sticker and background stores from an EditArtistActivity through AppHost, picks items
 * in their grids, and hands each store's result back to the editor with receiveResult to check
 * what lands on the canvas. openStore keeps the request intent in the static lastRequest so that
 * deliver can answer that same request, so deliver must come after the matching openStore. Store
 * contents load from AppHost's backend, so the tests poll grid counts instead of reading them at
 * once. Helpers read menus by their tv_menu labels and reach the grid through the store
 * controller's page view.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.model.BackgroundDetail;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;
import com.lorvelix.qdmobile.postartist.ui.activity.BaseEditSelectResActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditBackgroundActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditPaperActivity;
import com.lorvelix.qdmobile.postartist.ui.view.elements.MaterialElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.StickerElementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sticker and background stores, opened from the editor's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoresTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.useHeapImageMemory();
    }

    /** The editor on a template, with its elements on the canvas. */
    static EditArtistActivity editor(int id, int ratio) {
        final EditArtistActivity editor = EditorTest.openEditor(id, ratio, "");
        final FrameLayout content = (FrameLayout) editor.findViewById(R.id.content_layout);
        // The test waits up to 10 s for content_layout to hold more than three children, and
        // treats that as the template having been placed.
        AppHost.waitUntil(() -> content.getChildCount() > 3, 10000);
        return editor;
    }

    /** Clicks an editor button and starts the store it asks for. */
    static Intent lastRequest;

    /**
     * Peeking leaves the started request queued so AppHost.follow can still launch it. The intent
     * is kept for deliver.
     */
    static Activity openStore(EditArtistActivity editor, int button) {
        editor.findViewById(button).performClick();
        lastRequest = shadowOf(editor).peekNextStartedActivityForResult().intent;
        return AppHost.follow(editor);
    }

    static void deliver(EditArtistActivity editor, int resultCode, Intent result) {
        // idle runs the editor's work after the result, so the canvas can be checked straight
        // away.
        shadowOf(editor).receiveResult(lastRequest, resultCode, result);
        AppHost.idle();
    }

    static List<String> menu(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only the child views that exist right now are read, so menu items not yet laid out are
        // missing from the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_menu)).getText().toString());
        }
        return names;
    }

    static View page(Activity store) {
        // The grid, the sub-menu and the loading views are found in this page view, while the main
        // menu is found on the activity itself.
        return ((BaseEditSelectResActivity) store).getController().getConverView();
    }

    static GridView grid(Activity store) {
        return (GridView) page(store).findViewById(R.id.grid_resource);
    }

    static void clickSubMenu(Activity store, String name) {
        RecyclerView sub = (RecyclerView) page(store).findViewById(R.id.recycle_type_sub);
        // An unknown name gives index -1, getChildAt then returns null, and the click throws.
        sub.getChildAt(menu(sub).indexOf(name)).findViewById(R.id.tv_menu).performClick();
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // An exact 320 by 470 measure and layout makes grid children exist so their views can be
        // checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
    }

    @Test
    public void stickerStoreListsBackendCategoriesAndReturnsTheChosenSticker() {
        EditArtistActivity editor = editor(13, 1);
        final Activity store = openStore(editor, R.id.paper_layout);
        assertTrue(store instanceof EditPaperActivity);
        // The wait ends once the first sub-category, Faces, has shown its two stickers.
        AppHost.waitUntil(() -> grid(store).getCount() == 2, 10000);
        assertEquals("Faces", menu((RecyclerView) page(store).findViewById(R.id.recycle_type_sub)).get(0));
        assertEquals(3, menu((RecyclerView) page(store).findViewById(R.id.recycle_type_sub)).size());
        assertTrue(menu((RecyclerView) store.findViewById(R.id.recycle_type_main)).contains("Animated"));

        clickSubMenu(store, "Hearts");
        // Hearts also holds two stickers, so the count alone could still be Faces'. Checking for
        // p_id 3 in the first cell confirms the switch.
        AppHost.waitUntil(() -> grid(store).getCount() == 2
                && ((PasterDetail) grid(store).getAdapter().getItem(0)).p_id == 3, 10000);
        grid(store).performItemClick(null, 0, 0);
        assertTrue(store.isFinishing());
        Intent result = shadowOf(store).getResultIntent();
        PasterDetail chosen = result.getParcelableExtra("extra_sticker_element");
        assertEquals(3, chosen.p_id);

        FrameLayout content = (FrameLayout) editor.findViewById(R.id.content_layout);
        int before = content.getChildCount();
        deliver(editor, Activity.RESULT_OK, result);
        // Exactly one child is added, and it is last in child order, which is where the sticker is
        // read from.
        assertEquals(before + 1, content.getChildCount());
        StickerElementView added = (StickerElementView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(chosen.res_url, added.getCurrentElement().res_url);
    }

    @Test
    public void stickerStoreShowsLoadingThenEmptyForASubMenuWithoutStickers() {
        final Activity store = openStore(editor(13, 1), R.id.paper_layout);
        TextView tip = (TextView) page(store).findViewById(R.id.tv_load);
        // The loading tip shows before the backend answers.
        assertEquals(store.getString(R.string.pa_is_loading), tip.getText().toString());
        AppHost.waitUntil(() -> grid(store).getCount() == 2, 10000);
        assertEquals(View.GONE, page(store).findViewById(R.id.layout_load).getVisibility());

        clickSubMenu(store, "Seasonal");
        // Switching sub-menu shows the loading layout again. The same tip then changes to the
        // no-sticker text when Seasonal comes back empty.
        assertEquals(View.VISIBLE, page(store).findViewById(R.id.layout_load).getVisibility());
        AppHost.waitUntil(() -> store.getString(R.string.pa_no_stick).equals(tip.getText().toString()), 10000);
        assertEquals(0, grid(store).getCount());
    }

    @Test
    public void backgroundStoreFiltersByRatioPreselectsCurrentAndPutsTheChoiceAtTheBack() {
        // Template 3 (ratio 3, 1:1) has background 2 of Scenes.
        EditArtistActivity editor = editor(3, 3);
        final Activity store = openStore(editor, R.id.background_layout);
        assertTrue(store instanceof EditBackgroundActivity);
        AppHost.waitUntil(() -> grid(store).getCount() > 0, 10000);
        // Without this layout pass, the grid has no child views for the iv_current checks.
        layout(store);
        GridView grid = grid(store);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((BackgroundDetail) grid.getAdapter().getItem(i)).id);
        }
        // Background 3 is made for ratios 1 and 2 only.
        assertEquals("[1, 2, 4]", ids.toString());
        // iv_current marks the template's current background, which is id 2 at position 1. Other
        // cells hide the mark.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_current).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_current).getVisibility());

        // Position 2 in [1, 2, 4] is background 4.
        grid.performItemClick(null, 2, 0);
        Intent result = shadowOf(store).getResultIntent();
        FrameLayout content = (FrameLayout) editor.findViewById(R.id.content_layout);
        int before = content.getChildCount();
        deliver(editor, Activity.RESULT_OK, result);
        // A background replaces the existing back element instead of adding one, so the child
        // count stays the same and child 0 holds the new image.
        assertEquals(before, content.getChildCount());
        PasterDetail back = ((MaterialElementView<PasterDetail>) content.getChildAt(0)).getCurrentElement();
        assertTrue(back.isBackground);
        assertTrue(back.res_url.endsWith("files/bg/b4.png"));

        // The next visit preselects the new background.
        Intent again = new Intent(openStore(editor, R.id.background_layout).getIntent());
        // The editor sends the current background to the store in this extra, which is how the
        // store preselects it.
        assertEquals(4, ((BackgroundDetail) again.getParcelableExtra("extra_select_bg_ratio_detail")).id);
    }

    @Test
    public void closeReturnsWithoutAChoice() {
        EditArtistActivity editor = editor(13, 1);
        FrameLayout content = (FrameLayout) editor.findViewById(R.id.content_layout);
        int before = content.getChildCount();
        Activity store = openStore(editor, R.id.background_layout);
        // iv_right closes the store with RESULT_CANCELED and no data.
        store.findViewById(R.id.iv_right).performClick();
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertNull(shadowOf(store).getResultIntent());
        // Delivering a cancel with null data must leave the canvas and the editor as they were.
        deliver(editor, Activity.RESULT_CANCELED, null);
        assertEquals(before, content.getChildCount());
        assertFalse(editor.isFinishing());
    }
}
