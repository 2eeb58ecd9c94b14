/*
 * Lists the items of one activity, fetched from the server's activity detail endpoint, and opens a
 * product screen for the tapped row. initViews reads activity_id and activity_title from the
 * launching intent and shows the title. It then starts an asynchronous GET with that id and
 * attaches a SimpleAdapter over listItem. The response handler appends one map per item to
 * listItem and notifies the adapter, and the click listener reads those maps back by position to
 * build the ProDetailActivity intent. Login-required errors go out as a local logout broadcast,
 * and other errors show a toast.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailActivity extends Activity {
    /**
     * Created in initViews after the request starts; the response handler notifies it once rows
     * are appended.
     */
    SimpleAdapter mSimpleAdapter;
    ListView pro_detail_listview;
    /**
     * Rows for the list view; those added by the initViews handler hold shop_name (store name),
     * shop_detail (item name) and id (item id).
     */
    ArrayList<HashMap<String, Object>> listItem;
    /**
     * Set from the intent extra in initViews and sent as the activity_id request parameter; a
     * missing extra leaves it null.
     */
    String activity_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initViews();
    }

    private void initData() {
    }

    private void initViews() {
        // The extras come from ActivityActivity's item click, which puts activity_id and
        // activity_title.
        Intent intent=getIntent();
        String name=intent.getStringExtra("activity_title");
        activity_id=intent.getStringExtra("activity_id");
        ImageView techan_back=(ImageView)findViewById(R.id.techan_back);
        TextView techan_title=(TextView)findViewById(R.id.techan_title);
        pro_detail_listview=(ListView)findViewById(R.id.pro_detail_listview);
        Button pro_put_buy=(Button)findViewById(R.id.pro_put_buy);
        Button pro_buy_now=(Button)findViewById(R.id.pro_buy_now);
        // getStringExtra returns null when the extra is absent, and the title view then shows
        // empty text.
        techan_title.setText(name);
        techan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pro_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        pro_put_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The list exists before both the request and the adapter, so the handler and the adapter
        // share one instance.
        listItem=new ArrayList<HashMap<String, Object>>();
        AsyncHttpClient client=new AsyncHttpClient();
        String url= WebAdd.webUrl+"?act=activity&op=detail";
        RequestParams params=new RequestParams();
        params.put("activity_id",activity_id);
        // Callbacks are delivered on the UI thread after initViews returns, so mSimpleAdapter,
        // built below, is set before onSuccess uses it.
        client.get(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject dataJson=new JSONObject(new String(responseBody));
                    // Non-JSON bodies or a missing datas object throw JSONException and fall
                    // through to the parse-failure toast.
                    JSONObject listJson=dataJson.getJSONObject("datas");
                    if (listJson.has("error")){
                        // A login-required message is not shown to the user; a local broadcast on
                        // Broadcast.broadcastLgout is sent instead.
                        if (listJson.getString("error").contains("请登录")){
                            Intent intent=new Intent(Broadcast.broadcastLgout);
                            LocalBroadcastManager.getInstance(ActivityDetailActivity.this).sendBroadcast(intent);
                        }else{
                            Toast.makeText(ActivityDetailActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if (listJson.has("activity_detail_list")){
                            JSONArray jsonArray=listJson.getJSONArray("activity_detail_list");
                            // Any missing field makes getString throw, ending the loop early and
                            // skipping notifyDataSetChanged; rows already appended remain in
                            // listItem.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String activity_detail_id=jsonObject.getString("activity_detail_id");
                                // This local hides the activity_id field inside the loop; the
                                // field keeps the value read from the intent.
                                String activity_id=jsonObject.getString("activity_id");
                                String item_id=jsonObject.getString("item_id");
                                String item_name=jsonObject.getString("item_name");
                                String store_id=jsonObject.getString("store_id");
                                String store_name=jsonObject.getString("store_name");
                                String activity_detail_state=jsonObject.getString("activity_detail_state");
                                String activity_detail_sort=jsonObject.getString("activity_detail_sort");
                                // store_name is stored as shop_name, item_name as shop_detail and
                                // item_id as id, the keys that the adapter and the click listener
                                // use.
                                HashMap<String,Object> map=new HashMap<String,Object>();
                                map.put("shop_name",store_name);
                                map.put("shop_detail",item_name);
                                map.put("id",item_id);
                                listItem.add(map);
                            }
                            // A single notify after the loop refreshes the list for the whole
                            // batch; an empty array leaves the list empty.
                            mSimpleAdapter.notifyDataSetChanged();
                        }else{
                            // Reached when datas carries neither error nor activity_detail_list.
                            Toast.makeText(ActivityDetailActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityDetailActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures print the stack trace and show a long toast; no retry is made.
                error.printStackTrace();
                Toast.makeText(ActivityDetailActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        });

        // Binds shop_name and shop_detail to the two text views of each row; the id key is not
        // displayed and is read only by the click listener.
        mSimpleAdapter = new SimpleAdapter(this, listItem, R.layout.activity_detail_listview_item, new String[]{"shop_name","shop_detail"}, new int[]{
                R.id.shop_name,R.id.shop_detail});

        pro_detail_listview.setAdapter(mSimpleAdapter);
        pro_detail_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // position matches listItem order; the item id is sent as gc_id and the item name
                // as techanName for ProDetailActivity.
                intent.putExtra("gc_id",listItem.get(position).get("id").toString());
                intent.putExtra("techanName",listItem.get(position).get("shop_detail").toString());
                intent.setClass(ActivityDetailActivity.this,ProDetailActivity.class);
                startActivity(intent);
            }
        });

    }
    private void listviewItemData() {
        AsyncHttpClient client=new AsyncHttpClient();
        String url= WebAdd.webUrl+"?act=activity&op=detail";
        RequestParams params=new RequestParams();
        params.put("activity_id",activity_id);
        client.get(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject dataJson=new JSONObject(new String(responseBody));
                    JSONObject listJson=dataJson.getJSONObject("datas");
                    if (listJson.has("error")){
                        if (listJson.getString("error").contains("请登录")){
                            Intent intent=new Intent(Broadcast.broadcastLgout);
                            LocalBroadcastManager.getInstance(ActivityDetailActivity.this).sendBroadcast(intent);
                        }else{
                            Toast.makeText(ActivityDetailActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if (listJson.has("activity_detail_list")){
                            JSONArray jsonArray=listJson.getJSONArray("activity_detail_list");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String activity_detail_id=jsonObject.getString("activity_detail_id");
                                String activity_id=jsonObject.getString("activity_id");
                                String item_id=jsonObject.getString("item_id");
                                String item_name=jsonObject.getString("item_name");
                                String store_id=jsonObject.getString("store_id");
                                String store_name=jsonObject.getString("store_name");
                                String activity_detail_state=jsonObject.getString("activity_detail_state");
                                String activity_detail_sort=jsonObject.getString("activity_detail_sort");
                                HashMap<String,Object> map=new HashMap<String,Object>();
                                map.put("shop_name",store_name);
                                map.put("shop_detail",item_name);
                                listItem.add(map);
                            }
                        }else{
                            Toast.makeText(ActivityDetailActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityDetailActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(ActivityDetailActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with StatService.onPause below so the statistics library can time this page.
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
