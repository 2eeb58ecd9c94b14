/*
 * Tests the delivery-address screens for a session whose account starts with two addresses: the
 * list, adding through the cascading province, city and district wheels, editing, deleting and
 * form checks. It also tests how the list reloads on a broadcastAddress broadcast. openList sets
 * key, addresses and list. pickRegion and fill drive the forms, and serverAddresses reads the
 * server's copy to compare with the screens.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import kankan.wheel.widget.WheelView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: delivery addresses (MineAddActivity with MineAddListEditorAdapter, MineAddAddActivity, MineAddEditActivity).
 * The checkout's pick of an address (type "1") is in CheckoutTest.
 */
public class AddressTest extends ShopTestCase {
    private String key;
    private MineAddActivity addresses;
    private ListView list;

    private void openList() throws Exception {
        key = login();
        // Type "0" opens the list outside the checkout's pick. The rows load asynchronously, so
        // the wait allows a null adapter at first.
        addresses = start(MineAddActivity.class, new Intent(context(), MineAddActivity.class).putExtra("type", "0"));
        list = addresses.findViewById(R.id.mine_add_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    private View row(int position) {
        // Builds a fresh row from the current adapter, so it shows the adapter's data now rather
        // than what was last drawn.
        return list.getAdapter().getView(position, null, list);
    }

    private JSONArray serverAddresses() throws Exception {
        return call("act=member_address&op=address_list&key=" + key).getJSONArray("address_list");
    }

    private static String item(WheelView wheel, int position) {
        // Gives an empty string while the wheel has no adapter or too few rows, so waits can poll
        // it before the cascade loads.
        return wheel.getAdapter() == null || wheel.getAdapter().getCount() <= position ? "" : (String) wheel.getAdapter().getItem(position);
    }

    /** Opens the region wheels, picks these rows one after the other, waiting for each cascade, and confirms. */
    private static void pickRegion(View root, int province, String firstCity, int district, String districtName) {
        WheelView p = root.findViewById(R.id.id_province), c = root.findViewById(R.id.id_city), d = root.findViewById(R.id.id_district);
        // The district wheel fills only after provinces and cities have loaded, so this waits out
        // the whole first cascade.
        waitUntil(() -> item(d, 0).length() > 0);
        click(root, R.id.diqu);
        assertEquals(View.VISIBLE, root.findViewById(R.id.xuanze).getVisibility());
        // Only province and district are clicked, and the city stays on its first row. For
        // example, province 1 must bring 广州市 first and 越秀区 at district row 1.
        p.performItemClick(p.getAdapter().getView(province, null, p), province, province);
        waitUntil(() -> item(c, 0).equals(firstCity) && item(d, district).equals(districtName));
        d.performItemClick(d.getAdapter().getView(district, null, d), district, district);
        click(root, R.id.btn_confirm);
        assertEquals(View.GONE, root.findViewById(R.id.xuanze).getVisibility());
    }

    private static void fill(View root, String name, String phone, String address) {
        ((EditText) root.findViewById(R.id.mine_add_name)).setText(name);
        ((EditText) root.findViewById(R.id.mine_add_phone)).setText(phone);
        ((EditText) root.findViewById(R.id.add_info)).setText(address);
    }

    /**
     * The first row is the default, with a checked box. The new address picked as 广东, 广州市, 越秀区
     * must be stored with ids 44, 4401 and 440104, and the open list must reload to three rows.
     */
    @Test
    public void theListAndANewAddressFromTheWheels() throws Exception {
        openList();
        View first = row(0);
        assertEquals("李雷", text(first, R.id.add_name));
        assertEquals("13800138000", text(first, R.id.add_phone));
        assertEquals("广西 南宁市 青秀区民族大道88号", text(first, R.id.add_con));
        assertEquals("默认地址", text(first, R.id.add_moren));
        assertTrue(((CheckBox) first.findViewById(R.id.add_check)).isChecked());
        assertEquals("设为默认", text(row(1), R.id.add_moren));

        click(addresses.getWindow().getDecorView(), R.id.mine_add_add);
        MineAddAddActivity add = start(MineAddAddActivity.class, nextStarted(addresses));
        View root = add.getWindow().getDecorView();
        WheelView provinces = add.findViewById(R.id.id_province);
        waitUntil(() -> item(add.findViewById(R.id.id_district), 0).equals("青秀区"));
        assertEquals(3, provinces.getAdapter().getCount());
        assertEquals("广西", item(provinces, 0));
        assertEquals("南宁市", item(add.findViewById(R.id.id_city), 0));

        pickRegion(root, 1, "广州市", 1, "越秀区");
        assertEquals("广东", text(root, R.id.mine_add_address_s));
        assertEquals("广州市", text(root, R.id.mine_add_address_shi));
        assertEquals("越秀区", text(root, R.id.mine_add_address_qu));
        fill(root, "张伟", "13612345678", "北京路5号");
        click(root, R.id.mine_add_add);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());

        JSONObject added = serverAddresses().getJSONObject(2);
        assertEquals("张伟", added.getString("true_name"));
        assertEquals(44, added.getInt("province_id"));
        assertEquals(4401, added.getInt("city_id"));
        assertEquals(440104, added.getInt("area_id"));
        // The list hears of it and reloads.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // The new row joins the region parts without spaces, while the first row shows the spaced
        // area text stored with it.
        assertEquals("广东广州市越秀区北京路5号", text(row(2), R.id.add_con));
    }

    /** Taps 保存 and expects the form to refuse with this toast, sending nothing. */
    private static void assertRefused(View root, String toast) {
        // Comparing counts proves that exactly one toast came from this tap, not an earlier toast
        // with the same text.
        int shown = ShadowToast.shownToastCount();
        click(root, R.id.mine_add_add);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * On the add form, a ten-digit phone, a missing region and then an empty name are each
     * refused. On the edit form, a number starting with 2 and an empty street are refused, each
     * with its own toast. The server still keeps two addresses.
     */
    @Test
    public void wrongPhoneNumbersAndEmptyFieldsAreRefused() throws Exception {
        openList();
        MineAddAddActivity add = start(MineAddAddActivity.class);
        View root = add.getWindow().getDecorView();
        waitUntil(() -> item(add.findViewById(R.id.id_district), 0).length() > 0);
        fill(root, "张伟", "1361234567", "北京路5号");
        assertRefused(root, "请输入正确的手机号");
        fill(root, "张伟", "13612345678", "北京路5号");
        assertRefused(root, "请填写或者选择完整内容"); // no region chosen yet
        pickRegion(root, 0, "南宁市", 0, "青秀区");
        fill(root, "", "13612345678", "北京路5号");
        assertRefused(root, "请填写或者选择完整内容");

        click(row(0), R.id.bianji);
        MineAddEditActivity edit = start(MineAddEditActivity.class, nextStarted(addresses));
        View form = edit.getWindow().getDecorView();
        fill(form, "李雷", "23800138000", "民族大道88号");
        assertRefused(form, "请填写正确的手机号");
        fill(form, "李雷", "13800138000", "");
        assertRefused(form, "请填写或者选择完整内容");
        assertEquals(2, serverAddresses().length());
    }

    /**
     * Renaming keeps the region, so the stored area text and area_id 440106 go back unchanged.
     * Picking 北京, 北京市, 朝阳区 then hides that text and stores ids 11 and 110105 with the parts joined
     * without spaces.
     */
    @Test
    public void editingChangesOneAndTheListShowsIt() throws Exception {
        openList();
        click(row(1), R.id.bianji);
        MineAddEditActivity edit = start(MineAddEditActivity.class, nextStarted(addresses));
        View root = edit.getWindow().getDecorView();
        assertEquals("韩梅梅", text(root, R.id.mine_add_name));
        assertEquals("13700137000", text(root, R.id.mine_add_phone));
        assertEquals("天河路1号", text(root, R.id.add_info));
        assertEquals("广东 广州市 天河区", text(root, R.id.mine_add_detail));

        // Another name on the same region: the stored area text goes back as it was.
        ((EditText) root.findViewById(R.id.mine_add_name)).setText("韩梅");
        click(root, R.id.mine_add_add);
        waitForToast("编辑成功");
        assertTrue(edit.isFinishing());
        JSONObject edited = serverAddresses().getJSONObject(1);
        assertEquals("韩梅", edited.getString("true_name"));
        assertEquals("广东 广州市 天河区", edited.getString("area_info"));
        assertEquals(440106, edited.getInt("area_id"));
        waitUntil(() -> list.getAdapter().getCount() == 2 && text(row(1), R.id.add_name).equals("韩梅"));

        // Another region from the wheels.
        click(row(1), R.id.bianji);
        MineAddEditActivity again = start(MineAddEditActivity.class, nextStarted(addresses));
        View form = again.getWindow().getDecorView();
        pickRegion(form, 2, "北京市", 1, "朝阳区");
        assertEquals(View.GONE, form.findViewById(R.id.mine_add_detail).getVisibility());
        click(form, R.id.mine_add_add);
        waitUntil(again::isFinishing);
        edited = serverAddresses().getJSONObject(1);
        assertEquals(11, edited.getInt("province_id"));
        assertEquals(110105, edited.getInt("area_id"));
        assertEquals("北京北京市朝阳区", edited.getString("area_info"));
        waitUntil(() -> list.getAdapter().getCount() == 2 && text(row(1), R.id.add_con).equals("北京北京市朝阳区天河路1号"));
    }

    /**
     * Deleting the default leaves 韩梅梅 as the only row, shown as default, and the server keeps only
     * address_id 2.
     */
    @Test
    public void deletingTheDefaultMovesTheDefaultToTheNextRow() throws Exception {
        openList();
        click(row(0), R.id.shanchu);
        waitForToast("删除成功");
        // Checked right after the toast without waiting, so the row is gone by the time the
        // success toast appears.
        assertEquals(1, list.getAdapter().getCount());
        View left = row(0);
        assertEquals("韩梅梅", text(left, R.id.add_name));
        assertEquals("默认地址", text(left, R.id.add_moren));
        JSONArray onServer = serverAddresses();
        assertEquals(1, onServer.length());
        assertEquals(2, onServer.getJSONObject(0).getInt("address_id"));
    }

    /**
     * Both intents are taken before the key is ended, so both forms open with a dead key and start
     * the login screen. Confirming the empty wheels then chooses nothing: the add form's province
     * stays empty, and the edit form keeps showing its stored area text.
     */
    @Test
    public void confirmingTheRegionWhenItsListsDidNotLoadChoosesNothing() throws Exception {
        openList();
        click(addresses.getWindow().getDecorView(), R.id.mine_add_add);
        Intent toAdd = nextStarted(addresses);
        click(row(0), R.id.bianji);
        Intent toEdit = nextStarted(addresses);
        call("act=logout&op=index&key=" + key); // the session ends elsewhere: the region lists are refused
        MineAddAddActivity add = start(MineAddAddActivity.class, toAdd);
        waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null); // the login screen
        View root = add.getWindow().getDecorView();
        click(root, R.id.diqu);
        click(root, R.id.btn_confirm);
        assertEquals(View.GONE, root.findViewById(R.id.xuanze).getVisibility());
        assertEquals("", text(root, R.id.mine_add_address_s));
        MineAddEditActivity edit = start(MineAddEditActivity.class, toEdit);
        waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        View form = edit.getWindow().getDecorView();
        click(form, R.id.diqu);
        click(form, R.id.btn_confirm);
        assertEquals(View.VISIBLE, form.findViewById(R.id.mine_add_detail).getVisibility());
        assertEquals("广西 南宁市 青秀区", text(form, R.id.mine_add_detail));
    }

    /**
     * A list that is closed after loading must not be reloaded by a later edit, so it keeps the
     * same adapter with two rows. After both addresses are deleted on the server, the open list's
     * reload must leave no rows and show tishi.
     */
    @Test
    public void aClosedListIsNotReloadedAndAnEmptyReloadLeavesNoRows() throws Exception {
        key = login();
        ActivityController<MineAddActivity> closed = Robolectric.buildActivity(MineAddActivity.class,
                new Intent(context(), MineAddActivity.class).putExtra("type", "0")).setup();
        ListView old = closed.get().findViewById(R.id.mine_add_listview);
        waitUntil(() -> old.getAdapter() != null && old.getAdapter().getCount() == 2);
        Object shown = old.getAdapter();
        click(closed.get().getWindow().getDecorView(), R.id.techan_back);
        closed.pause().stop().destroy();

        openList();
        click(row(1), R.id.bianji);
        MineAddEditActivity edit = start(MineAddEditActivity.class, nextStarted(addresses));
        ((EditText) edit.findViewById(R.id.mine_add_name)).setText("韩梅");
        click(edit.getWindow().getDecorView(), R.id.mine_add_add);
        waitUntil(() -> list.getAdapter().getCount() == 2 && text(row(1), R.id.add_name).equals("韩梅"));
        assertSame(shown, old.getAdapter());
        assertEquals(2, old.getAdapter().getCount());

        // Both addresses are deleted elsewhere; the next reload finds none.
        call("act=member_address&op=address_del&key=" + key, "address_id", "1");
        call("act=member_address&op=address_del&key=" + key, "address_id", "2");
        // This broadcast is the reload trigger, the same one the list answers after an add or
        // edit.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(Broadcast.broadcastAddress));
        shadowOf(Looper.getMainLooper()).idle(); // the list hears it and asks again
        assertEquals(0, list.getCount()); // no row stays shown without its address behind it
        waitUntil(() -> addresses.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);
    }

    /** Waits, without running the app's looper (so the app's replies wait too), until the server keeps this many addresses. */
    private void awaitOnServer(int count) throws Exception {
        // Polls every 10 ms until the count matches and fails the test after 10000 ms.
        for (long end = System.currentTimeMillis() + 10000; serverAddresses().length() != count; Thread.sleep(10)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
        }
        Thread.sleep(100); // for the reply to reach the app's looper
    }

    /**
     * The second tap comes after the server dropped the first address but before the app handled
     * that reply, so row 1 is still the second address. Both rows must still end up gone.
     */
    @Test
    public void twoDeletesBeforeTheFirstReplyDeleteBothRows() throws Exception {
        openList();
        click(row(0), R.id.shanchu);
        awaitOnServer(1);
        click(row(1), R.id.shanchu);
        awaitOnServer(0);
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }
}
