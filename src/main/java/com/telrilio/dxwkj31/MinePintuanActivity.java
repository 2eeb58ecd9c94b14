/*
 * Shows the group-buy orders returned for the stored session key in three tabbed list views. All
 * three tabs send the same groupbuy_order_list request, and each keeps only the order entries
 * whose groupbuy_status matches its own value. initViews first reads the key from the local
 * userkey table. It then wires the back button, the tishi text and the three tab headers, and, if
 * a key was found, sends one request that fills the second list. Each tab click recolors the
 * headers, shows only its own ListView, posts the request again and rebuilds that tab's adapter
 * from a cleared backing list. When datas carries an error, the code either broadcasts
 * Broadcast.broadcastLgout for the exact text 请登录 or toasts the error text.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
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
 * Function : 拼团
 */
public class MinePintuanActivity extends Activity {

    /**
     * First-tab adapter. The first tab's onSuccess replaces it with a new instance on every
     * response that has a non-empty order_group_list, then feeds it mData. Its rows are order
     * entries whose groupbuy_status is "1".
     */
    private MinePintuanAdapter mAdapter;
    private ListView mine_order_listview;
    /**
     * Backing rows for the first tab, one map per kept order entry. Each response clears this list
     * and refills the same instance in place, so every handler works on one shared list object.
     */
    private List<Map<String, Object>> mData = new ArrayList<>();

    /**
     * Second-tab adapter. Two places write it: the second tab's click handler and the initial load
     * at the end of initViews. Both create a new instance, so whichever response is handled last
     * is the one the ListView keeps.
     */
    private MinePintuanAdapter mAdapterPay;
    private ListView mine_pay_listview;
    /**
     * Backing rows for entries with groupbuy_status "2". The second tab and the initial load both
     * clear it and refill it, so the two paths share this list.
     */
    private List<Map<String, Object>> mDataPay = new ArrayList<>();

    /**
     * Third-tab adapter, rebuilt on each third-tab response and fed from mDataPayed.
     */
    private MinePintuanAdapter mAdapterPayed;
    private ListView mine_payed_listview;
    /**
     * Backing rows for entries with groupbuy_status "0", cleared and refilled by the third tab's
     * handler only.
     */
    private List<Map<String, Object>> mDataPayed = new ArrayList<>();

    /**
     * Shared hint view. Every onSuccess path toggles its visibility, and clicking it opens
     * MinePintuanListActivity. It has package access, unlike the other view fields.
     */
    TextView tishi;

    /**
     * Session key appended as-is to every request URL. It is set once in initViews and stays ""
     * when the userkey table has no row with id 1.
     */
    private String key;

    /**
     * Inflates mine_pintuan before initViews runs, because every findViewById call in initViews
     * depends on that layout already being set.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_pintuan);
        initViews();
    }

    /**
     * Does all setup in one pass. It loads the key, finds views, attaches the back, hint and three
     * tab listeners, and only then, when the key is non-empty, sends the initial request that
     * fills the second list. The listeners are attached before that request is sent, and they can
     * be clicked while it is still in flight.
     */
    private void  initViews (){


        // Reset before the lookup so that key is never null. If the query finds no row, the check
        // key.length() > 0 at the end of this method fails and the initial request is skipped.
        key="";
        // Opens the xw_lxs database for reading. The query asks for at most the row whose id is
        // "1", with no grouping, ordering or limit.
        SQLiteDatabase   db5 = new DatabaseHelper(this, "xw_lxs").getReadableDatabase();
        Cursor cursoer5 = db5.query("userkey", new String[]{"id", "username", "key"}, "id=?",new String[]{"1"},
                null,null,null,null);
        // Each matching row overwrites key, so with several rows the last one read wins. With
        // exactly one row, key is that row's key column. With zero rows the loop body never runs
        // and key stays "".
        while (cursoer5.moveToNext()) {
            String username = cursoer5.getString(cursoer5.getColumnIndex("username"));
            key = cursoer5.getString(cursoer5.getColumnIndex("key"));
        }
        // The cursor is closed before the database so that no open cursor remains on a closed
        // connection. Neither close runs if the query or a getString call throws first.
        cursoer5.close();
        db5.close();


        ImageView back_text = (ImageView) findViewById(R.id.techan_back);
        TextView mine_order_textview = (TextView) findViewById(R.id.mine_order_textview);
        TextView mine_pay_textview = (TextView) findViewById(R.id.mine_pay_textview);
        TextView mine_payed_textview = (TextView) findViewById(R.id.mine_payed_textview);
        // Found only so it can be hidden at once; it gets no listener here.
        TextView add_youhuiquan = (TextView)findViewById(R.id.add_youhuiquan); // 抵用券隐藏
        add_youhuiquan.setVisibility(View.GONE);

        //提示文字
         tishi = (TextView)findViewById(R.id.tishi);



        // The three lists share the same response format but are kept apart. Each tab shows
        // exactly one of them and sets the other two to GONE.
        mine_order_listview =(ListView)findViewById(R.id.mine_order_listview);
        mine_pay_listview =(ListView)findViewById(R.id.mine_pay_listview);
        mine_payed_listview =(ListView)findViewById(R.id.mine_payed_listview);

        // The hint text also works as a link. A tap on it starts MinePintuanListActivity without
        // passing any extras.
        tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_shopping_car = new Intent(MinePintuanActivity.this, MinePintuanListActivity.class);
                startActivity(intent_shopping_car);
            }
        });

        // The back arrow only finishes this activity. Any request still in flight is not
        // cancelled, and its callback may still run afterwards.
        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });



        // First tab. The click highlights this header, shows only mine_order_listview and fetches
        // the full order list, keeping entries whose groupbuy_status is "1".
        mine_order_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected header gets #3190e8 and the other two get #a3a3a3. The second and
                // third tab handlers repeat the same three-way pattern with the colors rotated.
                mine_order_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));

                // Visibility is switched before the request is sent, so the list is shown at once
                // with whatever adapter it already had until the response replaces it.
                mine_order_listview.setVisibility(View.VISIBLE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.GONE);

                // A new client is made on every click. Repeated taps send parallel requests, and
                // each response rebuilds the adapter again, so the last response handled decides
                // what is shown.
                AsyncHttpClient client6 = new AsyncHttpClient();
                // The key is concatenated without URL encoding. An empty key still produces a
                // request ending in key= and is not blocked here, unlike the initial load.
                String url6 = WebAdd.webUrl + "?act=member_order&op=groupbuy_order_list&key=" + key;
                // All three filters are sent as empty strings. Every tab and the initial load
                // therefore send identical requests and differ only in how the reply is filtered.
                RequestParams params6 = new RequestParams();
                params6.put("order_sn", "");
                params6.put("order_state", "");
                params6.put("evaluation_state", "");

                // The handler is created on the main thread, so loopj delivers onSuccess and
                // onFailure back on that thread. That is what lets these callbacks change views
                // and show toasts directly.
                client6.post(url6, params6, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Decodes the bytes with the platform default charset. Any JSON structure
                        // problem from here on goes to the single JSONException catch below.
                        String json = new String(responseBody);
                        try {
                            JSONObject all = new JSONObject(json);
                            // getJSONObject throws when datas is missing or is not an object. That
                            // path ends in the 解析失败 toast, and no list is touched.
                            JSONObject data = all.getJSONObject("datas");
                            // An error key ends processing early, whatever else datas contains.
                            // Both inner branches fall through to the return below, so no list,
                            // adapter or tishi state changes.
                            if (data.has("error")) {
                                String error = data.getString("error");
                                // The comparison is exact. Only the literal text 请登录 triggers the
                                // logout broadcast; any other error text, including the same words
                                // with extra spaces, is shown as a short toast.
                                if (error.equals("请登录"))
                                {  ///////////////////////////////  重新登录  ////////////////////////////////////////
                                    // Sent through LocalBroadcastManager, so it reaches only
                                    // receivers registered in this app process for
                                    // Broadcast.broadcastLgout.
                                    Intent mIntent = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MinePintuanActivity.this).sendBroadcast(mIntent);
                                }
                                else
                                    Toast.makeText(MinePintuanActivity.this,data.getString("error"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // When order_group_list is absent, the else branch toasts 解析失败,请重试 and
                            // the current adapter and rows stay as they were.
                            if (data.has("order_group_list")) {
                                JSONArray order_list = data.getJSONArray("order_group_list");

                                // An empty array shows tishi and returns before the adapter is
                                // replaced. The list therefore keeps the rows from any earlier
                                // successful response for this tab.
                                if (order_list.length() == 0)
                                {   tishi.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // 设置适配器
                                mAdapter = new MinePintuanAdapter(MinePintuanActivity.this);
                                // A new adapter is attached before the rows are rebuilt. If
                                // parsing later throws, this new adapter stays attached, and
                                // setData is never called on it for this response.
                                mine_order_listview.setAdapter(mAdapter);
                                // Clears the shared list in place. Rows from the previous response
                                // are dropped before the new ones are appended.
                                mData.clear();
                                // Notifies only when the new adapter already reports items, after
                                // the backing list has been cleared.
                                if(!mAdapter.isEmpty()){ // 先清空
                                    mAdapter.notifyDataSetChanged();
                                }


                                // Each top-level element groups entries by payment. pay_sn and
                                // add_time are read once here and copied into every row built from
                                // that group.
                                for (int i = 0; i < order_list.length(); i++) {
                                    JSONObject order = order_list.getJSONObject(i);

                                    // An empty group object shows tishi, and a non-empty one hides
                                    // it, so the last group in the array decides. For example,
                                    // groups [X, {}] end with tishi VISIBLE even if X produced
                                    // rows. tishi follows the raw groups, not how many rows passed
                                    // the status filter.
                                    if (order.length() == 0)
                                    {
                                        tishi.setVisibility(View.VISIBLE);
                                        continue;
                                    }
                                    tishi.setVisibility(View.GONE);

                                    // getString throws JSONException on a missing key. Every field
                                    // read in this block is therefore required, and one absent
                                    // field aborts the whole response partway through.
                                    String pay_sn = order.getString("pay_sn");   // 支付单号
                                    String add_time = order.getString("add_time");
                                    // An empty order_list skips the group, but tishi has already
                                    // been hidden for it above.
                                    JSONArray order_list_goods = order.getJSONArray("order_list");
                                    if (order_list_goods.length() == 0)
                                        continue;

                                    // Every entry in the group is examined. Its groupbuy_status
                                    // decides which tab, if any, gets a row for it.
                                    for (int j = 0; j < order_list_goods.length(); j++) {
                                        JSONObject order_goods = order_list_goods.getJSONObject(j);

                                        // These reads all go through getString, so a value that is
                                        // JSON null is returned as a string rather than throwing.
                                        // An absent key throws. Only order_id, store_id,
                                        // store_name and payment_time from this block reach the
                                        // row map.
                                        String order_id = order_goods.getString("order_id");
                                        String order_sn = order_goods.getString("order_sn");
                                        String store_id = order_goods.getString("store_id");
                                        String store_name = order_goods.getString("store_name");
                                        String buyer_id = order_goods.getString("buyer_id");
                                        String buyer_name = order_goods.getString("buyer_name");
                                        String buyer_email = order_goods.getString("buyer_email");
                                        String payment_time = order_goods.getString("payment_time");
                                        String payment_code = order_goods.getString("payment_code");
                                        String finnshed_time = order_goods.getString("finnshed_time");
                                        String goods_amount = order_goods.getString("goods_amount");
                                        String order_amount = order_goods.getString("order_amount");
                                        String rcb_amount = order_goods.getString("rcb_amount");
                                        String pd_amount = order_goods.getString("pd_amount");
                                        String shipping_fee = order_goods.getString("shipping_fee");
                                        String evaluation_state = order_goods.getString("evaluation_state");
                                        String order_state = order_goods.getString("order_state");
                                        String refund_state = order_goods.getString("refund_state");
                                        String lock_state = order_goods.getString("lock_state");
                                        String delete_state = order_goods.getString("delete_state");
                                        String refund_amount = order_goods.getString("refund_amount");
                                        String delay_time = order_goods.getString("delay_time");
                                        String order_from = order_goods.getString("order_from");
                                        String shipping_code = order_goods.getString("shipping_code");
                                        String state_desc = order_goods.getString("state_desc");
                                        String payment_name = order_goods.getString("payment_name");

                                        // A nested object that must exist. getJSONObject throws if
                                        // extend_order_common is missing or is not an object, and
                                        // that ends in the parse-failure toast.
                                        JSONObject extend_order_common = order_goods.getJSONObject("extend_order_common"); // 集
                                        String shipping_time = extend_order_common.getString("shipping_time");
                                        String shipping_express_id = extend_order_common.getString("shipping_express_id");
                                        String evaluation_time = extend_order_common.getString("evaluation_time");
                                        String evalseller_state = extend_order_common.getString("evalseller_state");
                                        String evalseller_time = extend_order_common.getString("evalseller_time");
                                        String order_message = extend_order_common.getString("order_message");
                                        String order_pointscount = extend_order_common.getString("order_pointscount");
                                        String voucher_price = extend_order_common.getString("voucher_price");
                                        String voucher_code = extend_order_common.getString("voucher_code");
                                        String deliver_explain = extend_order_common.getString("deliver_explain");
                                        String daddress_id = extend_order_common.getString("daddress_id");
                                        String reciver_name = extend_order_common.getString("reciver_name");

                                        // The receiver's name and phone are read from this inner
                                        // object. Its reciver_name, not the one on
                                        // extend_order_common, is what goes into the row.
                                        JSONObject reciver_info = extend_order_common.getJSONObject("reciver_info"); // 集
                                        String phone = reciver_info.getString("phone");
                                        String mob_phone = reciver_info.getString("mob_phone");
                                        String tel_phone = reciver_info.getString("tel_phone");
                                        String address = reciver_info.getString("address");
                                        String area = reciver_info.getString("area");
                                        String street = reciver_info.getString("street");
                                        String reciver_name_phone = reciver_info.getString("reciver_name");

                                        // Must be an array. It may be empty, in which case the
                                        // loop below never runs.
                                        JSONArray extend_order_goods_list = order_goods.getJSONArray("extend_order_goods"); // 集

                                        // These four defaults stay as they are when
                                        // extend_order_goods has no elements. They are assigned
                                        // only from the first element.
                                        String goods_name = "";
                                        String goods_price = "";
                                        String goods_pay_price = "";
                                        String goods_image_url = "";

                                        // only the first goods entry is used
                                        for (int k = 0; k < extend_order_goods_list.length(); k++)
                                        {
                                            // Every key read on the first element is still
                                            // required. A missing one throws even though most of
                                            // the values are never put into the row.
                                            JSONObject extend_order_goods = extend_order_goods_list.getJSONObject(k);
                                            String rec_id = extend_order_goods.getString("rec_id");
                                            String extend_order_id = extend_order_goods.getString("order_id");
                                            String goods_id = extend_order_goods.getString("goods_id");
                                            goods_name = extend_order_goods.getString("goods_name");
                                            goods_price = extend_order_goods.getString("goods_price");
                                            String goods_num = extend_order_goods.getString("goods_num");
                                            String goods_image = extend_order_goods.getString("goods_image");
                                            goods_pay_price = extend_order_goods.getString("goods_pay_price");
                                            String extend_store_id = extend_order_goods.getString("store_id");
                                            String extend_buyer_id = extend_order_goods.getString("buyer_id");
                                            String goods_type = extend_order_goods.getString("goods_type");
                                            String promotions_id = extend_order_goods.getString("promotions_id");
                                            String commis_rate = extend_order_goods.getString("commis_rate");
                                            String gc_id = extend_order_goods.getString("gc_id");
                                            goods_image_url = extend_order_goods.getString("goods_image_url");
                                            break;
                                        }


                                        // Group-buy state for this entry. team_number and
                                        // record_num go into the row, and groupbuy_status decides
                                        // which tab keeps it.
                                        JSONObject groupbuy_mem_info = order_goods.getJSONObject("groupbuy_mem_info"); // 集
                                        String member_name = groupbuy_mem_info.getString("member_name");
                                        String content = groupbuy_mem_info.getString("content");
                                        String team_number = groupbuy_mem_info.getString("team_number");
                                        String record_num = groupbuy_mem_info.getString("record_num");
                                        // Compared as a string. A numeric 1 in the JSON still
                                        // reads as "1" through getString, but a value like "01"
                                        // would match no tab.
                                        String groupbuy_status = groupbuy_mem_info.getString("groupbuy_status"); // 状态
                                        // Read from order_goods itself, not from
                                        // groupbuy_mem_info.
                                        String team_id = order_goods.getString("team_id");

                                        // The map is built for every entry, but it is only filled
                                        // and added when the status matches this tab.
                                        Map<String, Object> item = new HashMap<String, Object>();

                                        // Example: groups [A, B], where A holds entries with
                                        // statuses "1" and "2" and B holds one with "1". This tab
                                        // gets 2 rows, the second tab 1 and the third 0.
                                        if (groupbuy_status.equals("1"))
                                        {
                                            // The row always carries shanchu "1" alongside the
                                            // status string. These two keys are constant for every
                                            // row this branch builds.
                                            item.put("groupbuy_status", groupbuy_status);
                                            item.put("shanchu","1");
                                            item.put("goods_image_url", goods_image_url);
                                            item.put("goods_price", goods_price);
                                            item.put("goods_name", goods_name);
                                            item.put("goods_pay_price",goods_pay_price );

                                            item.put("team_number", team_number);
                                            item.put("record_num", record_num);
                                            // goods_name and order_id are each put twice with the
                                            // same value, so the second put just overwrites. The
                                            // 20 puts leave 18 distinct keys in the map.
                                            item.put("goods_name", goods_name);
                                            item.put("order_id", order_id);
                                            item.put("store_id", store_id);
                                            item.put("store_name", store_name);
                                            item.put("address", address);
                                            // The row key reciver_name holds the receiver name
                                            // from reciver_info.
                                            item.put("reciver_name", reciver_name_phone);
                                            item.put("phone", phone);
                                            item.put("payment_time", payment_time);
                                            item.put("add_time", add_time);
                                            item.put("pay_sn", pay_sn);
                                            item.put("order_id", order_id);
                                            item.put("team_id", team_id);
                                            // Rows are appended in response order: group by group,
                                            // then entry by entry within each group.
                                            mData.add(item);
                                        }
                                    }
                                }
                                // The adapter receives the shared list instance, then is told to
                                // redraw. This is reached only when every entry in the response
                                // parsed without throwing.
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();

                            } else {
                                // Reached when datas has neither error nor order_group_list.
                                Toast.makeText(MinePintuanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Any missing or mistyped field anywhere above lands here. mData may
                            // already be cleared or partly refilled, and the adapter attached
                            // above keeps whatever state it had before setData.
                            Toast.makeText(MinePintuanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A transport failure or non-2xx status comes here. The stack trace is
                        // printed, a long toast is shown, and no list or tishi state changes.
                        error.printStackTrace();
                        Toast.makeText(MinePintuanActivity.this,"网络异常", Toast.LENGTH_LONG).show();

                    }
                });

            }
        });

        // Second tab. It sends the same request as the first tab but keeps only entries with
        // groupbuy_status "2", writing into mAdapterPay and mDataPay. The initial load at the end
        // of initViews writes the same pair.
        mine_pay_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));

                // Shows only mine_pay_listview; the other two lists are set to GONE.
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.VISIBLE);
                mine_payed_listview.setVisibility(View.GONE);

                // A separate client per click. If this runs while the initial load is still
                // pending, both responses clear and refill mDataPay, and the later one determines
                // the adapter.
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_order&op=groupbuy_order_list&key=" + key;
                RequestParams params = new RequestParams();
                params.put("order_sn", "");
                params.put("order_state", "");
                params.put("evaluation_state", "");

                // The response handling mirrors the first tab step for step, so a change to the
                // response format has to be made in all four handlers.
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        try {
                            JSONObject all = new JSONObject(json);
                            JSONObject data = all.getJSONObject("datas");
                            // Same error handling as the first tab. A matching login error
                            // broadcasts logout, any other error is toasted, and either way
                            // nothing is rebuilt.
                            if (data.has("error")) {
                                String error = data.getString("error");
                                if (error.equals("请登录"))
                                {  ///////////////////////////////  重新登录  ////////////////////////////////////////
                                    Intent mIntent = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MinePintuanActivity.this).sendBroadcast(mIntent);
                                }
                                else
                                    Toast.makeText(MinePintuanActivity.this,data.getString("error"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (data.has("order_group_list")) {
                                JSONArray order_list = data.getJSONArray("order_group_list");
                                // An empty array shows tishi and returns, leaving the second
                                // list's previous adapter in place.
                                if (order_list.length() == 0)
                                {   tishi.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // 设置适配器
                                mAdapterPay = new MinePintuanAdapter(MinePintuanActivity.this);
                                mine_pay_listview.setAdapter(mAdapterPay);
                                mDataPay.clear();
                                if(!mAdapterPay.isEmpty()){ // 先清空
                                    mAdapterPay.notifyDataSetChanged();
                                }

                                for (int i = 0; i < order_list.length(); i++) {
                                    JSONObject order = order_list.getJSONObject(i);

                                    // The tishi toggling repeats here, so the last group in the
                                    // array decides whether the hint is visible.
                                    if (order.length() == 0)
                                    {
                                        tishi.setVisibility(View.VISIBLE);
                                        continue;
                                    }
                                    tishi.setVisibility(View.GONE);

                                    // Required fields again. A missing key anywhere in these reads
                                    // sends the whole response to the catch below.
                                    String pay_sn = order.getString("pay_sn");   // 支付单号
                                    String add_time = order.getString("add_time");
                                    JSONArray order_list_goods = order.getJSONArray("order_list");
                                    if (order_list_goods.length() == 0)
                                        continue;

                                    for (int j = 0; j < order_list_goods.length(); j++) {
                                        JSONObject order_goods = order_list_goods.getJSONObject(j);

                                        String order_id = order_goods.getString("order_id");
                                        String order_sn = order_goods.getString("order_sn");
                                        String store_id = order_goods.getString("store_id");
                                        String store_name = order_goods.getString("store_name");
                                        String buyer_id = order_goods.getString("buyer_id");
                                        String buyer_name = order_goods.getString("buyer_name");
                                        String buyer_email = order_goods.getString("buyer_email");
                                        String payment_time = order_goods.getString("payment_time");
                                        String payment_code = order_goods.getString("payment_code");
                                        String finnshed_time = order_goods.getString("finnshed_time");
                                        String goods_amount = order_goods.getString("goods_amount");
                                        String order_amount = order_goods.getString("order_amount");
                                        String rcb_amount = order_goods.getString("rcb_amount");
                                        String pd_amount = order_goods.getString("pd_amount");
                                        String shipping_fee = order_goods.getString("shipping_fee");
                                        String evaluation_state = order_goods.getString("evaluation_state");
                                        String order_state = order_goods.getString("order_state");
                                        String refund_state = order_goods.getString("refund_state");
                                        String lock_state = order_goods.getString("lock_state");
                                        String delete_state = order_goods.getString("delete_state");
                                        String refund_amount = order_goods.getString("refund_amount");
                                        String delay_time = order_goods.getString("delay_time");
                                        String order_from = order_goods.getString("order_from");
                                        String shipping_code = order_goods.getString("shipping_code");
                                        String state_desc = order_goods.getString("state_desc");
                                        String payment_name = order_goods.getString("payment_name");

                                        JSONObject extend_order_common = order_goods.getJSONObject("extend_order_common"); // 集
                                        String shipping_time = extend_order_common.getString("shipping_time");
                                        String shipping_express_id = extend_order_common.getString("shipping_express_id");
                                        String evaluation_time = extend_order_common.getString("evaluation_time");
                                        String evalseller_state = extend_order_common.getString("evalseller_state");
                                        String evalseller_time = extend_order_common.getString("evalseller_time");
                                        String order_message = extend_order_common.getString("order_message");
                                        String order_pointscount = extend_order_common.getString("order_pointscount");
                                        String voucher_price = extend_order_common.getString("voucher_price");
                                        String voucher_code = extend_order_common.getString("voucher_code");
                                        String deliver_explain = extend_order_common.getString("deliver_explain");
                                        String daddress_id = extend_order_common.getString("daddress_id");
                                        String reciver_name = extend_order_common.getString("reciver_name");

                                        JSONObject reciver_info = extend_order_common.getJSONObject("reciver_info"); // 集
                                        String phone = reciver_info.getString("phone");
                                        String mob_phone = reciver_info.getString("mob_phone");
                                        String tel_phone = reciver_info.getString("tel_phone");
                                        String address = reciver_info.getString("address");
                                        String area = reciver_info.getString("area");
                                        String street = reciver_info.getString("street");
                                        String reciver_name_phone = reciver_info.getString("reciver_name");

                                        // As in the first tab, only the first element's
                                        // goods_name, goods_price, goods_pay_price and
                                        // goods_image_url are kept.
                                        JSONArray extend_order_goods_list = order_goods.getJSONArray("extend_order_goods"); // 集

                                        String goods_name = "";
                                        String goods_price = "";
                                        String goods_pay_price = "";
                                        String goods_image_url = "";

                                        // only the first goods entry is used
                                        for (int k = 0; k < extend_order_goods_list.length(); k++)
                                        {
                                            JSONObject extend_order_goods = extend_order_goods_list.getJSONObject(k);
                                            String rec_id = extend_order_goods.getString("rec_id");
                                            String extend_order_id = extend_order_goods.getString("order_id");
                                            String goods_id = extend_order_goods.getString("goods_id");
                                            goods_name = extend_order_goods.getString("goods_name");
                                            goods_price = extend_order_goods.getString("goods_price");
                                            String goods_num = extend_order_goods.getString("goods_num");
                                            String goods_image = extend_order_goods.getString("goods_image");
                                            goods_pay_price = extend_order_goods.getString("goods_pay_price");
                                            String extend_store_id = extend_order_goods.getString("store_id");
                                            String extend_buyer_id = extend_order_goods.getString("buyer_id");
                                            String goods_type = extend_order_goods.getString("goods_type");
                                            String promotions_id = extend_order_goods.getString("promotions_id");
                                            String commis_rate = extend_order_goods.getString("commis_rate");
                                            String gc_id = extend_order_goods.getString("gc_id");
                                            goods_image_url = extend_order_goods.getString("goods_image_url");
                                            break;
                                        }


                                        JSONObject groupbuy_mem_info = order_goods.getJSONObject("groupbuy_mem_info"); // 集
                                        String member_name = groupbuy_mem_info.getString("member_name");
                                        String content = groupbuy_mem_info.getString("content");
                                        String team_number = groupbuy_mem_info.getString("team_number");
                                        String record_num = groupbuy_mem_info.getString("record_num");
                                        String groupbuy_status = groupbuy_mem_info.getString("groupbuy_status"); // 状态
                                        String team_id = order_goods.getString("team_id");

                                        Map<String, Object> item = new HashMap<String, Object>();
                                        // The only difference from the first tab's filter: "2"
                                        // instead of "1". The resulting row layout and its 18 keys
                                        // are identical.
                                        if (groupbuy_status.equals("2")) {
                                            item.put("groupbuy_status", groupbuy_status);
                                            item.put("shanchu","1");
                                            item.put("goods_image_url", goods_image_url);
                                            item.put("goods_price", goods_price);
                                            item.put("goods_name", goods_name);
                                            item.put("goods_pay_price",goods_pay_price );

                                            item.put("team_number", team_number);
                                            item.put("record_num", record_num);
                                            item.put("goods_name", goods_name);
                                            item.put("order_id", order_id);
                                            item.put("store_id", store_id);
                                            item.put("store_name", store_name);
                                            item.put("address", address);
                                            item.put("reciver_name", reciver_name_phone);
                                            item.put("phone", phone);
                                            item.put("payment_time", payment_time);
                                            item.put("add_time", add_time);
                                            item.put("pay_sn", pay_sn);
                                            item.put("order_id", order_id);
                                            item.put("team_id", team_id);
                                            // Appends into the list shared with the initial load.
                                            mDataPay.add(item);
                                        }

                                    }
                                }
                                // The same mDataPay instance is handed to a newly created adapter
                                // on every response.
                                mAdapterPay.setData(mDataPay);
                                mAdapterPay.notifyDataSetChanged();

                            } else {
                                Toast.makeText(MinePintuanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure may leave mDataPay cleared or partly filled. A later
                            // second-tab click or initial load will clear it again before reuse.
                            Toast.makeText(MinePintuanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The network failure path is identical to the first tab's.
                        error.printStackTrace();
                        Toast.makeText(MinePintuanActivity.this,"网络异常", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

        // Third tab. It keeps entries with groupbuy_status "0" and uses mAdapterPayed and
        // mDataPayed, which no other handler touches.
        mine_payed_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#3190e8"));

                // Shows only mine_payed_listview.
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.VISIBLE);

                // A new client and identical request parameters; only the status filter below
                // differs.
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_order&op=groupbuy_order_list&key=" + key;
                RequestParams params = new RequestParams();
                params.put("order_sn", "");
                params.put("order_state", "");
                params.put("evaluation_state", "");

                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        try {
                            JSONObject all = new JSONObject(json);
                            JSONObject data = all.getJSONObject("datas");
                            // Error text other than 请登录 is toasted as is; 请登录 itself triggers the
                            // logout broadcast.
                            if (data.has("error")) {
                                String error = data.getString("error");
                                if (error.equals("请登录"))
                                {  ///////////////////////////////  重新登录  ////////////////////////////////////////
                                    Intent mIntent = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MinePintuanActivity.this).sendBroadcast(mIntent);
                                }
                                else
                                    Toast.makeText(MinePintuanActivity.this,data.getString("error"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (data.has("order_group_list")) {
                                JSONArray order_list = data.getJSONArray("order_group_list");

                                // With no groups at all, tishi is shown and the third list is not
                                // rebuilt.
                                if (order_list.length() == 0)
                                {   tishi.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // 设置适配器
                                mAdapterPayed = new MinePintuanAdapter(MinePintuanActivity.this);
                                mine_payed_listview.setAdapter(mAdapterPayed);
                                mDataPayed.clear();
                                if(!mAdapterPayed.isEmpty()){ // 先清空
                                    mAdapterPayed.notifyDataSetChanged();
                                }

                                for (int i = 0; i < order_list.length(); i++) {
                                    JSONObject order = order_list.getJSONObject(i);

                                    // Same last-group-wins rule for tishi.
                                    if (order.length() == 0)
                                    {
                                        tishi.setVisibility(View.VISIBLE);
                                        continue;
                                    }
                                    tishi.setVisibility(View.GONE);

                                    // Group-level fields, shared by every row built from this
                                    // group.
                                    String pay_sn = order.getString("pay_sn");   // 支付单号
                                    String add_time = order.getString("add_time");
                                    JSONArray order_list_goods = order.getJSONArray("order_list");
                                    if (order_list_goods.length() == 0)
                                        continue;

                                    for (int j = 0; j < order_list_goods.length(); j++) {
                                        JSONObject order_goods = order_list_goods.getJSONObject(j);

                                        String order_id = order_goods.getString("order_id");
                                        String order_sn = order_goods.getString("order_sn");
                                        String store_id = order_goods.getString("store_id");
                                        String store_name = order_goods.getString("store_name");
                                        String buyer_id = order_goods.getString("buyer_id");
                                        String buyer_name = order_goods.getString("buyer_name");
                                        String buyer_email = order_goods.getString("buyer_email");
                                        String payment_time = order_goods.getString("payment_time");
                                        String payment_code = order_goods.getString("payment_code");
                                        String finnshed_time = order_goods.getString("finnshed_time");
                                        String goods_amount = order_goods.getString("goods_amount");
                                        String order_amount = order_goods.getString("order_amount");
                                        String rcb_amount = order_goods.getString("rcb_amount");
                                        String pd_amount = order_goods.getString("pd_amount");
                                        String shipping_fee = order_goods.getString("shipping_fee");
                                        String evaluation_state = order_goods.getString("evaluation_state");
                                        String order_state = order_goods.getString("order_state");
                                        String refund_state = order_goods.getString("refund_state");
                                        String lock_state = order_goods.getString("lock_state");
                                        String delete_state = order_goods.getString("delete_state");
                                        String refund_amount = order_goods.getString("refund_amount");
                                        String delay_time = order_goods.getString("delay_time");
                                        String order_from = order_goods.getString("order_from");
                                        String shipping_code = order_goods.getString("shipping_code");
                                        String state_desc = order_goods.getString("state_desc");
                                        String payment_name = order_goods.getString("payment_name");

                                        JSONObject extend_order_common = order_goods.getJSONObject("extend_order_common"); // 集
                                        String shipping_time = extend_order_common.getString("shipping_time");
                                        String shipping_express_id = extend_order_common.getString("shipping_express_id");
                                        String evaluation_time = extend_order_common.getString("evaluation_time");
                                        String evalseller_state = extend_order_common.getString("evalseller_state");
                                        String evalseller_time = extend_order_common.getString("evalseller_time");
                                        String order_message = extend_order_common.getString("order_message");
                                        String order_pointscount = extend_order_common.getString("order_pointscount");
                                        String voucher_price = extend_order_common.getString("voucher_price");
                                        String voucher_code = extend_order_common.getString("voucher_code");
                                        String deliver_explain = extend_order_common.getString("deliver_explain");
                                        String daddress_id = extend_order_common.getString("daddress_id");
                                        String reciver_name = extend_order_common.getString("reciver_name");

                                        JSONObject reciver_info = extend_order_common.getJSONObject("reciver_info"); // 集
                                        String phone = reciver_info.getString("phone");
                                        String mob_phone = reciver_info.getString("mob_phone");
                                        String tel_phone = reciver_info.getString("tel_phone");
                                        String address = reciver_info.getString("address");
                                        String area = reciver_info.getString("area");
                                        String street = reciver_info.getString("street");
                                        String reciver_name_phone = reciver_info.getString("reciver_name");

                                        // Must be an array; only its first element supplies goods
                                        // data.
                                        JSONArray extend_order_goods_list = order_goods.getJSONArray("extend_order_goods"); // 集

                                        String goods_name = "";
                                        String goods_price = "";
                                        String goods_pay_price = "";
                                        String goods_image_url = "";

                                        // only the first goods entry is used
                                        for (int k = 0; k < extend_order_goods_list.length(); k++)
                                        {
                                            JSONObject extend_order_goods = extend_order_goods_list.getJSONObject(k);
                                            String rec_id = extend_order_goods.getString("rec_id");
                                            String extend_order_id = extend_order_goods.getString("order_id");
                                            String goods_id = extend_order_goods.getString("goods_id");
                                            goods_name = extend_order_goods.getString("goods_name");
                                            goods_price = extend_order_goods.getString("goods_price");
                                            String goods_num = extend_order_goods.getString("goods_num");
                                            String goods_image = extend_order_goods.getString("goods_image");
                                            goods_pay_price = extend_order_goods.getString("goods_pay_price");
                                            String extend_store_id = extend_order_goods.getString("store_id");
                                            String extend_buyer_id = extend_order_goods.getString("buyer_id");
                                            String goods_type = extend_order_goods.getString("goods_type");
                                            String promotions_id = extend_order_goods.getString("promotions_id");
                                            String commis_rate = extend_order_goods.getString("commis_rate");
                                            String gc_id = extend_order_goods.getString("gc_id");
                                            goods_image_url = extend_order_goods.getString("goods_image_url");
                                            break;
                                        }


                                        JSONObject groupbuy_mem_info = order_goods.getJSONObject("groupbuy_mem_info"); // 集
                                        String member_name = groupbuy_mem_info.getString("member_name");
                                        String content = groupbuy_mem_info.getString("content");
                                        String team_number = groupbuy_mem_info.getString("team_number");
                                        String record_num = groupbuy_mem_info.getString("record_num");
                                        String groupbuy_status = groupbuy_mem_info.getString("groupbuy_status"); // 状态
                                        String team_id = order_goods.getString("team_id");

                                        Map<String, Object> item = new HashMap<String, Object>();
                                        // Only status "0" entries are kept for this tab. An entry
                                        // whose status is none of "0", "1" or "2" appears in no
                                        // tab.
                                        if (groupbuy_status.equals("0")) {
                                            item.put("groupbuy_status", groupbuy_status);
                                            item.put("shanchu","1");
                                            item.put("goods_image_url", goods_image_url);
                                            item.put("goods_price", goods_price);
                                            item.put("goods_name", goods_name);
                                            item.put("goods_pay_price",goods_pay_price );

                                            item.put("team_number", team_number);
                                            item.put("record_num", record_num);
                                            item.put("goods_name", goods_name);
                                            item.put("order_id", order_id);
                                            item.put("store_id", store_id);
                                            item.put("store_name", store_name);
                                            item.put("address", address);
                                            item.put("reciver_name", reciver_name_phone);
                                            item.put("phone", phone);
                                            item.put("payment_time", payment_time);
                                            item.put("add_time", add_time);
                                            item.put("pay_sn", pay_sn);
                                            item.put("order_id", order_id);
                                            item.put("team_id", team_id);
                                            // Rows go only into this tab's own list.
                                            mDataPayed.add(item);
                                        }

                                    }
                                }
                                // Reached only after every group and entry parsed without an
                                // exception.
                                mAdapterPayed.setData(mDataPayed);
                                mAdapterPayed.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MinePintuanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Same partial-state outcome as the other tabs when parsing throws
                            // midway.
                            Toast.makeText(MinePintuanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Shows the 网络异常 toast and leaves the list as it was.
                        error.printStackTrace();
                        Toast.makeText(MinePintuanActivity.this,"网络异常", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

        // The initial fetch runs only when a key was loaded. With an empty key nothing is
        // requested until a tab is tapped, and tab taps do not apply this check.
        if (key.length() > 0) {
            // Sent once per onCreate, after all listeners are attached. Its result fills the
            // second list, not the first.
            AsyncHttpClient client3 = new AsyncHttpClient();
            String url3 = WebAdd.webUrl + "?act=member_order&op=groupbuy_order_list&key=" + key;
            RequestParams params3 = new RequestParams();
            params3.put("order_sn", "");
            params3.put("order_state", "");
            params3.put("evaluation_state", "");

            // Its handler uses the same logic as the second tab's click handler, including the
            // status "2" filter and the shared mDataPay list.
            client3.post(url3, params3, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json = new String(responseBody);
                    try {
                        JSONObject all = new JSONObject(json);
                        JSONObject data = all.getJSONObject("datas");
                        // A login error here broadcasts logout straight away on opening the
                        // screen, before any tab is tapped.
                        if (data.has("error")) {
                            String error = data.getString("error");
                            if (error.equals("请登录"))
                            {  ///////////////////////////////  重新登录  ////////////////////////////////////////
                                Intent mIntent = new Intent(Broadcast.broadcastLgout);
                                LocalBroadcastManager.getInstance(MinePintuanActivity.this).sendBroadcast(mIntent);
                            }
                            else
                                Toast.makeText(MinePintuanActivity.this,data.getString("error"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (data.has("order_group_list")) {
                            JSONArray order_list = data.getJSONArray("order_group_list");

                            // An empty result shows tishi on first display and leaves
                            // mine_pay_listview without an adapter from this request.
                            if (order_list.length() == 0)
                            {   tishi.setVisibility(View.VISIBLE);
                                return;
                            }
                            // 设置适配器
                            mAdapterPay  = new MinePintuanAdapter(MinePintuanActivity.this);
                            mine_pay_listview.setAdapter(mAdapterPay);
                            mDataPay.clear();
                            if(!mAdapterPay.isEmpty()){ // 先清空
                                mAdapterPay.notifyDataSetChanged();
                            }

                            for (int i = 0; i < order_list.length(); i++) {
                                JSONObject order = order_list.getJSONObject(i);

                                // tishi ends in the state set by the last group, as in the tab
                                // handlers.
                                if (order.length() == 0)
                                {
                                    tishi.setVisibility(View.VISIBLE);
                                    continue;
                                }
                                tishi.setVisibility(View.GONE);

                                // Any missing required field from here down aborts the whole
                                // initial load with the 解析失败 toast.
                                String pay_sn = order.getString("pay_sn");   // 支付单号
                                String add_time = order.getString("add_time");
                                JSONArray order_list_goods = order.getJSONArray("order_list");
                                if (order_list_goods.length() == 0)
                                    continue;

                                for (int j = 0; j < order_list_goods.length(); j++) {
                                    JSONObject order_goods = order_list_goods.getJSONObject(j);

                                    String order_id = order_goods.getString("order_id");
                                    String order_sn = order_goods.getString("order_sn");
                                    String store_id = order_goods.getString("store_id");
                                    String store_name = order_goods.getString("store_name");
                                    String buyer_id = order_goods.getString("buyer_id");
                                    String buyer_name = order_goods.getString("buyer_name");
                                    String buyer_email = order_goods.getString("buyer_email");
                                    String payment_time = order_goods.getString("payment_time");
                                    String payment_code = order_goods.getString("payment_code");
                                    String finnshed_time = order_goods.getString("finnshed_time");
                                    String goods_amount = order_goods.getString("goods_amount");
                                    String order_amount = order_goods.getString("order_amount");
                                    String rcb_amount = order_goods.getString("rcb_amount");
                                    String pd_amount = order_goods.getString("pd_amount");
                                    String shipping_fee = order_goods.getString("shipping_fee");
                                    String evaluation_state = order_goods.getString("evaluation_state");
                                    String order_state = order_goods.getString("order_state");
                                    String refund_state = order_goods.getString("refund_state");
                                    String lock_state = order_goods.getString("lock_state");
                                    String delete_state = order_goods.getString("delete_state");
                                    String refund_amount = order_goods.getString("refund_amount");
                                    String delay_time = order_goods.getString("delay_time");
                                    String order_from = order_goods.getString("order_from");
                                    String shipping_code = order_goods.getString("shipping_code");
                                    String state_desc = order_goods.getString("state_desc");
                                    String payment_name = order_goods.getString("payment_name");

                                    JSONObject extend_order_common = order_goods.getJSONObject("extend_order_common"); // 集
                                    String shipping_time = extend_order_common.getString("shipping_time");
                                    String shipping_express_id = extend_order_common.getString("shipping_express_id");
                                    String evaluation_time = extend_order_common.getString("evaluation_time");
                                    String evalseller_state = extend_order_common.getString("evalseller_state");
                                    String evalseller_time = extend_order_common.getString("evalseller_time");
                                    String order_message = extend_order_common.getString("order_message");
                                    String order_pointscount = extend_order_common.getString("order_pointscount");
                                    String voucher_price = extend_order_common.getString("voucher_price");
                                    String voucher_code = extend_order_common.getString("voucher_code");
                                    String deliver_explain = extend_order_common.getString("deliver_explain");
                                    String daddress_id = extend_order_common.getString("daddress_id");
                                    String reciver_name = extend_order_common.getString("reciver_name");

                                    JSONObject reciver_info = extend_order_common.getJSONObject("reciver_info"); // 集
                                    String phone = reciver_info.getString("phone");
                                    String mob_phone = reciver_info.getString("mob_phone");
                                    String tel_phone = reciver_info.getString("tel_phone");
                                    String address = reciver_info.getString("address");
                                    String area = reciver_info.getString("area");
                                    String street = reciver_info.getString("street");
                                    String reciver_name_phone = reciver_info.getString("reciver_name");

                                    // Only the first goods element supplies the displayed goods
                                    // fields.
                                    JSONArray extend_order_goods_list = order_goods.getJSONArray("extend_order_goods"); // 集

                                    String goods_name = "";
                                    String goods_price = "";
                                    String goods_pay_price = "";
                                    String goods_image_url = "";

                                    // only the first goods entry is used
                                    for (int k = 0; k < extend_order_goods_list.length(); k++)
                                    {
                                        JSONObject extend_order_goods = extend_order_goods_list.getJSONObject(k);
                                        String rec_id = extend_order_goods.getString("rec_id");
                                        String extend_order_id = extend_order_goods.getString("order_id");
                                        String goods_id = extend_order_goods.getString("goods_id");
                                        goods_name = extend_order_goods.getString("goods_name");
                                        goods_price = extend_order_goods.getString("goods_price");
                                        String goods_num = extend_order_goods.getString("goods_num");
                                        String goods_image = extend_order_goods.getString("goods_image");
                                        goods_pay_price = extend_order_goods.getString("goods_pay_price");
                                        String extend_store_id = extend_order_goods.getString("store_id");
                                        String extend_buyer_id = extend_order_goods.getString("buyer_id");
                                        String goods_type = extend_order_goods.getString("goods_type");
                                        String promotions_id = extend_order_goods.getString("promotions_id");
                                        String commis_rate = extend_order_goods.getString("commis_rate");
                                        String gc_id = extend_order_goods.getString("gc_id");
                                        goods_image_url = extend_order_goods.getString("goods_image_url");
                                        break;
                                    }


                                    JSONObject groupbuy_mem_info = order_goods.getJSONObject("groupbuy_mem_info"); // 集
                                    String member_name = groupbuy_mem_info.getString("member_name");
                                    String content = groupbuy_mem_info.getString("content");
                                    String team_number = groupbuy_mem_info.getString("team_number");
                                    String record_num = groupbuy_mem_info.getString("record_num");
                                    String groupbuy_status = groupbuy_mem_info.getString("groupbuy_status"); // 状态
                                    String team_id = order_goods.getString("team_id");

                                    Map<String, Object> item = new HashMap<String, Object>();
                                    // Status "2", matching the second tab, so the initial data
                                    // lands in mine_pay_listview.
                                    if (groupbuy_status.equals("2")) {
                                        item.put("groupbuy_status", groupbuy_status);
                                        item.put("shanchu","1");
                                        item.put("goods_image_url", goods_image_url);
                                        item.put("goods_price", goods_price);
                                        item.put("goods_name", goods_name);
                                        item.put("goods_pay_price",goods_pay_price );

                                        item.put("team_number", team_number);
                                        item.put("record_num", record_num);
                                        item.put("goods_name", goods_name);
                                        item.put("order_id", order_id);
                                        item.put("store_id", store_id);
                                        item.put("store_name", store_name);
                                        item.put("address", address);
                                        item.put("reciver_name", reciver_name_phone);
                                        item.put("phone", phone);
                                        item.put("payment_time", payment_time);
                                        item.put("add_time", add_time);
                                        item.put("pay_sn", pay_sn);
                                        item.put("order_id", order_id);
                                        item.put("team_id", team_id);
                                        // Rows appended here use the same 18-key layout the tabs
                                        // build.
                                        mDataPay.add(item);
                                    }

                                }
                            }
                            // Hands mDataPay to the new adapter and refreshes it once after all
                            // rows are in.
                            mAdapterPay.setData(mDataPay);
                            mAdapterPay.notifyDataSetChanged();

                        } else {
                            Toast.makeText(MinePintuanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MinePintuanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed initial request shows only a toast; nothing is retried
                    // automatically.
                    error.printStackTrace();
                    Toast.makeText(MinePintuanActivity.this,"网络异常", Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Forwards the resume event to StatService after the activity's own onResume. It is paired
     * with onPause below.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    /**
     * Mirrors onResume, so StatService sees a pause for each resume it was given.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
