/*
 * Builds a promotion screen from two ad-slot lists fetched from the same getSpadList endpoint. A
 * POST for code "I" supplies the header image from order slot 0 and the grid background color from
 * order slot 1. A GET for code "J" fills cuxiao_data_list, which HuodongAdapter wraps, and then
 * refreshes the grid. Both requests complete asynchronously, after initViews has created the list
 * and the adapter. Tapping a grid item opens ProDetailActivity with that item's spad_id as "gc_id"
 * and its name; the title comes from the "techanChandi" extra.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QianggouActivity extends Activity {
    /**
     * Assigned in initViews after the J request has been started; that request's success callback
     * uses it to refresh the grid.
     */
    HuodongAdapter adapter;
    /**
     * Shared by three parts: the J response handler appends one map per item with keys id, image
     * and name, the adapter displays the maps, and the click listener reads id and name at the
     * tapped position.
     */
    private List<Map<String, Object>> cuxiao_data_list;
    private GridView cuxio_gridview;
    private String[] techancuxiaoImageUrl=new String[2];
    private String[] color=new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huodong_detail);

        initViews();
        initData();
    }

    private void initData() {
    }

    private void initViews() {
        TextView techan_title= (TextView) findViewById(R.id.techan_title);
        ImageView techan_back= (ImageView) findViewById(R.id.techan_back);
        final ImageView image= (ImageView) findViewById(R.id.image);
        cuxio_gridview= (GridView) findViewById(R.id.cuxio_gridview);
        techan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent=getIntent();
        String title=intent.getStringExtra("techanChandi");


        techan_title.setText(title);
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_empty)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
                .cacheOnDisc(true).build();

        AsyncHttpClient client = new AsyncHttpClient();
        // The request for code "I" is sent as a POST with spad_code as a form field.
        String url = WebAdd.webUrl + "?act=index&op=getSpadList";
        RequestParams params = new RequestParams();
        params.put("spad_code", "I");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    JSONObject dataJson = new JSONObject(new String(
                            responseBody));

                    JSONObject listJson = dataJson.getJSONObject("datas");
                    // An error payload leaves the header image and the grid background as they
                    // are, with no message.
                    if (listJson.has("error"))
                    {

                    }
                    else {
                        // The presence of spad_num gates reading spad_list; without it, the
                        // response is reported as a parse failure.
                        if (listJson.has("spad_num")) {
                            JSONArray jsonArray = listJson
                                    .getJSONArray("spad_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(i);
                                // Only entries whose own spad_code is "I" are used. Each getString
                                // throws JSONException if its field is absent, which ends the loop
                                // at the parse-failure toast.
                                if (jsonObject.getString("spad_code").equals("I")) {
                                    String id = jsonObject
                                            .getString("id");
                                    String spad_title = jsonObject
                                            .getString("spad_title");
                                    String spad_order = jsonObject
                                            .getString("spad_order");
                                    String spad_img = jsonObject
                                            .getString("spad_img");
                                    String spad_url = jsonObject
                                            .getString("spad_url");
                                    String spad_id = jsonObject
                                            .getString("spad_id");
                                    String spad_name = jsonObject
                                            .getString("spad_name");
                                    String spad_price = jsonObject
                                            .getString("spad_price");
                                    // spad_order is the slot index (0 or 1; other entries are skipped); spad_url carries the background color
                                    if (spad_order.matches("[01]")) {
                                        techancuxiaoImageUrl[Integer.valueOf(spad_order)]=spad_img;
                                        color[Integer.valueOf(spad_order)]=spad_url;
                                    }
                                }
                            }
                            // If no entry filled slot 0, the URL is null and the loader shows
                            // icon_empty.
                            ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[0], image, options);
                            // color[1] is filled by an entry with order 1 and holds text
                            // Color.parseColor accepts, such as "#FF8800".
                            try {
                                cuxio_gridview.setBackgroundColor(Color.parseColor(color[1]));
                            } catch (RuntimeException e) {
                                // 没有颜色或颜色文本无效时，保留布局原有的背景
                            }

                        } else {

                            Toast.makeText(QianggouActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(QianggouActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();

                Toast.makeText(QianggouActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
        // Created before both the J request and the adapter, so the callback and the adapter refer
        // to the same list object.
        cuxiao_data_list = new ArrayList<Map<String, Object>>();
        AsyncHttpClient client2 = new AsyncHttpClient();
        String url2 = WebAdd.webUrl + "?act=index&op=getSpadList";
        RequestParams params2 = new RequestParams();
        params2.put("spad_code", "J");
        // Same endpoint as above, but for code "J"; as a GET request, spad_code goes in the query
        // string.
        client2.get(url2, params2, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    JSONObject dataJson = new JSONObject(new String(
                            responseBody));

                    JSONObject listJson = dataJson.getJSONObject("datas");
                    if (listJson.has("error")) {
                        // A "please log in" error only broadcasts the logout action, and this
                        // screen stays open; any other error text is shown as a toast.
                        if (listJson.getString("error").equals("请登录")) {
                            Intent intent2 = new Intent(
                                    Broadcast.broadcastLgout);
                            LocalBroadcastManager.getInstance(
                                    QianggouActivity.this)
                                    .sendBroadcast(
                                            intent2);
                        } else {
                            Toast.makeText(QianggouActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (listJson.has("spad_num")) {
                            JSONArray jsonArray = listJson
                                    .getJSONArray("spad_list");
                            // An empty list leaves the grid unchanged and skips the refresh.
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray
                                            .getJSONObject(i);
                                    // Skips entries whose spad_code is not "J"; as above, a
                                    // missing field throws JSONException and leads to the
                                    // parse-failure toast.
                                    if (jsonObject.getString("spad_code").equals("J")) {
                                        String id = jsonObject
                                                .getString("id");
                                        String spad_title = jsonObject
                                                .getString("spad_title");
                                        String spad_order = jsonObject
                                                .getString("spad_order");
                                        String spad_img = jsonObject
                                                .getString("spad_img");
                                        String spad_url = jsonObject
                                                .getString("spad_url");
                                        String spad_id = jsonObject
                                                .getString("spad_id");
                                        String spad_name = jsonObject
                                                .getString("spad_name");
                                        String spad_price = jsonObject
                                                .getString("spad_price");
                                        Map<String, Object>     map = new HashMap<String, Object>();
                                        // spad_id is stored under "id" and becomes the "gc_id"
                                        // extra when the item is tapped.
                                        map.put("id", spad_id);
                                        map.put("image", spad_img);
                                        map.put("name", spad_name);
                                        cuxiao_data_list.add(map);
                                    }

                                }
                                // Runs once after all matching entries are appended, so the grid
                                // redraws with every new item at once.
                                adapter.notifyDataSetChanged();
                            }
                        } else {

                            Toast.makeText(QianggouActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(QianggouActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // On a network or HTTP failure, logs the stack trace and shows a long
                // network-error toast.
                error.printStackTrace();

                Toast.makeText(QianggouActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
        // The response handlers are delivered on the main thread after onCreate returns, so
        // adapter is set before the J callback calls notifyDataSetChanged.
        adapter=new HuodongAdapter(this, cuxiao_data_list);
        cuxio_gridview.setAdapter(adapter);
        cuxio_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes cuxiao_data_list, which holds the matching entries in the order
                // the J response listed them.
                intent.putExtra("gc_id",cuxiao_data_list.get(position).get("id").toString());
                intent.putExtra("techanName", cuxiao_data_list.get(position).get("name").toString());

                intent.setClass(
                        QianggouActivity.this,
                        ProDetailActivity.class);
                startActivity(intent);
            }
        });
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
}
