/*
 * Tests the activities list and detail, the spad-driven promotion pages, group buys, themed
 * voucher pages, the goods template page with its cart adapter, and bundles. Each test reads the
 * server's reply through call and compares it with what the screen shows. host builds intents from
 * key/value pairs, row waits for an exact row count and inflates one row, tap clicks a row and
 * returns the intent it started, and assertOpens checks the target screen and its "gc_id" extra.
 * Voucher claims are checked by counting the member's voucher_list before and after, which needs a
 * key from login().
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: activities, 活动 / 抢购 / 团购 pages, themed voucher pages, goods templates, bundles. */
public class PromotionsTest extends ShopTestCase {

    private static Intent host(Class<?> screen, String... extras) {
        Intent intent = new Intent(context(), screen);
        // Extras come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Waits until the list or grid shows n rows and returns the view of row i. */
    private static View row(AbsListView list, int n, int i) {
        // The wait needs exactly n rows, so it fails by timeout if the screen shows more or fewer
        // rows than the server list holds.
        waitUntil(() -> list.getAdapter().getCount() == n);
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps row i and returns what it started. */
    private static Intent tap(Activity activity, AbsListView list, int i) {
        ListAdapter a = list.getAdapter();
        // The click is given the adapter's real item id, so a listener that reads the id gets the
        // same value a touch would give it.
        list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
        return nextStarted(activity);
    }

    private static void assertOpens(Class<?> screen, Intent intent, String gcId) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(gcId, intent.getStringExtra("gc_id"));
    }

    /** The getSpadList entries of one code. */
    private List<JSONObject> spads(String code) throws Exception {
        // The reply is filtered again by spad_code, so entries of other codes are dropped; the
        // server's order is kept.
        JSONArray all = call("act=index&op=getSpadList", "spad_code", code).getJSONArray("spad_list");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("spad_code").equals(code)) {
                l.add(all.getJSONObject(i));
            }
        }
        return l;
    }

    /** The colour of slot order 1 of a header code. */
    private int colour(String code) throws Exception {
        for (JSONObject e : spads(code)) {
            if (e.getString("spad_order").equals("1")) {
                // The colour slot keeps its colour string in spad_url; for example "#FF0000"
                // parses to 0xFFFF0000.
                return Color.parseColor(e.getString("spad_url"));
            }
        }
        // A code with no order-1 slot fails the test instead of returning a default colour.
        throw new AssertionError("no colour slot " + code);
    }

    private static int background(View v) {
        // The cast assumes a plain colour background; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void activitiesListWithDatesOpenTheirGoods() throws Exception {
        JSONObject first = call("act=activity&op=index").getJSONArray("activity_list").getJSONObject(0);
        // The list is fetched a second time just to learn its length, the row count the grid must
        // reach.
        int n = call("act=activity&op=index").getJSONArray("activity_list").length();
        ActivityActivity list = start(ActivityActivity.class, host(ActivityActivity.class));
        AbsListView grid = list.findViewById(R.id.cuxio_gridview);
        View cell = row(grid, n, 0);
        assertEquals(first.getString("activity_title"), text(cell, R.id.text));
        // Start and end dates are each converted and joined with "到", and the next line requires
        // yyyy-MM-dd on both sides.
        assertEquals(DateUtils.getStringToStringDate(first.getString("activity_start_date")) + "到"
                + DateUtils.getStringToStringDate(first.getString("activity_end_date")), text(cell, R.id.text3));
        assertTrue(text(cell, R.id.text3).matches("\\d{4}-\\d\\d-\\d\\d到\\d{4}-\\d\\d-\\d\\d"));

        Intent open = tap(list, grid, 0);
        assertEquals(ActivityDetailActivity.class.getName(), open.getComponent().getClassName());
        ActivityDetailActivity detail = start(ActivityDetailActivity.class, open);
        assertEquals(first.getString("activity_title"), text(detail.getWindow().getDecorView(), R.id.techan_title));
        JSONArray items = call("act=activity&op=detail", "activity_id", first.getString("activity_id"))
                .getJSONArray("activity_detail_list");
        AbsListView goods = detail.findViewById(R.id.pro_detail_listview);
        // Row 1 of the detail list shows item 1's name, and tapping it opens the product with
        // item_id as "gc_id".
        assertEquals(items.getJSONObject(1).getString("item_name"), text(row(goods, items.length(), 1), R.id.shop_detail));
        Intent product = tap(detail, goods, 1);
        assertOpens(ProDetailActivity.class, product, items.getJSONObject(1).getString("item_id"));
        assertEquals(items.getJSONObject(1).getString("item_name"), product.getStringExtra("techanName"));
    }

    /** A page of header code {@code head} and grid code {@code goods}. */
    private void spadPage(Class<? extends Activity> screen, String head, String goods) throws Exception {
        List<JSONObject> cells = spads(goods);
        Activity page = start(screen, host(screen, "techanChandi", "限时活动", "img", ""));
        assertEquals("限时活动", text(page.getWindow().getDecorView(), R.id.techan_title));
        AbsListView grid = page.findViewById(R.id.cuxio_gridview);
        // Cell 2 must show the third entry of the goods code, once the grid holds all of that
        // code's entries.
        assertEquals(cells.get(2).getString("spad_name"), text(row(grid, cells.size(), 2), R.id.text));
        // The background is set only when the header reply arrives, so a null check comes first
        // and avoids a NullPointerException in background.
        waitUntil(() -> grid.getBackground() != null);
        assertEquals(colour(head), background(grid));
        Intent product = tap(page, grid, 2);
        assertOpens(ProDetailActivity.class, product, cells.get(2).getString("spad_id"));
        assertEquals(cells.get(2).getString("spad_name"), product.getStringExtra("techanName"));
    }

    @Test
    public void huodongAndQianggouPagesShowTheirSlotsAndGoods() throws Exception {
        spadPage(HuodongActivity.class, "E", "F");
        spadPage(QianggouActivity.class, "I", "J");
    }

    @Test
    public void tuangouPageShowsGroupBuys() throws Exception {
        JSONArray offers = call("act=groupbuy&op=groupbuy_list").getJSONArray("groupbuy_list");
        JSONObject last = offers.getJSONObject(offers.length() - 1);
        TuangouActivity page = start(TuangouActivity.class, host(TuangouActivity.class, "techanChandi", "团购", "img", ""));
        AbsListView grid = page.findViewById(R.id.cuxio_gridview);
        // The last offer is checked: text2 holds groupbuy_price and text3 holds goods_price.
        View cell = row(grid, offers.length(), offers.length() - 1);
        assertEquals(last.getString("groupbuy_name"), text(cell, R.id.text));
        assertEquals(last.getString("groupbuy_price"), text(cell, R.id.text2));
        assertEquals(last.getString("goods_price"), text(cell, R.id.text3));
        // The seed's G colour slot has no colour: once the header is shown the grid keeps the layout's background.
        waitUntil(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null);
        assertNull(grid.getBackground());
        Intent product = tap(page, grid, offers.length() - 1);
        assertOpens(ProDetailActivity.class, product, last.getString("goods_id"));
        assertEquals(last.getString("goods_name"), product.getStringExtra("techanName"));
    }

    private int vouchers(String key) throws Exception {
        // Only vouchers in state "1" are counted, with the key sent in the query string.
        return call("act=member_voucher&op=voucher_list&key=" + key, "voucher_state", "1").getJSONArray("voucher_list").length();
    }

    @Test
    public void themedPagesOpenTheirGoodsAndClaimVouchers() throws Exception {
        String key = login();
        // Each row holds the screen, its goods tile id, the goods id that tile must open and its
        // voucher tile id.
        Object[][] pages = {
            { NvshengActivity.class, R.id.nvshengjie_06, "100574", R.id.nvshengjie_03 },
            { SanyuesanActivity.class, R.id.sanyuesan03, "100336", R.id.nvshengjie_04 },
            { YuanxiaoActivity.class, R.id.APP_11_02, "100559", R.id.app0203 },
        };
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) p[0];
            Activity page = start(type, host(type, "techanChandi", "节日专场"));
            View root = page.getWindow().getDecorView();
            assertEquals("节日专场", text(root, R.id.techan_title));
            click(root, (Integer) p[1]);
            Intent product = nextStarted(page);
            assertOpens(ProDetailActivity.class, product, (String) p[2]);
            String name = product.getStringExtra("techanName");
            // The name extra is either empty or the server's goods_name for that id.
            assertTrue(name.isEmpty() || name.equals(call("act=goods&op=goods_detail", "goods_id", (String) p[2])
                    .getJSONObject("goods_info").getString("goods_name")));

            int before = vouchers(key);
            // Resetting first stops waitForToast from matching a toast left over from the previous
            // page or claim.
            ShadowToast.reset();
            click(root, (Integer) p[3]);
            waitForToast("领取成功");
            assertEquals(before + 1, vouchers(key));
            ShadowToast.reset();
            click(root, (Integer) p[3]);
            // A second claim of the same voucher gives this toast and leaves the count unchanged.
            waitForToast("您已领取过该代金券");
            assertEquals(before + 1, vouchers(key));
        }
    }

    @Test
    public void voucherTileLoggedOutAsksToLogIn() {
        NvshengActivity page = start(NvshengActivity.class, host(NvshengActivity.class, "techanChandi", "女神节"));
        // No login() comes before this, so the voucher tile must show the login toast, start the
        // login screen and finish the page.
        click(page.getWindow().getDecorView(), R.id.nvshengjie_02);
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(MineLoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void goodsTemplateFillsBannerVouchersAndSlots() throws Exception {
        String key = login();
        JSONArray tp = call("act=goods_tp_list&op=goods_template_list", "gt_class_id", "1").getJSONArray("goods_tp_list");
        // The first small slot's entry lies past entry 4's big count plus 5; for example, a
        // goods_big_num of 2 picks entry 7.
        JSONObject small1 = tp.getJSONObject(tp.getJSONObject(4).getInt("goods_big_num") + 5);
        HuodongmubanActivity page = start(HuodongmubanActivity.class, host(HuodongmubanActivity.class, "techanChandi", "专题", "gc_id", "1"));
        View root = page.getWindow().getDecorView();
        // small1 becomes visible only after the template reply is laid out, so the checks below
        // wait for it.
        waitUntil(() -> root.findViewById(R.id.small1).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.big).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.big2).getVisibility());
        assertEquals(small1.getString("goods_name"), text(root, R.id.text11));
        assertEquals("¥" + small1.getString("goods_price"), text(root, R.id.text12));
        // With the seed data, slot small30 stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.small30).getVisibility());
        click(root, R.id.small1);
        assertOpens(ProDetailActivity.class, nextStarted(page), small1.getString("goods_id"));

        // The voucher tile shows for this template, and a click on it adds one voucher to the
        // member's list.
        assertEquals(View.VISIBLE, root.findViewById(R.id.youhuiquan3).getVisibility());
        int before = vouchers(key);
        click(root, R.id.youhuiquan3);
        waitForToast("领取成功");
        assertEquals(before + 1, vouchers(key));
    }

    @Test
    public void templateCartRowButtonsActOnTheRowTheirViewShowsNow() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : new String[] { "1", "2" }) {
            Map<String, String> row = new HashMap<>();
            for (String k : new String[] { "name", "detail", "price", "goods_image_url" }) {
                row.put(k, "");
            }
            row.put("cart_id", id);
            row.put("sum", "1");
            row.put("goods_storage", "5");
            row.put("check", "1");
            // The two rows differ only in cart_id; sum 1 and storage 5 leave room to increase the
            // count.
            rows.add(row);
        }
        HuodongmubanAdapter adapter = new HuodongmubanAdapter(context());
        adapter.setData(rows);
        // The row view made for the first row now shows the second.
        View view = adapter.getView(1, adapter.getView(0, null, null), null);
        click(view, R.id.jia);
        // The plus button changes only the row the recycled view now shows: row 1 goes from 1 to 2
        // and row 0 stays at 1.
        assertEquals("2", rows.get(1).get("sum"));
        assertEquals("1", rows.get(0).get("sum"));
        click(view, R.id.jian);
        // The minus button brings the same row back to 1.
        assertEquals("1", rows.get(1).get("sum"));
        assertEquals("1", rows.get(0).get("sum"));
    }

    @Test
    public void bundleShowsItsGoodsAndOpensTheBuyBox() throws Exception {
        // The second bundle is used, and its goods come from bundling_goods for its bl_id.
        JSONObject bundle = call("act=bundling&op=bundling_list").getJSONArray("bundling_list").getJSONObject(1);
        String id = bundle.getString("bl_id");
        JSONArray goods = call("act=bundling&op=bundling_goods", "bl_id", id).getJSONArray("bundling_goods");
        YouhuiDetailActivity page = start(YouhuiDetailActivity.class,
                host(YouhuiDetailActivity.class, "gc_id", id, "techanName", "优惠套装", "img", "/img/b.png"));
        View root = page.getWindow().getDecorView();
        AbsListView list = page.findViewById(R.id.youhui_listview);
        View last = row(list, goods.length(), goods.length() - 1);
        assertEquals(goods.getJSONObject(goods.length() - 1).getString("goods_name"), text(last, R.id.text));
        assertEquals(goods.getJSONObject(goods.length() - 1).getString("bl_goods_price"), text(last, R.id.text2));
        // The title appears once the bundle reply has arrived; optString yields "" if bl_name is
        // absent.
        waitUntil(() -> text(root, R.id.youhui_title).equals(bundle.optString("bl_name")));
        assertEquals("¥" + bundle.getString("bl_discount_price"), text(root, R.id.youhui_jiage));
        assertEquals("¥" + bundle.getString("bl_freight"), text(root, R.id.youhui_yunfei));
        assertOpens(ProDetailActivity.class, tap(page, list, 0), goods.getJSONObject(0).getString("goods_id"));

        // Code "0" goes with the buy-now button and "1" with the add-to-cart button.
        String[][] buttons = { { "0", "立即购买" }, { "1", "加入购物车" } };
        int[] ids = { R.id.pro_buy_now, R.id.pro_put_buy };
        for (int i = 0; i < 2; i++) {
            assertEquals(buttons[i][1], text(root, ids[i]));
            click(root, ids[i]);
            Intent buy = nextStarted(page);
            // Both buttons open the buy box for the bundle id with quantity 1, the bundle's
            // discount price and the image path passed in the intent.
            assertOpens(ProDetailBuyActivity.class, buy, id);
            assertEquals(buttons[i][0], buy.getStringExtra("code"));
            assertEquals("1", buy.getStringExtra("num"));
            assertEquals(bundle.getString("bl_discount_price"), buy.getStringExtra("price"));
            assertEquals("/img/b.png", buy.getStringExtra("image_url"));
        }
    }
}
