/*
 * Drives the group-buy screens under Robolectric against the seeded shop server: the offers grid,
 * the product screen with its open teams, the checkout screens for starting and for joining a
 * team, and the server's own order list afterwards. Screens fill from network calls, so the
 * helpers wait for laid-out rows, for a started intent or for the latest dialog before acting.
 * offer(position) opens the offers list, taps a tile and returns the product intent that most
 * tests start from. Tests that log in keep the key that login() returns and use it to read back
 * the orders the server recorded. Two helpers bind team rows straight through the adapters to
 * check how rows behave when they are reused.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import java.net.URL;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Group buys (拼团): the offers, a product with its open teams, starting and joining a team. The
 * seed member leads no open team of offer 1, whose open team 4 (2 places) is led by 阿明; offer 2
 * has the member's own open team; offer 3 (pickup allowed) has no team.
 */
public class GroupBuyTest extends ShopTestCase {

    /** Waits until the list shows a row at this position and returns it. */
    static View row(ListView list, int position) {
        // Rows exist only once the adapter is filled and laid out, so reading getChildAt before
        // then would give null; the position counts visible children.
        waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Waits until the activity has started another and returns its intent. */
    static Intent started(Activity from) {
        // peek leaves the intent queued, so nextStarted can still take it and return it once the
        // wait ends.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return nextStarted(from);
    }

    /** Picks an item of the latest (support) AlertDialog's list. */
    static void chooseInDialog(int which) {
        // Only a support AlertDialog has the list used here, so a null or any other kind of dialog
        // keeps the wait going.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view, its position and its id are all given as which, so a listener that reads
        // any of them gets the same index.
        list.performItemClick(row(list, which), which, which);
    }

    /** The offers list, and the product intent it builds for the offer at this position. */
    static Intent offer(int position) {
        // Each call opens a new offers screen; by the seed order in the class comment, position 0
        // is offer 1, position 1 is offer 2 and position 2 is offer 3.
        MinePintuanListActivity a = start(MinePintuanListActivity.class);
        GridView grid = a.findViewById(R.id.techan_gridview);
        waitUntil(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return nextStarted(a);
    }

    @Test
    public void offersOpenTheProductWithItsTeamsAndTheirMembers() {
        MinePintuanListActivity list = start(MinePintuanListActivity.class);
        GridView grid = list.findViewById(R.id.techan_gridview);
        // The wait is for exactly the three seeded offers, so the first tile is read only after
        // the grid is complete.
        waitUntil(() -> grid.getChildCount() == 3);
        View first = grid.getChildAt(0);
        assertEquals("柳州螺蛳粉经典款", text(first, R.id.text));
        assertEquals("¥15.90", text(first, R.id.text3));
        assertEquals("¥75.90", text(first, R.id.text4));
        assertEquals("2人团", text(first, R.id.text5));
        // The image on the list screen opens the rules screen; the start below checks that this
        // screen builds without an intent.
        click(list.getWindow().getDecorView(), R.id.image);
        assertEquals(PintuanRulesActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        start(PintuanRulesActivity.class);

        grid.performItemClick(first, 0, 0);
        Intent intent = nextStarted(list);
        assertEquals(PintuanProDetailActivity.class.getName(), intent.getComponent().getClassName());
        PintuanProDetailActivity detail = start(PintuanProDetailActivity.class, intent);
        View root = detail.getWindow().getDecorView();
        // Each button holds a price and a label on two lines: the lead price 9.90 to start a team,
        // and the member price 15.90 to join one.
        waitUntil(() -> text(root, R.id.pro_buy_now).equals("¥9.90\n立即开团"));
        assertEquals("¥15.90\n立即参团", text(root, R.id.pro_put_buy));
        View team = row(detail.findViewById(R.id.mine_order_pay_listview), 0);
        assertEquals("阿明", text(team, R.id.name));
        // Team 4 has 2 places and 1 member, so 2 − 1 = 1 place is still open.
        assertEquals("还差1人成团", text(team, R.id.detail));
        // The end time is not a fixed value, so only its shape is checked: month-day and time in
        // two-digit fields, followed by 结束.
        assertTrue(text(team, R.id.detail2).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d结束"));

        ListView members = team.findViewById(R.id.listview);
        // The member list starts collapsed; the more button shows it and changes its own label to
        // the collapse text.
        assertEquals(View.GONE, members.getVisibility());
        click(team, R.id.more);
        assertEquals(View.VISIBLE, members.getVisibility());
        assertEquals("收起参团详情", text(team, R.id.more));
        // Members load only after the list is expanded, so the wait covers both the adapter being
        // set and its single member.
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
        View member = members.getAdapter().getView(0, null, members);
        assertEquals("阿明", text(member, R.id.name));
        // The leader's member row shows lead_flag, and its detail line ends with 开团.
        assertEquals(View.VISIBLE, member.findViewById(R.id.lead_flag).getVisibility());
        assertTrue(text(member, R.id.detail2).endsWith("开团"));
        click(root, R.id.image);
        assertEquals(PintuanRulesActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void startingATeamPlacesItsOrderAndListsItInMyGroupBuys() throws Exception {
        String key = login();
        PintuanProDetailActivity detail = start(PintuanProDetailActivity.class, offer(2));
        View root = detail.getWindow().getDecorView();
        // Offer 2's lead price is 8.90; the prefix match waits for the load without fixing the
        // label after it.
        waitUntil(() -> text(root, R.id.pro_buy_now).startsWith("¥8.90"));
        click(root, R.id.pro_buy_now);
        Intent intent = started(detail);
        assertEquals(PintuanMineOrderPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("100336|1", intent.getStringExtra("cart_id"));

        PintuanMineOrderPayActivity pay = start(PintuanMineOrderPayActivity.class, intent);
        View payRoot = pay.getWindow().getDecorView();
        // The first total includes freight: with ziti on, the total below falls to 8.90 and yunfei
        // to 0.00, so 16.90 − 8.90 = 8.00 was freight.
        waitUntil(() -> text(payRoot, R.id.total_price).equals("16.90"));
        assertEquals("李雷", text(payRoot, R.id.name));
        Switch ziti = pay.findViewById(R.id.ziti);
        // Switching ziti on also shows order_add_ziti; the next two lines check the new freight
        // and total.
        ziti.setChecked(true);
        assertEquals("0.00", text(payRoot, R.id.yunfei));
        assertEquals("8.90", text(payRoot, R.id.total_price));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.order_add_ziti).getVisibility());
        click(payRoot, R.id.tijiao);
        // Item 1 of the payment chooser leads to the group-buy web pay screen, whose extras are
        // checked next.
        chooseInDialog(1);
        Intent web = nextStarted(pay);
        assertEquals(PintuanMineOrderPayWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("1", web.getStringExtra("type"));
        assertEquals("8.90", web.getStringExtra("goods_group_price"));
        // The pay screen finishes itself once it hands over to the web screen.
        assertTrue(pay.isFinishing());

        MinePintuanActivity mine = start(MinePintuanActivity.class);
        ListView going = mine.findViewById(R.id.mine_pay_listview);
        // The team just started is the first row of my group buys.
        View newest = row(going, 0);
        assertEquals("桂林米粉原味礼盒", text(newest, R.id.voucher_desc));
        assertEquals("拼团中", text(newest, R.id.voucher_state_text));
        assertEquals("1", text(newest, R.id.store_name));
        // The first order of the first group on the server is the new one: its team_id matches the
        // one given to the web screen, and shipping_fee 0.00 shows that the ziti choice reached
        // the server.
        JSONObject order = call("act=member_order&op=groupbuy_order_list&key=" + key)
                .getJSONArray("order_group_list").getJSONObject(0).getJSONArray("order_list").getJSONObject(0);
        assertEquals(web.getStringExtra("team_id"), order.getString("team_id"));
        assertEquals("10", order.getString("order_state"));
        assertEquals("0.00", order.getString("shipping_fee"));
    }

    @Test
    public void joiningTheLastPlaceOfATeamMakesItSucceed() throws Exception {
        String key = login();
        // offer(0) is offer 1, whose first team row is 阿明's team 4 with one place left.
        PintuanProDetailActivity detail = start(PintuanProDetailActivity.class, offer(0));
        click(row(detail.findViewById(R.id.mine_order_pay_listview), 0), R.id.canjia);
        Intent intent = started(detail);
        assertEquals(JoinPayPintuanMineOrderPayActivity.class.getName(), intent.getComponent().getClassName());
        // The join screen is given the team id of the row whose canjia was tapped.
        assertEquals("4", intent.getStringExtra("team_id"));

        JoinPayPintuanMineOrderPayActivity pay = start(JoinPayPintuanMineOrderPayActivity.class, intent);
        View payRoot = pay.getWindow().getDecorView();
        // 23.90 is the member price 15.90 shown in zongjia plus 8.00 freight.
        waitUntil(() -> text(payRoot, R.id.total_price).equals("23.90"));
        assertEquals("15.90", text(payRoot, R.id.zongjia));
        click(payRoot, R.id.tijiao);
        chooseInDialog(1);
        Intent web = nextStarted(pay);
        // Joining pays through MineOrderPayWebActivity, not the group-buy web screen used when a
        // team is started.
        assertEquals(MineOrderPayWebActivity.class.getName(), web.getComponent().getClassName());

        JSONObject order = call("act=member_order&op=groupbuy_order_list&key=" + key)
                .getJSONArray("order_group_list").getJSONObject(0).getJSONArray("order_list").getJSONObject(0);
        assertEquals(web.getStringExtra("pay_sn"), order.getString("pay_sn"));
        assertEquals("4", order.getString("team_id"));
        assertEquals("15.90", order.getJSONArray("extend_order_goods").getJSONObject(0).getString("goods_pay_price"));
        // groupbuy_status 1 is recorded once this second member fills team 4's 2 places.
        assertEquals("1", order.getJSONObject("groupbuy_mem_info").getString("groupbuy_status"));
    }

    @Test
    public void joinNowListsTheOpenTeamsToChooseFrom() throws Exception {
        login();
        PintuanProDetailActivity detail = start(PintuanProDetailActivity.class, offer(0));
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.pro_put_buy).startsWith("¥15.90"));
        click(root, R.id.pro_put_buy);
        Intent intent = nextStarted(detail);
        assertEquals(JoinPintuanMineOrderPayActivity.class.getName(), intent.getComponent().getClassName());

        JoinPintuanMineOrderPayActivity teams = start(JoinPintuanMineOrderPayActivity.class, intent);
        ListView list = teams.findViewById(R.id.mine_order_pay_listview);
        View team = row(list, 0);
        // Offer 1 has one open team, so the join list holds only 阿明's team 4.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("阿明", text(team, R.id.name));
        assertEquals("还差1人成团", text(team, R.id.detail));
        click(team, R.id.canjia);
        Intent join = started(teams);
        assertEquals(JoinPayPintuanMineOrderPayActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("4", join.getStringExtra("team_id"));
        // Joining from this list carries the member price, while the tijiao button below starts
        // the member's own team at the lead price 9.90.
        assertEquals("15.90", join.getStringExtra("groupbuy_member_price"));

        click(teams.getWindow().getDecorView(), R.id.tijiao);
        Intent own = started(teams);
        assertEquals(PintuanMineOrderPayActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("9.90", own.getStringExtra("groupbuy_lead_price"));
    }

    @Test
    public void theServerRefusesASecondOpenTeamAndJoiningOnesOwnTeam() throws Exception {
        login();
        PintuanProDetailActivity detail = start(PintuanProDetailActivity.class, offer(1));
        View root = detail.getWindow().getDecorView();
        ListView list = detail.findViewById(R.id.mine_order_pay_listview);
        // Offer 2 shows two teams, one of them the member's own, so both rows must load before
        // anything is tapped.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        click(root, R.id.pro_buy_now);
        waitForToast("您已有进行中的团，请等待成团");
        // A refused 立即开团 can be tapped again.
        ShadowToast.reset();
        click(root, R.id.pro_buy_now);
        assertFalse(ShadowToast.showedToast("数据获取中,请稍后"));
        waitForToast("您已有进行中的团，请等待成团");

        // The two rows come in no fixed order, so the member's own team, the one led by 小李, is
        // found by its leader's name.
        int own = "小李".equals(text(row(list, 0), R.id.name)) ? 0 : 1;
        click(row(list, own), R.id.canjia);
        waitForToast("不能参加自己发起的团");
        // Refusing to join one's own team starts no screen.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void joiningWithDeliveryNeedsAnAddress() throws Exception {
        String key = login();
        // Both of the member's addresses are deleted, so the join screen has none to choose.
        call("act=member_address&op=address_del&key=" + key, "address_id", "1");
        call("act=member_address&op=address_del&key=" + key, "address_id", "2");
        PintuanProDetailActivity detail = start(PintuanProDetailActivity.class, offer(0));
        click(row(detail.findViewById(R.id.mine_order_pay_listview), 0), R.id.canjia);
        JoinPayPintuanMineOrderPayActivity pay = start(JoinPayPintuanMineOrderPayActivity.class, started(detail));
        View payRoot = pay.getWindow().getDecorView();
        waitUntil(() -> text(payRoot, R.id.address).equals("请添加或选择地址"));
        click(payRoot, R.id.tijiao);
        waitForToast("请添加或者选择收货地址");
        // After the refused submit, the server lists 3 order groups.
        assertEquals(3, call("act=member_order&op=groupbuy_order_list&key=" + key).getJSONArray("order_group_list").length());
    }

    @Test
    public void pickupOffAfterAnAddressChangeKeepsItsFreight() throws Exception {
        // 阿明 leads a team of offer 3 (pickup allowed), which the seed member joins.
        String other = "13900139000";
        // The other member logs in with the password hashed as MD5 of (MD5 of the password
        // followed by the phone number).
        String otherKey = call("act=login&op=index", "username", other, "password", Md5.get32MD5(Md5.get32MD5(PASSWORD) + other),
                "client", "android").getString("key");
        // The other member starts a team of offer 3 and orders it with their address 3, leaving
        // one open place for the seed member to join.
        String team = call("act=member_buy&op=start_a_team&key=" + otherKey, "groupbuy_id", "3").getString("team_id");
        call("act=member_buy&op=groupbuy_buy_step2&key=" + otherKey, "team_id", team, "address_id", "3");
        login();
        PintuanProDetailActivity detail = start(PintuanProDetailActivity.class, offer(2));
        click(row(detail.findViewById(R.id.mine_order_pay_listview), 0), R.id.canjia);
        Intent join = started(detail);
        // A join screen left before the address change does not take it.
        ActivityController<JoinPayPintuanMineOrderPayActivity> left = Robolectric.buildActivity(JoinPayPintuanMineOrderPayActivity.class, join).setup();
        View leftRoot = left.get().getWindow().getDecorView();
        // With the first address the total is 18.90; ziti on gives 10.90, so the freight is 18.90
        // − 10.90 = 8.00.
        waitUntil(() -> text(leftRoot, R.id.total_price).equals("18.90"));
        left.pause().stop().destroy();

        JoinPayPintuanMineOrderPayActivity pay = start(JoinPayPintuanMineOrderPayActivity.class, join);
        View payRoot = pay.getWindow().getDecorView();
        waitUntil(() -> text(payRoot, R.id.total_price).equals("18.90"));
        click(payRoot, R.id.order_add);
        // The address list is opened from the live pay screen, and choosing row 1 returns the
        // address to that screen, not to the destroyed one.
        MineAddActivity addresses = start(MineAddActivity.class, nextStarted(pay));
        ListView list = addresses.findViewById(R.id.mine_add_listview);
        list.performItemClick(row(list, 1), 1, 1);
        // With the new address the total is 23.90, so the freight becomes 23.90 − 10.90 = 13.00.
        waitUntil(() -> text(payRoot, R.id.total_price).equals("23.90"));
        // The destroyed screen still shows 李雷 from the first address.
        assertEquals("李雷", text(leftRoot, R.id.name));
        Switch ziti = pay.findViewById(R.id.ziti);
        ziti.setChecked(true);
        assertEquals("10.90", text(payRoot, R.id.total_price));
        // Switching ziti off again restores the new address's freight of 13.00, not the first
        // address's 8.00.
        ziti.setChecked(false);
        assertEquals("13.00", text(payRoot, R.id.yunfei));
        assertEquals("23.90", text(payRoot, R.id.total_price));
    }

    /** A team row as the team lists make it, led by 阿明 in a team of 2. */
    static Map<String, Object> team(String id, String joined) {
        // team_number is the joined count and total_number is 2, so joined "2" is a full team and
        // "1" an open one.
        return Map.of("team_id", id, "groupbuy_id", "1", "goods_id", "100412", "lead_name", "阿明", "lead_avatar", "", "team_number", joined,
                "total_number", "2", "end_time", "0", "groupbuy_member_price", "15.90", "groupbuy_lead_price", "9.90");
    }

    static int members(View row) {
        ListView list = row.findViewById(R.id.listview);
        // A row whose members have not loaded yet has no adapter and counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Binds rows 0 (full team 1) and 1 (open team 4), then each view for the other row, as a scrolled list does. */
    static void reusedRowsShowAndJoinTheirOwnTeam(Activity activity, BaseAdapter adapter) {
        ListView parent = new ListView(activity);
        // Both rows are first bound fresh; each view is then rebound to the other position, as
        // ListView recycling does.
        View a = adapter.getView(0, null, parent), b = adapter.getView(1, null, parent);
        // Team 1 has two members and team 4 has one, so the wait knows both first loads have
        // finished.
        waitUntil(() -> members(a) == 2 && members(b) == 1);
        adapter.getView(1, a, parent);
        adapter.getView(0, b, parent);
        // After the swap, view a shows team 4 and its join button, while view b shows team 1 as
        // full.
        assertEquals("参加", text(a, R.id.canjia));
        assertEquals("人数已满", text(b, R.id.canjia));
        // Member lists reload after rebinding, and each must end up showing its new team, not the
        // team the view was first bound to.
        waitUntil(() -> members(a) == 1 && members(b) == 2);
        click(a, R.id.canjia);
        // Tapping the reused view joins team 4, not team 1, which that view showed first.
        assertEquals("4", started(activity).getStringExtra("team_id"));
    }

    @Test
    public void aReusedTeamRowShowsAndJoinsItsOwnTeam() throws Exception {
        login();
        // A bare Activity hosts the adapters and receives the intents they start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, Object>> teams = List.of(team("1", "2"), team("4", "1"));
        JoinPintuanList2EditorAdapter product = new JoinPintuanList2EditorAdapter(activity);
        product.setData(teams);
        // The same reuse check runs for both team adapters, the product screen's and the join
        // list's.
        reusedRowsShowAndJoinTheirOwnTeam(activity, product);
        JoinPintuanListEditorAdapter open = new JoinPintuanListEditorAdapter(activity);
        open.setData(teams);
        reusedRowsShowAndJoinTheirOwnTeam(activity, open);
    }

    @Test
    public void weChatThumbnailIsThePicturesBytes() throws Exception {
        JSONObject detail = call("act=groupbuy&op=groupbuy_goods_detail", "goods_id", "100412", "groupbuy_id", "1");
        String url = detail.getJSONArray("goods_image_mobile").getString(0);
        // The thumbnail helper must return exactly the bytes read from the first mobile image url.
        assertArrayEquals(new URL(url).openStream().readAllBytes(), PintuanProDetailActivity.GetLocalOrNetBitmap(url));
    }
}
