/*
 * Robolectric tests of the checkout screen, entered from the cart or from an Intent shaped like
 * the buy box's, with the test server holding addresses, vouchers and orders. checkout() opens the
 * screen and waits until it has loaded. pickAddress, pickVoucher and submit act through the
 * address screen, voucher dialog and payment dialog the way a user would, and order() rereads a
 * placed order by pay_sn. Totals are checked as goods total plus freight minus voucher across
 * address changes and the pickup switch.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: checkout (MineOrderPayActivity), its address change, voucher, pickup and payment choice. */
public class CheckoutTest extends ShopTestCase {
    private String key;
    private MineOrderPayActivity pay;
    private View root;

    /**
     * The goods total label is filled only after the server answers, so a non-empty zongjia means
     * the screen has loaded. This also sets pay and root for the other helpers.
     */
    private void checkout(Intent intent) {
        pay = start(MineOrderPayActivity.class, intent);
        root = pay.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.zongjia).length() > 0);
    }

    /**
     * ifcart "0" with a "goods id|quantity" cart_id, the shape of the buy box's Intent.
     */
    private Intent fromBuyBox(String goodsAndQuantity) {
        return new Intent(context(), MineOrderPayActivity.class).putExtra("ifcart", "0").putExtra("cart_id", goodsAndQuantity);
    }

    /**
     * Passes the position as both the row position and the id given to the click listener.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks the address at this row in MineAddActivity, as the checkout's address block opens it. */
    private void pickAddress(int position) {
        click(root, R.id.order_add);
        // Robolectric only records started activities, so the address screen is started here from
        // the Intent the checkout sent.
        Intent intent = nextStarted(pay);
        assertEquals("1", intent.getStringExtra("type"));
        MineAddActivity addresses = start(MineAddActivity.class, intent);
        ListView list = addresses.findViewById(R.id.mine_add_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Tapping a row finishes the address screen. Callers wait on the freight label for the
        // checkout to update.
        tap(list, position);
        assertTrue(addresses.isFinishing());
    }

    private void pickVoucher(int position) {
        click(root, R.id.youhuiquan);
        // The voucher choice is a framework AlertDialog whose list is tapped directly.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getListView(), position);
    }

    /** 提交, then the payment method at this position of the dialog; returns the dialog's list. */
    private ListView submit() {
        // The dialog shown before the tap is kept so the wait can tell the new payment dialog
        // apart. That dialog is a support-library AlertDialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(root, R.id.tijiao);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** The member's order of this pay_sn as the server now lists it. */
    private JSONObject order(String paySn) throws Exception {
        // Finds the group whose pay_sn matches and returns the first order in it. An
        // AssertionError is thrown when no group matches.
        JSONArray groups = call("act=member_order&op=order_list&key=" + key, "key", key).getJSONArray("order_group_list");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("pay_sn").equals(paySn)) {
                return groups.getJSONObject(i).getJSONArray("order_list").getJSONObject(0);
            }
        }
        throw new AssertionError("no order " + paySn);
    }

    @Test
    public void fromTheCartWithAnotherAddressAndAVoucherTheOrderIsPlacedUnpaid() throws Exception {
        key = login();
        MineShoppingCarActivity cart = start(MineShoppingCarActivity.class);
        ListView cartList = cart.findViewById(R.id.mine_shopping_car_listview);
        waitUntil(() -> cartList.getAdapter() != null && cartList.getAdapter().getCount() == 2);
        click(cart.getWindow().getDecorView(), R.id.jiesun);
        checkout(nextStarted(cart));

        ListView goods = pay.findViewById(R.id.mine_order_pay_listview);
        assertEquals(2, goods.getAdapter().getCount());
        View first = goods.getAdapter().getView(0, null, goods);
        assertEquals("桂林米粉原味礼盒", text(first, R.id.detail));
        assertEquals("x2", text(first, R.id.sum));
        assertEquals("李雷", text(root, R.id.name));
        assertEquals("广西 南宁市 青秀区民族大道88号", text(root, R.id.address));
        assertEquals("84.70", text(root, R.id.zongjia));
        assertEquals("8.00", text(root, R.id.yunfei));
        // Goods of 84.70 plus 8.00 freight to the default address give 92.70.
        assertEquals("92.70", text(root, R.id.total_price));

        // Another province: more freight.
        pickAddress(1);
        // The second address raises freight to 13.00, so the total is 84.70 + 13.00 = 97.70.
        waitUntil(() -> text(root, R.id.yunfei).equals("13.00"));
        assertEquals("韩梅梅", text(root, R.id.name));
        assertEquals("广东 广州市 天河区天河路1号", text(root, R.id.address));
        assertEquals("97.70", text(root, R.id.total_price));

        // A voucher lowers the total, from the freight now shown.
        pickVoucher(0);
        String label = text(root, R.id.youhuiquan);
        assertTrue(label, label.endsWith("减5"));
        // The first voucher, whose label ends in 减5, takes 5 off the new total: 97.70 − 5 = 92.70.
        assertEquals("92.70", text(root, R.id.total_price));

        ListView methods = submit();
        // Delivery offers four payment methods. The second opens the web payment screen with type
        // "1" and the member's key, and checkout finishes.
        assertEquals(4, methods.getAdapter().getCount());
        tap(methods, 1);
        Intent web = nextStarted(pay);
        assertEquals(MineOrderPayWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("1", web.getStringExtra("type"));
        assertEquals(key, web.getStringExtra("key"));
        assertTrue(pay.isFinishing());

        String paySn = web.getStringExtra("pay_sn");
        JSONObject order = order(paySn);
        assertEquals("10", order.getString("order_state"));
        assertEquals("92.70", order.getString("order_amount"));
        // Ordering from the cart leaves the server cart empty.
        assertEquals(0, call("act=member_cart&op=cart_list&key=" + key).getJSONArray("cart_list").length());

        // Payment is a billing service: the server answers unpaid, the screen shows it, the order stays unpaid.
        MineOrderPayWebActivity paying = start(MineOrderPayWebActivity.class, web);
        waitUntil(() -> text(paying.getWindow().getDecorView(), R.id.show2).equals("支付宝:支付未完成"));
        // After the payment page reports an unfinished payment, the order keeps the state it was
        // placed with.
        assertEquals("10", order(paySn).getString("order_state"));
    }

    @Test
    public void fromTheBuyBoxWithPickup() throws Exception {
        key = login();
        // 3 × 12.90 = 38.70 in goods plus 8.00 freight gives 46.70.
        checkout(fromBuyBox("100336|3"));
        ListView goods = pay.findViewById(R.id.mine_order_pay_listview);
        assertEquals(1, goods.getAdapter().getCount());
        assertEquals("x3", text(goods.getAdapter().getView(0, null, goods), R.id.sum));
        assertEquals("38.70", text(root, R.id.zongjia));
        assertEquals("46.70", text(root, R.id.total_price));

        Switch ziti = pay.findViewById(R.id.ziti);
        assertTrue(ziti.isEnabled());
        // Pickup hides the address block and shows the store address. Freight drops to zero, so
        // the total is the goods alone, 38.70.
        ziti.setChecked(true);
        assertEquals(View.GONE, root.findViewById(R.id.order_add).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.order_add_ziti).getVisibility());
        assertEquals("南宁市青秀区民族大道100号桂味特产馆门店", text(root, R.id.zitidizhi));
        assertEquals("0.00", text(root, R.id.yunfei));
        assertEquals("38.70", text(root, R.id.total_price));

        // Pickup offers three methods; WeChat needs its app, which is not installed.
        ListView methods = submit();
        assertEquals(3, methods.getAdapter().getCount());
        tap(methods, 0);
        assertTrue(ShadowToast.showedToast("需要安装微信才能使用该功能"));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // The third method opens the web screen with type "2", and the server order carries no
        // shipping fee.
        tap(methods, 2);
        Intent web = nextStarted(pay);
        assertEquals("2", web.getStringExtra("type"));
        JSONObject order = order(web.getStringExtra("pay_sn"));
        assertEquals("0.00", order.getString("shipping_fee"));
        assertEquals("38.70", order.getString("order_amount"));
    }

    @Test
    public void anAddressChangeDropsTheChosenVoucher() throws Exception {
        key = login();
        checkout(fromBuyBox("100336|3"));
        pickVoucher(0);
        // With the voucher, 46.70 − 5 = 41.70.
        assertEquals("41.70", text(root, R.id.total_price));
        pickAddress(1);
        waitUntil(() -> text(root, R.id.yunfei).equals("13.00"));
        // The address change resets the voucher label to ">". The total becomes 38.70 + 13.00 =
        // 51.70 with no discount, and the placed order carries the same amount.
        assertEquals(">", text(root, R.id.youhuiquan));
        assertEquals("51.70", text(root, R.id.total_price));

        tap(submit(), 1);
        JSONObject order = order(nextStarted(pay).getStringExtra("pay_sn"));
        assertEquals("51.70", order.getString("order_amount"));
    }

    @Test
    public void pickupKeepsTheChosenVoucherInTheTotal() throws Exception {
        key = login();
        checkout(fromBuyBox("100336|3"));
        Switch ziti = pay.findViewById(R.id.ziti);
        ziti.setChecked(true);
        pickVoucher(0);
        // With pickup and the voucher the total is 38.70 − 5 = 33.70. Pickup off brings back the
        // 8.00 freight (41.70), and pickup on returns 33.70 with the voucher kept.
        assertEquals("33.70", text(root, R.id.total_price));
        ziti.setChecked(false);
        assertEquals("41.70", text(root, R.id.total_price));
        ziti.setChecked(true);
        assertEquals("33.70", text(root, R.id.total_price));
        tap(submit(), 1);
        assertEquals("33.70", order(nextStarted(pay).getStringExtra("pay_sn")).getString("order_amount"));
    }

    @Test
    public void aClosedCheckoutTakesNoMoreAddresses() throws Exception {
        key = login();
        // Built with a controller so the test can destroy the screen itself.
        ActivityController<MineOrderPayActivity> c = Robolectric.buildActivity(MineOrderPayActivity.class, fromBuyBox("100336|1")).setup();
        pay = c.get();
        root = pay.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.zongjia).length() > 0);
        click(root, R.id.techan_back);
        c.pause().stop().destroy();
        // False means no receiver for the address broadcast remains after destroy.
        assertFalse(LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(Broadcast.broadcastAddressToBuy)));
    }

    @Test
    public void withoutAnAddressTheOrderIsRefused() throws Exception {
        key = login();
        // Deleting addresses 1 and 2 leaves the member with none.
        call("act=member_address&op=address_del&key=" + key, "address_id", "1");
        call("act=member_address&op=address_del&key=" + key, "address_id", "2");
        checkout(fromBuyBox("100336|1"));
        assertEquals("请添加或选择地址", text(root, R.id.address));
        click(root, R.id.tijiao);
        assertTrue(ShadowToast.showedToast("请添加或者选择收货地址"));
        // Submitting only shows the toast; no payment dialog is showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedOutCheckoutOpensTheLogin() {
        pay = start(MineOrderPayActivity.class, fromBuyBox("100336|1"));
        // Without a login the screen finishes itself and opens login, so the wait covers the time
        // until it finishes.
        waitUntil(pay::isFinishing);
        assertEquals(MineLoginActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
    }
}
