/*
 * Tests MineOrderActivity, the member's order list, whose "type" extra selects which of five tab
 * lists opens first. Rows are found by their order number through the list's own adapter, so tests
 * wait on data rather than on screen layout. A row's state is summed up as the labels of its
 * visible buttons. The server's view is read back through order(), which depends on the key that
 * orders() stores; orders() must therefore run first in each test that uses order(). Button taps
 * are checked both by toasts and list contents and by the order fields the server then returns.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 and 14: my orders by state, and what each row's buttons do to the order on the server. */
public class OrdersTest extends ShopTestCase {
    // The seed member's own (not group-buy) orders, by pay_sn: 1 cancelled, 2 unpaid, 3 paid,
    // 4 shipped, 5 completed and not evaluated, 6 completed and evaluated.
    private static final String SN = "710000000000";
    /**
     * Order here fixes the order of labels that buttons() joins, e.g. a shipped order gives "物流
     * 收货" because wuliu comes before shouhuo.
     */
    private static final int[] BUTTONS = { R.id.shanchu, R.id.quxiao, R.id.fukuan, R.id.tuikuan, R.id.wuliu, R.id.shouhuo, R.id.pingjia };

    /**
     * Set by orders() (or directly by a test that logs in itself) and read by order(); a later
     * orders() call logs in again and replaces it.
     */
    private String key;

    /** Opens the order list as the Mine tab's order strip does. */
    private MineOrderActivity orders(String type) throws Exception {
        key = login();
        Intent intent = new Intent(context(), MineOrderActivity.class);
        intent.putExtra("type", type);
        return start(MineOrderActivity.class, intent);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The row showing order n once the list has it, built by the list's own adapter. */
    private static View row(ListView list, int n) {
        // A one-element array lets the waiting lambda hand the found view back out.
        View[] row = new View[1];
        waitUntil(() -> (row[0] = find(list, n)) != null);
        return row[0];
    }

    private static View find(ListView list, int n) {
        ListAdapter adapter = list.getAdapter();
        // With no adapter yet the loop does not run and find returns null, so waitUntil keeps
        // polling until the list has loaded.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each view is built fresh with no convertView, so clicks on it run the adapter's own
            // listeners for that position.
            View v = adapter.getView(i, null, list);
            // Matching is on the full number, e.g. n = 2 matches "7100000000002".
            if (text(v, R.id.dingdannum).equals(SN + n)) {
                return v;
            }
        }
        return null;
    }

    /** Waits until the list shows order n in this state with these buttons. */
    private static void waitForRow(ListView list, int n, String state, String labels) {
        waitUntil(() -> {
            View v = find(list, n);
            // All three checks must hold in the same poll, so a row still showing its old state or
            // buttons keeps the wait going.
            return v != null && text(v, R.id.dingdanzhuangtai).equals(state) && buttons(v).equals(labels);
        });
    }

    private static int count(ListView list) {
        // Gives 0 while the list has no adapter yet, instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The labels of the row's visible buttons. */
    private static String buttons(View row) {
        StringBuilder s = new StringBuilder();
        for (int id : BUTTONS) {
            TextView b = (TextView) row.findViewById(id);
            // Only VISIBLE buttons count, so a row with none gives the empty string, as the
            // cancelled order 1 does.
            if (b.getVisibility() == View.VISIBLE) {
                // A space goes only between labels, with none at the start.
                s.append(s.length() == 0 ? "" : " ").append(b.getText());
            }
        }
        return s.toString();
    }

    /** Order n as the server now lists it to the member, or null. */
    private JSONObject order(int n) throws Exception {
        // Scans every group's order_list and returns the first order whose order_id is n. The
        // tests use the same n for order_id and the pay_sn suffix, and null means the server no
        // longer lists the order.
        JSONArray groups = call("act=member_order&op=order_list", "key", key).getJSONArray("order_group_list");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray orders = groups.getJSONObject(i).getJSONArray("order_list");
            for (int j = 0; j < orders.length(); j++) {
                if (orders.getJSONObject(j).getInt("order_id") == n) {
                    return orders.getJSONObject(j);
                }
            }
        }
        return null;
    }

    @Test
    public void allOrdersShowTheirStateAmountGoodsAndButtons() throws Exception {
        MineOrderActivity a = orders("0");
        ListView all = list(a, R.id.mine_order_listview);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.GONE, list(a, R.id.mine_pay_listview).getVisibility());
        // Waiting for a row first makes sure the count is read after the list has loaded.
        View unpaid = row(all, 2);
        assertEquals(6, count(all));
        assertEquals("待付款", text(unpaid, R.id.dingdanzhuangtai));
        assertEquals(order(2).getString("order_amount"), text(unpaid, R.id.dingdanprice));
        assertEquals("3", text(unpaid, R.id.dingdansum));
        ListView goods = (ListView) unpaid.findViewById(R.id.list_inner);
        assertEquals(2, goods.getAdapter().getCount());
        View first = goods.getAdapter().getView(0, null, goods);
        assertEquals("桂林米粉原味礼盒", text(first, R.id.title));
        assertEquals("桂味特产馆", text(first, R.id.shop_name));
        assertEquals("2", text(first, R.id.num));
        // Index 0 is a placeholder so that expected[n] lines up with order n; order 1, which is
        // cancelled, shows no buttons.
        String[] expected = { "", "删除", "取消 付款", "退款", "物流 收货", "评价", "删除" };
        for (int n = 1; n <= 6; n++) {
            assertEquals("order " + n, expected[n], buttons(row(all, n)));
        }
    }

    @Test
    public void typesOneToFourOpenTheirTabAndTheTabsSwitch() throws Exception {
        int[] lists = { R.id.mine_order_listview, R.id.mine_pay_listview, R.id.mine_payed_listview, R.id.mine_get_listview, R.id.mine_con_listview };
        int[] tabs = { R.id.mine_order_textview, R.id.mine_pay_textview, R.id.mine_payed_textview, R.id.mine_get_textview, R.id.mine_con_textview };
        String[] labels = { "全部", "待付款", "待发货", "待收货", "待评价" };
        // orders[t] is the order shown on tab t, e.g. type 3 opens the shipped list and checks
        // order 4's buttons; index 0 is unused because the loop starts at type 1.
        int[] orders = { 0, 2, 3, 4, 5 };
        String[] expected = { "", "取消 付款", "退款", "物流 收货", "删除 物流 评价" };
        MineOrderActivity a = null;
        for (int type = 1; type <= 4; type++) {
            a = orders(String.valueOf(type));
            for (int t = 0; t < 5; t++) {
                assertEquals(t == type ? View.VISIBLE : View.GONE, list(a, lists[t]).getVisibility());
                TextView tab = (TextView) a.findViewById(tabs[t]);
                assertEquals(labels[t], tab.getText().toString());
                // The selected tab's text is 0xff3190e8 and every other tab's is 0xffa3a3a3.
                assertEquals(t == type ? 0xff3190e8 : 0xffa3a3a3, tab.getCurrentTextColor());
            }
            assertEquals(expected[type], buttons(row(list(a, lists[type]), orders[type])));
        }
        // By now a is the type-4 screen, whose awaiting-evaluation list holds orders 5 and 6.
        assertEquals(2, count(list(a, R.id.mine_con_listview)));
        click(a.getWindow().getDecorView(), R.id.mine_pay_textview);
        assertEquals(View.VISIBLE, list(a, R.id.mine_pay_listview).getVisibility());
        assertEquals(View.GONE, list(a, R.id.mine_con_listview).getVisibility());
        row(list(a, R.id.mine_pay_listview), 2);
        // Switching tabs shows the unpaid list, which holds only order 2.
        assertEquals(1, count(list(a, R.id.mine_pay_listview)));
    }

    @Test
    public void cancelTakesTheOrderOutOfTheUnpaidListAndShowsItCancelled() throws Exception {
        MineOrderActivity a = orders("1");
        ListView pay = list(a, R.id.mine_pay_listview);
        ListView all = list(a, R.id.mine_order_listview);
        // The all list is loaded first, so the refresh after the cancel can be seen there.
        row(all, 2);
        click(row(pay, 2), R.id.quxiao);
        waitForToast("订单取消成功");
        assertEquals(0, count(pay));
        waitForRow(all, 2, "已取消", "删除");
        // The server now reports order_state 0 for the cancelled order.
        assertEquals(0, order(2).getInt("order_state"));
    }

    @Test
    public void payOpensThePaymentScreenForTheOrdersPaySnAndClosesTheList() throws Exception {
        MineOrderActivity a = orders("1");
        click(row(list(a, R.id.mine_pay_listview), 2), R.id.fukuan);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the payment choice dialog leads to the payment web screen; item 0 is the
        // chat-app payment tested next.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Intent intent = nextStarted(a);
        assertEquals(MineOrderPayWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SN + 2, intent.getStringExtra("pay_sn"));
        assertEquals("1", intent.getStringExtra("type"));
        assertEquals(key, intent.getStringExtra("key"));
        // Starting the payment also finishes the order list.
        waitUntil(a::isFinishing);
        MineOrderPayWebActivity pay = start(MineOrderPayWebActivity.class, intent);
        waitUntil(() -> text(pay.getWindow().getDecorView(), R.id.show2).equals("支付宝:支付未完成"));
        // Leaving the payment unfinished keeps the order unpaid, at order_state 10.
        assertEquals(10, order(2).getInt("order_state"));
    }

    @Test
    public void weChatPayWithoutWeChatOpensNoPaymentScreen() throws Exception {
        MineOrderActivity a = orders("1");
        click(row(list(a, R.id.mine_pay_listview), 2), R.id.fukuan);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        waitForToast("需要安装微信才能使用该功能");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deleteAndRefundTakeTheOrderOutOfTheList() throws Exception {
        MineOrderActivity a = orders("0");
        ListView all = list(a, R.id.mine_order_listview);
        click(row(all, 1), R.id.shanchu);
        waitForToast("删除成功");
        // The deleted row is gone once the toast shows, and the server no longer lists order 1.
        assertNull(find(all, 1));
        assertNull(order(1));

        a = orders("2");
        ListView paid = list(a, R.id.mine_payed_listview);
        click(row(paid, 3), R.id.tuikuan);
        waitForToast("退款申请已提交");
        // A refund request removes the paid order from its tab and locks it on the server
        // (lock_state 1).
        assertEquals(0, count(paid));
        JSONObject o = order(3);
        assertEquals(1, o.getInt("lock_state"));
        // The refund asks for the whole order amount.
        assertEquals(o.getString("order_amount"), call("act=member_refund&op=view", "key", key, "order_id", "3")
                .getJSONObject("refund").getString("refund_amount"));
        // A locked order shows so in the all list, with no buttons.
        click(a.getWindow().getDecorView(), R.id.mine_order_textview);
        waitForRow(list(a, R.id.mine_order_listview), 3, "已经锁定", "");
    }

    @Test
    public void logisticsShowsTheDeliveryOfTheShippedOrder() throws Exception {
        MineOrderActivity a = orders("3");
        click(row(list(a, R.id.mine_get_listview), 4), R.id.wuliu);
        Intent intent = nextStarted(a);
        assertEquals(MineOrderWuliuActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("order_id"));
        MineOrderWuliuActivity w = start(MineOrderWuliuActivity.class, intent);
        View root = w.getWindow().getDecorView();
        // The delivery text starts with the carrier and waybill line and, as the next check shows,
        // ends with the shipping note.
        waitUntil(() -> text(root, R.id.wuliu_info).startsWith("顺丰速运 SF1234567890\n"));
        assertTrue(text(root, R.id.wuliu_info).endsWith("卖家已发货，顺丰速运 运单号 SF1234567890"));
    }

    @Test
    public void receiveMovesTheOrderToAwaitingEvaluation() throws Exception {
        MineOrderActivity a = orders("3");
        ListView shipped = list(a, R.id.mine_get_listview);
        click(row(shipped, 4), R.id.shouhuo);
        waitForToast("确认收货成功");
        // Confirming receipt removes the order from the shipped tab; the server then reports
        // order_state 40.
        assertEquals(0, count(shipped));
        click(a.getWindow().getDecorView(), R.id.mine_con_textview);
        assertEquals("删除 物流 评价", buttons(row(list(a, R.id.mine_con_listview), 4)));
        assertEquals(40, order(4).getInt("order_state"));
    }

    @Test
    public void evaluateSendsTheStarsAndCommentAndTheOrderLeavesAwaitingEvaluation() throws Exception {
        MineOrderActivity a = orders("4");
        click(row(list(a, R.id.mine_con_listview), 5), R.id.pingjia);
        Intent intent = nextStarted(a);
        assertEquals(MineOrderPingjiaActivity.class.getName(), intent.getComponent().getClassName());
        MineOrderPingjiaActivity p = start(MineOrderPingjiaActivity.class, intent);
        ((RatingBar) p.findViewById(R.id.fenshu)).setRating(4);
        ((RatingBar) p.findViewById(R.id.miaoshu)).setRating(3);
        ((RatingBar) p.findViewById(R.id.fuwu)).setRating(5);
        ((RatingBar) p.findViewById(R.id.fahuo)).setRating(2.5f);
        ((TextView) p.findViewById(R.id.com_info)).setText("虾干很鲜");
        // The four ratings and the comment are sent together when the submit button is tapped.
        click(p.getWindow().getDecorView(), R.id.mine_add_add);
        waitForToast("评价成功");
        assertTrue(p.isFinishing());
        assertEquals(1, order(5).getInt("evaluation_state"));
        // With order 5 evaluated and order 6 already evaluated, the member has nothing left
        // waiting for evaluation.
        assertEquals(0, call("act=member_index&op=msg_count", "key", key).getJSONObject("msg_count").getInt("wait_evaluate"));
        // The goods had no evaluation yet, so its stars are now the order's score.
        assertEquals(4, call("act=goods&op=goods_detail", "goods_id", "100572").getJSONObject("goods_info").getInt("evaluation_good_star"));
        click(a.getWindow().getDecorView(), R.id.mine_order_textview);
        waitForRow(list(a, R.id.mine_order_listview), 5, "已完成", "删除");
    }

    @Test
    public void refusedActionsShowTheServersReasonAndKeepTheOrder() throws Exception {
        MineOrderActivity a = orders("4");
        ListView done = list(a, R.id.mine_con_listview);
        click(row(done, 5), R.id.shanchu);
        // The server refuses to delete order 5, so the list still holds both orders.
        waitForToast("该订单不能删除");
        assertEquals(2, count(done));
        MineOrderPingjiaActivity p = start(MineOrderPingjiaActivity.class,
                new Intent(context(), MineOrderPingjiaActivity.class).putExtra("order_id", "6"));
        click(p.getWindow().getDecorView(), R.id.mine_add_add);
        waitForToast("该订单不能评价");
        // The evaluation screen stays open after a refusal, and order 5's delete_state is still 0.
        assertFalse(p.isFinishing());
        assertEquals(0, order(5).getInt("delete_state"));
    }

    @Test
    public void awaitingEvaluationOffersNoReviewOfAnEvaluatedOrder() throws Exception {
        MineOrderActivity a = orders("4");
        ListView done = list(a, R.id.mine_con_listview);
        // Order 6 is already evaluated, so its row has no 评价 button, both on first load and after
        // tapping the current tab.
        assertEquals("删除 物流", buttons(row(done, 6)));
        ListAdapter before = done.getAdapter();
        click(a.getWindow().getDecorView(), R.id.mine_con_textview);
        // Tapping the selected tab again reloads it with a new adapter, so the wait ends only
        // after the reload.
        waitUntil(() -> done.getAdapter() != before);
        assertEquals("删除 物流", buttons(row(done, 6)));
    }

    @Test
    public void aClosedOrderListTakesNoMoreBroadcasts() throws Exception {
        key = login();
        // An ActivityController is used so the test can drive the screen through pause, stop and
        // destroy.
        ActivityController<MineOrderActivity> c = Robolectric.buildActivity(MineOrderActivity.class,
                new Intent(context(), MineOrderActivity.class).putExtra("type", "0")).setup();
        row(list(c.get(), R.id.mine_order_listview), 2);
        click(c.get().getWindow().getDecorView(), R.id.techan_back);
        c.pause().stop().destroy();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context());
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so both
        // false results show the destroyed list unregistered its receivers.
        assertFalse(broadcasts.sendBroadcast(new Intent(Broadcast.broadcastAdapterToFinish)));
        assertFalse(broadcasts.sendBroadcast(new Intent(Broadcast.broadcastAdapterToNotify)));
    }

    @Test
    public void aRowHandedBackForAnotherOrderActsOnTheOrderItShows() throws Exception {
        MineOrderActivity a = orders("0");
        ListView all = list(a, R.id.mine_order_listview);
        row(all, 6);
        // Scrolling, the list hands the row it made for the newest order (2) back to show the last one.
        View recycled = all.getAdapter().getView(5, all.getAdapter().getView(0, null, all), all);
        assertEquals(SN + 6, text(recycled, R.id.dingdannum));
        click(recycled, R.id.shanchu);
        waitForToast("删除成功");
        assertNull(order(6));
        // The delete from the reused view hits order 6 only; order 2 is still listed and unpaid
        // (state 10).
        assertEquals(10, order(2).getInt("order_state"));
    }

    @Test
    public void anEndedSessionLogsOut() throws Exception {
        // A one-element array lets the anonymous receiver set the flag the wait reads.
        boolean[] loggedOut = new boolean[1];
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                loggedOut[0] = true;
            }
        }, new IntentFilter(Broadcast.broadcastLgout));
        key = login();
        // Logging out on the server ends the key, so loading the order list with it should make
        // the app send the logout broadcast.
        call("act=logout&op=index", "key", key);
        Intent intent = new Intent(context(), MineOrderActivity.class);
        intent.putExtra("type", "0");
        start(MineOrderActivity.class, intent);
        waitUntil(() -> loggedOut[0]);
    }
}
