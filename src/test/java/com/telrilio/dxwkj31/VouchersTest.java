/*
 * Tests the vouchers screen, MineYouhuiquanActivity, against the shop server after a login. It
 * covers the three tab lists, the use button's jump to a goods list, and deleting a voucher as
 * both screen and server see it. It also checks a reload on the local broadcast and that a
 * destroyed screen ignores that broadcast.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the vouchers screen (未使用 / 已使用 / 已过期, 删除, 使用). */
public class VouchersTest extends ShopTestCase {

    /**
     * Asks the adapter for a new row view, so a check sees the adapter's current data rather than
     * whatever row is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Gives -1 while no adapter is set, so a wait for a count of 0 or more cannot pass before the
     * list has loaded.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void tabsDeleteAndUse() throws Exception {
        String key = login();
        MineYouhuiquanActivity a = start(MineYouhuiquanActivity.class);
        ListView unused = a.findViewById(R.id.mine_order_listview);
        waitUntil(() -> count(unused) == 2);
        assertEquals("店铺通用券", text(row(unused, 0), R.id.voucher_title));
        assertEquals(View.VISIBLE, row(unused, 0).findViewById(R.id.shiyong).getVisibility());

        // Each tab shows its own list view, so after the tap the test waits on that list's own
        // count.
        click(a.getWindow().getDecorView(), R.id.mine_pay_textview);
        ListView used = a.findViewById(R.id.mine_pay_listview);
        waitUntil(() -> count(used) == 1);
        assertEquals("已使用", text(row(used, 0), R.id.voucher_state_text));
        assertEquals(View.GONE, row(used, 0).findViewById(R.id.shiyong).getVisibility());

        click(a.getWindow().getDecorView(), R.id.mine_payed_textview);
        ListView expired = a.findViewById(R.id.mine_payed_listview);
        waitUntil(() -> count(expired) == 1);
        assertEquals("元宵节 满60减8", text(row(expired, 0), R.id.voucher_desc));

        click(row(unused, 1), R.id.shiyong);
        Intent shop = nextStarted(a);
        assertEquals(TechanListActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1057", shop.getStringExtra("gc_id"));

        // Deleting the first row leaves the other one as row 0, and the server's own list of
        // unused vouchers (voucher_state 1) must agree.
        click(row(unused, 0), R.id.shanchu);
        waitForToast("删除成功");
        assertEquals(1, count(unused));
        assertEquals("新人注册券", text(row(unused, 0), R.id.voucher_title));
        JSONArray left = call("act=member_voucher&op=voucher_list&key=" + key, "voucher_state", "1").getJSONArray("voucher_list");
        assertEquals(1, left.length());
    }

    /** A voucher claimed elsewhere shows in 未使用 when an order cancel asks the screen to reload. */
    @Test
    public void reloadShowsVoucherClaimedElsewhere() throws Exception {
        String key = login();
        MineYouhuiquanActivity a = start(MineYouhuiquanActivity.class);
        ListView unused = a.findViewById(R.id.mine_order_listview);
        waitUntil(() -> count(unused) == 2);
        // The voucher is claimed through the API, not through the screen, so only a reload can
        // bring it into the list.
        assertEquals("领取成功", call("act=member_voucher&op=voucher_get&key=" + key, "voucher_id", "21", "use_point", "0").getString("msg"));

        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(Broadcast.broadcastAdapterToNotify));
        waitUntil(() -> count(unused) == 3);
        assertEquals("女生节代金券", text(row(unused, 2), R.id.voucher_title));
        // The reload must also parse cleanly: no 解析失败 toast may have been shown during the test.
        assertFalse(ShadowToast.showedToast("解析失败,请重试"));
    }

    /** A closed screen no longer hears the reload: it would switch its dead view back to 未使用 and ask again. */
    @Test
    public void aClosedScreenHearsNoReload() throws Exception {
        login();
        // The screen is moved to the 已使用 tab and closed with its back button before being
        // destroyed; root is kept so its views can be checked afterwards.
        ActivityController<MineYouhuiquanActivity> closed = Robolectric.buildActivity(MineYouhuiquanActivity.class).setup();
        View root = closed.get().getWindow().getDecorView();
        click(root, R.id.mine_pay_textview);
        click(root, R.id.techan_back);
        closed.pause().stop().destroy();
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(Broadcast.broadcastAdapterToNotify));
        shadowOf(Looper.getMainLooper()).idle();
        // The unused list staying GONE shows that no receiver of the destroyed screen switched it
        // back to 未使用.
        assertEquals(View.GONE, root.findViewById(R.id.mine_order_listview).getVisibility());
    }
}
