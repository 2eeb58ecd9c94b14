/*
 * Tests the member's group-buy screen, MinePintuanActivity, against the seeded teams. Its three
 * tabs list teams that are in progress, finished and failed. From a row the tests open the team
 * detail (members, lead flag) and the failed team's order detail (refund dialog and the screens
 * its buttons start). Deletes are checked both on screen and in the server's groupbuy_order_list,
 * which is read through the key that login returns.
 */
package com.telrilio.dxwkj31;

import static com.telrilio.dxwkj31.GroupBuyTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * My group buys (我的拼团): the seed member's team 1 succeeded (with 阿明), team 2 is in progress
 * and team 3 failed (refunded).
 */
public class MyGroupBuysTest extends ShopTestCase {

    @Test
    public void tabsListTheTeamsByStateAndOnlyFinishedOnesCanBeDeleted() throws Exception {
        String key = login();
        MinePintuanActivity mine = start(MinePintuanActivity.class);
        View root = mine.getWindow().getDecorView();
        ListView going = mine.findViewById(R.id.mine_pay_listview);
        View row = row(going, 0);
        assertEquals(1, going.getAdapter().getCount());
        assertEquals("费列罗FERRERO ROCHER巧克力（意大利进口）", text(row, R.id.voucher_desc));
        assertEquals("拼团中", text(row, R.id.voucher_state_text));
        assertEquals("¥39.00", text(row, R.id.voucher_limit));
        // The in-progress team's delete button is disabled, because only finished or failed teams
        // may be deleted.
        assertFalse(row.findViewById(R.id.shanchu).isEnabled());

        click(root, R.id.mine_order_textview);
        ListView done = mine.findViewById(R.id.mine_order_listview);
        row = row(done, 0);
        assertEquals(View.GONE, going.getVisibility());
        assertEquals("柳州螺蛳粉经典款", text(row, R.id.voucher_desc));
        assertEquals("已完成", text(row, R.id.voucher_state_text));
        // The store_name view on a finished row shows 2, the same size as the team detail's "2人团"
        // header checked below.
        assertEquals("2", text(row, R.id.store_name));
        click(row, R.id.shiyong);
        // A succeeded team's row passes the title "拼团成功" to the detail screen, and that intent is
        // reused to start it.
        Intent intent = nextStarted(mine);
        assertEquals("拼团成功", intent.getStringExtra("title"));
        MinePintuanDetailActivity detail = start(MinePintuanDetailActivity.class, intent);
        assertEquals("2人团", text(detail.getWindow().getDecorView(), R.id.renshu));
        ListView members = detail.findViewById(R.id.listview);
        // Members are listed with the team lead first; only the lead's row shows lead_flag, and a
        // joined member's detail2 ends in "参团".
        View lead = row(members, 0), member = row(members, 1);
        assertEquals("小李", text(lead, R.id.name));
        assertEquals(View.VISIBLE, lead.findViewById(R.id.lead_flag).getVisibility());
        assertEquals("阿明", text(member, R.id.name));
        assertEquals(View.GONE, member.findViewById(R.id.lead_flag).getVisibility());
        assertTrue(text(member, R.id.detail2).endsWith("参团"));

        click(root, R.id.mine_payed_textview);
        ListView failed = mine.findViewById(R.id.mine_payed_listview);
        row = row(failed, 0);
        assertEquals("拼团失败", text(row, R.id.voucher_state_text));
        click(row, R.id.shanchu);
        waitForToast("删除成功");
        // The deleted failed team leaves the list at once, and the server then lists two of the
        // three seeded teams.
        assertEquals(0, failed.getAdapter().getCount());
        assertEquals(2, call("act=member_order&op=groupbuy_order_list&key=" + key).getJSONArray("order_group_list").length());
    }

    @Test
    public void twoDeletesBeforeTheFirstReplyDropTheirOwnRows() throws Exception {
        String key = login();
        // Joining 阿明's team 4 fills it: a second succeeded team.
        call("act=member_buy&op=groupbuy_buy_step2&key=" + key, "team_id", "4", "address_id", "1");
        MinePintuanActivity mine = start(MinePintuanActivity.class);
        row(mine.findViewById(R.id.mine_pay_listview), 0);
        click(mine.getWindow().getDecorView(), R.id.mine_order_textview);
        ListView done = mine.findViewById(R.id.mine_order_listview);
        // Both row views are taken before any tap, so the second tap acts on a row the adapter
        // built while it still held both teams.
        View first = row(done, 0), second = row(done, 1);
        click(first, R.id.shanchu);
        // The first reply is on its way before the second tap.
        while (call("act=member_order&op=groupbuy_order_list&key=" + key).getJSONArray("order_group_list").length() == 4) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        click(second, R.id.shanchu);
        // Each delete has to remove its own row; the test only passes once both rows are gone.
        waitUntil(() -> done.getAdapter().getCount() == 0);
        // The server count goes from four to two, so each tap deleted a different team and neither
        // deleted the same one twice.
        assertEquals(2, call("act=member_order&op=groupbuy_order_list&key=" + key).getJSONArray("order_group_list").length());
    }

    @Test
    public void theSavingShowsTwoDecimals() throws Exception {
        login();
        MinePintuanActivity mine = start(MinePintuanActivity.class);
        View row = row(mine.findViewById(R.id.mine_pay_listview), 0);
        // The saving is formatted to two decimals with a yen sign, e.g. "拼团省了¥35.90".
        assertEquals("拼团省了¥35.90", text(row, R.id.voucher_title));
        click(row, R.id.shiyong);
        // The shiyong and chakan buttons both pass that same saving text in the "shengle" extra.
        assertEquals("拼团省了¥35.90", nextStarted(mine).getStringExtra("shengle"));
        click(row, R.id.chakan);
        assertEquals("拼团省了¥35.90", nextStarted(mine).getStringExtra("shengle"));
    }

    @Test
    public void aFailedTeamsOrderShowsWhereItsRefundWent() throws Exception {
        login();
        MinePintuanActivity mine = start(MinePintuanActivity.class);
        row(mine.findViewById(R.id.mine_pay_listview), 0);
        click(mine.getWindow().getDecorView(), R.id.mine_payed_textview);
        // On a failed team's row, chakan opens the order detail screen rather than the team
        // detail.
        click(row(mine.findViewById(R.id.mine_payed_listview), 0), R.id.chakan);
        Intent intent = nextStarted(mine);
        assertEquals(MinePintuanDingdanDetailActivity.class.getName(), intent.getComponent().getClassName());

        MinePintuanDingdanDetailActivity order = start(MinePintuanDingdanDetailActivity.class, intent);
        View root = order.getWindow().getDecorView();
        assertEquals("订单编号:7100000000013", text(root, R.id.bianhao));
        assertEquals("拼团失败", text(root, R.id.title));
        // For a failed team the order screen hides the qq button and shows tuikuan, which opens
        // the refund dialog.
        assertEquals(View.GONE, root.findViewById(R.id.qq).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tuikuan).getVisibility());
        click(root, R.id.tuikuan);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The refund dialog states the reason and the amount, 39.00, the same price the
        // in-progress row shows as ¥39.00.
        assertTrue(message, message.contains("退款原因:拼团失败，款项原路退回\n退款金额:39.00"));

        click(root, R.id.pingjia);
        assertEquals(MineOrderPingjiaActivity.class.getName(), nextStarted(order).getComponent().getClassName());
        click(root, R.id.wuliu);
        Intent wuliu = nextStarted(order);
        assertEquals(MineOrderWuliuActivity.class.getName(), wuliu.getComponent().getClassName());
        // The logistics screen gets the order's id, 13, as a string extra.
        assertEquals("13", wuliu.getStringExtra("order_id"));
        click(root, R.id.gengduo);
        Intent team = nextStarted(order);
        assertEquals(MinePintuanDetailActivity.class.getName(), team.getComponent().getClassName());
        // gengduo opens the detail of team 3, the failed team this order belongs to.
        assertEquals("3", team.getStringExtra("team_id"));
    }
}
