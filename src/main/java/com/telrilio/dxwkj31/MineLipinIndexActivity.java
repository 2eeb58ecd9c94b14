/*
 * Shows the signed-in user's gift activities in two tabbed lists, one for activities still running
 * and one for those that have ended. On creation it reads the stored username and key from the
 * local user table and wires the tab, row and back clicks. When a key is present it also fetches
 * the running list at once. Every fetch posts the same JSON body with the username to one
 * endpoint, and the two tabs differ only in which items they keep by the isExpired flag. Parsed
 * rows go into mData or mDataPay, which the row click handlers later read by position to open the
 * detail screen.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in fields so the anonymous click and HTTP callbacks below can read it and refill
 * it.
 */
public class MineLipinIndexActivity extends Activity {
    /**
     * Both are loaded from the local database in initViews and start as empty strings. An empty
     * key means no stored login and suppresses the initial fetch. The server receives name as
     * userCode.
     */
    private String key, name;
    /**
     * Rows for the running tab, one map per kept activity. Each map holds the raw fields plus the
     * display labels isExpiredStr, typeStr and isLotteryStr, and the list is cleared and refilled
     * on every successful fetch for that tab.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Rows for the ended tab, built the same way but only from items whose isExpired is anything
     * other than N.
     */
    private List<Map<String, Object>> mDataPay = new ArrayList<Map<String, Object>>();
    /**
     * A new adapter is created and attached on every successful fetch for its tab, replacing the
     * previous one.
     */
    private MineLipinIndexAdapter mAdapter;
    private MineLipinIndexAdapter mAdapterPay;
    private ListView mine_order_listview;
    private ListView mine_pay_listview;
    /**
     * Hint shown when a response has no activities. Both tabs and the initial load share this one
     * view, so whichever response is handled last decides whether it is visible.
     */
    TextView tishi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_lipinindex);
        // The layout must be set first, because initViews looks up its views and attaches
        // listeners to them.
        initViews();
    }

    private void initViews() {
        // These defaults keep both fields non-null if the user table has no matching row. In that
        // case key stays empty and the initial fetch is skipped.
        key = "";
        name = "";
        // Opens the local database named xw_lxs through the app's helper, only to copy the stored
        // username and key out of the userkey table.
        DatabaseHelper dbHelper5 = new DatabaseHelper(MineLipinIndexActivity.this,
                "xw_lxs");
        SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
        String[] columns5 = new String[]{"id", "username", "key"};
        // Only rows with id 1 are requested. If the cursor returns more than one row the loop
        // keeps the last one, and with none the defaults above stay.
        Cursor cursor = db5.query("userkey", columns5, "id=?",
                new String[]{"1"}, null, null, null, null);
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex("username"));
            key = cursor.getString(cursor.getColumnIndex("key"));
        }
        // The cursor is closed before the helper, once both strings have been copied into fields,
        // so nothing later depends on the database being open.
        cursor.close();
        dbHelper5.close();
        ImageView back_text = (ImageView) findViewById(R.id.techan_back);
        final TextView mine_order_textview = (TextView) findViewById(R.id.mine_order_textview);
        final TextView mine_pay_textview = (TextView) findViewById(R.id.mine_pay_textview);
        TextView add_youhuiquan = (TextView) findViewById(R.id.add_youhuiquan);
        // This view is hidden on this screen and gets no listener.
        add_youhuiquan.setVisibility(View.GONE);

        tishi = (TextView) findViewById(R.id.tishi);

        mine_order_listview = (ListView) findViewById(R.id.mine_order_listview);
        mine_pay_listview = (ListView) findViewById(R.id.mine_pay_listview);

        // The listener is empty, so tapping the hint does nothing.
        tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Opens the detail screen for the tapped running item, passing its activityId and type as
        // string extras. position indexes mData directly, so mData must hold the same rows in the
        // same order as the list shows.
        mine_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Every map added to mData has both activityId and type, so these lookups find a
                // value for any row the list can show.
                String activityId = mData.get(position).get("activityId")
                        .toString();
                String type = mData.get(position).get("type")
                        .toString();
                Intent intent = new Intent();
                intent.putExtra("activityId", activityId);
                intent.putExtra("type", type);
                intent.setClass(MineLipinIndexActivity.this, MineLiPinActivity.class);
                MineLipinIndexActivity.this.startActivity(intent);
            }
        });

        // Same as the running list handler, but reads from mDataPay, which backs the ended list.
        mine_pay_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String activityId = mDataPay.get(position).get("activityId")
                        .toString();
                String type = mDataPay.get(position).get("type")
                        .toString();
                Intent intent = new Intent();
                intent.putExtra("activityId", activityId);
                intent.putExtra("type", type);
                intent.setClass(MineLipinIndexActivity.this, MineLiPinActivity.class);
                MineLipinIndexActivity.this.startActivity(intent);
            }
        });

        // The back arrow just finishes this screen and returns to the previous one.
        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Switches to the running tab: the colours swap so this label takes the highlight colour,
        // and the ended list is hidden. The list is fetched again from the server on every tap
        // rather than reused from an earlier load.
        mine_order_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mine_order_textview
                        .setTextColor(Color.parseColor("#3190e8"));
                mine_pay_textview
                        .setTextColor(Color.parseColor("#a3a3a3"));

                mine_order_listview.setVisibility(View.VISIBLE);
                mine_pay_listview.setVisibility(View.GONE);

                AsyncHttpClient client = new AsyncHttpClient();
                ByteArrayEntity entity = null;
                try {
                    // The request body is a one-field JSON object. For a stored username u1 it is
                    // {"userCode":"u1"}.
                    JSONObject head = new JSONObject();
                    head.put("userCode", name);

                    // The body is encoded as UTF-8 explicitly so that non-ASCII usernames reach
                    // the server unchanged. The content type is given both on the entity and in
                    // the post call.
                    entity = new ByteArrayEntity(head.toString().getBytes("UTF-8"));

                    entity.setContentType(new BasicHeader(
                            "Content-Type", "application/json"));
                } catch (JSONException e) {
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    e.printStackTrace();
                }

                // The post is asynchronous, so onSuccess or onFailure runs later, after this click
                // handler has returned. The endpoint is the shared base address plus
                // asyncActivityToApp, the same one the ended tab and the initial load use.
                client.post(MineLipinIndexActivity.this, WebAdd.openUrl + "asyncActivityToApp", entity,
                        "application/json", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    // The body is decoded with the platform default charset and
                                    // must be a JSON object with a ret field. A ret of 0 leads to
                                    // parsing data.activity; any other value shows the short
                                    // fetch-failed toast below.
                                    JSONObject dataJson = new JSONObject(new String(responseBody));
                                    String retflag = dataJson.get("ret").toString();
                                    if (retflag.equals("0")) {
                                        JSONObject jsonObject = dataJson
                                                .getJSONObject("data");
                                        JSONArray activity = jsonObject.getJSONArray("activity");

                                        // A fresh adapter replaces the old one before the list is
                                        // rebuilt, so no rows from an earlier fetch are carried
                                        // over.
                                        mAdapter = new MineLipinIndexAdapter(MineLipinIndexActivity.this);
                                        mine_order_listview.setAdapter(mAdapter);
                                        // Clearing the shared list before refilling it keeps
                                        // repeated taps from duplicating rows.
                                        mData.clear();
                                        if (!mAdapter.isEmpty()) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // An empty activity array shows the hint and leaves the
                                        // new adapter without any data.
                                        if (activity.length() == 0) {
                                            tishi.setVisibility(View.VISIBLE);
                                        } else {
                                            tishi.setVisibility(View.GONE);
                                            for (int i = 0; i < activity.length(); i++) {
                                                Map<String, Object> item = new HashMap<String, Object>();
                                                JSONObject jsonObject1 = activity.getJSONObject(i);
                                                // An element with no fields shows the hint and adds
                                                // no row. Each element sets the hint again, so after
                                                // the loop its state follows the last element.
                                                if (jsonObject1.length() == 0) {
                                                    tishi.setVisibility(View.VISIBLE);
                                                } else {
                                                    tishi.setVisibility(View.GONE);
                                                    // getString throws JSONException when a field is
                                                    // missing. The catch at the end then stops this
                                                    // callback before setData runs, so the new adapter
                                                    // shows nothing from this response.
                                                    String activityId = jsonObject1.getString("activityId");
                                                    String titleName = jsonObject1.getString("titleName");
                                                    String activityCode = jsonObject1.getString("activityCode");
                                                    String isExpired = jsonObject1.getString("isExpired");
                                                    String exchageDate = jsonObject1.getString("exchageDate");
                                                    String exchageStartDate = jsonObject1.getString("exchageStartDate");
                                                    String type = jsonObject1.getString("type");
                                                    String cover = jsonObject1.getString("cover");
                                                    String isLottery = jsonObject1.getString("isLottery");
                                                    String num = jsonObject1.getString("num");

                                                    // A type of exactly A is labelled 抽奖 (lottery).
                                                    // Every other value, including a lowercase a, is
                                                    // labelled 注册 (registration).
                                                    String typeStr ;
                                                    if(type.equals("A")){
                                                        typeStr = "抽奖";
                                                    }else {
                                                        typeStr = "注册";
                                                    }

                                                    String isLotteryStr ;
                                                    // Only Y counts as redemption started (已开始兑奖); any
                                                    // other value gets 未开始兑奖 (not started).
                                                    if(isLottery.equals("Y")){
                                                        isLotteryStr = "已开始兑奖";
                                                    }else {
                                                        isLotteryStr = "未开始兑奖";
                                                    }

                                                    // Only items with isExpired exactly N go to this
                                                    // tab, labelled 进行中 (in progress). For example, an
                                                    // array whose items carry N, Y and N gives two rows
                                                    // here and one on the ended tab.
                                                    if(isExpired.equals("N")){
                                                        String isExpiredStr = "进行中";
                                                        item.put("activityId", activityId);
                                                        item.put("titleName", titleName);
                                                        item.put("activityCode", activityCode);
                                                        item.put("isExpired", isExpired);
                                                        item.put("exchageDate", exchageDate);
                                                        item.put("exchageStartDate", exchageStartDate);
                                                        item.put("type", type);
                                                        item.put("cover", cover);
                                                        item.put("isLottery", isLottery);
                                                        item.put("num", num);
                                                        item.put("isExpiredStr", isExpiredStr);
                                                        item.put("typeStr", typeStr);
                                                        item.put("isLotteryStr", isLotteryStr);
                                                        mData.add(item);
                                                    }
                                                }
                                            }
                                            // The list is handed over only after the loop, so the
                                            // adapter sees the complete filtered set at once.
                                            mAdapter.setData(mData);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    else {
                                        Toast.makeText(MineLipinIndexActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Network and HTTP errors are only logged. The tab colours and
                                // visibility have already switched, so the list shown is whatever
                                // this tab's adapter held before.
                                error.printStackTrace();
                            }
                        });
            }
        });

        // Switches to the ended tab. It mirrors the running tab handler, with the colours and
        // visibilities reversed and its own adapter and list.
        mine_pay_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mine_order_textview
                        .setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview
                        .setTextColor(Color.parseColor("#3190e8"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.VISIBLE);

                AsyncHttpClient client = new AsyncHttpClient();
                ByteArrayEntity entity = null;
                try {
                    JSONObject head = new JSONObject();
                    head.put("userCode", name);

                    entity = new ByteArrayEntity(head.toString().getBytes("UTF-8"));

                    entity.setContentType(new BasicHeader(
                            "Content-Type", "application/json"));
                } catch (JSONException e) {
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                client.post(MineLipinIndexActivity.this, WebAdd.openUrl + "asyncActivityToApp", entity,
                        "application/json", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    JSONObject dataJson = new JSONObject(new String(responseBody));
                                    String retflag = dataJson.get("ret").toString();
                                    if (retflag.equals("0")) {
                                        JSONObject jsonObject = dataJson
                                                .getJSONObject("data");
                                        JSONArray activity = jsonObject.getJSONArray("activity");

                                        // Uses mAdapterPay and mDataPay, so the running tab's rows
                                        // and adapter are left as they were.
                                        mAdapterPay = new MineLipinIndexAdapter(MineLipinIndexActivity.this);
                                        mine_pay_listview.setAdapter(mAdapterPay);
                                        mDataPay.clear();
                                        if (!mAdapterPay.isEmpty()) {
                                            mAdapterPay.notifyDataSetChanged();
                                        }
                                        if (activity.length() == 0) {
                                            tishi.setVisibility(View.VISIBLE);
                                        } else {
                                            tishi.setVisibility(View.GONE);
                                            for (int i = 0; i < activity.length(); i++) {
                                                Map<String, Object> item = new HashMap<String, Object>();
                                                JSONObject jsonObject1 = activity.getJSONObject(i);
                                                // As on the running tab, an element with no fields
                                                // only toggles the shared hint and adds no row.
                                                if (jsonObject1.length() == 0) {
                                                    tishi.setVisibility(View.VISIBLE);
                                                } else {
                                                    tishi.setVisibility(View.GONE);
                                                    String activityId = jsonObject1.getString("activityId");
                                                    String titleName = jsonObject1.getString("titleName");
                                                    String activityCode = jsonObject1.getString("activityCode");
                                                    String isExpired = jsonObject1.getString("isExpired");
                                                    String exchageDate = jsonObject1.getString("exchageDate");
                                                    String exchageStartDate = jsonObject1.getString("exchageStartDate");
                                                    String type = jsonObject1.getString("type");
                                                    String cover = jsonObject1.getString("cover");
                                                    String isLottery = jsonObject1.getString("isLottery");
                                                    String num = jsonObject1.getString("num");

                                                    String typeStr ;
                                                    if(type.equals("A")){
                                                        typeStr = "抽奖";
                                                    }else {
                                                        typeStr = "注册";
                                                    }

                                                    String isLotteryStr ;
                                                    if(isLottery.equals("Y")){
                                                        isLotteryStr = "已开始兑奖";
                                                    }else {
                                                        isLotteryStr = "未开始兑奖";
                                                    }

                                                    // The negated test keeps every item not marked N,
                                                    // such as Y, and labels it 已结束 (ended). Together
                                                    // with the running tab's test, this puts each
                                                    // complete item in exactly one of the two tabs.
                                                    if(!isExpired.equals("N")){
                                                        String isExpiredStr = "已结束";
                                                        item.put("activityId", activityId);
                                                        item.put("titleName", titleName);
                                                        item.put("activityCode", activityCode);
                                                        item.put("isExpired", isExpired);
                                                        item.put("exchageDate", exchageDate);
                                                        item.put("exchageStartDate", exchageStartDate);
                                                        item.put("type", type);
                                                        item.put("cover", cover);
                                                        item.put("isLottery", isLottery);
                                                        item.put("num", num);
                                                        item.put("isExpiredStr", isExpiredStr);
                                                        item.put("typeStr", typeStr);
                                                        item.put("isLotteryStr", isLotteryStr);
                                                        mDataPay.add(item);
                                                    }
                                                }
                                            }
                                            // The ended list gets its full filtered set only after
                                            // every element has been checked.
                                            mAdapterPay.setData(mDataPay);
                                            mAdapterPay.notifyDataSetChanged();
                                        }
                                    }
                                    else {
                                        Toast.makeText(MineLipinIndexActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                error.printStackTrace();
                            }
                        });
            }
        });

        // The first load runs only when a stored key exists, although the body carries name, not
        // key. It fills the running tab the same way as tapping its label, but without changing
        // tab colours or list visibility.
        if (key.length() > 0) {
            AsyncHttpClient client = new AsyncHttpClient();
            ByteArrayEntity entity = null;
            try {
                JSONObject head = new JSONObject();
                head.put("userCode", name);

                entity = new ByteArrayEntity(head.toString().getBytes("UTF-8"));

                entity.setContentType(new BasicHeader(
                        "Content-Type", "application/json"));
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The request and running-tab parsing here match the running tab's click handler. A
            // change to the response format has to be made in all three handlers.
            client.post(MineLipinIndexActivity.this, WebAdd.openUrl + "asyncActivityToApp", entity,
                    "application/json", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                JSONObject dataJson = new JSONObject(new String(responseBody));
                                String retflag = dataJson.get("ret").toString();
                                if (retflag.equals("0")) {
                                    JSONObject jsonObject = dataJson
                                            .getJSONObject("data");
                                    JSONArray activity = jsonObject.getJSONArray("activity");

                                    // This replaces mAdapter just as a tap on the running tab
                                    // does, so a later tap rebuilds it again from a fresh
                                    // response.
                                    mAdapter = new MineLipinIndexAdapter(MineLipinIndexActivity.this);
                                    mine_order_listview.setAdapter(mAdapter);
                                    mData.clear();
                                    if (!mAdapter.isEmpty()) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    if (activity.length() == 0) {
                                        tishi.setVisibility(View.VISIBLE);
                                    } else {
                                        tishi.setVisibility(View.GONE);
                                        for (int i = 0; i < activity.length(); i++) {
                                            Map<String, Object> item = new HashMap<String, Object>();
                                            JSONObject jsonObject1 = activity.getJSONObject(i);
                                            if (jsonObject1.length() == 0) {
                                                tishi.setVisibility(View.VISIBLE);
                                            } else {
                                                tishi.setVisibility(View.GONE);
                                                String activityId = jsonObject1.getString("activityId");
                                                String titleName = jsonObject1.getString("titleName");
                                                String activityCode = jsonObject1.getString("activityCode");
                                                String isExpired = jsonObject1.getString("isExpired");
                                                String exchageDate = jsonObject1.getString("exchageDate");
                                                String exchageStartDate = jsonObject1.getString("exchageStartDate");
                                                String type = jsonObject1.getString("type");
                                                String cover = jsonObject1.getString("cover");
                                                String isLottery = jsonObject1.getString("isLottery");
                                                String num = jsonObject1.getString("num");

                                                String typeStr ;
                                                if(type.equals("A")){
                                                    typeStr = "抽奖";
                                                }else {
                                                    typeStr = "注册";
                                                }

                                                String isLotteryStr ;
                                                if(isLottery.equals("Y")){
                                                    isLotteryStr = "已开始兑奖";
                                                }else {
                                                    isLotteryStr = "未开始兑奖";
                                                }

                                                // As in the running tab handler, only items whose
                                                // isExpired is exactly N are kept for this list.
                                                if(isExpired.equals("N")){
                                                    String isExpiredStr = "进行中";
                                                    item.put("activityId", activityId);
                                                    item.put("titleName", titleName);
                                                    item.put("activityCode", activityCode);
                                                    item.put("isExpired", isExpired);
                                                    item.put("exchageDate", exchageDate);
                                                    item.put("exchageStartDate", exchageStartDate);
                                                    item.put("type", type);
                                                    item.put("cover", cover);
                                                    item.put("isLottery", isLottery);
                                                    item.put("num", num);
                                                    item.put("isExpiredStr", isExpiredStr);
                                                    item.put("typeStr", typeStr);
                                                    item.put("isLotteryStr", isLotteryStr);
                                                    mData.add(item);
                                                }
                                            }
                                        }
                                        // After the loop mData holds only the kept items, in
                                        // response order, which the running list's click handler
                                        // relies on for positions.
                                        mAdapter.setData(mData);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                else {
                                    Toast.makeText(MineLipinIndexActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A failed first load is only logged, so the running list stays empty
                            // until a tab label is tapped.
                            error.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Paired with the call in onPause so the statistics SDK can measure how long this page stays
     * in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Activity 在手动埋点的页面中布置以下代码
        StatService.onResume(this);
    }

    /**
     * Each onResume report must be matched by this onPause report, or the page's visit time cannot
     * be closed off.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 在手动埋点的页面中布置以下代码
        StatService.onPause(this);
    }
}
