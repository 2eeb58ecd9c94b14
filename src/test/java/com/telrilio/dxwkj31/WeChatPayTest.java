/*
 * Tests the WeChat pay result screen and the SDK's registration. Each payment error code must show
 * its text, and back must finish the screen and open the orders. Once a package passing as WeChat
 * is installed, WeChat's refresh broadcast must make the SDK send its registration.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import com.telrilio.dxwkj31.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Jobs: the WeChat pay result screen (wxapi.WXPayEntryActivity) and the WeChat registration (wxapi.AppRegister).
 * The SDK's classes carry no stack map frames, which the JVM's verifier needs: instrumenting them adds the frames.
 */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class WeChatPayTest extends ShopTestCase {

    @Test
    public void theResultShowsForEachErrCodeAndBackOpensTheOrders() {
        WXPayEntryActivity result = start(WXPayEntryActivity.class);
        View root = result.getWindow().getDecorView();
        assertEquals("支付结果", text(root, R.id.show2));
        // Code 7 is none of the SDK's named codes, so it expects the fallback text; onResp is
        // called directly, with no WeChat round trip.
        int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL,
                BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_UNSUPPORT, 7 };
        String[] texts = { "支付成功", "支付失败,未知错误", "支付失败,用户取消", "支付失败,发送失败", "支付失败,认证被否决",
                "支付失败,不支持", "支付失败,支付遇到未知问题" };
        for (int i = 0; i < codes.length; i++) {
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            result.onResp(resp);
            assertEquals(texts[i], text(root, R.id.show2));
        }

        click(root, R.id.techan_back);
        assertTrue(result.isFinishing());
        Intent orders = nextStarted(result);
        assertEquals(MineOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(null, orders.getStringExtra("type"));
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheApp() throws Exception {
        // WeChat, as the SDK recognises it: its package with its signature.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] { new Signature((String) signature.get(null)) };
        shadowOf(context().getPackageManager()).installPackage(weChat);

        // The test waits for the SDK's register broadcast, found by registration(), rather than
        // for any state in the app.
        context().sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        waitUntil(() -> registration() != null);
        assertEquals("weixin://registerapp?appid=YOUR_WX_APP_ID", registration().getStringExtra(ConstantsAPI.CONTENT));
    }

    /** The SDK's registration message to WeChat, if sent. */
    private static Intent registration() {
        // Scans every broadcast sent during the test and returns the first carrying the register
        // action, or null, which keeps the wait going.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
