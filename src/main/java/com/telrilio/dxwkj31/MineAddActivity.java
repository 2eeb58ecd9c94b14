/*
 * Lists the user's saved addresses from the server and, when the launching intent's type is "1",
 * lets a tap pick one address and send it in a broadcastAddressToBuy broadcast. The session key is
 * read from row 1 of the userkey table and sent with a GET request. The JSON reply becomes one
 * string map per address in mData, which is handed to a new MineAddListEditorAdapter. initData
 * repeats the same fetch after clearing mData and runs whenever a local broadcastAddress event
 * arrives; its receiver lives from initViews to onDestroy. A 请登录 error is forwarded as a local
 * logout broadcast instead of a toast.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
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

public class MineAddActivity extends Activity {
    private ListView list;
    /**
     * Empty-state hint: shown when the server returns an empty address_list, hidden when the list
     * has at least one entry; other replies leave it as it is.
     */
    TextView tishi;
    /**
     * Created in initViews but attached to the list only once a non-empty reply arrives; each such
     * reply replaces it with a new instance.
     */
    private MineAddListEditorAdapter mAdapter;
    /**
     * One map per address, in server order. Its positions match the list rows, which the item
     * click relies on. The first fetch appends to it, and initData clears and refills it.
     */
    private List<Map<String,String>> mData=new ArrayList<Map<String, String>>();
    /**
     * Kept as a field so onDestroy can unregister the same instance that initViews registered.
     */
    private BroadcastReceiver mItemViewListClickReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_add);
        initViews();
    }

    private void initViews() {
        Intent intent=getIntent();
        // Read once, but the click listener compares it on every click, so the launching intent
        // must carry a non-null type extra.
        final String type=intent.getStringExtra("type");
        ImageView back_text=(ImageView) findViewById(R.id.techan_back);
        list=(ListView) findViewById(R.id.mine_add_listview);
        TextView mine_add_add=(TextView) findViewById(R.id.mine_add_add);
        tishi=(TextView) findViewById(R.id.tishi);
        mAdapter=new MineAddListEditorAdapter(this);

        back_text.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This activity does not refetch in onResume; the list is refreshed only when a
        // broadcastAddress event reaches the receiver registered below.
        mine_add_add.setOnClickListener(new View.OnClickListener() {//新增
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MineAddActivity.this,MineAddAddActivity.class);
                startActivity(intent);
            }
        });

        // Session key lookup: the row with id 1 of userkey in database xw_lxs. The loop keeps the
        // last row's key; with no such row the key stays empty and is still sent.
        DatabaseHelper dbHelper5 = new DatabaseHelper(MineAddActivity.this,
                "xw_lxs");
        SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
        Cursor cursor = db5.query("userkey",
                new String[] { "id", "username", "key" }, "id=?",
                new String[] { "1" }, null, null, null, null);
        String key = "";
        while (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndex("key"));
        }
        // Cursor and helper are closed before the request, so the async callback never touches the
        // database.
        cursor.close();
        dbHelper5.close();
        AsyncHttpClient client = new AsyncHttpClient();
        // The key is sent both in the query string and as a request parameter.
        String url = WebAdd.webUrl + "?act=member_address&op=address_list&key="
                + key;
        RequestParams params = new RequestParams();
        params.put("key", key);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    // The reply is decoded with the platform default charset; a missing datas
                    // object throws and ends in the parse toast.
                    JSONObject dataJson = new JSONObject(new String(responseBody));
                    JSONObject listJson = dataJson.getJSONObject("datas");
                    if (listJson.has("error")) {
                        // Only this exact error text triggers the logout broadcast. Any other
                        // error text is shown as-is.
                        if (listJson.getString("error").equals("请登录")) {
                            // Sent through LocalBroadcastManager, so only receivers in this app
                            // process get it; no message is shown in this case.
                            Intent intent2 = new Intent(Broadcast.broadcastLgout);
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MineAddActivity.this);
                            broadcastManager.sendBroadcast(intent2);
                        } else {
                            Toast.makeText(MineAddActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (listJson.has("address_list")) {
                        JSONArray jsonArray = listJson.getJSONArray("address_list");
                        if (jsonArray.length() == 0) {
                            tishi.setVisibility(View.VISIBLE);
                        } else {
                            tishi.setVisibility(View.GONE);
                            // A fresh adapter is attached before the rows are parsed; setData
                            // after the loop hands it the filled list.
                            mAdapter=new MineAddListEditorAdapter(MineAddActivity.this);
                            list.setAdapter(mAdapter);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String address_id = jsonObject
                                        .getString("address_id");
                                // member_id and dlyp_id are read only to require them. If either
                                // is missing, getString throws, the catch shows the parse toast,
                                // and setData is skipped, leaving the rows parsed so far in mData.
                                jsonObject
                                        .getString("member_id");
                                String true_name = jsonObject
                                        .getString("true_name");
                                String area_id = jsonObject.getString("area_id");
                                String city_id = jsonObject.getString("city_id");
                                String province_id = jsonObject
                                        .getString("province_id");
                                String area_info = jsonObject
                                        .getString("area_info");

                                String address = jsonObject
                                        .getString("address");
                                String tel_phone = jsonObject
                                        .getString("tel_phone");
                                String mob_phone = jsonObject
                                        .getString("mob_phone");
                                String is_default = jsonObject
                                        .getString("is_default");
                                jsonObject.getString("dlyp_id");

                                Map<String,String> item_map = new HashMap<String, String>();
                                // add_con joins area_info and address with no separator, e.g.
                                // "Area A" and "Road 5" give "Area ARoad 5".
                                item_map.put("add_con",
                                        area_info+address);
                                // The add_ keys repeat mob_phone, true_name and is_default under
                                // other names; the item click forwards the add_ ones together with
                                // address_id, area_id and city_id.
                                item_map.put("add_phone",
                                        mob_phone);
                                item_map.put("add_name",
                                        true_name);
                                item_map.put("add_check",
                                        is_default);
                                item_map.put("address_id",
                                        address_id);
                                item_map.put("true_name",
                                        true_name);
                                item_map.put("mob_phone",
                                        mob_phone);
                                item_map.put("area_id",
                                        area_id);
                                item_map.put("city_id",
                                        city_id);
                                item_map.put("area_info",
                                        area_info);
                                item_map.put("address",
                                        address);
                                item_map.put("province_id",
                                        province_id);
                                item_map.put("is_default",
                                        is_default);
                                item_map.put("tel_phone",
                                        tel_phone);
                                // Appending without a clear is enough here, since mData starts
                                // empty and initViews runs once per creation.
                                mData.add(item_map);
                            }
                            // Unlike initData, no notifyDataSetChanged follows here; the adapter
                            // was attached to the list just above.
                            mAdapter.setData(mData);
                        }
                    } else {
                        Toast.makeText(MineAddActivity.this, "解析失败,请重试",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Reached on malformed JSON or any missing key in an entry.
                    Toast.makeText(MineAddActivity.this, "解析失败",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Failures print the trace and show a toast; mData and the list stay as they were.
                error.printStackTrace();
                Toast.makeText(MineAddActivity.this, "网络异常",
                        Toast.LENGTH_LONG).show();
            }
        });
        LocalBroadcastManager broadcastManager=LocalBroadcastManager.getInstance(MineAddActivity.this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(Broadcast.broadcastAddress);
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
        // Each broadcastAddress event triggers a full refetch through initData until onDestroy
        // unregisters this receiver.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // True only when type is "1"; for any other value a click does nothing.
                if(!type.equals("0")&&type.equals("1")){
                    // finish only marks the activity to close; the rest of this handler still runs
                    // and sends the chosen address.
                    finish();
                    Intent intent=new Intent(Broadcast.broadcastAddressToBuy);
                    // The extras are taken from mData at the clicked position, so mData must still
                    // match the rows on screen.
                    intent.putExtra("add_con", mData.get(position).get("add_con"));
                    intent.putExtra("add_phone", mData.get(position).get("add_phone"));
                    intent.putExtra("add_name", mData.get(position).get("add_name"));
                    intent.putExtra("address_id", mData.get(position).get("address_id"));
                    intent.putExtra("add_check", mData.get(position).get("add_check"));
                    intent.putExtra("area_id", mData.get(position).get("area_id"));
                    intent.putExtra("city_id", mData.get(position).get("city_id"));
                    LocalBroadcastManager broadcastManager=LocalBroadcastManager.getInstance(MineAddActivity.this);
                    broadcastManager.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Refetch run after a broadcastAddress event. It reads the key again instead of keeping it
     * from creation, so a key stored since then is used, then empties mData and requests the list
     * anew.
     */
    private void initData() {
        DatabaseHelper dbHelper5 = new DatabaseHelper(MineAddActivity.this,
                "xw_lxs");
        SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
        Cursor cursor = db5.query("userkey",
                new String[] { "id", "username", "key" }, "id=?",
                new String[] { "1" }, null, null, null, null);
        String key = "";
        while (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndex("key"));
        }
        cursor.close();
        dbHelper5.close();
        // Emptied before the request so that rows from the new reply replace the old ones instead
        // of being appended to them.
        mData.clear();
        // The refresh is only requested when the list still shows rows (the adapter reads the
        // emptied mData), so none of them stays on screen without a row in mData behind it.
        if(list.getCount()>0){
            mAdapter.notifyDataSetChanged();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String url = WebAdd.webUrl + "?act=member_address&op=address_list&key="
                + key;
        RequestParams params = new RequestParams();
        params.put("key", key);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    JSONObject dataJson = new JSONObject(new String(responseBody));
                    JSONObject listJson = dataJson.getJSONObject("datas");
                    // Same reply handling as in initViews, except that notifyDataSetChanged
                    // follows setData.
                    if (listJson.has("error")) {
                        if (listJson.getString("error").equals("请登录")) {
                            Intent intent2 = new Intent(Broadcast.broadcastLgout);
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MineAddActivity.this);
                            broadcastManager.sendBroadcast(intent2);
                        } else {
                            Toast.makeText(MineAddActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (listJson.has("address_list")) {
                        JSONArray jsonArray = listJson.getJSONArray("address_list");
                        // An empty reply only changes the hint's visibility.
                        if (jsonArray.length() == 0) {
                            tishi.setVisibility(View.VISIBLE);
                        } else {
                            tishi.setVisibility(View.GONE);
                            // A new adapter is created and attached for each non-empty reply,
                            // replacing the one from the previous fetch.
                            mAdapter=new MineAddListEditorAdapter(MineAddActivity.this);
                            list.setAdapter(mAdapter);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String address_id = jsonObject
                                        .getString("address_id");
                                jsonObject
                                        .getString("member_id");
                                String true_name = jsonObject
                                        .getString("true_name");
                                String area_id = jsonObject.getString("area_id");
                                String city_id = jsonObject.getString("city_id");
                                String province_id = jsonObject
                                        .getString("province_id");
                                String area_info = jsonObject
                                        .getString("area_info");

                                String address = jsonObject
                                        .getString("address");
                                String tel_phone = jsonObject
                                        .getString("tel_phone");
                                String mob_phone = jsonObject
                                        .getString("mob_phone");
                                String is_default = jsonObject
                                        .getString("is_default");
                                jsonObject.getString("dlyp_id");

                                Map<String,String> item_map = new HashMap<String, String>();
                                item_map.put("add_con",
                                        area_info+address);
                                item_map.put("add_phone",
                                        mob_phone);
                                item_map.put("add_name",
                                        true_name);
                                item_map.put("add_check",
                                        is_default);
                                item_map.put("address_id",
                                        address_id);
                                item_map.put("true_name",
                                        true_name);
                                item_map.put("mob_phone",
                                        mob_phone);
                                item_map.put("area_id",
                                        area_id);
                                item_map.put("city_id",
                                        city_id);
                                item_map.put("area_info",
                                        area_info);
                                item_map.put("address",
                                        address);
                                item_map.put("province_id",
                                        province_id);
                                item_map.put("is_default",
                                        is_default);
                                item_map.put("tel_phone",
                                        tel_phone);
                                mData.add(item_map);
                            }
                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(MineAddActivity.this, "解析失败,请重试",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Reached on malformed JSON or any missing key; rows parsed before the failure
                    // stay in mData without setData being called.
                    Toast.makeText(MineAddActivity.this, "解析失败",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // Failures print the trace and show a toast; mData has already been cleared by
                // this point.
                Toast.makeText(MineAddActivity.this, "网络异常",
                        Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page statistics start here and stop in onPause, paired with the lifecycle.
        StatService.onResume(MineAddActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(MineAddActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initViews, so no broadcastAddress event starts a fetch for
        // a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
    }
}
