package com.telrilio.dxwkj31;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.ShopServer;

/**
 * Base of the app's tests: a fresh shop server replacement on a free port of 127.0.0.1 for each
 * test, the app's server settings pointed at it, and helpers to wait for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    /** The seed member of the server replacement. */
    protected static final String USER = "13800138000";
    protected static final String PASSWORD = "123456";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // The local broadcast manager is a singleton that outlives each test's application, with
        // the receivers of that test's screens: each test starts with a new one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = ShopServer.start(0);
        WebAdd.webUrl = server.shopUrl();
        WebAdd.openUrl = server.openUrl();
        WebAdd.giftUrl = server.openUrl();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context()));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a toast with this text shows. */
    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** The next activity the given one started, or fails. */
    protected static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return intent;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The code the server last sent by SMS to this mobile, as its user reads it off the phone. */
    protected String smsCode(String mobile) {
        return server.smsCode(mobile);
    }

    protected static void click(View root, int id) {
        assertTrue("click", root.findViewById(id).performClick());
    }

    /** Calls the server the way the app does and returns its datas. */
    protected JSONObject call(String actOp, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.shopUrl() + "?" + actOp).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("datas");
        }
    }

    /** Posts a JSON body to the gift/sync server the way the app does and returns its reply. */
    protected JSONObject open(String op, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.openUrl() + op).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Logs the seed member in on the server and stores the key as the app's login does. */
    protected String login() throws Exception {
        JSONObject datas = call("act=login&op=index", "username", USER,
                "password", Md5.get32MD5(Md5.get32MD5(PASSWORD) + USER), "client", "android");
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("username", datas.getString("username"));
        values.put("key", datas.getString("key"));
        SQLiteDatabase db = new DatabaseHelper(context(), "xw_lxs").getWritableDatabase();
        db.delete("userkey", "id=?", new String[] { "1" });
        db.insert("userkey", null, values);
        return datas.getString("key");
    }
}
