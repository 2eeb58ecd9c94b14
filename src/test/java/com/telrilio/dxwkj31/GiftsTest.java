/*
 * Robolectric tests of the gift screens: the activity index, one activity's records, and a
 * record's detail with its exchange. Results are checked against the gift server through open()
 * and the shop server through call(). Lists load asynchronously, so the tests wait on count(), and
 * tap() clicks a row through performItemClick and returns the Intent it started. Exchanges are
 * confirmed by a toast, the next screen and the record leaving the available list. Refusals are
 * confirmed by logout broadcasts and the record staying available.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 21: gift activities, the gifts of an activity, and a gift's detail and exchange. */
public class GiftsTest extends ShopTestCase {

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns -1 while no adapter is set, so waiting for 0 means a loaded empty list rather than
     * one still loading.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Taps a row the way the user does and returns the Intent it starts. */
    private static Intent tap(Activity a, ListView list, int position) {
        // Passes id 0 for every row.
        list.performItemClick(row(list, position), position, 0);
        return nextStarted(a);
    }

    /** Whether the gift server still lists this record of activity 1 as available. */
    private boolean available(String recordId) {
        try {
            // Asks the gift server about activity 1 for USER and reads data.availableGift.
            JSONArray av = open("asyncGiftToApp", new JSONObject().put("userCode", USER).put("activityId", "1"))
                    .getJSONObject("data").getJSONArray("availableGift");
            // Matches the record id as a substring of the array's JSON text instead of parsing
            // each entry.
            return av.toString().contains("\"recordId\":\"" + recordId + "\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void activitiesAndTheirGifts() throws Exception {
        login();
        MineLipinIndexActivity index = start(MineLipinIndexActivity.class);
        ListView going = list(index, R.id.mine_order_listview);
        // The first tab lists one running activity; after switching tabs, the second list holds
        // one ended activity.
        waitUntil(() -> count(going) == 1);
        assertEquals("新用户注册有礼", text(row(going, 0), R.id.titleName));
        click(index.getWindow().getDecorView(), R.id.mine_pay_textview);
        ListView ended = list(index, R.id.mine_pay_listview);
        waitUntil(() -> count(ended) == 1);
        assertEquals("三月三幸运抽奖", text(row(ended, 0), R.id.titleName));

        // The ended activity has no open records and one done record, shown as expired.
        MineLiPinActivity lottery = start(MineLiPinActivity.class, tap(index, ended, 0));
        waitUntil(() -> count(list(lottery, R.id.mine_order_listview)) == 0);
        click(lottery.getWindow().getDecorView(), R.id.mine_payed_textview);
        waitUntil(() -> count(list(lottery, R.id.mine_payed_listview)) == 1);
        View expired = row(list(lottery, R.id.mine_payed_listview), 0);
        assertEquals("抽奖代金券", text(expired, R.id.voucher_title));
        assertEquals("已过期", text(expired, R.id.voucher_state_text));

        // The running activity has two open records and one done. Tapping the second open record
        // passes recordId "2" and giftNo "G0002" to the detail screen.
        MineLiPinActivity reg = start(MineLiPinActivity.class, tap(index, going, 0));
        ListView open = list(reg, R.id.mine_order_listview);
        waitUntil(() -> count(open) == 2);
        assertEquals("特产礼包", text(row(open, 1), R.id.voucher_title));
        click(reg.getWindow().getDecorView(), R.id.mine_pay_textview);
        waitUntil(() -> count(list(reg, R.id.mine_pay_listview)) == 1);
        assertEquals("罗汉果礼包", text(row(list(reg, R.id.mine_pay_listview), 0), R.id.voucher_title));

        Intent detail = tap(reg, open, 1);
        assertEquals(MineLiPinDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("recordId"));
        assertEquals("G0002", detail.getStringExtra("giftNo"));
    }

    @Test
    public void exchangeVoucherGift() throws Exception {
        String key = login();
        Intent intent = new Intent(context(), MineLiPinDetailActivity.class).putExtra("recordId", "1").putExtra("giftNo", "G0001");
        MineLiPinDetailActivity a = start(MineLiPinDetailActivity.class, intent);
        ListView gifts = list(a, R.id.mine_order_listview);
        waitUntil(() -> count(gifts) == 2);
        // Record 1 holds two gifts, the first a coupon.
        assertEquals("优惠券", text(row(gifts, 0), R.id.type));

        click(a.getWindow().getDecorView(), R.id.duihuan);
        // A successful voucher exchange shows the toast and then opens the voucher list with four
        // entries. The gift server then stops listing record 1 as available.
        waitForToast("兑换成功，代金券已放入您的账户");
        Intent next = nextStarted(a);
        assertEquals(MineYouhuiquanActivity.class.getName(), next.getComponent().getClassName());
        MineYouhuiquanActivity vouchers = start(MineYouhuiquanActivity.class, next);
        waitUntil(() -> count(list(vouchers, R.id.mine_order_listview)) == 4);
        waitUntil(() -> !available("1"));

        // A second tap issues nothing more.
        click(a.getWindow().getDecorView(), R.id.duihuan);
        waitForToast("礼品不存在或已兑换");
        // After the refused second tap, the shop server still lists four vouchers with
        // voucher_state "1".
        assertEquals(4, call("act=member_voucher&op=voucher_list&key=" + key, "voucher_state", "1").getJSONArray("voucher_list").length());

        MineLiPinActivity records = start(MineLiPinActivity.class,
                new Intent(context(), MineLiPinActivity.class).putExtra("activityId", "1").putExtra("type", "B"));
        // The open list shrinks from two records to one and the done list grows from one to two.
        // The exchanged record comes first and is marked as exchanged.
        waitUntil(() -> count(list(records, R.id.mine_order_listview)) == 1);
        click(records.getWindow().getDecorView(), R.id.mine_pay_textview);
        waitUntil(() -> count(list(records, R.id.mine_pay_listview)) == 2);
        View done = row(list(records, R.id.mine_pay_listview), 0);
        assertEquals("新人代金券礼包", text(done, R.id.voucher_title));
        assertEquals("已兑换", text(done, R.id.voucher_state_text));
    }

    /** A record with a voucher and goods: the voucher is issued and the goods go to checkout. */
    @Test
    public void exchangeMixedGift() throws Exception {
        String key = login();
        Intent intent = new Intent(context(), MineLiPinDetailActivity.class).putExtra("recordId", "2").putExtra("giftNo", "G0002");
        MineLiPinDetailActivity a = start(MineLiPinDetailActivity.class, intent);
        ListView gifts = list(a, R.id.mine_order_listview);
        waitUntil(() -> count(gifts) == 2);
        assertEquals("商品", text(row(gifts, 1), R.id.type));

        // For record 2 the exchange starts checkout at once with ifcart "0" and cart_id "4", and
        // the voucher toast follows. Checkout then loads a single goods row.
        click(a.getWindow().getDecorView(), R.id.duihuan);
        Intent checkout = nextStarted(a);
        assertEquals(MineOrderPayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("0", checkout.getStringExtra("ifcart"));
        assertEquals("4", checkout.getStringExtra("cart_id"));
        waitForToast("兑换成功，代金券已放入您的账户");
        assertTrue(call("act=member_voucher&op=voucher_list&key=" + key, "voucher_state", "1").toString().contains("元宵节 满120减15"));
        waitUntil(() -> !available("2"));

        MineOrderPayActivity pay = start(MineOrderPayActivity.class, checkout);
        waitUntil(() -> count(list(pay, R.id.mine_order_pay_listview)) == 1);
    }

    /** The record stays open when nothing was exchanged: a tap on an empty list, or a voucher exchange refused. */
    @Test
    public void noExchangeLeavesTheRecordOpen() throws Exception {
        // A one-element array, so the anonymous receiver can count logout broadcasts.
        int[] logouts = { 0 };
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                logouts[0]++;
            }
        }, new IntentFilter(Broadcast.broadcastLgout));
        String key = login();
        call("act=logout&op=index&key=" + key); // the session ends elsewhere
        Intent intent = new Intent(context(), MineLiPinDetailActivity.class).putExtra("recordId", "1").putExtra("giftNo", "G0001");
        MineLiPinDetailActivity empty = start(MineLiPinDetailActivity.class, intent);
        // The detail list was refused, so this tap runs on an empty list and exchanges nothing.
        click(empty.getWindow().getDecorView(), R.id.duihuan);

        key = login();
        MineLiPinDetailActivity a = start(MineLiPinDetailActivity.class, intent);
        waitUntil(() -> count(list(a, R.id.mine_order_listview)) == 2);
        // This time the list loaded before the logout, so the exchange request itself is refused.
        call("act=logout&op=index&key=" + key);
        click(a.getWindow().getDecorView(), R.id.duihuan);
        waitUntil(() -> logouts[0] == 2); // the list of the first screen and the exchange are refused
        // Record 1 stays available because neither tap exchanged anything.
        assertTrue(available("1"));
    }

    /** A closed records screen no longer hears the reload. */
    @Test
    public void aClosedRecordsScreenHearsNoReload() throws Exception {
        login();
        Intent intent = new Intent(context(), MineLiPinActivity.class).putExtra("activityId", "1").putExtra("type", "B");
        // Built through a controller so it can be destroyed; its adapter is kept to compare later.
        ActivityController<MineLiPinActivity> closed = Robolectric.buildActivity(MineLiPinActivity.class, intent).setup();
        ListView old = list(closed.get(), R.id.mine_order_listview);
        waitUntil(() -> count(old) == 2);
        Object shown = old.getAdapter();
        click(closed.get().getWindow().getDecorView(), R.id.techan_back);
        closed.pause().stop().destroy();
        MineLiPinActivity open = start(MineLiPinActivity.class, intent);
        ListView now = list(open, R.id.mine_order_listview);
        waitUntil(() -> count(now) == 2);
        Object before = now.getAdapter();
        // The reload must give the open screen a new adapter, while the destroyed screen keeps its
        // old one.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(Broadcast.broadcastAdapterToNotify));
        waitUntil(() -> now.getAdapter() != before);
        assertSame(shown, old.getAdapter());
    }
}
