package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupon screen with three tabs. Each tab owns its own ListView, data list and adapter, so the
 * tabs never share rows. Tab requests send voucher_state "1", "2" or "3" and also filter the reply
 * by voucher_state_text on the client.
 */
public class MineYouhuiquanActivity extends Activity {

    private List<Map<String, Object>> mData = new ArrayList<>();
    private List<Map<String, Object>> mDataPay = new ArrayList<>();
    private List<Map<String, Object>> mDataPayed = new ArrayList<>();
    private ListView mine_order_listview, mine_pay_listview, mine_payed_listview;
    private MineYouhuiquanAdapter mAdapter, mAdapterPay, mAdapterPayed;
    TextView tishi;

    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_youhuiquan);
        initViews();
    }

    /**
     * Builds the screen, reads the session key, wires the tabs and loads the first tab. It also
     * registers two local broadcast receivers that live as long as this activity's context.
     */
    private void initViews() {
        // Starts empty so that a missing userkey row leaves key as "" and skips the first-tab load
        // below.
        key = "";
        DatabaseHelper mh = new DatabaseHelper(this, "xw_lxs");
        SQLiteDatabase db = mh.getReadableDatabase();
        // Only the row with id 1 is read. If more than one row matched, the loop would keep the
        // key of the last one.
        Cursor cursor = db.query("userkey", new String[]{"id", "username", "key",},
                "id=?", new String[]{"1",}, null, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("username"));
            key = cursor.getString(cursor.getColumnIndex("key"));
        }

        ImageView back_text = (ImageView) findViewById(R.id.techan_back);
        final TextView mine_order_textview = (TextView) findViewById(R.id.mine_order_textview);
        final TextView mine_pay_textview = (TextView) findViewById(R.id.mine_pay_textview);
        final TextView mine_payed_textview = (TextView) findViewById(R.id.mine_payed_textview);
        TextView add_youhuiquan = (TextView) findViewById(R.id.add_youhuiquan);
        // The add button is hidden here, so its click handler below only runs if something makes
        // the view visible again.
        add_youhuiquan.setVisibility(View.GONE);
        tishi = (TextView) findViewById(R.id.tishi);
        mine_order_listview = (ListView) findViewById(R.id.mine_order_listview);
        mine_pay_listview = (ListView) findViewById(R.id.mine_pay_listview);
        mine_payed_listview = (ListView) findViewById(R.id.mine_payed_listview);

        tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Claims a coupon. The session key goes in the query string and voucher_id and use_point
        // go in the POST body.
        add_youhuiquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get" +
                        "&key=" + key;
                RequestParams params = new RequestParams();
                // Fixed values sent with every claim request.
                params.put("voucher_id", 3);
                params.put("use_point", 0);
                // AsyncHttpResponseHandler delivers callbacks on the looper of the thread that
                // created it. That is the UI thread here, so the Toasts and view changes in the
                // callbacks run on the main thread.
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            // The body is decoded with the platform default charset, which is
                            // UTF-8 on Android. Every reply is expected as an object holding a
                            // "datas" object. A missing "datas" or a non-JSON body ends in the
                            // catch below.
                            JSONObject dataJson = new JSONObject(new String(bytes));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            // An "error" key takes priority over every other key in "datas".
                            if (listJson.has("error")) {
                                // Only this exact error text is treated as an expired session. It
                                // sends the logout broadcast instead of showing a Toast. Any other
                                // error text is shown to the user as is.
                                if (listJson.getString("error").equals("请登录")) {
                                    Intent intent2 = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineYouhuiquanActivity.this).sendBroadcast(intent2);
                                } else {
                                    Toast.makeText(MineYouhuiquanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                            } else if (listJson.has("msg")) {
                                Toast.makeText(MineYouhuiquanActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(MineYouhuiquanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MineYouhuiquanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // No retry is made. Every network failure gets the same long Toast,
                        // whatever the status code or cause.
                        throwable.printStackTrace();
                        Toast.makeText(MineYouhuiquanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // First tab: highlights its label, shows only its own list and requests voucher_state "1".
        // The list is switched before the reply arrives, so it keeps its old rows until then.
        mine_order_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab label gets #3190e8 and the other two get #a3a3a3. The other two
                // tab handlers follow the same pattern.
                mine_order_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.VISIBLE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.GONE);
                // Every click starts a new request. If the user taps quickly, each reply replaces
                // the adapter in turn, so the last reply to arrive decides what is shown.
                AsyncHttpClient client = new AsyncHttpClient();
                // The session key travels in the query string and the state filter travels in the
                // POST body.
                String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_list" +
                        "&key=" + key;
                RequestParams params = new RequestParams();
                params.put("voucher_state", "1");
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(bytes));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if (listJson.has("error")) {
                                if (listJson.getString("error").equals("请登录")) {
                                    Intent intent2 = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineYouhuiquanActivity.this).sendBroadcast(intent2);
                                } else {
                                    Toast.makeText(MineYouhuiquanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                            } else if (listJson.has("voucher_list")) {
                                JSONArray jsonArray = listJson.getJSONArray("voucher_list");
                                // A fresh adapter is attached on every reply. The earlier adapter
                                // for this list is dropped rather than reused.
                                mAdapter = new MineYouhuiquanAdapter(MineYouhuiquanActivity.this);
                                mine_order_listview.setAdapter(mAdapter);
                                // Cleared before parsing so that repeated taps do not append
                                // duplicates of the same coupons.
                                mData.clear();
                                if (!mAdapter.isEmpty()) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // An empty array shows the tishi hint instead of the list.
                                if (jsonArray.length() == 0) {
                                    tishi.setVisibility(View.VISIBLE);
                                } else {
                                    tishi.setVisibility(View.GONE);
                                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i1);
                                        // An element with no keys shows the tishi hint and adds no
                                        // row.
                                        if (jsonObject1.length() == 0) {
                                            tishi.setVisibility(View.VISIBLE);
                                        } else {
                                            tishi.setVisibility(View.GONE);
                                            // getString throws JSONException when a field is
                                            // missing. One incomplete coupon therefore aborts the
                                            // whole reply, and setData below is never reached.
                                            String voucher_state_text = jsonObject1.getString("voucher_state_text");
                                            String voucher_start_date = jsonObject1.getString("voucher_start_date");
                                            String voucher_id = jsonObject1.getString("voucher_id");
                                            String voucher_store_id = jsonObject1.getString("voucher_store_id");
                                            String voucher_end_date = jsonObject1.getString("voucher_end_date");
                                            String voucher_desc = jsonObject1.getString("voucher_desc");
                                            String store_id = jsonObject1.getString("store_id");
                                            String voucher_price = jsonObject1.getString("voucher_price");
                                            String voucher_title = jsonObject1.getString("voucher_title");
                                            String voucher_state = jsonObject1.getString("voucher_state");
                                            String voucher_code = jsonObject1.getString("voucher_code");
                                            String voucher_limit = jsonObject1.getString("voucher_limit");
                                            String voucher_t_customimg = jsonObject1.getString("voucher_t_customimg");
                                            String store_name = jsonObject1.getString("store_name");
                                            Map<String, Object> item = new HashMap<String, Object>();
                                            // Only coupons whose state text is the "unused" value
                                            // are kept in this tab, whatever voucher_state the
                                            // server applied. The kept rows are flagged with
                                            // shiyong "1".
                                            if (voucher_state_text.equals("未使用")) {
                                                item.put("shiyong", "1");
                                                item.put("voucher_state_text", voucher_state_text);
                                                item.put("voucher_start_date", voucher_start_date);
                                                item.put("voucher_start_date", voucher_start_date);
                                                item.put("voucher_id", voucher_id);
                                                item.put("voucher_store_id", voucher_store_id);
                                                item.put("voucher_end_date", voucher_end_date);
                                                item.put("voucher_desc", voucher_desc);
                                                item.put("store_id", store_id);
                                                item.put("voucher_price", voucher_price);
                                                item.put("voucher_title", voucher_title);
                                                item.put("voucher_state", voucher_state);
                                                item.put("voucher_code", voucher_code);
                                                item.put("voucher_limit", voucher_limit);
                                                // The adapter reads the picture from "image", not
                                                // from the server field name.
                                                item.put("image", voucher_t_customimg);
                                                item.put("store_name", store_name);
                                                mData.add(item);
                                            }
                                        }
                                    }
                                }
                                // The adapter is given mData itself, so later clear() and add()
                                // calls on mData change what this adapter holds.
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MineYouhuiquanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MineYouhuiquanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(MineYouhuiquanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Second tab: same flow as the first, but it requests voucher_state "2" and keeps only
        // rows whose state text is the "used" value.
        mine_pay_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.VISIBLE);
                mine_payed_listview.setVisibility(View.GONE);
                AsyncHttpClient client2 = new AsyncHttpClient();
                String url2 = WebAdd.webUrl + "?act=member_voucher&op=voucher_list" +
                        "&key=" + key;
                RequestParams params2 = new RequestParams();
                // The state code is sent as a string, the same as in the other tabs.
                params2.put("voucher_state", "2");
                client2.post(url2, params2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(bytes));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if (listJson.has("error")) {
                                if (listJson.getString("error").equals("请登录")) {
                                    Intent intent2 = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineYouhuiquanActivity.this).sendBroadcast(intent2);
                                } else {
                                    Toast.makeText(MineYouhuiquanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                            } else if (listJson.has("voucher_list")) {
                                JSONArray jsonArray = listJson.getJSONArray("voucher_list");
                                mAdapterPay = new MineYouhuiquanAdapter(MineYouhuiquanActivity.this);
                                mine_pay_listview.setAdapter(mAdapterPay);
                                // Cleared before parsing so a second tap on this tab does not
                                // append the same rows twice.
                                mDataPay.clear();
                                if (!mAdapterPay.isEmpty()) {
                                    mAdapterPay.notifyDataSetChanged();
                                }
                                // This tab has no separate empty-array check. The tishi hint
                                // changes only when an element is present.
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i1);
                                    if (jsonObject1.length() == 0) {
                                        tishi.setVisibility(View.VISIBLE);
                                    } else {
                                        tishi.setVisibility(View.GONE);
                                        String voucher_state_text = jsonObject1.getString("voucher_state_text");
                                        String voucher_start_date = jsonObject1.getString("voucher_start_date");
                                        String voucher_id = jsonObject1.getString("voucher_id");
                                        String voucher_store_id = jsonObject1.getString("voucher_store_id");
                                        String voucher_end_date = jsonObject1.getString("voucher_end_date");
                                        String voucher_desc = jsonObject1.getString("voucher_desc");
                                        String store_id = jsonObject1.getString("store_id");
                                        String voucher_price = jsonObject1.getString("voucher_price");
                                        String voucher_title = jsonObject1.getString("voucher_title");
                                        String voucher_state = jsonObject1.getString("voucher_state");
                                        String voucher_code = jsonObject1.getString("voucher_code");
                                        String voucher_limit = jsonObject1.getString("voucher_limit");
                                        String voucher_t_customimg = jsonObject1.getString("voucher_t_customimg");
                                        String store_name = jsonObject1.getString("store_name");
                                        Map<String, Object> item = new HashMap<String, Object>();
                                        // Rows kept here are flagged with shiyong "0", which the
                                        // adapter receives alongside the first tab's "1".
                                        if (voucher_state_text.equals("已使用")) {
                                            item.put("shiyong", "0");
                                            item.put("voucher_state_text", voucher_state_text);
                                            item.put("voucher_start_date", voucher_start_date);
                                            item.put("voucher_start_date", voucher_start_date);
                                            item.put("voucher_id", voucher_id);
                                            item.put("voucher_store_id", voucher_store_id);
                                            item.put("voucher_end_date", voucher_end_date);
                                            item.put("voucher_desc", voucher_desc);
                                            item.put("store_id", store_id);
                                            item.put("voucher_price", voucher_price);
                                            item.put("voucher_title", voucher_title);
                                            item.put("voucher_state", voucher_state);
                                            item.put("voucher_code", voucher_code);
                                            item.put("voucher_limit", voucher_limit);
                                            item.put("image", voucher_t_customimg);
                                            item.put("store_name", store_name);
                                            mDataPay.add(item);
                                        }
                                    }
                                }
                                // mDataPay is handed to the adapter by reference, so later clear()
                                // and add() calls on it change what this adapter holds.
                                mAdapterPay.setData(mDataPay);
                                mAdapterPay.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MineYouhuiquanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MineYouhuiquanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(MineYouhuiquanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Third tab: same flow again, with voucher_state "3". It keeps only rows whose state text
        // is the "expired" value.
        mine_payed_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.VISIBLE);
                AsyncHttpClient client3 = new AsyncHttpClient();
                String url3 = WebAdd.webUrl + "?act=member_voucher&op=voucher_list" +
                        "&key=" + key;
                RequestParams params3 = new RequestParams();
                params3.put("voucher_state", "3");
                client3.post(url3, params3, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(bytes));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if (listJson.has("error")) {
                                if (listJson.getString("error").equals("请登录")) {
                                    Intent intent2 = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineYouhuiquanActivity.this).sendBroadcast(intent2);
                                } else {
                                    Toast.makeText(MineYouhuiquanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                            } else if (listJson.has("voucher_list")) {
                                JSONArray jsonArray = listJson.getJSONArray("voucher_list");
                                mAdapterPayed = new MineYouhuiquanAdapter(MineYouhuiquanActivity.this);
                                mine_payed_listview.setAdapter(mAdapterPayed);
                                // Cleared before parsing so repeated taps on this tab replace its
                                // rows instead of appending them.
                                mDataPayed.clear();
                                if (!mAdapterPayed.isEmpty()) {
                                    mAdapterPayed.notifyDataSetChanged();
                                }
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i1);
                                    if (jsonObject1.length() == 0) {
                                        tishi.setVisibility(View.VISIBLE);
                                    } else {
                                        tishi.setVisibility(View.GONE);
                                        String voucher_state_text = jsonObject1.getString("voucher_state_text");
                                        String voucher_start_date = jsonObject1.getString("voucher_start_date");
                                        String voucher_id = jsonObject1.getString("voucher_id");
                                        String voucher_store_id = jsonObject1.getString("voucher_store_id");
                                        String voucher_end_date = jsonObject1.getString("voucher_end_date");
                                        String voucher_desc = jsonObject1.getString("voucher_desc");
                                        String store_id = jsonObject1.getString("store_id");
                                        String voucher_price = jsonObject1.getString("voucher_price");
                                        String voucher_title = jsonObject1.getString("voucher_title");
                                        String voucher_state = jsonObject1.getString("voucher_state");
                                        String voucher_code = jsonObject1.getString("voucher_code");
                                        String voucher_limit = jsonObject1.getString("voucher_limit");
                                        String voucher_t_customimg = jsonObject1.getString("voucher_t_customimg");
                                        String store_name = jsonObject1.getString("store_name");
                                        Map<String, Object> item = new HashMap<String, Object>();
                                        // Expired rows get shiyong "0", the same as used ones.
                                        if (voucher_state_text.equals("已过期")) {
                                            item.put("shiyong", "0");
                                            item.put("voucher_state_text", voucher_state_text);
                                            item.put("voucher_start_date", voucher_start_date);
                                            item.put("voucher_start_date", voucher_start_date);
                                            item.put("voucher_id", voucher_id);
                                            item.put("voucher_store_id", voucher_store_id);
                                            item.put("voucher_end_date", voucher_end_date);
                                            item.put("voucher_desc", voucher_desc);
                                            item.put("store_id", store_id);
                                            item.put("voucher_price", voucher_price);
                                            item.put("voucher_title", voucher_title);
                                            item.put("voucher_state", voucher_state);
                                            item.put("voucher_code", voucher_code);
                                            item.put("voucher_limit", voucher_limit);
                                            item.put("image", voucher_t_customimg);
                                            item.put("store_name", store_name);
                                            mDataPayed.add(item);
                                        }
                                    }
                                }
                                // mDataPayed is handed to the adapter by reference, so later
                                // clear() and add() calls on it change what this adapter holds.
                                mAdapterPayed.setData(mDataPayed);
                                mAdapterPayed.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MineYouhuiquanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MineYouhuiquanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(MineYouhuiquanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // The first tab is loaded automatically only when a session key was found. Without one,
        // the screen stays empty until a tab is tapped.
        if (key.length() > 0) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_list" +
                    "&key=" + key;
            RequestParams params = new RequestParams();
            // Asks for the same state the first tab uses, because that tab's list is the one
            // populated here.
            params.put("voucher_state", "1");
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        JSONObject dataJson = new JSONObject(new String(bytes));
                        JSONObject listJson = dataJson.getJSONObject("datas");
                        if (listJson.has("error")) {
                            if (listJson.getString("error").equals("请登录")) {
                                Intent intent2 = new Intent(Broadcast.broadcastLgout);
                                LocalBroadcastManager.getInstance(MineYouhuiquanActivity.this).sendBroadcast(intent2);
                            } else {
                                Toast.makeText(MineYouhuiquanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (listJson.has("voucher_list")) {
                            JSONArray jsonArray = listJson.getJSONArray("voucher_list");
                            mAdapter = new MineYouhuiquanAdapter(MineYouhuiquanActivity.this);
                            mine_order_listview.setAdapter(mAdapter);
                            // An empty array shows the tishi hint, as it does when the first tab
                            // is tapped.
                            if (jsonArray.length() == 0) {
                                tishi.setVisibility(View.VISIBLE);
                            } else {
                                tishi.setVisibility(View.GONE);
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i1);
                                    if (jsonObject1.length() == 0) {
                                        tishi.setVisibility(View.VISIBLE);
                                    } else {
                                        tishi.setVisibility(View.GONE);
                                        String voucher_state_text = jsonObject1.getString("voucher_state_text");
                                        String voucher_start_date = jsonObject1.getString("voucher_start_date");
                                        String voucher_id = jsonObject1.getString("voucher_id");
                                        String voucher_store_id = jsonObject1.getString("voucher_store_id");
                                        String voucher_end_date = jsonObject1.getString("voucher_end_date");
                                        String voucher_desc = jsonObject1.getString("voucher_desc");
                                        String store_id = jsonObject1.getString("store_id");
                                        String voucher_price = jsonObject1.getString("voucher_price");
                                        String voucher_title = jsonObject1.getString("voucher_title");
                                        String voucher_state = jsonObject1.getString("voucher_state");
                                        String voucher_code = jsonObject1.getString("voucher_code");
                                        String voucher_limit = jsonObject1.getString("voucher_limit");
                                        String voucher_t_customimg = jsonObject1.getString("voucher_t_customimg");
                                        String store_name = jsonObject1.getString("store_name");
                                        Map<String, Object> item = new HashMap<String, Object>();
                                        // Same filter as the first tab: only rows whose state text
                                        // is the "unused" value go into mData.
                                        if (voucher_state_text.equals("未使用")) {
                                            item.put("shiyong", "1");
                                            item.put("voucher_state_text", voucher_state_text);
                                            item.put("voucher_start_date", voucher_start_date);
                                            item.put("voucher_start_date", voucher_start_date);
                                            item.put("voucher_id", voucher_id);
                                            item.put("voucher_store_id", voucher_store_id);
                                            item.put("voucher_end_date", voucher_end_date);
                                            item.put("voucher_desc", voucher_desc);
                                            item.put("store_id", store_id);
                                            item.put("voucher_price", voucher_price);
                                            item.put("voucher_title", voucher_title);
                                            item.put("voucher_state", voucher_state);
                                            item.put("voucher_code", voucher_code);
                                            item.put("voucher_limit", voucher_limit);
                                            item.put("image", voucher_t_customimg);
                                            item.put("store_name", store_name);
                                            mData.add(item);
                                        }
                                    }
                                }
                            }
                            // The first tab's adapter is filled here on the initial load.
                            mAdapter.setData(mData);
                        } else {
                            Toast.makeText(MineYouhuiquanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MineYouhuiquanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    throwable.printStackTrace();
                    Toast.makeText(MineYouhuiquanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                }
            });
        }

        // Any local broadcast of broadcastAdapterToFinish closes this screen. Only
        // LocalBroadcastManager senders inside the app reach it.
        LocalBroadcastManager mLocalBroadcastManager3 = LocalBroadcastManager.getInstance(this);
        IntentFilter mIntentFilter3 = new IntentFilter();
        mIntentFilter3.addAction(Broadcast.broadcastAdapterToFinish);
        BroadcastReceiver mItemViewListClickReceiver3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        mLocalBroadcastManager3.registerReceiver(mItemViewListClickReceiver3, mIntentFilter3);


        // The broadcastAdapterToNotify broadcast triggers a reload into the first tab's list.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Broadcast.broadcastAdapterToNotify);
        BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_list";
                RequestParams params = new RequestParams();
                // Here the key is sent as a GET parameter instead of being added to the URL string
                // as the tab requests do.
                params.put("key", key);
                client.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(bytes));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if (listJson.has("error")) {
                                if (listJson.getString("error").equals("请登录")) {
                                    Intent intent2 = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineYouhuiquanActivity.this).sendBroadcast(intent2);
                                } else {
                                    Toast.makeText(MineYouhuiquanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                            } else if (listJson.has("order_group_list")) {
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                mAdapter = new MineYouhuiquanAdapter(MineYouhuiquanActivity.this);
                                mine_order_listview.setAdapter(mAdapter);
                                mData.clear();
                                if (!mAdapter.isEmpty()) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                if (jsonArray.length() == 0) {
                                    tishi.setVisibility(View.VISIBLE);
                                } else {
                                    tishi.setVisibility(View.GONE);
                                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i1);
                                        String add_time = jsonObject.getString("add_time");
                                        String pay_sn = jsonObject.getString("pay_sn");
                                        JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                            String order_id = jsonObject1.getString("order_id");
                                            String order_sn = jsonObject1.getString("order_sn");
                                            String order_pay_sn = jsonObject1.getString("pay_sn");
                                            String store_id = jsonObject1.getString("store_id");
                                            String store_name = jsonObject1.getString("store_name");
                                            String buyer_id = jsonObject1.getString("buyer_id");
                                            String buyer_name = jsonObject1.getString("buyer_name");
                                            String buyer_email = jsonObject1.getString("buyer_email");
                                            String payment_code = jsonObject1.getString("payment_code");
                                            String payment_time = jsonObject1.getString("payment_time");
                                            String finnshed_time = jsonObject1.getString("finnshed_time");
                                            String goods_amount = jsonObject1.getString("goods_amount");
                                            String order_amount = jsonObject1.getString("order_amount");
                                            String rcb_amount = jsonObject1.getString("rcb_amount");
                                            String pd_amount = jsonObject1.getString("pd_amount");
                                            String shipping_fee = jsonObject1.getString("shipping_fee");
                                            String evaluation_state = jsonObject1.getString("evaluation_state");
                                            String order_state = jsonObject1.getString("order_state");
                                            String refund_state = jsonObject1.getString("refund_state");
                                            String lock_state = jsonObject1.getString("lock_state");
                                            String delete_state = jsonObject1.getString("delete_state");
                                            String refund_amount = jsonObject1.getString("refund_amount");
                                            String delay_time = jsonObject1.getString("delay_time");
                                            String order_from = jsonObject1.getString("order_from");
                                            String shipping_code = jsonObject1.getString("shipping_code");
                                            String state_desc = jsonObject1.getString("state_desc");
                                            String payment_name = jsonObject1.getString("payment_name");
                                            JSONArray jsonArray2 = jsonObject1.getJSONArray("extend_order_goods");
                                            Map<String, Object> item = new HashMap<String, Object>();
                                            // The row shows the group's pay_sn, not the order's
                                            // own pay_sn read above.
                                            item.put("dingdannum", pay_sn);
                                            item.put("dingdanzhuangtai", state_desc);
                                            item.put("dingdanprice", order_amount);
                                            // order_state sets the action flags. "0" enables
                                            // shanchu only. "10" enables quxiao and fukuan. "20"
                                            // enables tuikuan. "30" enables wuliu and shouhuo.
                                            // "40" enables pingjia while evaluation_state is "0",
                                            // and shanchu after that. Any other state enables none
                                            // of them.
                                            if (order_state.equals("0")) {
                                                item.put("shanchu", "1");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("10")) {
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "1");
                                                item.put("fukuan", "1");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("20")) {
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "1");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("30")) {
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "1");
                                                item.put("shouhuo", "1");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("40")) {
                                                if (evaluation_state.equals("0")) {
                                                    item.put("shanchu", "0");
                                                    item.put("quxiao", "0");
                                                    item.put("fukuan", "0");
                                                    item.put("tuikuan", "0");
                                                    item.put("wuliu", "0");
                                                    item.put("shouhuo", "0");
                                                    item.put("pingjia", "1");
                                                } else {
                                                    item.put("shanchu", "1");
                                                    item.put("quxiao", "0");
                                                    item.put("fukuan", "0");
                                                    item.put("tuikuan", "0");
                                                    item.put("wuliu", "0");
                                                    item.put("shouhuo", "0");
                                                    item.put("pingjia", "0");
                                                }
                                            } else {
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            }
                                            // A non-zero lock_state overrides every flag set above
                                            // and replaces the status text. It is applied after
                                            // the order_state branch so that it always wins.
                                            if (!lock_state.equals("0")) {
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                                item.put("dingdanzhuangtai", "已经锁定");
                                            }
                                            item.put("order_id", order_id);
                                            item.put("order_state", order_state);
                                            // Total item count for the order. For example, two
                                            // goods with goods_num "2" and "3" give dingdansum
                                            // "5".
                                            int sum = 0;
                                            List<Map<String, String>> mData2 = new ArrayList<Map<String, String>>();
                                            for (int j1 = 0; j1 < jsonArray2.length(); j1++) {
                                                JSONObject jsonObject2 = jsonArray2.getJSONObject(j1);
                                                String rec_id = jsonObject2.getString("rec_id");
                                                String order_id2 = jsonObject2.getString("order_id");
                                                String goods_id = jsonObject2.getString("goods_id");
                                                String goods_name = jsonObject2.getString("goods_name");
                                                String goods_price = jsonObject2.getString("goods_price");
                                                String goods_num = jsonObject2.getString("goods_num");
                                                String goods_image = jsonObject2.getString("goods_image");
                                                String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                                String store_id2 = jsonObject2.getString("store_id");
                                                String buyer_id2 = jsonObject2.getString("buyer_id");
                                                String goods_type = jsonObject2.getString("goods_type");
                                                String promotions_id = jsonObject2.getString("promotions_id");
                                                String commis_rate = jsonObject2.getString("commis_rate");
                                                String gc_id = jsonObject2.getString("gc_id");
                                                String goods_image_url = jsonObject2.getString("goods_image_url");
                                                Map<String, String> item2 = new HashMap<String, String>();
                                                item2.put("title", goods_name);
                                                item2.put("price", goods_price);
                                                item2.put("num", goods_num);
                                                // Each goods row is labelled with its order's
                                                // store_name. The goods' own store_id is read but
                                                // not stored.
                                                item2.put("shop_name", store_name);
                                                item2.put("image", goods_image_url);
                                                mData2.add(item2);
                                                // goods_num must be an integer string.
                                                // Integer.valueOf throws NumberFormatException for
                                                // anything else, and the JSONException handler below
                                                // does not catch that.
                                                sum += Integer.valueOf(goods_num);
                                            }
                                            item.put("dingdansum", String.valueOf(sum));
                                            // The nested goods rows are stored under "inner" as a
                                            // list of string maps, one per goods entry.
                                            item.put("inner", mData2);
                                            mData.add(item);
                                        }
                                    }
                                }
                                // mData is handed to the adapter by reference, so later clear()
                                // and add() calls on it change what this adapter holds.
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MineYouhuiquanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MineYouhuiquanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(MineYouhuiquanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        mLocalBroadcastManager.registerReceiver(mItemViewListClickReceiver, mIntentFilter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Baidu Mobile Stats times the page between this call and StatService.onPause, so the two
        // calls must stay paired.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page-time interval opened in onResume.
        StatService.onPause(this);
    }
}
