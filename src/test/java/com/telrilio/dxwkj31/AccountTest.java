/*
 * Drives the account screens under Robolectric by typing into their fields and clicking their
 * buttons. It then checks the toasts, whether the screen finished, the local broadcasts it sent,
 * the userkey row saved on the device and what the server answers through call. The receiver is
 * registered before each test and removed after it, so broadcasts holds only that test's login and
 * logout events. Tests that need a session call login first.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23-28: log in, register, reset the password, profile changes, settings and log out. */
public class AccountTest extends ShopTestCase {
    /**
     * A valid mobile number that the server does not know at the start of a test, unlike USER: the
     * reset screen refuses it as unregistered, and registerWithSmsCode creates it.
     */
    private static final String NEW_USER = "13700137000";

    /** The login/logout broadcasts the screens send to the Mine tab ("login:1" carries type 1). */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Any action other than broadcastLogin is logged as logout, which holds only because the
     * filter admits just the two actions. A type extra of "1" appends ":1", and an absent or
     * different type appends nothing.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            boolean login = i.getAction().equals(Broadcast.broadcastLogin);
            broadcasts.add((login ? "login" : "logout") + ("1".equals(i.getStringExtra("type")) ? ":1" : ""));
        }
    };

    @Before
    public void listen() {
        IntentFilter f = new IntentFilter(Broadcast.broadcastLogin);
        f.addAction(Broadcast.broadcastLgout);
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, f);
    }

    @After
    public void unlisten() {
        // Removing the receiver after each test keeps it from outliving its test and logging into
        // a later test's run.
        LocalBroadcastManager.getInstance(context()).unregisterReceiver(receiver);
    }

    /**
     * Three attempts on one screen, in order. A name alone is refused on the device (the toast is
     * read at once). A wrong password is refused by the server and nothing is saved. The right
     * password finishes the screen, sends one plain login broadcast and saves a row whose key the
     * server accepts.
     */
    @Test
    public void logIn() throws Exception {
        MineLoginActivity a = start(MineLoginActivity.class);
        View v = a.getWindow().getDecorView();
        type(v, R.id.mine_login_name, USER);
        click(v, R.id.mine_login_bt);
        assertEquals("请输入用户名密码", ShadowToast.getTextOfLatestToast());

        type(v, R.id.mine_login_psw, "654321");
        click(v, R.id.mine_login_bt);
        waitForToast("用户名或密码错误");
        assertNull(stored());

        type(v, R.id.mine_login_psw, PASSWORD);
        click(v, R.id.mine_login_bt);
        waitForToast("登录成功");
        assertTrue(a.isFinishing());
        assertEquals(List.of("login"), broadcasts);
        String[] row = stored();
        assertEquals(USER, row[0]);
        // the Mine tab reloads the member with the stored key
        assertEquals(USER, call("act=member_index&op=index&key=" + row[1]).getJSONObject("member_info").getString("user_name"));
    }

    @Test
    public void loginLinksOpenRegisterAndReset() {
        MineLoginActivity a = start(MineLoginActivity.class);
        click(a.getWindow().getDecorView(), R.id.mine_login_re);
        assertEquals(MineRegisterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // A new login screen is started so that the second link is clicked on a screen where
        // nothing was clicked before.
        a = start(MineLoginActivity.class);
        click(a.getWindow().getDecorView(), R.id.mine_login_fo);
        assertEquals(MineForgetPSWActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /**
     * Ten digits fail the mobile check on the device, and USER is refused by the server as already
     * registered. NEW_USER gets a code, but submitting it under another number is refused at once
     * and the password step stays hidden.
     */
    @Test
    public void registerWithSmsCode() throws Exception {
        MineRegisterActivity a = start(MineRegisterActivity.class);
        View v = a.getWindow().getDecorView();
        type(v, R.id.mine_login_name, "1370013700");
        click(v, R.id.mine_login_get_num);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(v, R.id.mine_login_name, USER);
        click(v, R.id.mine_login_get_num);
        waitForToast("该手机号已注册");

        type(v, R.id.mine_login_name, NEW_USER);
        click(v, R.id.mine_login_get_num);
        // The get-code button going disabled marks the code request as accepted.
        waitUntil(() -> !v.findViewById(R.id.mine_login_get_num).isEnabled());
        type(v, R.id.mine_login_name, "13700137001");
        type(v, R.id.mine_login_psw, smsCode(NEW_USER));
        click(v, R.id.mine_login_bt);
        assertEquals("请输入正确的手机号和验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v.findViewById(R.id.bottom).getVisibility());

        type(v, R.id.mine_login_name, NEW_USER);
        click(v, R.id.mine_login_bt);
        // The right number and code swap the top step for the bottom one without waiting, so this
        // step does not wait for a server reply.
        assertEquals(View.GONE, v.findViewById(R.id.top).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.bottom).getVisibility());
        type(v, R.id.mine_login_psws, "abc123");
        type(v, R.id.mine_login_psws2, "abc124");
        click(v, R.id.mine_login_re);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(v, R.id.mine_login_psws2, "abc123");
        click(v, R.id.mine_login_re);
        // 注册成功, four voucher claims and the sync platform's reply
        waitUntil(() -> ShadowToast.shownToastCount() == 4 + 6);
        assertTrue(ShadowToast.showedToast("注册成功") && ShadowToast.showedToast("领取成功") && ShadowToast.showedToast("同步成功"));
        assertTrue(a.isFinishing());
        assertEquals(List.of("login:1"), broadcasts);
        String[] row = stored();
        assertEquals(NEW_USER, row[0]);
        // Four unused vouchers (state 1) show that each claim reached the server. The login call
        // then shows that the stored password is hash("abc123", NEW_USER).
        assertEquals(4, call("act=member_voucher&op=voucher_list&key=" + row[1], "voucher_state", "1").getJSONArray("voucher_list").length());
        assertTrue(call("act=login&op=index", "username", NEW_USER, "password", hash("abc123", NEW_USER)).has("key"));

        // the Mine tab answers type 1 with the welcome dialog, closed by its top image
        UploadSelfDialog dialog = new UploadSelfDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // Only the no-listener dismisses, so the top image's click must be what closes the dialog.
        dialog.setNoOnclickListener(dialog::dismiss);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(((ImageView) dialog.findViewById(R.id.imageview_bo)).getDrawable() != null);
        assertTrue(dialog.findViewById(R.id.imageview_top).performClick());
        assertFalse(dialog.isShowing());
    }

    /**
     * Reset refuses an unknown number. For USER it takes the code and a new password, finishes
     * with a logout broadcast and leaves the old password's hash rejected. The login screen that
     * reset starts then accepts the new password.
     */
    @Test
    public void resetPasswordThenLogIn() throws Exception {
        MineForgetPSWActivity a = start(MineForgetPSWActivity.class);
        View v = a.getWindow().getDecorView();
        type(v, R.id.mine_login_name, NEW_USER);
        click(v, R.id.mine_login_get_num);
        waitForToast("该手机号未注册");

        type(v, R.id.mine_login_name, USER);
        click(v, R.id.mine_login_get_num);
        waitUntil(() -> !v.findViewById(R.id.mine_login_get_num).isEnabled());
        type(v, R.id.mine_login_psw, smsCode(USER));
        click(v, R.id.mine_login_bt);
        type(v, R.id.mine_login_psws, "newpw1");
        type(v, R.id.mine_login_psws2, "newpw1");
        click(v, R.id.mine_login_re);
        waitForToast("密码重置成功，请重新登录");
        assertTrue(a.isFinishing());
        assertEquals(List.of("logout"), broadcasts);
        assertTrue(call("act=login&op=index", "username", USER, "password", hash(PASSWORD, USER)).has("error"));

        // The login screen is built from the very intent the reset screen launched.
        MineLoginActivity login = start(MineLoginActivity.class, nextStarted(a));
        View lv = login.getWindow().getDecorView();
        type(lv, R.id.mine_login_name, USER);
        type(lv, R.id.mine_login_psw, "newpw1");
        click(lv, R.id.mine_login_bt);
        waitForToast("登录成功");
        assertEquals(USER, stored()[0]);
    }

    /**
     * On each screen a code that differs from the issued one still opens the password step, but
     * the final submit is refused. The screen stays open, nothing is saved, both accounts keep
     * their passwords and nothing is broadcast.
     */
    @Test
    public void wrongSmsCodeIsRefusedByRegisterAndReset() throws Exception {
        assertFalse(call("act=login&op=smscode", "mobile", NEW_USER).has("code"));
        Activity[] screens = { start(MineRegisterActivity.class), start(MineForgetPSWActivity.class) };
        String[] mobiles = { NEW_USER, USER };
        for (int i = 0; i < 2; i++) {
            View v = screens[i].getWindow().getDecorView();
            type(v, R.id.mine_login_name, mobiles[i]);
            click(v, R.id.mine_login_get_num);
            waitUntil(() -> !v.findViewById(R.id.mine_login_get_num).isEnabled());
            // Picks a code sure to differ: 111111 if the issued code is 000000, otherwise 000000.
            type(v, R.id.mine_login_psw, smsCode(mobiles[i]).equals("000000") ? "111111" : "000000");
            click(v, R.id.mine_login_bt);
            assertEquals(View.VISIBLE, v.findViewById(R.id.bottom).getVisibility());
            type(v, R.id.mine_login_psws, "abc123");
            type(v, R.id.mine_login_psws2, "abc123");
            click(v, R.id.mine_login_re);
            waitForToast("验证码错误");
            // Clears the recorded toasts, so the first screen's error is gone before the second
            // screen waits for its own.
            ShadowToast.reset();
            assertFalse(screens[i].isFinishing());
        }
        assertNull(stored());
        assertTrue(call("act=login&op=index", "username", NEW_USER, "password", hash("abc123", NEW_USER)).has("error"));
        assertTrue(call("act=login&op=index", "username", USER, "password", hash(PASSWORD, USER)).has("key"));
        assertTrue(broadcasts.isEmpty());
    }

    /**
     * Row 2 of the info list opens a dialog. Confirming it empty is refused, while a filled name
     * is saved as the server's truename and announced with a plain login broadcast.
     */
    @Test
    public void changeNickname() throws Exception {
        String key = login();
        MineInfoActivity a = start(MineInfoActivity.class);
        ListView list = (ListView) a.findViewById(R.id.mine_set_listview);
        tap(list, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("请输入昵称");

        tap(list, 2);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found as the first EditText in its view tree.
        editText(dialog.getWindow().getDecorView()).setText("老李");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("昵称修改成功");
        assertEquals(List.of("login"), broadcasts);
        assertEquals("老李", memberInfo(key).getString("truename"));
    }

    /**
     * Row 1 of the info list starts the change screen, whose fields are reused: the old password
     * goes in mine_login_name and the new one in mine_login_psw. Empty fields are refused on the
     * device and a wrong old password by the server.
     */
    @Test
    public void changePassword() throws Exception {
        login();
        MineInfoActivity info = start(MineInfoActivity.class);
        tap((ListView) info.findViewById(R.id.mine_set_listview), 1);
        MinePSWChangeActivity a = start(MinePSWChangeActivity.class, nextStarted(info));
        View v = a.getWindow().getDecorView();
        click(v, R.id.mine_login_bt);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(v, R.id.mine_login_name, "000000");
        type(v, R.id.mine_login_psw, "pw7890");
        click(v, R.id.mine_login_bt);
        waitForToast("原密码错误");
        type(v, R.id.mine_login_name, PASSWORD);
        click(v, R.id.mine_login_bt);
        waitForToast("密码修改成功");
        assertTrue(a.isFinishing());
        assertTrue(call("act=login&op=index", "username", USER, "password", hash("pw7890", USER)).has("key"));
    }

    /**
     * Row 0 starts a pick with crop "true". A cancelled result gives the failure toast. A JPEG at
     * the EXTRA_OUTPUT path with an OK result is uploaded, announced with a login broadcast and
     * gives a new avatar URL ending in .jpg.
     */
    @Test
    public void changeAvatarByPickAndCrop() throws Exception {
        String key = login();
        String before = memberInfo(key).getString("avatar");
        MineInfoActivity a = start(MineInfoActivity.class);
        tap((ListView) a.findViewById(R.id.mine_set_listview), 0);
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("true", pick.getStringExtra("crop"));

        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("头像获取失败", ShadowToast.getTextOfLatestToast());

        // the crop writes a 600x600 JPEG where the picker was told to
        File out = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // ImageIO.write returns false when no writer handles the format, so this fails before the
        // screen could read a missing file.
        assertTrue(ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", out));
        // The result carries an empty intent, so the screen has to take the picture from the
        // output file rather than from the result data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        waitForToast("头像上传成功");
        assertEquals(List.of("login"), broadcasts);
        String after = memberInfo(key).getString("avatar");
        assertNotEquals(before, after);
        assertTrue(after.endsWith(".jpg"));
    }

    /**
     * Runs without a session. Row 0 is disabled, and rows 1, 2, 4, 6, 7 and 8 only toast that the
     * feature is not open yet. Row 3 needs the chat app installed, and row 10 asks the user to log
     * in.
     */
    @Test
    public void settingsRows() throws Exception {
        MineSetActivity a = start(MineSetActivity.class);
        ListView list = (ListView) a.findViewById(R.id.mine_set_listview);
        assertEquals(11, list.getAdapter().getCount());
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals("帮助中心", rowText(list, 1, R.id.itemTitle));
        assertEquals("1.0", rowText(list, 6, R.id.itemTitle2));
        assertEquals("01000000000", rowText(list, 7, R.id.itemTitle2));
        assertEquals("退出登录", rowText(list, 10, R.id.itemTitle2));
        for (int row : new int[] { 1, 2, 4, 6, 7, 8 }) {
            tap(list, row);
            assertEquals("此功能暂未开通", ShadowToast.getTextOfLatestToast());
        }
        tap(list, 3);
        assertEquals("需要安装QQ才能交流", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing that package in the shadow package manager is what turns row 3 from the toast
        // into starting the chat URI.
        shadowOf(a.getPackageManager()).installPackage(qq);
        tap(list, 3);
        assertTrue(nextStarted(a).getData().toString().startsWith("mqqwpa://im/chat"));

        tap(list, 10);
        assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With a session, row 10 finishes the screen, deletes the saved row and broadcasts logout. The
     * server then answers the old key with 请登录, so the key was ended on the server too, not only
     * on the device.
     */
    @Test
    public void logOut() throws Exception {
        String key = login();
        MineSetActivity a = start(MineSetActivity.class);
        tap((ListView) a.findViewById(R.id.mine_set_listview), 10);
        waitUntil(a::isFinishing);
        assertNull(stored());
        assertEquals(List.of("logout"), broadcasts);
        assertEquals("请登录", call("act=member_index&op=index&key=" + key).getString("error"));
    }

    private static void tap(ListView list, int position) {
        // A freshly built row view serves as the clicked view, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // Depth-first search. A leaf that is not an EditText skips the loop, and a tree with none
        // returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static String hash(String password, String user) {
        // The form the server checks: MD5 of (MD5 of the password followed by the user name), so a
        // login with it shows which password is now valid.
        return Md5.get32MD5(Md5.get32MD5(password) + user);
    }

    private JSONObject memberInfo(String key) throws Exception {
        return call("act=member_index&op=index&key=" + key).getJSONObject("member_info");
    }

    /** The stored userkey row {username, key}, or null. */
    private static String[] stored() {
        // Only row id 1 of userkey is read, and the cursor is closed in finally even if a read
        // throws.
        Cursor c = new DatabaseHelper(context(), "xw_lxs").getReadableDatabase().query("userkey",
                new String[] { "username", "key" }, "id=?", new String[] { "1" }, null, null, null);
        try {
            return c.moveToNext() ? new String[] { c.getString(0), c.getString(1) } : null;
        } finally {
            c.close();
        }
    }
}
