/*
 * Drives the main screen under Robolectric: the splash handing over to it, each tab's fragment,
 * the screens that tiles, banners and rows start, and how the cart and mine tabs follow log-in,
 * log-out and changes made on the server. The field main holds the MyActivity under test;
 * tab(title) creates it on first use, clicks the tab with that title, idles the main looper and
 * returns the fragment's view. Tests switch tabs by calling tab again, and started() reads the
 * intents main has queued. Tests that change the server through call(...) then choose a tab again
 * to check that it reloads.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import com.telrilio.dxwkj31.wifi.WifiListActivity;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ShopTestCase {

    /**
     * Null until the first tab call; tests that build their own MyActivity assign it here so that
     * tab and started use that instance.
     */
    private MyActivity main;

    /** Opens the main screen and taps the tab with this title; returns the tab's view. */
    private View tab(String title) {
        if (main == null) {
            main = start(MyActivity.class);
        }
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Tabs are matched by their text, and every child with that text is clicked.
            if (((android.widget.TextView) bar.getChildAt(i)).getText().toString().equals(title)) {
                bar.getChildAt(i).performClick();
            }
        }
        // Idling runs the fragment change that the click posted; fragments are tagged by title, so
        // the lookup below finds the one chosen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(title);
        // The title doubles as the failure message.
        assertTrue(title, fragment.isVisible());
        return fragment.getView();
    }

    private static void tap(AdapterView<?> grid, int position) {
        // A fresh item view is taken from the adapter because the grid may not have laid out a
        // child at that position yet.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private Intent started() {
        return nextStarted(main);
    }

    @Test
    public void splashShowsTheSpadImageAndHandsOverToTheHomeTab() {
        Activity splash = start(MainAPPActivity.class);
        // The splash finishes on its own once it has started the main screen.
        waitUntil(splash::isFinishing);
        Intent next = nextStarted(splash);
        assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
        main = start(MyActivity.class, next);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        assertTrue(home.isVisible());
        AdapterView<?> grid = home.getView().findViewById(R.id.index_gridview);
        // The home grid is ready when it holds 8 items and the first item's text is 特产.
        waitUntil(() -> grid.getAdapter().getCount() == 8 && "特产".equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("text")));
    }

    @Test
    public void splashLeftBeforeThreeSecondsStartsNothingUntilItComesBack() throws Exception {
        // one splash waited out first, so the next ones are made well within their 3 s
        Activity first = start(MainAPPActivity.class);
        waitUntil(first::isFinishing);
        nextStarted(first);
        // The first screen is left with back during its wait, and the second is stopped during its
        // wait.
        ActivityController<MainAPPActivity> back = Robolectric.buildActivity(MainAPPActivity.class).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        ActivityController<MainAPPActivity> home = Robolectric.buildActivity(MainAPPActivity.class).setup();
        home.pause().stop();
        // Real time passes while the looper is idled, so 3.5 s have gone by on both the clock and
        // the looper, past the 3 s wait.
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(back.get()).getNextStartedActivity());
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        // Bringing the stopped splash back restarts its handover to MyActivity.
        home.restart().resume();
        waitUntil(home.get()::isFinishing);
        assertEquals(MyActivity.class.getName(), nextStarted(home.get()).getComponent().getClassName());
    }

    @Test
    public void tabsRestoredFromSavedStateKeepTheirTitles() {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        main = controller.get();
        tab("我的");
        Bundle state = new Bundle();
        // The state is saved while 我的 is shown; the new activity must restore that fragment under
        // the same tag, with its title and its list.
        controller.saveInstanceState(state);
        main = Robolectric.buildActivity(MyActivity.class).setup(state).get();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("我的");
        assertEquals("我的", ((BaseFragment) mine).getTitle());
        assertTrue(mine.getView().findViewById(R.id.mine_listview) != null);
    }

    @Test
    public void homeTabOpensCategoriesTilesMoviesBannersAndCarousel() {
        View home = tab("首页");
        AdapterView<?> grid = home.findViewById(R.id.index_gridview);
        waitUntil(() -> "特产".equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("text")));
        tap(grid, 0);
        Intent intent = started();
        assertEquals(TechanListActivity.class.getName(), intent.getComponent().getClassName());
        // Tile 0 opens a specialty list for category 1057, tile 1 the group-buy offers, tile 2 a
        // web page with a title and url; tile 6 only shows the not-yet-open toast.
        assertEquals("1057", intent.getStringExtra("gc_id"));
        tap(grid, 1);
        assertEquals(MinePintuanListActivity.class.getName(), started().getComponent().getClassName());
        tap(grid, 2);
        intent = started();
        assertEquals("旅游", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("url").endsWith("/page/travel.html"));
        tap(grid, 6);
        assertEquals("此功能暂未开通", ShadowToast.getTextOfLatestToast());

        waitUntil(() -> text(home, R.id.cuxiao_left_title).length() > 0 && text(home, R.id.techan_title2).length() > 0
                && text(home, R.id.dianying_title1).length() > 0);
        // the seed's fifth 促销 entry (order 4) has no tile
        assertEquals("满减专区", text(home, R.id.cuxiao_right_bottom_title2));
        click(home, R.id.cuxiao1);
        intent = started();
        assertEquals(ProDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("100336", intent.getStringExtra("gc_id"));
        click(home, R.id.techan2);
        intent = started();
        assertEquals("1157", intent.getStringExtra("gc_id"));
        assertEquals("螺蛳粉", intent.getStringExtra("techanChandi"));
        click(home, R.id.dianying_image1);
        assertTrue(started().getStringExtra("url").endsWith("/page/movie0.html"));
        // ad1 gets its click listener only once its banner has loaded, so the wait is for the
        // listener.
        waitUntil(() -> home.findViewById(R.id.index_ad1).hasOnClickListeners());
        click(home, R.id.index_ad1);
        assertTrue(started().getStringExtra("url").endsWith("/page/sanyuesan.html"));

        ViewGroup carousel = home.findViewById(R.id.ad_index_1);
        // Carousel clicks start nothing until the banners load, so the click is retried until one
        // starts a screen.
        waitUntil(() -> carousel.getChildAt(0).performClick() && shadowOf(main).peekNextStartedActivity() != null);
        intent = started();
        assertEquals(ADWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("年货节", intent.getStringExtra("title"));
        Activity web = start(ADWebActivity.class, intent);
        assertEquals("年货节", text(web.getWindow().getDecorView(), R.id.techan_title));
    }

    @Test
    public void carouselBannersOpenThePromotionPages() throws Exception {
        java.util.Map<String, String> shown = new java.util.HashMap<>();
        for (String title : new String[] { "首页", "出行", "特产" }) {
            ViewGroup carousel = tab(title).findViewById(R.id.ad_index_1);
            for (int i = 0; i < 4; i++) { // the banners in turn, one every 4 s, once they have loaded
                waitUntil(() -> carousel.getChildAt(0).performClick() && shadowOf(main).peekNextStartedActivity() != null);
                Intent intent = started();
                // The started class is loaded by name, so each banner's page is created as the
                // screen it names; shown is keyed by simple class name, so repeated pages
                // collapse.
                Activity page = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                shown.put(page.getClass().getSimpleName(), text(page.getWindow().getDecorView(), R.id.techan_title));
                // Moving the looper on 4 s brings the carousel to its next banner.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            }
        }
        // Each of these pages must have been reached from one of the three carousels with this
        // title; p[0] is also the failure message.
        String[][] pages = { { "HuodongActivity", "限时活动" }, { "QianggouActivity", "限时抢购" }, { "TuangouActivity", "特产团购" },
                { "NvshengActivity", "女生节" }, { "SanyuesanActivity", "壮族三月三" }, { "YuanxiaoActivity", "元宵佳节" },
                { "HuodongmubanActivity", "精选好货" }, { "YouhuiDetailActivity", "米粉+螺蛳粉组合" } };
        for (String[] p : pages) {
            assertEquals(p[0], p[1], shown.get(p[0]));
        }
    }

    @Test
    public void travelTabShowsItsAdsAndCarousel() {
        View travel = tab("出行");
        AdapterView<?> grid = travel.findViewById(R.id.cuxio_gridview);
        // The travel grid holds 4 ads, and the first opens a page titled 南宁青秀山.
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        tap(grid, 0);
        Intent intent = started();
        assertEquals("南宁青秀山", intent.getStringExtra("title"));
        View carousel = travel.findViewById(R.id.ad_index_1);
        waitUntil(() -> carousel.getVisibility() == View.VISIBLE);
    }

    @Test
    public void specialtyTabTilesAndButtonsOpenTheirScreens() {
        View techan = tab("特产");
        waitUntil(() -> text(techan, R.id.techan_title8).length() > 0 && text(techan, R.id.cuxiao_right_bottom_title2).length() > 0
                && text(techan, R.id.rexiao_right_bottom_title2).length() > 0);
        for (int id : new int[] { R.id.techan1, R.id.cuxiao1, R.id.rexiao4 }) {
            click(techan, id);
            Intent intent = started();
            assertEquals(ProDetailActivity.class.getName(), intent.getComponent().getClassName());
            // parseInt checks only that gc_id is a number; it throws if it is not.
            Integer.parseInt(intent.getStringExtra("gc_id"));
        }
        click(techan, R.id.cuxiao3);
        assertTrue(started().getStringExtra("techanChandi").contains("螺蛳粉"));
        click(techan, R.id.sousuo);
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
        int[] buttons = { R.id.quanbu, R.id.rexiao_more, R.id.xinpin_more, R.id.cuxiao_more };
        // The button's index is the type extra: quanbu 0, rexiao_more 1, xinpin_more 2,
        // cuxiao_more 3.
        for (int type = 0; type < 4; type++) {
            click(techan, buttons[type]);
            Intent intent = started();
            assertEquals(TechanListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(String.valueOf(type), intent.getStringExtra("type"));
        }
    }

    @Test
    public void cartTabShowsTheMembersCurrentCartEachTimeItIsChosen() throws Exception {
        View empty = tab("购物车");
        // Before logging in, the cart shows the tishi hint.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tishi).getVisibility());

        String key = login();
        // Choosing another tab and then the cart again makes the cart load for the member who has
        // just logged in.
        tab("我的");
        View cart = tab("购物车");
        ListView list = cart.findViewById(R.id.mine_shopping_car_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, cart.findViewById(R.id.tishi).getVisibility());
        // The two seeded cart rows total 84.70.
        assertEquals("84.70", text(cart, R.id.total_price));
        click(cart, R.id.jiesun);
        Intent checkout = started();
        assertEquals(MineOrderPayActivity.class.getName(), checkout.getComponent().getClassName());
        // cart_id names both cart rows in one string.
        assertEquals("1|2,2|1", checkout.getStringExtra("cart_id"));

        // Once the server has deleted both rows, choosing the cart again brings the hint back.
        call("act=member_cart&op=cart_del&key=" + key, "cart_id", "1");
        call("act=member_cart&op=cart_del&key=" + key, "cart_id", "2");
        tab("首页");
        View emptied = tab("购物车");
        waitUntil(() -> emptied.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);
    }

    @Test
    public void mineTabFollowsLogInAndLogOut() throws Exception {
        View mine = tab("我的");
        assertEquals("登录/注册", text(mine, R.id.login_re));
        click(mine, R.id.denglurukou);
        assertEquals(MineLoginActivity.class.getName(), started().getComponent().getClassName());

        login();
        Intent loggedIn = new Intent(Broadcast.broadcastLogin);
        loggedIn.putExtra("type", "1");
        // The login broadcast with type 1 updates the mine tab: it shows the name 小李, shows
        // UploadSelfDialog and sets the daifukuannum badge to 1.
        LocalBroadcastManager.getInstance(main).sendBroadcast(loggedIn);
        waitUntil(() -> text(mine, R.id.login_re).equals("小李"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UploadSelfDialog);
        waitUntil(() -> mine.findViewById(R.id.daifukuannum).getVisibility() == View.VISIBLE);
        assertEquals("1", text(mine, R.id.daifukuannum));
        ListView rows = mine.findViewById(R.id.mine_listview);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 9);
        // Targets are indexed by row, starting at row 1; a null row is not open yet and only shows
        // a toast.
        Class<?>[] targets = { null, MineShoppingCarActivity.class, MineYouhuiquanActivity.class, MinePintuanActivity.class,
                MineLipinIndexActivity.class, null, null, MineAddActivity.class, null, MineSetActivity.class };
        for (int row = 1; row < targets.length; row++) {
            tap(rows, row);
            if (targets[row] == null) {
                assertEquals("此功能暂未开通", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(targets[row].getName(), started().getComponent().getClassName());
            }
        }
        click(mine, R.id.denglurukou);
        assertEquals(MineInfoActivity.class.getName(), started().getComponent().getClassName());
        click(mine, R.id.daifukuan);
        assertEquals("1", started().getStringExtra("type"));

        // After the logout broadcast the tab shows the log-in label, and the rows ask the user to
        // log in.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Broadcast.broadcastLgout));
        waitUntil(() -> text(mine, R.id.login_re).equals("登录/注册"));
        tap(rows, 1);
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineTabBadgesFollowTheServerWhenChosenAgain() throws Exception {
        String key = login();
        View mine = tab("我的");
        waitUntil(() -> text(mine, R.id.daipingjianum).equals("1"));
        // Confirming receipt of order 4 on the server raises daipingjianum from 1 to 2 once 我的 is
        // chosen again.
        call("act=member_order&op=order_receive&key=" + key, "order_id", "4");
        tab("首页");
        View again = tab("我的");
        waitUntil(() -> text(again, R.id.daipingjianum).equals("2"));
    }

    @Test
    public void registeringAfterChoosingMineSeveralTimesWelcomesOnce() throws Exception {
        Activity splash = start(MainAPPActivity.class);
        waitUntil(splash::isFinishing);
        main = start(MyActivity.class, nextStarted(splash));
        // Even after 我的 has been chosen several times, registering must leave only one
        // UploadSelfDialog showing.
        for (String title : new String[] { "我的", "首页", "我的", "购物车" }) {
            tab(title);
        }
        View mine = tab("我的");
        click(mine, R.id.denglurukou);
        MineLoginActivity login = start(MineLoginActivity.class, started());
        click(login.getWindow().getDecorView(), R.id.mine_login_re);
        MineRegisterActivity register = start(MineRegisterActivity.class, nextStarted(login));
        View form = register.getWindow().getDecorView();
        type(form, R.id.mine_login_name, "13577881234");
        click(form, R.id.mine_login_get_num);
        // The get-code button turns disabled once a code has been sent, and smsCode then reads
        // that code.
        waitUntil(() -> !form.findViewById(R.id.mine_login_get_num).isEnabled());
        type(form, R.id.mine_login_psw, smsCode("13577881234"));
        click(form, R.id.mine_login_bt);
        type(form, R.id.mine_login_psws, "Gx8899");
        type(form, R.id.mine_login_psws2, "Gx8899");
        click(form, R.id.mine_login_re);
        // The tab shows the new member's phone number masked as 135****1234.
        waitUntil(() -> text(mine, R.id.login_re).equals("135****1234") && ShadowToast.showedToast("同步成功"));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UploadSelfDialog && d.isShowing()).count());
    }

    @Test
    public void aStaleKeyResetsTheMineTab() throws Exception {
        String key = login();
        // Logging out on the server makes the key stale, and choosing 我的 then puts the tab back in
        // its logged-out state.
        call("act=logout&op=index&key=" + key, "username", USER, "client", "android");
        View mine = tab("我的");
        waitUntil(() -> text(mine, R.id.login_re).equals("登录/注册"));
    }

    @Test
    public void wifiIconListsTheNetworksWhenLoggedIn() throws Exception {
        View home = tab("首页");
        click(home, R.id.shangwang);
        // Without a login, the wifi icon shows a toast and opens the login screen.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(MineLoginActivity.class.getName(), started().getComponent().getClassName());

        login();
        click(home, R.id.shangwang);
        Intent intent = started();
        assertEquals(WifiListActivity.class.getName(), intent.getComponent().getClassName());
        ScanResult a = new ScanResult(), b = new ScanResult();
        a.SSID = "ChinaNet-Hotel";
        b.SSID = "CMCC-WEB";
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        // The scan results are set after the intent is started but before the list screen is
        // created, so the list reads them when it is built.
        shadowOf(wifi).setScanResults(Arrays.asList(a, b));
        ListView list = start(WifiListActivity.class, intent).findViewById(R.id.wifi_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The list keeps the scan order, so item 1 is CMCC-WEB.
        assertEquals("CMCC-WEB", list.getAdapter().getItem(1));
    }
}
