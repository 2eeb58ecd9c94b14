/*
 * Robolectric tests drive the quantity picker screen and check what it does on screen and in the
 * test server's cart. buyBox builds the launch Intent the way the detail screen does, with code
 * "0" for buy now and "1" for add to cart. quantityInCart reads the server cart back for the
 * single goods id these tests use. Login state comes either from login() or from a row written
 * straight into the local userkey table.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 10: choose a quantity, then buy now or add to the cart. */
public class BuyBoxTest extends ShopTestCase {

    /** The buy box as the detail screen's 立即购买 (code 0) or 加入购物车 (code 1) opens it. */
    private ProDetailBuyActivity buyBox(String code, String stock) {
        return start(ProDetailBuyActivity.class, new Intent(context(), ProDetailBuyActivity.class)
                .putExtra("code", code).putExtra("gc_id", "100391").putExtra("num", stock)
                .putExtra("price", "86.90").putExtra("image_url", server.shopUrl() + "/img/g100391.png"));
    }

    /**
     * Scans the server cart list for goods 100391 and returns its goods_num, or 0 when that goods
     * is not in the cart.
     */
    private int quantityInCart(String key) throws Exception {
        JSONArray cart = call("act=member_cart&op=cart_list&key=" + key).getJSONArray("cart_list");
        for (int i = 0; i < cart.length(); i++) {
            JSONObject row = cart.getJSONObject(i);
            if (row.getString("goods_id").equals("100391")) {
                return row.getInt("goods_num");
            }
        }
        return 0;
    }

    @Test
    public void quantityStaysWithinOneAndTheStockAndBuyNowOpensCheckout() throws Exception {
        login();
        // With stock 3, one − leaves the count at 1 and four + presses stop at 3. The last − gives
        // 2, so checkout must receive "100391|2" with ifcart "0".
        ProDetailBuyActivity activity = buyBox("0", "3");
        View root = activity.getWindow().getDecorView();
        assertEquals("86.90", text(root, R.id.price));
        assertEquals("3", text(root, R.id.num));
        assertEquals("1", text(root, R.id.buy_num));
        click(root, R.id.jian);
        assertEquals("1", text(root, R.id.buy_num));
        for (int i = 0; i < 4; i++) {
            click(root, R.id.jia);
        }
        assertEquals("3", text(root, R.id.buy_num));
        click(root, R.id.jian);
        click(root, R.id.sure);
        Intent checkout = nextStarted(activity);
        assertEquals(MineOrderPayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("0", checkout.getStringExtra("ifcart"));
        assertEquals("100391|2", checkout.getStringExtra("cart_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addToCartPutsItInTheCartOrShowsTheServersRefusal() throws Exception {
        String key = login();
        ProDetailBuyActivity activity = buyBox("1", "64");
        View root = activity.getWindow().getDecorView();
        // Starting from 1, one + makes 2, which the server cart must then hold.
        click(root, R.id.jia);
        click(root, R.id.sure);
        waitForToast("添加购物车成功");
        assertEquals(2, quantityInCart(key));

        // The server quantity becomes 2 + 62 = 64, equal to the stock of 64. One more piece from a
        // fresh box must then be refused, and the count stays 64.
        call("act=member_cart&op=cart_add&key=" + key, "goods_id", "100391", "quantity", "62");
        activity = buyBox("1", "64");
        click(activity.getWindow().getDecorView(), R.id.sure);
        waitForToast("库存不足");
        assertEquals(64, quantityInCart(key));
    }

    @Test
    public void loggedOutOrWithAStaleKeyItOpensTheLoginScreen() throws Exception {
        // No login has happened yet, so the tap goes straight to the login screen.
        ProDetailBuyActivity activity = buyBox("1", "64");
        click(activity.getWindow().getDecorView(), R.id.sure);
        assertEquals(MineLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        ContentValues stale = new ContentValues();
        stale.put("id", 1);
        stale.put("username", USER);
        stale.put("key", "stale");
        // Writes row id 1 with a key the server does not accept, so the box gets a refusal from
        // the server rather than taking the logged-out path.
        new DatabaseHelper(context(), "xw_lxs").getWritableDatabase().insert("userkey", null, stale);
        activity = buyBox("1", "64");
        click(activity.getWindow().getDecorView(), R.id.sure);
        // The lambda needs an effectively final reference, which activity is not once it has been
        // reassigned.
        ProDetailBuyActivity box = activity;
        // The login screen opens only after the server answers, so the test waits for the start
        // instead of reading it at once.
        waitUntil(() -> shadowOf(box).peekNextStartedActivity() != null);
        assertEquals(MineLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
