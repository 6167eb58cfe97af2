/*
 * Tests the album picker over the media-store samples by reading its grid adapter. albums collects
 * entries whose view type isn't 1000, sortedNames and sortedTypes sort them, and waitForNames
 * polls until the sorted names match. tapItem scrolls to a position and clicks its cell, with
 * positionOf giving a named file's index. Results are read from the shadow activity. pickInAlbum
 * and the package-visible helpers let other tests answer an album request the same way.
 */
package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.model.LocalAlbum;
import com.lorvelix.qdmobile.postartist.ui.activity.PickAlbumActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.PickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album picker over the media store: type tabs, single and multi pick with limits, close. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAlbumTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.useHeapImageMemory();
    }

    /** The type tabs list all media, videos, images and gifs; the editor's image-and-gif mode leaves videos out. */
    @Test
    public void typeTabsListMediaByType() {
        PickAlbumActivity album = open(new Intent());
        RecyclerView items = (RecyclerView) album.findViewById(R.id.grid_album);
        waitForNames(items, "sample_anim.gif", "sample_blue.jpg", "sample_clip.mp4", "sample_green.png");
        assertTrue(album.findViewById(R.id.tv_all).isSelected());
        // Types are sorted before comparing, so grid order doesn't matter: two samples share type
        // 1000, and the others have 1001 and 1002.
        assertEquals(Arrays.asList(1000, 1000, 1001, 1002), sortedTypes(items));

        album.findViewById(R.id.tv_video).performClick();
        assertTrue(album.findViewById(R.id.tv_video).isSelected());
        assertFalse(album.findViewById(R.id.tv_all).isSelected());
        waitForNames(items, "sample_clip.mp4");
        album.findViewById(R.id.tv_image).performClick();
        waitForNames(items, "sample_blue.jpg", "sample_green.png");
        album.findViewById(R.id.tv_gif).performClick();
        waitForNames(items, "sample_anim.gif");
        album.findViewById(R.id.tv_all).performClick();
        waitForNames(items, "sample_anim.gif", "sample_blue.jpg", "sample_clip.mp4", "sample_green.png");

        // Image-and-gif mode drops the video sample, hides the video tab and uses the camera-album
        // title.
        PickAlbumActivity images = open(new Intent().putExtra(PickAlbumActivity.EXTRA_PICK_TYPE, PickAlbumActivity.MODE_IMAGE_AND_GIF));
        waitForNames((RecyclerView) images.findViewById(R.id.grid_album), "sample_anim.gif", "sample_blue.jpg", "sample_green.png");
        assertEquals(View.GONE, images.findViewById(R.id.tv_video).getVisibility());
        assertEquals(images.getString(R.string.pa_title_camera_album), ((TextView) images.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Single pick (the editor's replace mode) returns the path, its type and the edit-menu extras at once. */
    @Test
    public void singlePickReturnsPathTypeAndEditMenuExtras() {
        PickAlbumActivity album = open(new Intent().putExtra(PickAlbumActivity.EXTRA_PICK_TYPE, PickAlbumActivity.MODE_IMAGE)
                .putExtra(PickAlbumActivity.EXTRA_IS_EDIT_ELEMENT, true)
                .putExtra(PickAlbumActivity.EXTRA_IS_EDIT_ELEMENT_CATEGORY_ID, 2));
        RecyclerView items = (RecyclerView) album.findViewById(R.id.grid_album);
        waitForNames(items, "sample_blue.jpg", "sample_green.png");
        // In edit-element mode the bottom strip is hidden and a single tap finishes the picker.
        assertEquals(View.GONE, album.findViewById(R.id.view_bottom).getVisibility());
        tapItem(items, positionOf(items, "sample_green.png"));

        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        // The result carries the picked path, type 1000 for the png, and the edit-element flag and
        // category id copied from the request.
        assertEquals(Arrays.asList(sample("sample_green.png")), result.getStringArrayListExtra("path"));
        assertEquals(1000, result.getIntExtra(PickAlbumActivity.EXTRA_TYPE, 0));
        assertTrue(result.getBooleanExtra(PickAlbumActivity.EXTRA_IS_EDIT_ELEMENT, false));
        assertEquals(2, result.getIntExtra(PickAlbumActivity.EXTRA_IS_EDIT_ELEMENT_CATEGORY_ID, 0));
    }

    /** Multi pick fills the strip up to the video and total limits (with their toasts); a strip item can be removed; done returns the paths. */
    @Test
    public void multiPickCollectsUpToTheLimitsAndDoneReturnsThePaths() {
        PickAlbumActivity album = open(new Intent().putExtra(PickAlbumActivity.EXTRA_MAX_SIZE, 3)
                .putExtra(PickAlbumActivity.EXTRA_MAX_VIDEO_SIZE, 1));
        RecyclerView items = (RecyclerView) album.findViewById(R.id.grid_album);
        RecyclerView strip = (RecyclerView) album.findViewById(R.id.recycle_select);
        TextView count = (TextView) album.findViewById(R.id.tv_num);
        waitForNames(items, "sample_anim.gif", "sample_blue.jpg", "sample_clip.mp4", "sample_green.png");
        assertEquals(View.VISIBLE, album.findViewById(R.id.view_bottom).getVisibility());
        assertEquals("/3", ((TextView) album.findViewById(R.id.tv_max_num)).getText().toString());

        // With limits of 3 in total and 1 video: the clip gives count 1. Tapping it again shows
        // the video-limit toast and leaves the strip at 1. Green and gif then reach 3, and blue
        // gets the total-limit toast.
        tapItem(items, positionOf(items, "sample_clip.mp4"));
        assertEquals("1", count.getText().toString());
        tapItem(items, positionOf(items, "sample_clip.mp4"));
        assertEquals("最多只能选择1个视频", ShadowToast.getTextOfLatestToast());
        assertEquals(1, strip.getAdapter().getItemCount());
        tapItem(items, positionOf(items, "sample_green.png"));
        tapItem(items, positionOf(items, "sample_anim.gif"));
        assertEquals("3", count.getText().toString());
        tapItem(items, positionOf(items, "sample_blue.jpg"));
        assertEquals("最多只能选择3个素材", ShadowToast.getTextOfLatestToast());
        assertEquals(3, strip.getAdapter().getItemCount());

        // Idling lays out the strip so the holder at position 0 exists; that is the clip, picked
        // first. Deleting it drops the count to 2 and makes room for blue.
        AppHost.idle();
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals("2", count.getText().toString());
        tapItem(items, positionOf(items, "sample_blue.jpg"));

        album.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // Paths come back in pick order without the clip, and a multi pick sets no type extra.
        assertEquals(Arrays.asList(sample("sample_green.png"), sample("sample_anim.gif"), sample("sample_blue.jpg")),
                shadowOf(album).getResultIntent().getStringArrayListExtra("path"));
        assertFalse(shadowOf(album).getResultIntent().hasExtra(PickAlbumActivity.EXTRA_TYPE));
    }

    /** Done with nothing picked stays; the folder title shows its toast; close cancels. */
    @Test
    public void folderTitleShowsItsToastAndCloseCancels() {
        // With nothing picked, done keeps the picker open.
        PickAlbumActivity album = open(new Intent().putExtra(PickAlbumActivity.EXTRA_MAX_SIZE, 2));
        album.findViewById(R.id.tv_done).performClick();
        assertFalse(album.isFinishing());
        album.findViewById(R.id.tv_left).performClick();
        assertEquals(album.getString(R.string.pa_pickalbum_unkown), ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.iv_right).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }

    private static PickAlbumActivity open(Intent extras) {
        // putExtras copies the caller's extras onto an explicit intent for PickAlbumActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickAlbumActivity.class).putExtras(extras);
        return AppHost.launch(PickAlbumActivity.class, intent);
    }

    static String sample(String name) {
        // Builds the absolute path from mediastore.MediaStoreProvider.SAMPLES, so it can be
        // compared with the returned paths by equals.
        return new File(mediastore.MediaStoreProvider.SAMPLES, name).getAbsolutePath();
    }

    private static List<LocalAlbum> albums(RecyclerView items) {
        PickAdapter adapter = (PickAdapter) items.getAdapter();
        List<LocalAlbum> albums = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Entries with view type 1000 are skipped, so indexes into the returned list count
            // only the kept entries.
            if (adapter.getItemViewType(i) != 1000) {
                albums.add(adapter.getItem(i));
            }
        }
        return albums;
    }

    private static List<String> sortedNames(RecyclerView items) {
        List<String> names = new ArrayList<>();
        for (LocalAlbum album : albums(items)) {
            names.add(new File(album.path).getName());
        }
        // The names are sorted but the wanted list is not, so callers must pass names in ascending
        // order, e.g. "sample_anim.gif" before "sample_blue.jpg".
        java.util.Collections.sort(names);
        return names;
    }

    private static List<Integer> sortedTypes(RecyclerView items) {
        List<Integer> types = new ArrayList<>();
        for (LocalAlbum album : albums(items)) {
            types.add(album.type);
        }
        java.util.Collections.sort(types);
        return types;
    }

    /** Waits until the grid lists exactly these sample files (any order). */
    static void waitForNames(final RecyclerView items, String... names) {
        final List<String> wanted = Arrays.asList(names);
        // If the 5000 ms wait throws AssertionError, assertEquals fails again and reports both the
        // wanted and the listed names.
        try {
            AppHost.waitUntil(() -> sortedNames(items).equals(wanted), 5000);
        } catch (AssertionError e) {
            assertEquals(wanted, sortedNames(items));
        }
    }

    static int positionOf(RecyclerView items, String name) {
        List<LocalAlbum> albums = albums(items);
        for (int i = 0; i < albums.size(); i++) {
            // Matching "/" plus the name keeps "green.png" from matching "sample_green.png"; a
            // name that isn't listed fails the test.
            if (albums.get(i).path.endsWith("/" + name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Answers the album that {@code from} asked for: the named file tapped in it, its result handed back. */
    static void pickInAlbum(Activity from, final String name) {
        // Peeks the request so it can be handed back with the album's result after the tap.
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        PickAlbumActivity album = (PickAlbumActivity) AppHost.follow(from);
        final RecyclerView items = (RecyclerView) album.findViewById(R.id.grid_album);
        // Waits only until the name is listed, not for any exact list.
        AppHost.waitUntil(() -> sortedNames(items).contains(name), 5000);
        tapItem(items, positionOf(items, name));
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        AppHost.idle();
    }

    /** Taps a grid cell as a person does and lets the fly-to-strip animation end. */
    static void tapItem(RecyclerView items, int position) {
        // Scrolling and then idling let the holder for this position exist before it is looked up.
        items.scrollToPosition(position);
        AppHost.idle();
        items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_album).performClick();
        AppHost.idleFor(400);
    }
}
