/*
 * Shows the signed-in user's vouchers in three tabs (unused, used and expired), each with its own
 * data list, adapter and ListView. On creation it reads a session key from the local SQLite
 * database. If that key is non-empty, it fetches the first tab straight away. Tapping a tab header
 * recolours the three headers, shows only that tab's list and posts a voucher_list request whose
 * voucher_state is "1", "2" or "3". The response is parsed into maps and filtered again by each
 * voucher's state text before it reaches the adapter. A "please log in" error sends a logout
 * broadcast, and other errors show a toast. Two local broadcast receivers are registered during
 * setup and unregistered in onDestroy: one closes the screen and one reloads the first tab.
 */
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
 * Every network callback below runs asynchronously and writes into the fields here, so whichever
 * response arrives last decides what a list shows.
 */
public class MineYouhuiquanActivity extends Activity {

    /**
     * Rows for the unused-voucher tab. They are filled by the tab-one click handler, by the
     * initial load and by the reload broadcast, which goes through the same click handler.
     */
    private List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * Rows for the used-voucher tab, rebuilt from scratch on each successful response for that
     * tab.
     */
    private List<Map<String, Object>> mDataPay = new ArrayList<>();
    /**
     * Rows for the expired-voucher tab, rebuilt from scratch on each successful response for that
     * tab.
     */
    private List<Map<String, Object>> mDataPayed = new ArrayList<>();
    private ListView mine_order_listview, mine_pay_listview, mine_payed_listview;
    /**
     * Each adapter is replaced by a new instance and reattached to its ListView on every
     * successful list response, so these fields always point at the latest response's adapter.
     */
    private MineYouhuiquanAdapter mAdapter, mAdapterPay, mAdapterPayed;
    /**
     * A single hint view shared by all three tabs, shown when a response has no vouchers. Its
     * visibility is left at whatever the most recent response set, even after switching tabs.
     */
    TextView tishi;

    /**
     * Session key appended to every request URL. It is empty when no stored row exists.
     */
    private String key;
    /**
     * Both receivers are kept in fields so that onDestroy can unregister exactly the instances
     * registered in initViews.
     */
    private BroadcastReceiver mItemViewListClickReceiver3, mItemViewListClickReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_youhuiquan);
        initViews();
    }

    /**
     * Runs in a fixed order. The key must be read before any listener or request builds a URL from
     * it. The views must be found before the callbacks touch them. The receivers are registered
     * last, and onDestroy undoes that registration.
     */
    private void initViews() {
        // Resetting to an empty string means a missing database row leaves the key empty, which
        // skips the initial load further down.
        key = "";
        DatabaseHelper mh = new DatabaseHelper(this, "xw_lxs");
        SQLiteDatabase db = mh.getReadableDatabase();
        // Looks up the row whose id is "1" in the userkey table. Only its key column is read.
        Cursor cursor = db.query("userkey", new String[]{"id", "username", "key",},
                "id=?", new String[]{"1",}, null, null, null, null);
        // Every matching row overwrites the key, so the last one read wins. With no rows, the key
        // stays empty.
        while (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndex("key"));
        }
        // The cursor and helper are closed before any view work, so no database handle stays open
        // while requests are in flight.
        cursor.close();
        mh.close();

        ImageView back_text = (ImageView) findViewById(R.id.techan_back);
        final TextView mine_order_textview = (TextView) findViewById(R.id.mine_order_textview);
        final TextView mine_pay_textview = (TextView) findViewById(R.id.mine_pay_textview);
        final TextView mine_payed_textview = (TextView) findViewById(R.id.mine_payed_textview);
        TextView add_youhuiquan = (TextView) findViewById(R.id.add_youhuiquan);
        // The add button starts hidden. Its click listener below runs only if something makes the
        // view visible again.
        add_youhuiquan.setVisibility(View.GONE);
        tishi = (TextView) findViewById(R.id.tishi);
        mine_order_listview = (ListView) findViewById(R.id.mine_order_listview);
        mine_pay_listview = (ListView) findViewById(R.id.mine_pay_listview);
        mine_payed_listview = (ListView) findViewById(R.id.mine_payed_listview);

        // Clicking the hint view does nothing.
        tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Posts a voucher_get request using the current key and the fixed values voucher_id 3 and
        // use_point 0. It reports the outcome only through toasts or the logout broadcast and
        // never refreshes any list.
        add_youhuiquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get" +
                        "&key=" + key;
                RequestParams params = new RequestParams();
                params.put("voucher_id", 3);
                params.put("use_point", 0);
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            // Decodes the body with the platform default charset. Malformed JSON
                            // throws JSONException, which the catch below turns into a toast.
                            JSONObject dataJson = new JSONObject(new String(bytes));
                            // A body without a "datas" object also throws JSONException, so every
                            // parse failure ends in the same catch.
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if (listJson.has("error")) {
                                // Only an exact match on the server's "please log in" message
                                // sends the logout broadcast. Any other error text is shown to the
                                // user as it stands.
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
                        // Network or HTTP failures print the stack trace and show a long toast. No
                        // list or hint view is changed.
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
        // Tab one: the clicked header is coloured blue and the other two grey. Only this tab's
        // list is made visible. The unused vouchers are then requested with voucher_state "1".
        mine_order_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mine_order_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.VISIBLE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.GONE);
                AsyncHttpClient client = new AsyncHttpClient();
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
                                // A new adapter is created and attached before any rows are
                                // parsed, so the list shows the new adapter's initial contents
                                // until setData runs below.
                                mAdapter = new MineYouhuiquanAdapter(MineYouhuiquanActivity.this);
                                mine_order_listview.setAdapter(mAdapter);
                                // Clearing here stops rows from a previous click or from the
                                // initial load being shown twice.
                                mData.clear();
                                if (!mAdapter.isEmpty()) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // An empty array shows the hint at once, and the loop is skipped.
                                if (jsonArray.length() == 0) {
                                    tishi.setVisibility(View.VISIBLE);
                                } else {
                                    tishi.setVisibility(View.GONE);
                                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i1);
                                        // The hint is toggled once per element, so the last
                                        // element decides. For example, in [{...}, {}] the first
                                        // element hides the hint and the empty second one shows it
                                        // again.
                                        if (jsonObject1.length() == 0) {
                                            tishi.setVisibility(View.VISIBLE);
                                        } else {
                                            tishi.setVisibility(View.GONE);
                                            // Each of these fourteen lookups throws JSONException
                                            // if its key is absent. A single bad element ends the
                                            // whole parse in the catch below, so setData is never
                                            // reached, and rows added before it stay in mData
                                            // without being shown.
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
                                            // Only vouchers whose state text is "unused" are kept.
                                            // Other elements are skipped silently. If every
                                            // element is skipped, the list ends up empty while the
                                            // hint stays hidden.
                                            if (voucher_state_text.equals("未使用")) {
                                                // The "shiyong" flag is "1" for this tab and "0" for
                                                // the used and expired tabs. Its meaning lives in
                                                // the adapter.
                                                item.put("shiyong", "1");
                                                item.put("voucher_state_text", voucher_state_text);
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
                                                // The custom image field is stored under the key
                                                // "image" rather than its JSON name, so the adapter
                                                // reads it as "image".
                                                item.put("image", voucher_t_customimg);
                                                item.put("store_name", store_name);
                                                mData.add(item);
                                            }
                                        }
                                    }
                                }
                                // The finished list is handed to the adapter, followed by an
                                // explicit refresh so the rows appear.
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
        // Tab two: the same header and list switching as tab one, but it requests voucher_state
        // "2" and feeds mDataPay and mAdapterPay.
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
                                // The previous rows for this tab are cleared before parsing, so
                                // each response fully replaces the list.
                                mDataPay.clear();
                                if (!mAdapterPay.isEmpty()) {
                                    mAdapterPay.notifyDataSetChanged();
                                }
                                // There is no separate empty-array check here. An empty array runs
                                // the loop zero times and leaves the hint as the last response set
                                // it.
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i1);
                                    // As in tab one, the hint reflects only the last element:
                                    // visible if that element is an empty object, hidden
                                    // otherwise.
                                    if (jsonObject1.length() == 0) {
                                        tishi.setVisibility(View.VISIBLE);
                                    } else {
                                        tishi.setVisibility(View.GONE);
                                        // A missing key in any element throws JSONException, which
                                        // skips setData and ends in the parse-failure toast.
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
                                        // Only elements whose state text is "used" are added. All
                                        // other elements are dropped without notice.
                                        if (voucher_state_text.equals("已使用")) {
                                            item.put("shiyong", "0");
                                            item.put("voucher_state_text", voucher_state_text);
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
                                // The list is handed to the adapter and the view refreshed, so the
                                // rows appear.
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
        // Tab three: the same switching again, requesting voucher_state "3" and feeding mDataPayed
        // and mAdapterPayed.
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
                                // The old expired rows are cleared so a repeat tap does not
                                // duplicate them.
                                mDataPayed.clear();
                                if (!mAdapterPayed.isEmpty()) {
                                    mAdapterPayed.notifyDataSetChanged();
                                }
                                // As on tab two, there is no empty-array branch. An empty list
                                // leaves the hint's visibility unchanged.
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i1);
                                    // The hint follows the last element only: shown for an empty
                                    // object, hidden for one with fields.
                                    if (jsonObject1.length() == 0) {
                                        tishi.setVisibility(View.VISIBLE);
                                    } else {
                                        tishi.setVisibility(View.GONE);
                                        // If any of these keys is missing, the parse aborts into
                                        // the catch, and setData is not called for this response.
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
                                        // Only elements whose state text is "expired" are added to
                                        // this tab's rows.
                                        if (voucher_state_text.equals("已过期")) {
                                            item.put("shiyong", "0");
                                            item.put("voucher_state_text", voucher_state_text);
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
                                // The expired rows are handed to the adapter and the list
                                // refreshed.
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
        // The first tab is loaded automatically only when a session key was found, so a missing
        // key shows whatever the layout defines and sends no request.
        if (key.length() > 0) {
            AsyncHttpClient client = new AsyncHttpClient();
            // This is the same voucher_state "1" request as the tab-one click, but it does not
            // recolour the headers or switch list visibility.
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
                            // A new adapter is attached, as on the tab-one click. This path does
                            // not clear mData first and adds parsed rows to whatever it already
                            // holds.
                            mAdapter = new MineYouhuiquanAdapter(MineYouhuiquanActivity.this);
                            mine_order_listview.setAdapter(mAdapter);
                            // An empty array shows the hint. Otherwise each element toggles it,
                            // and the last element wins.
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
                                        // Any element missing one of these keys throws and ends in
                                        // the parse-failure toast, before setData is called.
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
                                        // Only "unused" vouchers are kept, with "shiyong" set to
                                        // "1", matching the tab-one click handler.
                                        if (voucher_state_text.equals("未使用")) {
                                            item.put("shiyong", "1");
                                            item.put("voucher_state_text", voucher_state_text);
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
                            // Here the list is handed to the adapter without a following
                            // notifyDataSetChanged call, unlike the three click handlers.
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
                    // A failed initial load only prints the stack trace and shows a toast. Tapping
                    // tab one retries the same request.
                    throwable.printStackTrace();
                    Toast.makeText(MineYouhuiquanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                }
            });
        }

        // Any local broadcast of broadcastAdapterToFinish closes this screen.
        LocalBroadcastManager mLocalBroadcastManager3 = LocalBroadcastManager.getInstance(this);
        // The filter matches only this action, so no other local broadcast reaches this receiver.
        IntentFilter mIntentFilter3 = new IntentFilter();
        mIntentFilter3.addAction(Broadcast.broadcastAdapterToFinish);
        mItemViewListClickReceiver3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered with the local broadcast manager, so it only hears broadcasts sent inside
        // this app's process. onDestroy unregisters it.
        mLocalBroadcastManager3.registerReceiver(mItemViewListClickReceiver3, mIntentFilter3);


        // The broadcastAdapterToNotify broadcast reloads the first tab, as tapping it does.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // This filter also matches a single action, so only that broadcast triggers the reload.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Broadcast.broadcastAdapterToNotify);
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Simulating a tap reruns the whole tab-one path: the headers are recoloured, the
                // first list is shown, mData is cleared and the request is sent again.
                mine_order_textview.performClick();
            }
        };
        // This registration is paired with the second unregister call in onDestroy.
        mLocalBroadcastManager.registerReceiver(mItemViewListClickReceiver, mIntentFilter);

    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver3);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
    }
}
