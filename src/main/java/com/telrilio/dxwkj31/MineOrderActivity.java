/*
 * Shows order lists for the key stored in the local database, one ListView per tab, each filled
 * from the same order_list endpoint with a different order_state filter: none for the first tab,
 * then 10, 20, 30 and 40 for the other four. initViews reads the key from row id 1 of the userkey
 * table, wires the five tab labels, starts a load for a tab chosen by the intent's type extra,
 * starts the unfiltered load, and registers two local receivers: one finishes the activity, the
 * other reloads the unfiltered list. Every success handler walks datas.order_group_list, turns
 * each order into a row map of strings with a nested goods list, keeps the rows in that tab's own
 * list field and hands them to a new ListEditorAdapter. A server error equal to '请登录' sends the
 * logout broadcast, while other server errors, JSON failures and network failures end in toasts.
 * The remaining methods build a draggable overlay view whose click opens a chat link when
 * isQQClientAvailable finds one fixed package.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
 * The five tabs share one pattern: each has a label TextView, a ListView, an adapter field and a
 * row list field. A tab click colors its own label #3190e8, greys the other four with #a3a3a3,
 * shows its ListView, hides the other four and only then sends its request. The row lists live for
 * the activity's whole life, while the adapter fields are replaced by a fresh ListEditorAdapter on
 * every successful load.
 */
public class MineOrderActivity extends Activity {
    /**
     * The five views follow the tab order: the unfiltered list, then the lists for order_state 10,
     * 20, 30 and 40. After any tab click or start-tab selection exactly one of them is VISIBLE and
     * the other four are GONE, so the layout's own initial visibility only matters until then.
     */
    private ListView mine_order_listview, mine_pay_listview, mine_payed_listview, mine_get_listview, mine_con_listview;
    /**
     * Adapter of mine_order_listview. The initial load, the first tab's click and the notify
     * receiver each build a new one rather than reusing it, so any reference taken from this field
     * goes stale after the next reload.
     */
    private ListEditorAdapter mAdapter;
    /**
     * Shared by the mine_pay tab click and the type '1' start path; both create a new adapter,
     * attach it to mine_pay_listview and fill it from mDataPay.
     */
    private ListEditorAdapter mAdapterPay;
    /**
     * Written by the mine_payed tab click and by the type '2' start path, both of which fill it
     * from mDataPayed.
     */
    private ListEditorAdapter mAdapterPayed;
    /**
     * Written by the mine_get tab click and by the type '3' start path; its rows come from
     * mDataGet.
     */
    private ListEditorAdapter mAdapterGet;
    /**
     * Written by the mine_con tab click and by the type '4' start path; its rows come from
     * mDataCon, the only filtered rows whose flags depend on fields of each order.
     */
    private ListEditorAdapter mAdapterCon;
    /**
     * Empty-result label. Only the handlers that fill mData change its visibility, so while a
     * filtered tab is showing, tishi keeps whatever the last unfiltered load set.
     */
    TextView tishi;
    /**
     * Overwritten in initViews by the intent's type extra, which is null when the caller put none.
     * Only '1' to '4' select a starting tab; null, '0' and any other string leave the layout's
     * initial tab state and start no extra load.
     */
    String type = "0";
    /**
     * Rows of the unfiltered list. Each row maps dingdannum, dingdanzhuangtai, dingdanprice, the
     * seven flags shanchu, quxiao, fukuan, tuikuan, wuliu, shouhuo and pingjia, order_id,
     * order_state and dingdansum to strings, and inner to a List of goods maps.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Rows for order_state 10. They carry the same keys as mData's rows except order_state, and
     * their flags are identical for every row.
     */
    private List<Map<String, Object>> mDataPay = new ArrayList<Map<String, Object>>();
    /**
     * Rows for order_state 20, built like mDataPay's rows; tuikuan is the one flag set to '1'.
     */
    private List<Map<String, Object>> mDataPayed = new ArrayList<Map<String, Object>>();
    /**
     * Rows for order_state 30; wuliu and shouhuo are the flags set to '1' in every row.
     */
    private List<Map<String, Object>> mDataGet = new ArrayList<Map<String, Object>>();
    /**
     * Rows for order_state 40; shanchu, wuliu and pingjia vary with evaluation_state and
     * lock_state, while the other four flags stay '0'.
     */
    private List<Map<String, Object>> mDataCon = new ArrayList<Map<String, Object>>();
    /**
     * Overlay view built by createDesktopLayout. It stays null until that method runs, and
     * showDesk and closeDesk both hand it to the window manager.
     */
    private DesktopLayout mDesktopLayout;
    /**
     * Window service and overlay layout params, both set by createWindowManager. The touch
     * listener writes mLayout.x and mLayout.y and passes mLayout to updateViewLayout, so
     * createWindowManager has to run before the overlay is shown or dragged.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayout;
    /**
     * Return value of the overlay's touch listener. true consumes the event, so a true result on
     * ACTION_UP keeps the click listener from firing; false lets the view handle the event as
     * usual.
     */
    private boolean isclick;
    //QQ飘窗布局的位置
    float x, y;
    /**
     * Press and release times from System.currentTimeMillis. ACTION_DOWN sets startTime, ACTION_UP
     * sets endTime, and their difference in milliseconds decides isclick at release.
     */
    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * Top edge, in pixels, of the window's visible display frame, refreshed in
     * onWindowFocusChanged. The touch listener subtracts it from the raw y it stores in the field
     * y; until the first focus change it is 0 and nothing is subtracted.
     */
    int top;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks every view up by id, so the layout has to be set before it runs; without
        // it findViewById returns null and the first setOnClickListener throws.
        setContentView(R.layout.mine_order);
        // All setup and the first network loads start here. onResume only reports to StatService,
        // so after creation the lists change only through tab clicks and the notify broadcast.
        initViews();
    }

    /**
     * Value sent with every order request, both in the URL query string and as a form field. It
     * stays empty when no userkey row with id 1 exists; an empty key skips the initial unfiltered
     * load but not the start-tab, click or notify loads.
     */
    private String key;

    /**
     * Steps run in a fixed order: read key, read type, find views, attach listeners, start the
     * start-tab load, start the unfiltered load, register receivers. The listeners and receivers
     * read the field key at the moment they run, and key is not written again after the query
     * below.
     */
    private void initViews() {
        // Reset before the query so that, when no row matches, key is an empty string for the
        // length check further down.
        key = "";
        // Opens a readable handle on the database named xw_lxs through DatabaseHelper; it is
        // closed again right after the query, as only the key value is needed from it.
        SQLiteDatabase sqLiteDatabase =new  DatabaseHelper(this, "xw_lxs").getReadableDatabase();

        // Selects id, username and key from userkey where id equals the bound '1'. The four null
        // arguments mean no grouping, having, ordering or limit.
        Cursor cursor=sqLiteDatabase.query("userkey",new String[]{"id","username","key"},"id=?",new String[]{"1"},null,null,null,null);
        // Each pass overwrites key, so with several matching rows the last one read wins; with
        // none, key stays empty.
        while(cursor.moveToNext()){
            String username=cursor.getString(cursor.getColumnIndex("username"));
            key=cursor.getString(cursor.getColumnIndex("key"));
        }
        // Cursor first, then the database; nothing later in the activity reads this database
        // again.
        cursor.close();
        sqLiteDatabase.close();


        // getIntent returns the Intent that started this activity; getStringExtra yields null when
        // no type extra was put, which the start-tab check below allows for.
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // Views are looked up once here, and the listeners below capture these locals, which is
        // why the labels they recolor are final.
        ImageView back_text = (ImageView) findViewById(R.id.techan_back);
        ImageView qqtalk = (ImageView) findViewById(R.id.qqtalk);
        // Final so that every tab listener can recolor all five labels: the selected tab gets
        // #3190e8, the others #a3a3a3.
        final TextView mine_order_textview = (TextView) findViewById(R.id.mine_order_textview);
        final TextView mine_pay_textview = (TextView) findViewById(R.id.mine_pay_textview);
        final TextView mine_payed_textview = (TextView) findViewById(R.id.mine_payed_textview);
        final TextView mine_get_textview = (TextView) findViewById(R.id.mine_get_textview);
        final TextView mine_con_textview = (TextView) findViewById(R.id.mine_con_textview);

        tishi = (TextView) findViewById(R.id.tishi);

        // Fields rather than locals because the response handlers attach adapters to them after
        // the request-starting code has returned.
        mine_order_listview = (ListView) findViewById(R.id.mine_order_listview);
        mine_pay_listview = (ListView) findViewById(R.id.mine_pay_listview);
        mine_payed_listview = (ListView) findViewById(R.id.mine_payed_listview);
        mine_get_listview = (ListView) findViewById(R.id.mine_get_listview);
        mine_con_listview = (ListView) findViewById(R.id.mine_con_listview);
        // Closes the activity; onDestroy then unregisters both local receivers.
        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checks with isQQClientAvailable on every click, so installing or removing the app while
        // this screen is open is picked up; without it a long toast appears and no activity is
        // started.
        qqtalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQQClientAvailable(MineOrderActivity.this)) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";//uin是发送过去的qq号码
                    // ACTION_VIEW lets the system choose an activity that handles this URI's
                    // scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Toast.makeText(MineOrderActivity.this, "需要安装QQ才能交流", Toast.LENGTH_LONG).show();
                }
            }
        });
        // First tab: requests the order list with no order_state filter, so rows can be in any
        // state and take their flags from each order's order_state, evaluation_state and
        // lock_state.
        mine_order_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recoloring and visibility change before the request is sent, so the tab switches
                // at once and the list shows its previous adapter until the reply arrives.
                mine_order_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_get_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_con_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.VISIBLE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.GONE);
                mine_get_listview.setVisibility(View.GONE);
                mine_con_listview.setVisibility(View.GONE);

                // A new client is made per click. Two quick clicks send two requests, and
                // whichever reply arrives last decides the list, since each success handler clears
                // mData and installs its own adapter.
                AsyncHttpClient client = new AsyncHttpClient();
                // act and op are the same fixed values on every request in this activity; only the
                // optional order_state form field differs between tabs.
                String url = WebAdd.webUrl + "?act=member_order&op=order_list&key=" + key;
                RequestParams params = new RequestParams();
                // key is sent twice: here as a POST form field and above in the query string.
                params.put("key", key);
                // loopj calls onSuccess for a 2xx status and onFailure for other statuses and
                // transport errors; either call comes after onClick has returned.
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body bytes are decoded with the platform default charset and
                            // parsed as a JSON object; a body that is not one throws
                            // JSONException, which the catch at the end turns into a toast.
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            // getJSONObject throws JSONException when datas is absent or not an
                            // object, so such a reply also ends in the catch.
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            // The error entry is checked first: a reply carrying both error and
                            // order_group_list takes only the error path and leaves the list as it
                            // was.
                            if(listJson.has("error"))
                            {
                                // Only this exact string sends the logout broadcast; any other
                                // error text is shown unchanged in a short toast.
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    // This local intent shadows initViews' intent from getIntent.
                                    // LocalBroadcastManager delivers it only to receivers
                                    // registered in this process; this handler takes no further
                                    // step itself.
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")) {
                                // order_group_list must be an array; each element is one group of
                                // orders.
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                // A fresh adapter is attached before parsing. If parsing throws
                                // part way, setData below is never reached, and the ListView keeps
                                // this new adapter instead of the previous one.
                                mAdapter = new ListEditorAdapter(MineOrderActivity.this);
                                mine_order_listview.setAdapter(mAdapter);
                                // Cleared so that rows from an earlier load do not stay; the loops
                                // then append one row per order.
                                mData.clear();
                                // Notifies only when ListEditorAdapter.isEmpty reports items for
                                // this just-made adapter.
                                if (!mAdapter.isEmpty()) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // tishi appears only when there are no groups at all. A reply
                                // whose groups all have empty order_list arrays hides it yet adds
                                // no rows.
                                if (jsonArray.length() == 0) {
                                    tishi.setVisibility(View.VISIBLE);
                                } else {
                                    tishi.setVisibility(View.GONE);
                                    // Nested walk: groups, then the orders in each group, then the
                                    // goods in each order. Each order becomes one row, so two
                                    // groups holding 3 and 1 orders give 4 rows, in reply order.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Every getString in these loops throws JSONException when
                                        // its key is absent, so the reply must carry each listed
                                        // field in every group, order and goods entry, and one
                                        // absent field rejects the whole reply. Removing a read
                                        // therefore also widens which replies are accepted.
                                        String add_time = jsonObject.getString("add_time");
                                        // The group's pay_sn becomes dingdannum for every row
                                        // built from this group.
                                        String pay_sn = jsonObject.getString("pay_sn");
                                        JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                        for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                            String order_id = jsonObject1.getString("order_id");
                                            String order_sn = jsonObject1.getString("order_sn");
                                            String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                            // extend_order_goods must be an array; an empty one
                                            // gives the row an empty inner list and dingdansum
                                            // '0'.
                                            JSONArray jsonArray2 = jsonObject1.getJSONArray("extend_order_goods");
                                            // Filled in this order: display text, flags from
                                            // order_state, lock override, ids, then goods. The
                                            // lock check has to follow the state table, or the
                                            // table would undo it.
                                            Map<String, Object> item = new HashMap<String, Object>();
                                            // dingdannum takes the group's pay_sn, not the order's
                                            // own pay_sn1, so all orders of one group show the
                                            // same number.
                                            item.put("dingdannum", pay_sn);
                                            item.put("dingdanzhuangtai", state_desc);
                                            // dingdanprice is order_amount exactly as the string
                                            // the reply gave, with no formatting.
                                            item.put("dingdanprice", order_amount);
                                            if (order_state.equals("0")) {
                                                // Flags are the strings '1' and '0'. Each branch
                                                // writes all seven, so every row carries every flag
                                                // key; order_state '0' sets shanchu alone.
                                                item.put("shanchu", "1");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("10")) {//等待买家付款
                                                // order_state '10' sets quxiao and fukuan, the other
                                                // five '0'.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "1");
                                                item.put("fukuan", "1");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("20")) {//买家已付款，等待发货
                                                // order_state '20' sets tuikuan only.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "1");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("30")) {//卖家已发货，等待买家收货
                                                // order_state '30' sets wuliu and shouhuo.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "1");
                                                item.put("shouhuo", "1");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("40")) {//交易完成
                                                // order_state '40' splits on evaluation_state: '0'
                                                // sets pingjia alone, any other value sets shanchu
                                                // alone. For example '40' with evaluation_state '1'
                                                // gives shanchu '1' and pingjia '0'.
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
                                                // Any order_state other than the five above, such as
                                                // '25', gets all seven flags '0'.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            }
                                            // Any lock_state other than '0' sets all seven flags
                                            // to '0' and replaces dingdanzhuangtai, whatever
                                            // order_state chose. Example: order_state '10' with
                                            // lock_state '1' ends with quxiao and fukuan both '0'.
                                            if (!lock_state.equals("0")) {//订单已经锁定
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                                item.put("dingdanzhuangtai", "已经锁定");
                                            }
                                            // order_id is stored for the adapter; order_state is
                                            // stored only in rows of the unfiltered list.
                                            item.put("order_id", order_id);
                                            item.put("order_state", order_state);
                                            // count totals goods_num across this order's goods:
                                            // entries with '2' and '3' give dingdansum '5', and no
                                            // goods leaves it 0.
                                            int count = 0;
                                            List<Map<String, String>> mData2 = new ArrayList<Map<String, String>>();
                                            for (int j = 0; j < jsonArray2.length(); j++) {
                                                JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                                String rec_id = jsonObject2.getString("rec_id");
                                                String order_id1 = jsonObject2.getString("order_id");
                                                String goods_id = jsonObject2.getString("goods_id");
                                                String goods_name = jsonObject2.getString("goods_name");
                                                String goods_price = jsonObject2.getString("goods_price");
                                                String goods_num = jsonObject2.getString("goods_num");
                                                String goods_image = jsonObject2.getString("goods_image");
                                                String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                                String store_id1 = jsonObject2.getString("store_id");
                                                String buyer_id1 = jsonObject2.getString("buyer_id");
                                                String goods_type = jsonObject2.getString("goods_type");
                                                String promotions_id = jsonObject2.getString("promotions_id");
                                                String commis_rate = jsonObject2.getString("commis_rate");
                                                String gc_id = jsonObject2.getString("gc_id");
                                                String goods_image_url = jsonObject2.getString("goods_image_url");
                                                // A goods map keeps five strings. shop_name repeats
                                                // the order's store_name, so every goods entry of
                                                // one order carries the same shop name.
                                                Map<String, String> item2 = new HashMap<String, String>();
                                                item2.put("title", goods_name);
                                                item2.put("price", goods_price);
                                                item2.put("num", goods_num);
                                                item2.put("shop_name", store_name);
                                                item2.put("image", goods_image_url);
                                                mData2.add(item2);
                                                // goods_num is parsed as a decimal int and added, so
                                                // '2' adds 2.
                                                count += Integer.valueOf(goods_num);
                                            }
                                            // Stored as a string, like the row's other scalar
                                            // values.
                                            item.put("dingdansum", String.valueOf(count));
                                            // inner holds a List of Map<String,String>, the one
                                            // non-string value in the row, so readers have to cast
                                            // it.
                                            item.put("inner", mData2);
                                            mData.add(item);
                                        }
                                    }
                                }
                                // The full list is handed over after both loops finish, then
                                // notifyDataSetChanged makes the ListView redraw with the new
                                // rows.
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                            }else {
                                // Reached when datas has neither error nor order_group_list; the
                                // list keeps its current adapter.
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Any absent or mistyped field rejects the whole reply. Rows parsed
                            // before the throw sit in mData, but the new adapter never receives
                            // them through setData.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The list keeps whatever it showed before; a long toast is the only
                        // report, and statusCode is not shown.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Second tab: the same request plus order_state '10'. Its success handler fills mDataPay
        // with fixed flags and leaves tishi alone.
        mine_pay_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same recolor and visibility steps as the first tab, with mine_pay as the
                // selected one.
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_get_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_con_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.VISIBLE);
                mine_payed_listview.setVisibility(View.GONE);
                mine_get_listview.setVisibility(View.GONE);
                mine_con_listview.setVisibility(View.GONE);
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl+"?act=member_order&op=order_list&key="+key;
                RequestParams params=new RequestParams();
                params.put("key",key);
                // The filter is applied by the server; this handler does not re-check each order's
                // order_state, and the flags below are the same for every row.
                params.put("order_state","10");
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson =dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")){
                                // Same structure as the first tab's handler, but on
                                // mine_pay_listview, mAdapterPay and mDataPay.
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                mAdapterPay = new ListEditorAdapter(MineOrderActivity.this);
                                mine_pay_listview.setAdapter(mAdapterPay);
                                // Cleared before the refill so a second click shows only the
                                // latest reply.
                                mDataPay.clear();
                                if(!mAdapterPay.isEmpty()) {
                                    mAdapterPay.notifyDataSetChanged();
                                }
                                // No empty-reply check here: zero groups leave mDataPay empty and
                                // tishi as it was.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                        String order_id = jsonObject1.getString("order_id");
                                        String order_sn = jsonObject1.getString("order_sn");
                                        String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                        Map<String,Object> item=new HashMap<String,Object>();

                                        // As in the first tab, dingdannum is the group's pay_sn,
                                        // shared by every order of the group.
                                        item.put("dingdannum",pay_sn);
                                        item.put("dingdanzhuangtai",state_desc);
                                        item.put("dingdanprice",order_amount);
                                        // Fixed flags for this tab: quxiao and fukuan '1', the
                                        // other five '0'. Unlike the first tab, lock_state does
                                        // not clear them or replace state_desc here.
                                        item.put("shanchu","0");
                                        item.put("quxiao","1");
                                        item.put("fukuan","1");
                                        item.put("tuikuan","0");
                                        item.put("wuliu","0");
                                        item.put("shouhuo","0");
                                        item.put("pingjia","0");
                                        item.put("order_id",order_id);
                                        // Same goods total as the first tab: goods_num '1', '1'
                                        // and '4' give dingdansum '6'.
                                        int count=0;
                                        List<Map<String,String>> mData2=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<jsonArray2.length();j++)
                                        {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                            String rec_id = jsonObject2.getString("rec_id");
                                            String order_id1 = jsonObject2.getString("order_id");
                                            String goods_id = jsonObject2.getString("goods_id");
                                            String goods_name = jsonObject2.getString("goods_name");
                                            String goods_price = jsonObject2.getString("goods_price");
                                            String goods_num = jsonObject2.getString("goods_num");
                                            String goods_image = jsonObject2.getString("goods_image");
                                            String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                            String store_id1 = jsonObject2.getString("store_id");
                                            String buyer_id1 = jsonObject2.getString("buyer_id");
                                            String goods_type = jsonObject2.getString("goods_type");
                                            String promotions_id = jsonObject2.getString("promotions_id");
                                            String commis_rate = jsonObject2.getString("commis_rate");
                                            String gc_id = jsonObject2.getString("gc_id");
                                            String goods_image_url = jsonObject2.getString("goods_image_url");
                                            Map<String,String> item2=new HashMap<String,String>();
                                            item2.put("title",goods_name);
                                            item2.put("price",goods_price);
                                            item2.put("num",goods_num);
                                            item2.put("shop_name",store_name);
                                            item2.put("image",goods_image_url);
                                            mData2.add(item2);
                                            count+=Integer.valueOf(goods_num);
                                        }
                                        item.put("dingdansum",String.valueOf(count));
                                        item.put("inner",mData2);
                                        mDataPay.add(item);



                                    }
                                }
                                // Handed over only after every group parsed; notifyDataSetChanged
                                // then redraws mine_pay_listview.
                                mAdapterPay.setData(mDataPay);
                                mAdapterPay.notifyDataSetChanged();
                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Any absent field in any order rejects the reply; the adapter
                            // attached above never gets its rows.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network failure leaves mine_pay_listview with the adapter it already
                        // had.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Third tab: same request with order_state '20'; tuikuan is the one flag set in its rows.
        mine_payed_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mine_payed becomes the selected label and the only visible list.
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_get_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_con_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.VISIBLE);
                mine_get_listview.setVisibility(View.GONE);
                mine_con_listview.setVisibility(View.GONE);

                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_order&op=order_list&key=" + key;
                RequestParams params = new RequestParams();
                params.put("key", key);
                // Server-side filter; rows are not re-checked against it below.
                params.put("order_state", "20");
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")){
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                // Same adapter swap and clear as the other tabs, on
                                // mine_payed_listview, mAdapterPayed and mDataPayed.
                                mAdapterPayed = new ListEditorAdapter(MineOrderActivity.this);
                                mine_payed_listview.setAdapter(mAdapterPayed);
                                mDataPayed.clear();
                                if(!mAdapterPayed.isEmpty()) {
                                    mAdapterPayed.notifyDataSetChanged();
                                }
                                // Zero groups leave mDataPayed empty; tishi is not changed by this
                                // tab.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                        String order_id = jsonObject1.getString("order_id");
                                        String order_sn = jsonObject1.getString("order_sn");
                                        String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                        Map<String,Object> item=new HashMap<String,Object>();

                                        // dingdannum again comes from the group, not from each
                                        // order.
                                        item.put("dingdannum",pay_sn);
                                        item.put("dingdanzhuangtai",state_desc);
                                        item.put("dingdanprice",order_amount);
                                        // Fixed flags: tuikuan '1' and the rest '0' for every row,
                                        // whatever lock_state or evaluation_state hold.
                                        item.put("shanchu","0");
                                        item.put("quxiao","0");
                                        item.put("fukuan","0");
                                        item.put("tuikuan","1");
                                        item.put("wuliu","0");
                                        item.put("shouhuo","0");
                                        item.put("pingjia","0");
                                        item.put("order_id",order_id);
                                        // Goods total, e.g. goods_num '3' alone gives dingdansum
                                        // '3'.
                                        int count=0;
                                        List<Map<String,String>> mData2=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<jsonArray2.length();j++)
                                        {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                            String rec_id = jsonObject2.getString("rec_id");
                                            String order_id1 = jsonObject2.getString("order_id");
                                            String goods_id = jsonObject2.getString("goods_id");
                                            String goods_name = jsonObject2.getString("goods_name");
                                            String goods_price = jsonObject2.getString("goods_price");
                                            String goods_num = jsonObject2.getString("goods_num");
                                            String goods_image = jsonObject2.getString("goods_image");
                                            String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                            String store_id1 = jsonObject2.getString("store_id");
                                            String buyer_id1 = jsonObject2.getString("buyer_id");
                                            String goods_type = jsonObject2.getString("goods_type");
                                            String promotions_id = jsonObject2.getString("promotions_id");
                                            String commis_rate = jsonObject2.getString("commis_rate");
                                            String gc_id = jsonObject2.getString("gc_id");
                                            String goods_image_url = jsonObject2.getString("goods_image_url");
                                            Map<String,String> item2=new HashMap<String,String>();
                                            item2.put("title",goods_name);
                                            item2.put("price",goods_price);
                                            item2.put("num",goods_num);
                                            item2.put("shop_name",store_name);
                                            item2.put("image",goods_image_url);
                                            mData2.add(item2);
                                            count+=Integer.valueOf(goods_num);
                                        }
                                        item.put("dingdansum",String.valueOf(count));
                                        item.put("inner",mData2);
                                        mDataPayed.add(item);



                                    }
                                }
                                // The rows reach the adapter in one call after parsing, followed
                                // by a redraw.
                                mAdapterPayed.setData(mDataPayed);
                                mAdapterPayed.notifyDataSetChanged();



                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A JSON failure anywhere in the reply ends here with a short toast.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport errors and non-2xx replies end here; the list is not touched.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Fourth tab: order_state '30'; its rows get wuliu and shouhuo as the two set flags.
        mine_get_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_get_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_con_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.GONE);
                mine_get_listview.setVisibility(View.VISIBLE);
                mine_con_listview.setVisibility(View.GONE);
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_order&op=order_list&key=" + key;
                RequestParams params = new RequestParams();
                params.put("key", key);
                // The value '30' is the only difference from the other tab requests.
                params.put("order_state", "30");
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")){
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                // Same adapter swap on mine_get_listview, mAdapterGet and
                                // mDataGet.
                                mAdapterGet = new ListEditorAdapter(MineOrderActivity.this);
                                mine_get_listview.setAdapter(mAdapterGet);
                                mDataGet.clear();
                                if(!mAdapterGet.isEmpty()) {
                                    mAdapterGet.notifyDataSetChanged();
                                }
                                // Groups and orders are walked as in the other handlers; each
                                // order gives one row.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                        String order_id = jsonObject1.getString("order_id");
                                        String order_sn = jsonObject1.getString("order_sn");
                                        String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                        Map<String,Object> item=new HashMap<String,Object>();

                                        // Display fields come from the group's pay_sn, the order's
                                        // state_desc and its order_amount.
                                        item.put("dingdannum",pay_sn);
                                        item.put("dingdanzhuangtai",state_desc);
                                        item.put("dingdanprice",order_amount);
                                        // Fixed flags: wuliu and shouhuo '1', the other five '0',
                                        // with no lock check in this tab.
                                        item.put("shanchu","0");
                                        item.put("quxiao","0");
                                        item.put("fukuan","0");
                                        item.put("tuikuan","0");
                                        item.put("wuliu","1");
                                        item.put("shouhuo","1");
                                        item.put("pingjia","0");
                                        item.put("order_id",order_id);
                                        // Goods total, e.g. '1' and '1' give dingdansum '2'.
                                        int count=0;
                                        List<Map<String,String>> mData2=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<jsonArray2.length();j++)
                                        {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                            String rec_id = jsonObject2.getString("rec_id");
                                            String order_id1 = jsonObject2.getString("order_id");
                                            String goods_id = jsonObject2.getString("goods_id");
                                            String goods_name = jsonObject2.getString("goods_name");
                                            String goods_price = jsonObject2.getString("goods_price");
                                            String goods_num = jsonObject2.getString("goods_num");
                                            String goods_image = jsonObject2.getString("goods_image");
                                            String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                            String store_id1 = jsonObject2.getString("store_id");
                                            String buyer_id1 = jsonObject2.getString("buyer_id");
                                            String goods_type = jsonObject2.getString("goods_type");
                                            String promotions_id = jsonObject2.getString("promotions_id");
                                            String commis_rate = jsonObject2.getString("commis_rate");
                                            String gc_id = jsonObject2.getString("gc_id");
                                            String goods_image_url = jsonObject2.getString("goods_image_url");
                                            Map<String,String> item2=new HashMap<String,String>();
                                            item2.put("title",goods_name);
                                            item2.put("price",goods_price);
                                            item2.put("num",goods_num);
                                            item2.put("shop_name",store_name);
                                            item2.put("image",goods_image_url);
                                            mData2.add(item2);
                                            count+=Integer.valueOf(goods_num);
                                        }
                                        item.put("dingdansum",String.valueOf(count));
                                        item.put("inner",mData2);
                                        mDataGet.add(item);



                                    }
                                }
                                // setData, then a redraw of mine_get_listview.
                                mAdapterGet.setData(mDataGet);
                                mAdapterGet.notifyDataSetChanged();


                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Parse failures toast without changing mDataGet's adapter binding
                            // back.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network failure shows a long toast only.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Completed tab. It requests order_state 40 and gives every row shanchu and wuliu, and
        // pingjia while evaluation_state is "0". As in the all-orders list, a locked order gets
        // none.
        mine_con_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mine_con becomes the selected label and the only visible list.
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_get_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_con_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.GONE);
                mine_get_listview.setVisibility(View.GONE);
                mine_con_listview.setVisibility(View.VISIBLE);
                // A new client per click, as in every tab.
                AsyncHttpClient client=new AsyncHttpClient();
                String url=WebAdd.webUrl+"?act=member_order&op=order_list&key="+key;
                RequestParams params=new RequestParams();
                params.put("key",key);
                // '40' is the filter for this tab and for the type '4' start path.
                params.put("order_state","40");
                client.post(url,params,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson =dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")){
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                // Same adapter swap on mine_con_listview, mAdapterCon and
                                // mDataCon.
                                mAdapterCon = new ListEditorAdapter(MineOrderActivity.this);
                                mine_con_listview.setAdapter(mAdapterCon);
                                mDataCon.clear();
                                if(!mAdapterCon.isEmpty()) {
                                    mAdapterCon.notifyDataSetChanged();
                                }
                                // Each order in each group gives one row, as in the other
                                // handlers.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                        String order_id = jsonObject1.getString("order_id");
                                        String order_sn = jsonObject1.getString("order_sn");
                                        String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                        Map<String,Object> item=new HashMap<String,Object>();

                                        // dingdannum is the group's pay_sn here too.
                                        item.put("dingdannum",pay_sn);
                                        item.put("dingdanzhuangtai",state_desc);
                                        item.put("dingdanprice",order_amount);
                                        // An already evaluated order gets no pingjia, and a locked
                                        // one no button, as in the all-orders list.
                                        item.put("shanchu","1");
                                        item.put("quxiao","0");
                                        item.put("fukuan","0");
                                        item.put("tuikuan","0");
                                        item.put("wuliu","1");
                                        item.put("shouhuo","0");
                                        // Example: lock_state '0' with evaluation_state '0' leaves
                                        // shanchu, wuliu and pingjia all '1'; evaluation_state '1'
                                        // drops pingjia to '0' and keeps the other two.
                                        item.put("pingjia",evaluation_state.equals("0") ? "1" : "0");
                                        // Only the three flags that can be '1' here are reset,
                                        // since quxiao, fukuan, tuikuan and shouhuo are already
                                        // '0'.
                                        if (!lock_state.equals("0")) {//订单已经锁定
                                            item.put("shanchu","0");
                                            item.put("wuliu","0");
                                            item.put("pingjia","0");
                                            item.put("dingdanzhuangtai","已经锁定");
                                        }
                                        // order_id only; rows of this tab carry no order_state
                                        // entry.
                                        item.put("order_id",order_id);
                                        // Goods total, e.g. '2', '2' and '1' give dingdansum '5'.
                                        int count=0;
                                        List<Map<String,String>> mData2=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<jsonArray2.length();j++)
                                        {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                            String rec_id = jsonObject2.getString("rec_id");
                                            String order_id1 = jsonObject2.getString("order_id");
                                            String goods_id = jsonObject2.getString("goods_id");
                                            String goods_name = jsonObject2.getString("goods_name");
                                            String goods_price = jsonObject2.getString("goods_price");
                                            String goods_num = jsonObject2.getString("goods_num");
                                            String goods_image = jsonObject2.getString("goods_image");
                                            String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                            String store_id1 = jsonObject2.getString("store_id");
                                            String buyer_id1 = jsonObject2.getString("buyer_id");
                                            String goods_type = jsonObject2.getString("goods_type");
                                            String promotions_id = jsonObject2.getString("promotions_id");
                                            String commis_rate = jsonObject2.getString("commis_rate");
                                            String gc_id = jsonObject2.getString("gc_id");
                                            String goods_image_url = jsonObject2.getString("goods_image_url");
                                            Map<String,String> item2=new HashMap<String,String>();
                                            item2.put("title",goods_name);
                                            item2.put("price",goods_price);
                                            item2.put("num",goods_num);
                                            item2.put("shop_name",store_name);
                                            item2.put("image",goods_image_url);
                                            mData2.add(item2);
                                            count+=Integer.valueOf(goods_num);
                                        }
                                        item.put("dingdansum",String.valueOf(count));
                                        item.put("inner",mData2);
                                        mDataCon.add(item);



                                    }
                                }
                                // setData after all groups, then a redraw.
                                mAdapterCon.setData(mDataCon);
                                mAdapterCon.notifyDataSetChanged();

                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Any absent field in the reply ends here.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network failure shows a long toast only.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Picks the starting tab by type: '1' for mine_pay, '2' for mine_payed, '3' for mine_get,
        // '4' for mine_con. The chosen tab is loaded in addition to the unfiltered load below, not
        // instead of it, so two requests run at once.
        if (type != null && !type.equals("0")) {
            if (type.equals("1")) {
                // Repeats the mine_pay tab click inline rather than calling performClick on the
                // label, so a change to that tab has to be made in both places.
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_get_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_con_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.VISIBLE);
                mine_payed_listview.setVisibility(View.GONE);
                mine_get_listview.setVisibility(View.GONE);
                mine_con_listview.setVisibility(View.GONE);
                // This start load does not check key; with an empty key the request is still sent.
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_order&op=order_list&key=" + key;
                RequestParams params = new RequestParams();
                params.put("key", key);
                // Same filter value as the mine_pay tab click.
                params.put("order_state", "10");
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")){
                                // Shares mAdapterPay and mDataPay with the mine_pay tab click, so
                                // whichever reply arrives last decides that list.
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                mAdapterPay = new ListEditorAdapter(MineOrderActivity.this);
                                mine_pay_listview.setAdapter(mAdapterPay);
                                mDataPay.clear();
                                if(!mAdapterPay.isEmpty()) {
                                    mAdapterPay.notifyDataSetChanged();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                        String order_id = jsonObject1.getString("order_id");
                                        String order_sn = jsonObject1.getString("order_sn");
                                        String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                        Map<String,Object> item=new HashMap<String,Object>();

                                        item.put("dingdannum",pay_sn);
                                        item.put("dingdanzhuangtai",state_desc);
                                        item.put("dingdanprice",order_amount);
                                        // Same fixed flags as the mine_pay tab click: quxiao and
                                        // fukuan '1', the other five '0'.
                                        item.put("shanchu","0");
                                        item.put("quxiao","1");
                                        item.put("fukuan","1");
                                        item.put("tuikuan","0");
                                        item.put("wuliu","0");
                                        item.put("shouhuo","0");
                                        item.put("pingjia","0");
                                        item.put("order_id",order_id);
                                        // Goods total per order, built the same way as in every
                                        // handler.
                                        int count=0;
                                        List<Map<String,String>> mData2=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<jsonArray2.length();j++)
                                        {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                            String rec_id = jsonObject2.getString("rec_id");
                                            String order_id1 = jsonObject2.getString("order_id");
                                            String goods_id = jsonObject2.getString("goods_id");
                                            String goods_name = jsonObject2.getString("goods_name");
                                            String goods_price = jsonObject2.getString("goods_price");
                                            String goods_num = jsonObject2.getString("goods_num");
                                            String goods_image = jsonObject2.getString("goods_image");
                                            String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                            String store_id1 = jsonObject2.getString("store_id");
                                            String buyer_id1 = jsonObject2.getString("buyer_id");
                                            String goods_type = jsonObject2.getString("goods_type");
                                            String promotions_id = jsonObject2.getString("promotions_id");
                                            String commis_rate = jsonObject2.getString("commis_rate");
                                            String gc_id = jsonObject2.getString("gc_id");
                                            String goods_image_url = jsonObject2.getString("goods_image_url");
                                            Map<String,String> item2=new HashMap<String,String>();
                                            item2.put("title",goods_name);
                                            item2.put("price",goods_price);
                                            item2.put("num",goods_num);
                                            item2.put("shop_name",store_name);
                                            item2.put("image",goods_image_url);
                                            mData2.add(item2);
                                            count+=Integer.valueOf(goods_num);
                                        }
                                        item.put("dingdansum",String.valueOf(count));
                                        item.put("inner",mData2);
                                        mDataPay.add(item);



                                    }
                                }
                                // Rows reach mAdapterPay after all groups are parsed.
                                mAdapterPay.setData(mDataPay);
                                mAdapterPay.notifyDataSetChanged();

                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A JSON failure shows a short toast.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network failure shows a long toast.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            } else if (type.equals("2")) {
                // Repeats the mine_payed tab click inline; changes to that tab belong in both
                // places.
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_get_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_con_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.VISIBLE);
                mine_get_listview.setVisibility(View.GONE);
                mine_con_listview.setVisibility(View.GONE);
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_order&op=order_list&key=" + key;
                RequestParams params = new RequestParams();
                params.put("key", key);
                // Same filter as the mine_payed tab click.
                params.put("order_state", "20");
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")){
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                // Shares mAdapterPayed and mDataPayed with that tab click.
                                mAdapterPayed = new ListEditorAdapter(MineOrderActivity.this);
                                mine_payed_listview.setAdapter(mAdapterPayed);
                                mDataPayed.clear();
                                if(!mAdapterPayed.isEmpty()) {
                                    mAdapterPayed.notifyDataSetChanged();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                        String order_id = jsonObject1.getString("order_id");
                                        String order_sn = jsonObject1.getString("order_sn");
                                        String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                        Map<String,Object> item=new HashMap<String,Object>();

                                        item.put("dingdannum",pay_sn);
                                        item.put("dingdanzhuangtai",state_desc);
                                        item.put("dingdanprice",order_amount);
                                        // Same fixed flags as the mine_payed tab: tuikuan '1', the
                                        // others '0'.
                                        item.put("shanchu","0");
                                        item.put("quxiao","0");
                                        item.put("fukuan","0");
                                        item.put("tuikuan","1");
                                        item.put("wuliu","0");
                                        item.put("shouhuo","0");
                                        item.put("pingjia","0");
                                        item.put("order_id",order_id);
                                        // Goods total per order.
                                        int count=0;
                                        List<Map<String,String>> mData2=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<jsonArray2.length();j++)
                                        {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                            String rec_id = jsonObject2.getString("rec_id");
                                            String order_id1 = jsonObject2.getString("order_id");
                                            String goods_id = jsonObject2.getString("goods_id");
                                            String goods_name = jsonObject2.getString("goods_name");
                                            String goods_price = jsonObject2.getString("goods_price");
                                            String goods_num = jsonObject2.getString("goods_num");
                                            String goods_image = jsonObject2.getString("goods_image");
                                            String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                            String store_id1 = jsonObject2.getString("store_id");
                                            String buyer_id1 = jsonObject2.getString("buyer_id");
                                            String goods_type = jsonObject2.getString("goods_type");
                                            String promotions_id = jsonObject2.getString("promotions_id");
                                            String commis_rate = jsonObject2.getString("commis_rate");
                                            String gc_id = jsonObject2.getString("gc_id");
                                            String goods_image_url = jsonObject2.getString("goods_image_url");
                                            Map<String,String> item2=new HashMap<String,String>();
                                            item2.put("title",goods_name);
                                            item2.put("price",goods_price);
                                            item2.put("num",goods_num);
                                            item2.put("shop_name",store_name);
                                            item2.put("image",goods_image_url);
                                            mData2.add(item2);
                                            count+=Integer.valueOf(goods_num);
                                        }
                                        item.put("dingdansum",String.valueOf(count));
                                        item.put("inner",mData2);
                                        mDataPayed.add(item);



                                    }
                                }
                                // Rows reach mAdapterPayed in one call, then the list redraws.
                                mAdapterPayed.setData(mDataPayed);
                                mAdapterPayed.notifyDataSetChanged();


                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A JSON failure shows a short toast.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network failure shows a long toast.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            } else if (type.equals("3")) {
                // Repeats the mine_get tab click inline; changes to that tab belong in both
                // places.
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_get_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_con_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.GONE);
                mine_get_listview.setVisibility(View.VISIBLE);
                mine_con_listview.setVisibility(View.GONE);
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_order&op=order_list&key=" + key;
                RequestParams params = new RequestParams();
                params.put("key", key);
                // Same filter as the mine_get tab click.
                params.put("order_state", "30");
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")){
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                // Shares mAdapterGet and mDataGet with that tab click.
                                mAdapterGet = new ListEditorAdapter(MineOrderActivity.this);
                                mine_get_listview.setAdapter(mAdapterGet);
                                mDataGet.clear();
                                if(!mAdapterGet.isEmpty()) {
                                    mAdapterGet.notifyDataSetChanged();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                        String order_id = jsonObject1.getString("order_id");
                                        String order_sn = jsonObject1.getString("order_sn");
                                        String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                        Map<String,Object> item=new HashMap<String,Object>();

                                        item.put("dingdannum",pay_sn);
                                        item.put("dingdanzhuangtai",state_desc);
                                        item.put("dingdanprice",order_amount);
                                        // Same fixed flags as the mine_get tab: wuliu and shouhuo
                                        // '1', the others '0'.
                                        item.put("shanchu","0");
                                        item.put("quxiao","0");
                                        item.put("fukuan","0");
                                        item.put("tuikuan","0");
                                        item.put("wuliu","1");
                                        item.put("shouhuo","1");
                                        item.put("pingjia","0");
                                        item.put("order_id",order_id);
                                        // Goods total per order.
                                        int count=0;
                                        List<Map<String,String>> mData2=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<jsonArray2.length();j++)
                                        {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                            String rec_id = jsonObject2.getString("rec_id");
                                            String order_id1 = jsonObject2.getString("order_id");
                                            String goods_id = jsonObject2.getString("goods_id");
                                            String goods_name = jsonObject2.getString("goods_name");
                                            String goods_price = jsonObject2.getString("goods_price");
                                            String goods_num = jsonObject2.getString("goods_num");
                                            String goods_image = jsonObject2.getString("goods_image");
                                            String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                            String store_id1 = jsonObject2.getString("store_id");
                                            String buyer_id1 = jsonObject2.getString("buyer_id");
                                            String goods_type = jsonObject2.getString("goods_type");
                                            String promotions_id = jsonObject2.getString("promotions_id");
                                            String commis_rate = jsonObject2.getString("commis_rate");
                                            String gc_id = jsonObject2.getString("gc_id");
                                            String goods_image_url = jsonObject2.getString("goods_image_url");
                                            Map<String,String> item2=new HashMap<String,String>();
                                            item2.put("title",goods_name);
                                            item2.put("price",goods_price);
                                            item2.put("num",goods_num);
                                            item2.put("shop_name",store_name);
                                            item2.put("image",goods_image_url);
                                            mData2.add(item2);
                                            count+=Integer.valueOf(goods_num);
                                        }
                                        item.put("dingdansum",String.valueOf(count));
                                        item.put("inner",mData2);
                                        mDataGet.add(item);



                                    }
                                }
                                // Rows reach mAdapterGet in one call, then the list redraws.
                                mAdapterGet.setData(mDataGet);
                                mAdapterGet.notifyDataSetChanged();


                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A JSON failure shows a short toast.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network failure shows a long toast.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
            else if(type.equals("4"))
            {
                // Repeats the mine_con tab click inline, including its evaluation_state and
                // lock_state rules; changes to that tab belong in both places.
                mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_get_textview.setTextColor(Color.parseColor("#a3a3a3"));
                mine_con_textview.setTextColor(Color.parseColor("#3190e8"));
                mine_order_listview.setVisibility(View.GONE);
                mine_pay_listview.setVisibility(View.GONE);
                mine_payed_listview.setVisibility(View.GONE);
                mine_get_listview.setVisibility(View.GONE);
                mine_con_listview.setVisibility(View.VISIBLE);
                AsyncHttpClient client=new AsyncHttpClient();
                String url=WebAdd.webUrl+"?act=member_order&op=order_list&key="+key;
                RequestParams params=new RequestParams();
                params.put("key",key);
                // Same filter as the mine_con tab click.
                params.put("order_state","40");
                client.post(url,params,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson =dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")){
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                // Shares mAdapterCon and mDataCon with that tab click.
                                mAdapterCon = new ListEditorAdapter(MineOrderActivity.this);
                                mine_con_listview.setAdapter(mAdapterCon);
                                mDataCon.clear();
                                if(!mAdapterCon.isEmpty()) {
                                    mAdapterCon.notifyDataSetChanged();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                        String order_id = jsonObject1.getString("order_id");
                                        String order_sn = jsonObject1.getString("order_sn");
                                        String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                        Map<String,Object> item=new HashMap<String,Object>();

                                        item.put("dingdannum",pay_sn);
                                        item.put("dingdanzhuangtai",state_desc);
                                        item.put("dingdanprice",order_amount);
                                        // shanchu and wuliu start at '1' for every row of this
                                        // tab.
                                        item.put("shanchu","1");
                                        item.put("quxiao","0");
                                        item.put("fukuan","0");
                                        item.put("tuikuan","0");
                                        item.put("wuliu","1");
                                        item.put("shouhuo","0");
                                        // '1' only when evaluation_state is exactly '0'.
                                        item.put("pingjia",evaluation_state.equals("0") ? "1" : "0");
                                        // A locked order resets the three flags that can be '1'
                                        // and shows the fixed locked text instead of state_desc.
                                        if (!lock_state.equals("0")) {//订单已经锁定
                                            item.put("shanchu","0");
                                            item.put("wuliu","0");
                                            item.put("pingjia","0");
                                            item.put("dingdanzhuangtai","已经锁定");
                                        }
                                        // order_id only; no order_state entry in these rows.
                                        item.put("order_id",order_id);
                                        int count=0;
                                        List<Map<String,String>> mData2=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<jsonArray2.length();j++)
                                        {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                            String rec_id = jsonObject2.getString("rec_id");
                                            String order_id1 = jsonObject2.getString("order_id");
                                            String goods_id = jsonObject2.getString("goods_id");
                                            String goods_name = jsonObject2.getString("goods_name");
                                            String goods_price = jsonObject2.getString("goods_price");
                                            String goods_num = jsonObject2.getString("goods_num");
                                            String goods_image = jsonObject2.getString("goods_image");
                                            String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                            String store_id1 = jsonObject2.getString("store_id");
                                            String buyer_id1 = jsonObject2.getString("buyer_id");
                                            String goods_type = jsonObject2.getString("goods_type");
                                            String promotions_id = jsonObject2.getString("promotions_id");
                                            String commis_rate = jsonObject2.getString("commis_rate");
                                            String gc_id = jsonObject2.getString("gc_id");
                                            String goods_image_url = jsonObject2.getString("goods_image_url");
                                            Map<String,String> item2=new HashMap<String,String>();
                                            item2.put("title",goods_name);
                                            item2.put("price",goods_price);
                                            item2.put("num",goods_num);
                                            item2.put("shop_name",store_name);
                                            item2.put("image",goods_image_url);
                                            mData2.add(item2);
                                            count+=Integer.valueOf(goods_num);
                                        }
                                        item.put("dingdansum",String.valueOf(count));
                                        item.put("inner",mData2);
                                        mDataCon.add(item);



                                    }
                                }
                                // Rows reach mAdapterCon in one call, then the list redraws.
                                mAdapterCon.setData(mDataCon);
                                mAdapterCon.notifyDataSetChanged();

                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A JSON failure shows a short toast.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network failure shows a long toast.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        // The initial unfiltered load runs only when a key was found; with an empty key
        // mine_order_listview gets no adapter here and tishi keeps its layout visibility.
        if (key.length() > 0) {
            // Sent after the start-tab request, if any; the two replies can arrive in either order
            // since they fill different lists.
            AsyncHttpClient client = new AsyncHttpClient();
            String url = WebAdd.webUrl + "?act=member_order&op=order_list&key=" + key;
            RequestParams params = new RequestParams();
            params.put("key", key);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Parsed the same way as the tab handlers: a non-JSON body ends in the
                        // catch below.
                        JSONObject dataJson = new JSONObject(new String(responseBody));
                        JSONObject listJson = dataJson.getJSONObject("datas");
                        // The error entry takes precedence over any list, as in the other
                        // handlers.
                        if(listJson.has("error"))
                        {
                            if(listJson.getString("error").equals("请登录"))
                            {
                                // Same logout broadcast as the tab handlers.
                                Intent intent=new Intent(Broadcast.broadcastLgout);
                                LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                            }else {
                                Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                            }
                        }else if(listJson.has("order_group_list")) {
                            // order_group_list must be an array of groups.
                            JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                            // Unlike the first tab's click handler, mData is not cleared here
                            // before rows are appended.
                            mAdapter = new ListEditorAdapter(MineOrderActivity.this);
                            mine_order_listview.setAdapter(mAdapter);
                            // No groups shows tishi; otherwise it is hidden before the walk.
                            if (jsonArray.length() == 0) {
                                tishi.setVisibility(View.VISIBLE);
                            } else {
                                tishi.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String add_time = jsonObject.getString("add_time");
                                    String pay_sn = jsonObject.getString("pay_sn");
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                    // Each group sets tishi again from its own order_list: empty
                                    // shows it, non-empty hides it.
                                    if (jsonArray1.length() == 0) {
                                        tishi.setVisibility(View.VISIBLE);
                                    } else {
                                        tishi.setVisibility(View.GONE);
                                        for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                            String order_id = jsonObject1.getString("order_id");
                                            String order_sn = jsonObject1.getString("order_sn");
                                            String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                            // The row is built exactly like a row of the first
                                            // tab's handler: same keys, same flag rules, same
                                            // goods list.
                                            item.put("dingdannum", pay_sn);
                                            item.put("dingdanzhuangtai", state_desc);
                                            item.put("dingdanprice", order_amount);
                                            if (order_state.equals("0")) {
                                                // order_state '0' sets shanchu alone.
                                                item.put("shanchu", "1");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("10")) {//等待买家付款
                                                // order_state '10' sets quxiao and fukuan.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "1");
                                                item.put("fukuan", "1");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("20")) {//买家已付款，等待发货
                                                // order_state '20' sets tuikuan only.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "1");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("30")) {//卖家已发货，等待买家收货
                                                // order_state '30' sets wuliu and shouhuo.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "1");
                                                item.put("shouhuo", "1");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("40")) {//交易完成
                                                // order_state '40' with evaluation_state '0' sets
                                                // pingjia alone; any other evaluation_state sets
                                                // shanchu alone.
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
                                                // Unlisted states leave every flag '0'.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            }
                                            // Any lock_state other than '0' clears all seven flags
                                            // and replaces the state text, after the table above.
                                            if (!lock_state.equals("0")) {//订单已经锁定
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                                item.put("dingdanzhuangtai", "已经锁定");
                                            }
                                            // order_state is kept in unfiltered rows only.
                                            item.put("order_id", order_id);
                                            item.put("order_state", order_state);
                                            // Goods total, e.g. '4' and '1' give dingdansum '5'.
                                            int count = 0;
                                            List<Map<String, String>> mData2 = new ArrayList<Map<String, String>>();
                                            for (int j = 0; j < jsonArray2.length(); j++) {
                                                JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                                String rec_id = jsonObject2.getString("rec_id");
                                                String order_id1 = jsonObject2.getString("order_id");
                                                String goods_id = jsonObject2.getString("goods_id");
                                                String goods_name = jsonObject2.getString("goods_name");
                                                String goods_price = jsonObject2.getString("goods_price");
                                                String goods_num = jsonObject2.getString("goods_num");
                                                String goods_image = jsonObject2.getString("goods_image");
                                                String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                                String store_id1 = jsonObject2.getString("store_id");
                                                String buyer_id1 = jsonObject2.getString("buyer_id");
                                                String goods_type = jsonObject2.getString("goods_type");
                                                String promotions_id = jsonObject2.getString("promotions_id");
                                                String commis_rate = jsonObject2.getString("commis_rate");
                                                String gc_id = jsonObject2.getString("gc_id");
                                                String goods_image_url = jsonObject2.getString("goods_image_url");
                                                Map<String, String> item2 = new HashMap<String, String>();
                                                item2.put("title", goods_name);
                                                item2.put("price", goods_price);
                                                item2.put("num", goods_num);
                                                item2.put("shop_name", store_name);
                                                item2.put("image", goods_image_url);
                                                mData2.add(item2);
                                                count += Integer.valueOf(goods_num);
                                            }
                                            item.put("dingdansum", String.valueOf(count));
                                            item.put("inner", mData2);
                                            mData.add(item);
                                        }
                                    }
                                }
                            }
                            // setData runs for every reply that reached this branch, including one
                            // with no groups.
                            mAdapter.setData(mData);

                        }else {
                            // datas held neither key; nothing is attached.
                            Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                        // Any absent field rejects the reply with a short toast.
                        Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // Network failure shows a long toast and leaves the list without an adapter
                    // from this load.
                    error.printStackTrace();
                    Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                }
            });
        }
        // Two local receivers follow, both held in fields so onDestroy can remove the same
        // instances.
        LocalBroadcastManager broadcastManager=LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter1=new IntentFilter();
        // Any sender in this process using Broadcast.broadcastAdapterToFinish closes this
        // activity.
        intentFilter1.addAction(Broadcast.broadcastAdapterToFinish);
        // Stored in the field receiver so onDestroy can unregister this exact instance.
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // finish only starts closing; onDestroy later unregisters both receivers.
                MineOrderActivity.this.finish();
            }
        };
        // The receiver is registered from initViews, so each creation of the activity adds one
        // receiver, and onDestroy removes it with the one below.
        broadcastManager.registerReceiver(receiver,intentFilter1);

        // The second receiver reloads the unfiltered list whichever tab is showing; the four
        // filtered lists keep what they last loaded.
        LocalBroadcastManager broadcastManager2=LocalBroadcastManager.getInstance(MineOrderActivity.this);
        IntentFilter intentFilter2=new IntentFilter();
        // Only Broadcast.broadcastAdapterToNotify reaches this receiver.
        intentFilter2.addAction(Broadcast.broadcastAdapterToNotify);
        // Stored in a field for the same reason as receiver.
        mItemViewListClickReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new request per broadcast, sent without checking key. Several broadcasts in a
                // row send several requests, and the last reply to arrive decides the list.
                AsyncHttpClient client = new AsyncHttpClient();
                // Same endpoint and form fields as the first tab, with no order_state.
                String url = WebAdd.webUrl + "?act=member_order&op=order_list&key=" + key;
                RequestParams params = new RequestParams();
                params.put("key", key);
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(responseBody));
                            JSONObject listJson = dataJson.getJSONObject("datas");
                            if(listJson.has("error"))
                            {
                                if(listJson.getString("error").equals("请登录"))
                                {
                                    // This local intent shadows onReceive's own intent parameter;
                                    // the logout broadcast is sent as in the other handlers.
                                    Intent intent=new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(MineOrderActivity.this).sendBroadcast(intent);
                                }else {
                                    Toast.makeText(MineOrderActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("order_group_list")) {
                                JSONArray jsonArray = listJson.getJSONArray("order_group_list");
                                // A new adapter replaces mAdapter on every reload.
                                mAdapter = new ListEditorAdapter(MineOrderActivity.this);
                                mine_order_listview.setAdapter(mAdapter);
                                // Cleared before the refill so repeated broadcasts do not stack
                                // rows.
                                mData.clear();
                                if(!mAdapter.isEmpty()) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // Same empty-reply rule as the first tab: only zero groups shows
                                // tishi.
                                if (jsonArray.length() == 0) {
                                    tishi.setVisibility(View.VISIBLE);
                                } else {
                                    tishi.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String add_time = jsonObject.getString("add_time");
                                        String pay_sn = jsonObject.getString("pay_sn");
                                        JSONArray jsonArray1 = jsonObject.getJSONArray("order_list");
                                        // Same walk as the first tab's handler, one row per order.
                                        for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                            String order_id = jsonObject1.getString("order_id");
                                            String order_sn = jsonObject1.getString("order_sn");
                                            String pay_sn1 = jsonObject1.getString("pay_sn");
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
                                            item.put("dingdannum", pay_sn);
                                            item.put("dingdanzhuangtai", state_desc);
                                            item.put("dingdanprice", order_amount);
                                            if (order_state.equals("0")) {
                                                // order_state '0' sets shanchu alone.
                                                item.put("shanchu", "1");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("10")) {//等待买家付款
                                                // order_state '10' sets quxiao and fukuan.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "1");
                                                item.put("fukuan", "1");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("20")) {//买家已付款，等待发货
                                                // order_state '20' sets tuikuan only.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "1");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("30")) {//卖家已发货，等待买家收货
                                                // order_state '30' sets wuliu and shouhuo.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "1");
                                                item.put("shouhuo", "1");
                                                item.put("pingjia", "0");
                                            } else if (order_state.equals("40")) {//交易完成
                                                // order_state '40' splits on evaluation_state: '0'
                                                // gives pingjia, anything else gives shanchu.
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
                                                // Unlisted states leave every flag '0'.
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                            }
                                            // The lock override comes last, so a locked order ends
                                            // with all seven flags '0' whatever its state.
                                            if (!lock_state.equals("0")) {//订单已经锁定
                                                item.put("shanchu", "0");
                                                item.put("quxiao", "0");
                                                item.put("fukuan", "0");
                                                item.put("tuikuan", "0");
                                                item.put("wuliu", "0");
                                                item.put("shouhuo", "0");
                                                item.put("pingjia", "0");
                                                item.put("dingdanzhuangtai", "已经锁定");
                                            }
                                            // Both order_id and order_state are stored for the
                                            // adapter.
                                            item.put("order_id", order_id);
                                            item.put("order_state", order_state);
                                            int count = 0;
                                            List<Map<String, String>> mData2 = new ArrayList<Map<String, String>>();
                                            // Goods maps and the dingdansum total, as in every
                                            // handler.
                                            for (int j = 0; j < jsonArray2.length(); j++) {
                                                JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                                String rec_id = jsonObject2.getString("rec_id");
                                                String order_id1 = jsonObject2.getString("order_id");
                                                String goods_id = jsonObject2.getString("goods_id");
                                                String goods_name = jsonObject2.getString("goods_name");
                                                String goods_price = jsonObject2.getString("goods_price");
                                                String goods_num = jsonObject2.getString("goods_num");
                                                String goods_image = jsonObject2.getString("goods_image");
                                                String goods_pay_price = jsonObject2.getString("goods_pay_price");
                                                String store_id1 = jsonObject2.getString("store_id");
                                                String buyer_id1 = jsonObject2.getString("buyer_id");
                                                String goods_type = jsonObject2.getString("goods_type");
                                                String promotions_id = jsonObject2.getString("promotions_id");
                                                String commis_rate = jsonObject2.getString("commis_rate");
                                                String gc_id = jsonObject2.getString("gc_id");
                                                String goods_image_url = jsonObject2.getString("goods_image_url");
                                                Map<String, String> item2 = new HashMap<String, String>();
                                                item2.put("title", goods_name);
                                                item2.put("price", goods_price);
                                                item2.put("num", goods_num);
                                                item2.put("shop_name", store_name);
                                                item2.put("image", goods_image_url);
                                                mData2.add(item2);
                                                count += Integer.valueOf(goods_num);
                                            }
                                            item.put("dingdansum", String.valueOf(count));
                                            item.put("inner", mData2);
                                            mData.add(item);
                                        }
                                    }
                                }
                                // setData and a redraw after the walk.
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();

                            }else {
                                Toast.makeText(MineOrderActivity.this,"解析失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Any absent field rejects the reply with a short toast.
                            Toast.makeText(MineOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network failure shows a long toast.
                        error.printStackTrace();
                        Toast.makeText(MineOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        // Registered last, after every listener is set; from here a notify broadcast can reload
        // mData while the initial load's reply is still pending.
        broadcastManager2.registerReceiver(mItemViewListClickReceiver,intentFilter2);
    }

    /** The two local receivers that initViews registers. */
    private BroadcastReceiver receiver, mItemViewListClickReceiver;

    /**
     * Removes the two receivers registered in initViews; afterwards neither the finish nor the
     * notify broadcast reaches this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering by the stored instances removes exactly the receivers added in initViews.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause, so the stats library is told each time this
        // activity comes to the front and leaves it.
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Counterpart of the StatService.onResume call above.
        StatService.onPause(this);
    }
    /**
     * Builds the overlay view and its listeners but does not add it to any window; showDesk does
     * that with mLayout from createWindowManager.
     */
    private void createDesktopLayout() {
        mDesktopLayout = new DesktopLayout(this);
        // The click runs only when the touch listener returned false for the release, i.e. a press
        // of 100 ms or less.
        mDesktopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same app check and chat link as the qqtalk button in initViews.
                if (isQQClientAvailable(MineOrderActivity.this)) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";//uin是发送过去的qq号码
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Toast.makeText(MineOrderActivity.this, "需要安装QQ才能交流", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Drags the overlay: while the finger moves, the window is repositioned so the touch point
        // stays where it was pressed inside the view.
        mDesktopLayout.setOnTouchListener(new View.OnTouchListener() {
            // 记录按下的点
            float mTouchStartX, mTouchStartY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are stored in the fields x and y before the switch, so
                // every action sees the current position.
                x = event.getRawX();
                // y is measured below the visible frame's top: raw y 500 with top 60 gives 440.
                y = event.getRawY() - top;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // false on press, so onTouch returns false and the view still gets the
                        // down event its click handling needs.
                        isclick = false;
                        // getX and getY are relative to the view, so they record where inside the
                        // overlay the finger landed.
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        // Start of the press for the duration test at release.
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Any move marks the gesture as not a click while it lasts.
                        isclick = true;
                        // Window origin is the touch point minus the offset inside the view: raw x
                        // 300 with a press 40 px into the view puts the window at x 260.
                        mLayout.x = (int) (x - mTouchStartX);
                        mLayout.y = (int) (y - mTouchStartY);
                        // updateViewLayout needs v to have been added through mWindowManager, so
                        // showDesk must have run first.
                        mWindowManager.updateViewLayout(v, mLayout);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release time for the duration test below.
                        endTime = System.currentTimeMillis();
                        // 当从点击到弹起不超过100毫秒的时候,则判断为点击,如果超过则不响应点击事件
                        if ((endTime - startTime) > 100.0) {
                            // On release only the elapsed time counts, not earlier moves: 150 ms
                            // gives true and consumes the event, 80 ms gives false and lets the
                            // click fire.
                            isclick = true;
                        } else {
                            isclick = false;
                        }
                        // Offsets are reset after each gesture; the next ACTION_DOWN sets them
                        // again.
                        mTouchStartX = mTouchStartY = 0;
                        break;
                }
                // The return value decides whether the view's own touch handling, and so its
                // click, still runs.
                return isclick;
            }
        });

    }
    /**
     * Called on both focus gain and loss; each call reads the visible display frame again and
     * stores its top edge for the touch listener.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect r = new Rect();
        // Fills r with the part of the screen not covered by system decorations.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Only the top edge is kept; the touch listener subtracts it from raw y.
        top = r.top;
    }
    private void showDesk() {
        // Needs mDesktopLayout from createDesktopLayout and mLayout from createWindowManager;
        // adding a view that is already added throws IllegalStateException.
        mWindowManager.addView(mDesktopLayout, mLayout);
    }

    private void closeDesk() {
        // The view must currently be added through this window manager, or removeView throws.
        mWindowManager.removeView(mDesktopLayout);
    }
    /**
     * Gets the window service from the application context and fills mLayout; nothing appears
     * until showDesk adds the view. A TYPE_SYSTEM_ALERT window needs the SYSTEM_ALERT_WINDOW
     * permission to be added.
     */
    private void createWindowManager() {
        // 取得系统窗体
        mWindowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // 窗体的布局样式
        mLayout = new WindowManager.LayoutParams();

        // 设置窗体显示类型——TYPE_SYSTEM_ALERT(系统提示)
        mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // 设置窗体焦点及触摸：
        // FLAG_NOT_FOCUSABLE(不能获得按键输入焦点)
        mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 设置显示的模式
        mLayout.format = PixelFormat.RGBA_8888;

        // 设置对齐的方法
        mLayout.gravity = Gravity.LEFT | Gravity.TOP;

        // 设置窗体宽度和高度
        mLayout.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // With both sizes WRAP_CONTENT, the overlay window takes the size the DesktopLayout
        // measures itself to.
        mLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
    /**
     * Returns true at the first installed package whose packageName equals the fixed name below,
     * and false when none matches or the list is null; nothing is cached, so each call walks the
     * whole list again.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for no extra PackageInfo fields; packageName is always filled, and it is the
        // only field the loop reads.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Null check before the walk; a null list falls through to false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Exact, case-sensitive comparison against one fixed package name.
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        // Reached when the list is null or has no matching package.
        return false;
    }
}
