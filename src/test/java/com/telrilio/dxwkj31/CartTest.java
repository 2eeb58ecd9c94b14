/*
 * Robolectric tests of the cart screen and its row adapter, checked against the test server's cart
 * for the logged-in member. open() logs in and waits for the two rows the server cart starts with.
 * row() builds a fresh row view from the adapter, and serverCart() rereads the server list, so
 * each step can compare screen and server. Results are read from the total price label, the Intent
 * sent to checkout and the server's goods_num values. The later tests cover a row view reused
 * while scrolling and receivers removed on destroy.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job: the cart (MineShoppingCarActivity with MineShoppingCarAdapter). */
public class CartTest extends ShopTestCase {
    /**
     * Set by open(), or directly by tests that seed the cart first, and read by row(),
     * serverCart() and dragTo().
     */
    private MineShoppingCarActivity cart;
    private ListView list;
    private String key;

    private void open() throws Exception {
        key = login();
        cart = start(MineShoppingCarActivity.class);
        list = cart.findViewById(R.id.mine_shopping_car_listview);
        // The adapter is set only once the server list arrives, so the wait covers both a missing
        // adapter and a partial count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /**
     * Passing null as convertView makes the adapter build a new view, separate from the ones the
     * ListView shows, whose buttons still act on that row.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Wraps the checked JSON exception in an AssertionError so this can be called inside waitUntil
     * lambdas.
     */
    private JSONArray serverCart() {
        try {
            return call("act=member_cart&op=cart_list&key=" + key).getJSONArray("cart_list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rowsShowAndQuantityChangesReachTheServer() throws Exception {
        open();
        View first = row(0);
        assertEquals("桂味特产馆", text(first, R.id.name));
        assertEquals("桂林米粉原味礼盒", text(first, R.id.detail));
        assertEquals("12.90", text(first, R.id.price));
        assertEquals("2", text(first, R.id.sum));
        assertEquals("松露巧克力礼盒", text(row(1), R.id.detail));
        assertTrue(((CheckBox) first.findViewById(R.id.choice)).isChecked());
        // Both rows start checked: 2 × 12.90 for the first row plus 58.90 for the second, 25.80 +
        // 58.90 = 84.70.
        assertEquals("84.70", text(cart.getWindow().getDecorView(), R.id.total_price));

        // + raises the first row to 3, so the total becomes 3 × 12.90 + 58.90 = 97.60 and the
        // server must hold 3.
        click(first, R.id.jia);
        assertEquals("3", text(first, R.id.sum));
        waitUntil(() -> text(cart.getWindow().getDecorView(), R.id.total_price).equals("97.60"));
        assertEquals(3, serverCart().getJSONObject(0).getInt("goods_num"));

        click(first, R.id.jian);
        waitUntil(() -> text(cart.getWindow().getDecorView(), R.id.total_price).equals("84.70"));
        assertEquals(2, serverCart().getJSONObject(0).getInt("goods_num"));

        // One is the least: − on a single piece keeps it at one.
        View second = row(1);
        click(second, R.id.jian);
        assertEquals("1", text(second, R.id.sum));
        // optJSONObject and optInt return defaults instead of throwing while the server row is not
        // yet as expected.
        waitUntil(() -> serverCart().optJSONObject(1).optInt("goods_num") == 1);
        // The total is unchanged because the second row was already at one piece.
        assertEquals("84.70", text(cart.getWindow().getDecorView(), R.id.total_price));
    }

    @Test
    public void selectAllDeleteAndSettle() throws Exception {
        open();
        View root = cart.getWindow().getDecorView();
        CheckBox all = cart.findViewById(R.id.check_all);
        assertTrue(all.isChecked());

        // 全选 off: the cart reloads with every row cleared.
        all.performClick();
        // Unchecking all reloads the list, so the wait needs both the two rows again and a zero
        // total.
        waitUntil(() -> list.getAdapter().getCount() == 2 && text(root, R.id.total_price).equals("0.00"));
        assertFalse(all.isChecked());
        // With nothing checked, settling only shows the toast and starts no activity.
        click(root, R.id.jiesun);
        assertTrue(ShadowToast.showedToast("请至少选择一款商品"));
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Check the second row and settle: checkout gets just that row.
        click(row(1), R.id.choice);
        // Only the second row is checked, so the total is its single 58.90. Checkout receives its
        // cart id and quantity as "2|1", with ifcart "1".
        waitUntil(() -> text(root, R.id.total_price).equals("58.90"));
        click(root, R.id.jiesun);
        android.content.Intent checkout = nextStarted(cart);
        assertEquals(MineOrderPayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("1", checkout.getStringExtra("ifcart"));
        assertEquals("2|1", checkout.getStringExtra("cart_id"));

        // 删除 takes the checked row off the list and the server.
        click(root, R.id.dele);
        // The list drops the row at once, while the server delete is waited for. Cart id 1 is the
        // row that must remain.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("0.00", text(root, R.id.total_price));
        waitUntil(() -> serverCart().length() == 1);
        assertEquals(1, serverCart().getJSONObject(0).getInt("cart_id"));

        // 全选 on again: all rows checked, settle sends cart_id|qty of each.
        all.performClick();
        // Only cart id 1 with two pieces is left, so the total is 2 × 12.90 = 25.80, sent as
        // "1|2".
        waitUntil(() -> text(root, R.id.total_price).equals("25.80"));
        assertTrue(all.isChecked());
        click(root, R.id.jiesun);
        assertEquals("1|2", nextStarted(cart).getStringExtra("cart_id"));
    }

    @Test
    public void deletingEveryRowAndAnEmptyCartShowTheHint() throws Exception {
        open();
        View root = cart.getWindow().getDecorView();
        // The empty-cart hint stays hidden while the cart has rows.
        assertEquals(View.GONE, root.findViewById(R.id.tishi).getVisibility());
        // Every row starts checked, so 删除 removes both.
        click(root, R.id.dele);
        assertEquals(0, list.getAdapter().getCount());
        waitUntil(() -> serverCart().length() == 0);
        // A fresh screen is opened to see how an empty server cart loads, as opposed to a list
        // emptied by deleting.
        MineShoppingCarActivity empty = start(MineShoppingCarActivity.class);
        waitUntil(() -> empty.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);
        assertEquals("购物车是空的", text(empty.getWindow().getDecorView(), R.id.tishi));
        assertEquals("0.00", text(empty.getWindow().getDecorView(), R.id.total_price));
    }

    @Test
    public void buttonsOfARowReachedByDraggingActOnThatRow() throws Exception {
        key = login();
        // Eight more goods on top of the two seeded rows make ten, more than fit on screen, as the
        // visible-position check confirms.
        for (String goods : new String[] { "100371", "100391", "100393", "100396", "100402", "100409", "100410", "100412" }) {
            call("act=member_cart&op=cart_add&key=" + key, "goods_id", goods, "quantity", "1");
        }
        cart = start(MineShoppingCarActivity.class);
        list = cart.findViewById(R.id.mine_shopping_car_listview);
        View root = cart.getWindow().getDecorView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 && text(root, R.id.total_price).equals("587.90"));
        assertTrue(list.getLastVisiblePosition() < 6);

        // The seventh row, 全州红油米粉, shows in a row view made for a row above it.
        View seventh = dragTo("全州红油米粉");
        // + on the reused view must change the seventh row. The total grows by that row's price
        // from 587.90 to 642.80, the seventh server row goes to 2, and the first row keeps its 2.
        click(seventh, R.id.jia);
        assertEquals("2", text(seventh, R.id.sum));
        waitUntil(() -> text(root, R.id.total_price).equals("642.80"));
        assertEquals(2, serverCart().getJSONObject(0).getInt("goods_num"));
        assertEquals(2, serverCart().getJSONObject(6).getInt("goods_num"));
    }

    /** Drags the list up with touch moves, as a finger does, until the row of these goods shows whole. */
    private View dragTo(String goods) {
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Makes up to 20 drags. Each is an ACTION_DOWN near the bottom, moves up 4 pixels at a
        // time to near the top, and an ACTION_UP.
        for (int drag = 0; drag < 20; drag++) {
            float y = list.getHeight() - 5;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            for (; y > 5; y -= 4) {
                // Each move advances the event time by 20 ms. Idling the main looper lets the list
                // scroll and lay out before its children are checked.
                list.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, MotionEvent.ACTION_MOVE, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    // A match also needs the row's bottom inside the list, so the returned view is
                    // fully shown. The gesture is closed with ACTION_UP before returning.
                    if (text(child, R.id.detail).equals(goods) && child.getBottom() <= list.getHeight()) {
                        list.dispatchTouchEvent(MotionEvent.obtain(time, time += 1000, MotionEvent.ACTION_UP, x, y, 0));
                        shadowOf(Looper.getMainLooper()).idle();
                        return child;
                    }
                }
            }
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 1000, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Reached only when none of the 20 drags showed the row whole.
        throw new AssertionError(goods + " not reached");
    }

    @Test
    public void aClosedCartTakesNoMoreBroadcasts() throws Exception {
        key = login();
        // Built with a controller rather than start() so the test can drive pause, stop and
        // destroy itself.
        ActivityController<MineShoppingCarActivity> c = Robolectric.buildActivity(MineShoppingCarActivity.class).setup();
        cart = c.get();
        list = cart.findViewById(R.id.mine_shopping_car_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        click(cart.getWindow().getDecorView(), R.id.techan_back);
        c.pause().stop().destroy();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context());
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches. False for
        // both actions shows the destroyed cart no longer listens to either.
        assertFalse(broadcasts.sendBroadcast(new Intent(Broadcast.broadcastShopCar)));
        assertFalse(broadcasts.sendBroadcast(new Intent(Broadcast.broadcastPayToCar)));
    }
}
