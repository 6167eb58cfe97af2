/*
 * Drives the home screen under Robolectric through AppHost, which each test resets and which
 * launches activities and waits. Most tests call launchHome, which returns once four tabs exist.
 * They then read the page the pager shows through currentPage, shownTemplates and shownIds, and
 * poll with waitForIds until that page's adapter lists exactly the expected template ids. The
 * "Mine" test writes recent-template lists under the MINE_KEYS cache keys while home is open. The
 * network test swaps the shadow ConnectivityManager's active network and sends the connectivity
 * broadcast by hand.
 */
package com.lorvelix.qdmobile.postartist;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.presenter.ArtistPresenter;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.SettingActivity;
import com.lorvelix.qdmobile.postartist.ui.adapter.CoverAdapter;
import com.lorvelix.qdmobile.postartist.ui.fragment.TemplateListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (NewStartProductActivity): category tabs, template grids, ratio filter, "Mine", banner, coach overlay, Settings, Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * Cache keys of the "Mine" lists: one for all ratios and one each for ratios 1 to 4. The Mine
     * test writes an empty list under all five before home opens, so it starts from its empty
     * state.
     */
    private static final String[] MINE_KEYS = {"cache_key_radio_all_template_detail_array",
            "cache_key_radio_1_template_detail_array", "cache_key_radio_2_template_detail_array",
            "cache_key_radio_3_template_detail_array", "cache_key_radio_4_template_detail_array"};

    @Before
    public void setUp() {
        AppHost.setUp();
        // Marks the coach overlay as already shown so it stays hidden, except in
        // coachOverlayShowsOnce, which sets the flag back to false first.
        ConfigPrefs.getInstance().write("has_show_newer_guide", true);
    }

    @After
    public void tearDown() {
        // Repeats the host setup after each test; the network test uses the same call to bring the
        // backend back after stopBackend.
        AppHost.setUp();
    }

    /** Categories become tabs after "Mine"; each tab lists its category; the ratio buttons filter the shown tab. */
    @Test
    public void categoriesBecomeTabsAndRatioButtonsFilterTheShownTab() {
        final NewStartProductActivity home = launchHome();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.category_tabs);
        // The first tab is "Mine", followed by the three categories.
        assertEquals(Arrays.asList("我的", "Festival", "Business", "Daily"), tabTitles(tabs));
        // Home opens on index 1, the first category, not on "Mine".
        assertEquals(1, pager(home).getCurrentItem());
        waitForIds(home, 1, 2, 3, 4, 5);

        // Selecting a ratio button deselects "all"; of templates 1 to 5, only template 2 is left
        // under btn_4.
        home.findViewById(R.id.btn_4).performClick();
        assertTrue(home.findViewById(R.id.btn_4).isSelected());
        assertFalse(home.findViewById(R.id.btn_all).isSelected());
        waitForIds(home, 2);

        // The btn_4 filter carries over to the second category, so it shows only template 6.
        // btn_all brings back 6 to 10, and btn_9 then narrows the list to 8.
        tabs.getTabAt(2).select();
        waitForIds(home, 6);
        home.findViewById(R.id.btn_all).performClick();
        waitForIds(home, 6, 7, 8, 9, 10);
        home.findViewById(R.id.btn_9).performClick();
        waitForIds(home, 8);
    }

    /** "Mine" lists the recent templates publishing saved, filtered by ratio; with none it shows its empty state. */
    @Test
    public void mineShowsRecentTemplatesFromTheCacheOrItsEmptyState() {
        ArtistPresenter publisher = new ArtistPresenter(org.robolectric.RuntimeEnvironment.getApplication());
        for (String key : MINE_KEYS) {
            publisher.saveTemplateData(key, new ArrayList<TempletDetail>());
        }
        final NewStartProductActivity home = launchHome();
        ((TabLayout) home.findViewById(R.id.category_tabs)).getTabAt(0).select();
        AppHost.idleFor(200);
        // The empty view is looked up once and kept, so the later checks watch the same view after
        // the cache changes.
        final View empty = currentPage(home).findViewById(R.id.empty_view);
        AppHost.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 3000);
        assertEquals(home.getString(R.string.pa_no_models),
                ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());

        TempletDetail square = template(7, "3");
        TempletDetail wide = template(13, "1");
        // After home is open, template 7 goes under the ratio-3 key, 13 under ratio 1, and both
        // under "all". The ratio presses that follow are what bring them onto the page.
        publisher.saveTemplateData("cache_key_radio_3_template_detail_array", new ArrayList<>(Arrays.asList(square)));
        publisher.saveTemplateData("cache_key_radio_1_template_detail_array", new ArrayList<>(Arrays.asList(wide)));
        publisher.saveTemplateData("cache_key_radio_all_template_detail_array", new ArrayList<>(Arrays.asList(square, wide)));
        home.findViewById(R.id.btn_all).performClick();
        waitForIds(home, 7, 13);
        assertEquals(View.GONE, empty.getVisibility());
        // btn_1 narrows the list to template 7 alone; btn_4 leaves nothing, so the empty view
        // shows again.
        home.findViewById(R.id.btn_1).performClick();
        waitForIds(home, 7);
        home.findViewById(R.id.btn_4).performClick();
        AppHost.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 3000);
    }

    /** The banner follows the connection; a reconnect after a failed first fetch loads the categories again. */
    @Test
    public void networkBannerFollowsConnectionAndReconnectRefetchesCategories() {
        // With the backend stopped and no active network, the first category fetch fails: the
        // banner shows and no tabs are made.
        AppHost.stopBackend();
        setConnected(false);
        final NewStartProductActivity home = AppHost.launch(NewStartProductActivity.class);
        final TabLayout tabs = (TabLayout) home.findViewById(R.id.category_tabs);
        AppHost.idleFor(1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.net_err_view).getVisibility());
        assertEquals(0, tabs.getTabCount());

        // The backend is restored and Wi-Fi is reported connected before the broadcast is sent, so
        // both are in place when it is handled.
        AppHost.setUp();
        setConnected(true);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        assertEquals(View.GONE, home.findViewById(R.id.net_err_view).getVisibility());
        // Since the first fetch left no tabs, four tabs can only come from a new fetch after the
        // reconnect.
        AppHost.waitUntil(() -> tabs.getTabCount() == 4, 5000);

        setConnected(false);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.net_err_view).getVisibility());
    }

    /** The coach overlay shows on the first home only and its button hides it. */
    @Test
    public void coachOverlayShowsOnce() {
        ConfigPrefs.getInstance().write("has_show_newer_guide", false);
        NewStartProductActivity first = AppHost.launch(NewStartProductActivity.class);
        View guide = first.findViewById(R.id.guide_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The flag is already true while the overlay is still showing, before its button is
        // pressed.
        assertTrue(ConfigPrefs.getInstance().readBoolean("has_show_newer_guide", false));
        AppHost.idleFor(600);
        first.findViewById(R.id.guide_btn).performClick();
        AppHost.idleFor(600);
        assertEquals(View.GONE, guide.getVisibility());

        NewStartProductActivity second = AppHost.launch(NewStartProductActivity.class);
        assertEquals(View.GONE, second.findViewById(R.id.guide_view).getVisibility());
    }

    /** Settings opens SettingActivity; Back sends the app to the phone's home screen. */
    @Test
    public void settingsOpensSettingActivityAndBackGoesToTheHomeScreen() {
        NewStartProductActivity home = AppHost.launch(NewStartProductActivity.class);
        home.findViewById(R.id.iv_right).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Back starts the launcher's home intent and leaves this activity unfinished.
        home.onBackPressed();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    /**
     * Waits up to 5000 ms for four tabs, "Mine" plus three categories; the tests that use it
     * assume this count.
     */
    static NewStartProductActivity launchHome() {
        final NewStartProductActivity home = AppHost.launch(NewStartProductActivity.class);
        final TabLayout tabs = (TabLayout) home.findViewById(R.id.category_tabs);
        AppHost.waitUntil(() -> tabs.getTabCount() == 4, 5000);
        return home;
    }

    static ViewPager pager(NewStartProductActivity home) {
        return (ViewPager) home.findViewById(R.id.category_pagers);
    }

    static View currentPage(NewStartProductActivity home) {
        ViewPager pager = pager(home);
        // Asks the pager's adapter for the fragment at the current index and returns its content
        // view, which may be null before that page is built.
        TemplateListFragment fragment = (TemplateListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return fragment.getContentView();
    }

    /** The templates the shown page lists. */
    static List<TempletDetail> shownTemplates(NewStartProductActivity home) {
        View page = currentPage(home);
        // If the page or its list isn't built yet, this returns an empty list, so polling callers
        // keep waiting instead of failing on null.
        if (page == null || page.findViewById(R.id.templates_recyclerview) == null) {
            return new ArrayList<>();
        }
        RecyclerView list = (RecyclerView) page.findViewById(R.id.templates_recyclerview);
        return new ArrayList<>(((CoverAdapter) list.getAdapter()).getData());
    }

    /** Ids of the templates the shown page lists. */
    static List<Integer> shownIds(NewStartProductActivity home) {
        List<Integer> ids = new ArrayList<>();
        for (TempletDetail detail : shownTemplates(home)) {
            ids.add(detail.id);
        }
        return ids;
    }

    /**
     * Polls up to 5000 ms until shownIds equals the ids in exactly this order; if the wait throws
     * AssertionError, assertEquals fails again with both lists. For example, waitForIds(home, 7,
     * 13) passes on [7, 13] but not on [13, 7].
     */
    static void waitForIds(final NewStartProductActivity home, Integer... ids) {
        final List<Integer> wanted = Arrays.asList(ids);
        try {
            AppHost.waitUntil(() -> shownIds(home).equals(wanted), 5000);
        } catch (AssertionError e) {
            assertEquals(wanted, shownIds(home));
        }
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        return titles;
    }

    /**
     * Builds a recent-template entry whose temp_id is 1000 plus id (7 gives 1007). The name and
     * thumbnail file carry the id, and the thumbnail is served on AppHost.BACKEND_PORT of the
     * local host.
     */
    private static TempletDetail template(int id, String ratio) {
        TempletDetail detail = new TempletDetail();
        detail.id = id;
        detail.temp_id = 1000 + id;
        detail.name = "Recent " + id;
        detail.thumbnail = "http://127.0.0.1:" + AppHost.BACKEND_PORT + "/files/thumb/t" + id + ".png";
        detail.screen_ratio = ratio;
        detail.word_num = 1;
        return detail;
    }

    /**
     * Both values describe an available Wi-Fi network with subtype 0; only the detailed and coarse
     * states differ.
     */
    private static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }
}
