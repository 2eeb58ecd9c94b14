package com.telrilio.dxwkj31;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.net.URL;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 9: product detail (also from a link), sharing and the QQ customer-service chat. */
public class ProductDetailTest extends ShopTestCase {

    private static ProDetailActivity detail(String goodsId, String name) {
        // The goods id travels as "gc_id", and techanPrice is "0", so the prices the screen shows
        // must come from the server.
        return start(ProDetailActivity.class, new Intent(context(), ProDetailActivity.class)
                .putExtra("gc_id", goodsId).putExtra("techanName", name).putExtra("techanPrice", "0"));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits for goods_detail to fill the parameter table. */
    private static ListAdapter waitForParameters(Activity activity) {
        ListView list = activity.findViewById(R.id.pro_detail_listview);
        waitUntil(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    private static String row(ListAdapter rows, int i) {
        // Each item is a map, and its "text_right" column is the value shown; the concatenation
        // turns a missing value into "null" rather than throwing.
        return ((Map<?, ?>) rows.getItem(i)).get("text_right") + "";
    }

    /** Taps an item of the latest dialog's list. */
    private static void choose(int position) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item view is built by the dialog's own adapter, and position and id are both passed
        // as the item's position.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    @Test
    public void detailShowsTheProductItsTabsPicturesAndCart() throws Exception {
        ProDetailActivity activity = detail("100391", "干切米粉");
        View root = root(activity);
        ListAdapter rows = waitForParameters(activity);
        assertEquals("干切米粉500g", text(root, R.id.pro_detail_title));
        assertEquals("干切米粉500g", text(root, R.id.techan_title));
        assertEquals("¥86.90", text(root, R.id.pro_detail_price));
        assertEquals("¥117.00", text(root, R.id.pro_detail_price_s));
        assertEquals("销量：106", text(root, R.id.pro_detail_xiaoliang));
        assertEquals("运费：免运费", text(root, R.id.pro_detail_yunfei));
        assertEquals("自提：支持", text(root, R.id.pro_detail_ziti));
        assertEquals("自提地址：南宁市青秀区民族大道100号桂味特产馆门店", text(root, R.id.pro_detail_ziti_dizhi));
        assertEquals("热销", text(root, R.id.pro_detail_tag));
        // The table has 13 rows: 0 is the name, 3 the stock (库存), 4 the freight and 11 the shop.
        assertEquals(13, rows.getCount());
        assertEquals("干切米粉500g", row(rows, 0));
        assertEquals("64", row(rows, 3));
        assertEquals("免运费", row(rows, 4));
        assertEquals("桂味特产馆", row(rows, 11));
        assertEquals("库存", text(rows.getView(3, null, null), R.id.text_left));

        View parameters = root.findViewById(R.id.pro_detail_listview);
        WebView body = activity.findViewById(R.id.pro_detail_webview);
        assertEquals(View.GONE, body.getVisibility());
        // The picture-text tab and the parameter tab hide each other; the web view gets its HTML
        // through loadDataWithBaseURL.
        click(root, R.id.pro_tuwen);
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(View.GONE, parameters.getVisibility());
        waitUntil(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("干切米粉500g"));
        click(root, R.id.pro_can);
        assertEquals(View.VISIBLE, parameters.getVisibility());
        assertEquals(View.GONE, body.getVisibility());

        click(root, R.id.goods_image);
        Intent pictures = nextStarted(activity);
        String urls = call("act=goods&op=goods_detail", "goods_id", "100391").getString("goods_image");
        // The gallery gets the full comma-separated image string, which here holds three pictures.
        assertEquals(urls, pictures.getStringExtra("image_url_s"));
        ProDetailTuActivity gallery = start(ProDetailTuActivity.class, pictures);
        ListView pictureList = gallery.findViewById(R.id.tu_listview);
        assertEquals(3, pictureList.getAdapter().getCount());

        click(root, R.id.bt_car);
        assertEquals(MineShoppingCarActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(root, R.id.car);
        assertEquals(MineShoppingCarActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(root, R.id.pro_put_buy);
        Intent buy = nextStarted(activity);
        assertEquals(ProDetailBuyActivity.class.getName(), buy.getComponent().getClassName());
        // Adding to the cart sends code "1" and buying now sends "0". Both pass the stock 64 as
        // num, the price without the yen sign and the first image URL.
        assertEquals("1", buy.getStringExtra("code"));
        assertEquals("100391", buy.getStringExtra("gc_id"));
        assertEquals("64", buy.getStringExtra("num"));
        assertEquals("86.90", buy.getStringExtra("price"));
        assertEquals(urls.split(",")[0], buy.getStringExtra("image_url"));
        click(root, R.id.pro_buy_now);
        assertEquals("0", nextStarted(activity).getStringExtra("code"));
    }

    @Test
    public void detailShowsFreightNoPickupAndHidesAnEmptyTag() {
        ProDetailActivity activity = detail("100393", "马肉米粉调料包");
        View root = root(activity);
        ListAdapter rows = waitForParameters(activity);
        // A goods item with a freight charge shows the amount, 8.00, in the header and in row 4.
        assertEquals("运费：8.00", text(root, R.id.pro_detail_yunfei));
        assertEquals("8.00", row(rows, 4));
        assertEquals("自提：不支持", text(root, R.id.pro_detail_ziti));
        // Without pickup the pickup address is hidden, while this item's tag stays visible.
        assertEquals(View.GONE, root.findViewById(R.id.pro_detail_ziti_dizhi).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.pro_detail_tag).getVisibility());

        activity = detail("100336", "桂林米粉原味礼盒");
        waitForParameters(activity);
        // Goods 100336 has an empty tag, so the tag view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pro_detail_tag).getVisibility());
    }

    @Test
    public void linkOpensTheSameProduct() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dxwkj31://goods").buildUpon()
                .appendQueryParameter("gc_id", "100391").appendQueryParameter("name", "干切米粉").build());
        // The link's scheme and host resolve to ProDetailWebActivity, which reads gc_id and name
        // from its query parameters.
        ResolveInfo target = context().getPackageManager().resolveActivity(link, 0);
        assertEquals(ProDetailWebActivity.class.getName(), target.activityInfo.name);
        ProDetailWebActivity activity = start(ProDetailWebActivity.class, link);
        View root = root(activity);
        ListAdapter rows = waitForParameters(activity);
        assertEquals("干切米粉500g", text(root, R.id.pro_detail_title));
        assertEquals("¥86.90", text(root, R.id.pro_detail_price));
        assertEquals("运费：免运费", text(root, R.id.pro_detail_yunfei));
        assertEquals("64", row(rows, 3));
        click(root, R.id.pro_buy_now);
        Intent buy = nextStarted(activity);
        assertEquals("100391", buy.getStringExtra("gc_id"));
        assertEquals("64", buy.getStringExtra("num"));
    }

    @Test
    public void shareShowsWhatWeChatQqAndWeiboAnswer() {
        ProDetailActivity activity = detail("100391", "干切米粉");
        waitForParameters(activity);
        click(root(activity), R.id.share);
        // Share choice 0 is the WeChat share and fails with a toast because WeChat is not
        // installed.
        choose(0);
        waitForToast("需要安装微信才能使用该功能");

        click(root(activity), R.id.share);
        // Choice 1 opens a second dialog for the QQ share; both of its items fail the same way.
        choose(1);
        choose(1);
        waitForToast("分享错误:未安装QQ");
        // The toasts are reset so the second wait sees a new toast rather than the identical one
        // already shown.
        ShadowToast.reset();
        click(root(activity), R.id.share);
        choose(1);
        choose(0);
        waitForToast("分享错误:未安装QQ");

        click(root(activity), R.id.share);
        // Choice 2 is the Weibo share.
        choose(2);
        waitForToast("需要安装微博才能使用该功能");
    }

    @Test
    public void weChatThumbnailIsThePicturesBytes() throws Exception {
        String url = call("act=goods&op=goods_detail", "goods_id", "100391").getString("goods_image").split(",")[0];
        // GetLocalOrNetBitmap returns the picture's bytes exactly as the URL serves them.
        assertArrayEquals(new URL(url).openStream().readAllBytes(), ProDetailActivity.GetLocalOrNetBitmap(url));
    }

    @Test
    public void qqChatNeedsQq() {
        ProDetailActivity activity = detail("100391", "干切米粉");
        click(root(activity), R.id.qqtalk);
        waitForToast("需要安装QQ才能交流");
        // Without QQ installed, tapping chat shows a toast and starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Adding a package with QQ's package name makes the same tap start a VIEW intent with an
        // mqqwpa chat URI.
        shadowOf(context().getPackageManager()).installPackage(qq);
        click(root(activity), R.id.qqtalk);
        Intent chat = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin="));
    }
}
