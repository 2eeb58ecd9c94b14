/*
 * Runs the app under Robolectric against a local ShopServer. It points WebAdd's addresses at the
 * server, builds the splash, and idles the main looper until the splash starts another activity.
 * It then builds MyActivity from that intent and prints the visible text of both screens.
 */
package com.telrilio.dxwkj31;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.ShopServer;

/**
 * Starts the program as its users would here: the shop server replacement on 127.0.0.1 (port from
 * -Dshop.port, else a free one), then the app from its launcher, MainAPPActivity, on to MyActivity's
 * home tab, printing what each screen shows. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(Integer.getInteger("shop.port", 0));
        // The app takes its server addresses from these WebAdd fields, so they are set before any
        // activity exists; the gift address reuses the open server's.
        WebAdd.webUrl = server.shopUrl();
        WebAdd.openUrl = server.openUrl();
        WebAdd.giftUrl = server.openUrl();
        System.out.println("shop server: " + server.shopUrl());
        Activity splash = Robolectric.buildActivity(MainAPPActivity.class).setup().get();
        Intent next = null;
        // Waits at most 10 seconds, idling the main looper every 50 ms so the splash's posted work
        // runs, and leaves as soon as the splash has started an activity.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        print("splash (MainAPPActivity)", splash);
        if (next == null) {
            throw new AssertionError("the splash started nothing");
        }
        // MyActivity is built with that intent whatever component it names; the component only
        // labels the printout.
        Activity main = Robolectric.buildActivity(MyActivity.class, next).setup().get();
        // A fixed 3 seconds of idling lets server replies reach the home tab before it is printed.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("main screen (" + next.getComponent().getShortClassName() + "), home tab", main);
        server.stop();
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title);
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /**
     * Goes depth first over visible views only. An AdapterView is read as one freshly built row
     * per adapter item rather than through its current children, then closed with a line break.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                describe(list.getAdapter().getView(i, null, list), out);
            }
            out.append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
