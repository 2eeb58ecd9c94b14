/*
 * Shows the group-buy screen. On creation it posts two independent requests. The first fetches
 * promotion entries with code G: the image of the slot 0 entry fills the header, and the URL text
 * of the slot 1 entry colours the grid background. The second fetches the group-buy list and
 * appends each item as a map to a list shared with the grid adapter, then notifies it. Tapping an
 * item opens product detail with its goods id and name, and the back image just finishes the
 * activity.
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

public class TuangouActivity extends Activity{

    private GridView cuxio_gridview;
    /**
     * Indexed by the spad_order slot of each G entry. The two arrays are filled together, so the
     * image and URL text of a slot stay paired.
     */
    private String[] techancuxiaoImageUrl = new String[2];
    private String[] color = new String[2];
    private List<Map<String, Object>> cuxiao_data_list;
    TuangouAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuangou);
        initViews();
        initData();

    }
    private void initData() {

    }

    private void initViews(){
        TextView techan_title=(TextView)findViewById(R.id.techan_title);
        ImageView techan_back=(ImageView)findViewById(R.id.techan_back);
        final ImageView image=(ImageView)findViewById(R.id.image);
       cuxio_gridview=(GridView) findViewById(R.id.cuxio_gridview);

        // Back only finishes the activity; no broadcast is sent.
        techan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuangouActivity.this.finish();
            }
        });
        Intent intent=getIntent();
        String title=intent.getStringExtra("techanChandi");
        String img=intent.getStringExtra("img");
        techan_title.setText(title);
       // Sets placeholders for loading, for a null or empty URL and for failure. Images are cached
       // in memory and on disk, so reopening the screen can reuse them.
       final DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_empty)
                        .showImageForEmptyUri(R.drawable.icon_empty)
                        .showImageOnFail(R.drawable.icon_error)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build();

        AsyncHttpClient client=new AsyncHttpClient();
        String url= WebAdd.webUrl+"?act=index&op=getSpadList";
        RequestParams params=new RequestParams();
        // Asks for code G only, yet each returned entry's code is still checked below.
        params.put("spad_code", "G");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    JSONObject dataJson=new JSONObject(new String(responseBody));
                    JSONObject listJson=dataJson.getJSONObject("datas");
                    // An error reply is ignored without a message, so the header image and
                    // background keep their layout defaults.
                    if(listJson.has("error")){

                    }else if(listJson.has("spad_num")){
                        JSONArray jsonArray=listJson.getJSONArray("spad_list");
                        // Even with an empty list, control reaches the image and colour steps
                        // below with both arrays still null.
                        if(jsonArray.length()==0){

                        }else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String spad_code=jsonObject.getString("spad_code");
                                // Entries with any other code are skipped entirely.
                                if(spad_code.equals("G")){
                                    String id=jsonObject.getString("id");
                                    String spad_title=jsonObject.getString("spad_title");
                                    String ad_order=jsonObject.getString("spad_order");
                                    String ad_img=jsonObject.getString("spad_img");
                                    String ad_url=jsonObject.getString("spad_url");
                                    String spad_id=jsonObject.getString("spad_id");
                                    String spad_name=jsonObject.getString("spad_name");
                                    String spad_price=jsonObject.getString("spad_price");
                                    // spad_order picks the slot: 0 is the header image, 1 carries the grid background colour in spad_url
                                    int slot;
                                    try {
                                        slot = Integer.parseInt(ad_order.trim());
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    // Both arrays have length 2, so only slots 0 and 1 are kept.
                                    // For example, "1" is stored and " 0 " trims to 0, while "2",
                                    // "-1" or "x" are skipped. A later entry with the same slot
                                    // overwrites an earlier one.
                                    if (slot < 0 || slot >= techancuxiaoImageUrl.length || slot >= color.length) {
                                        continue;
                                    }
                                    techancuxiaoImageUrl[slot]=ad_img;
                                    color[slot]=ad_url;
                                }

                            }

                        }
                       // Runs even when no slot 0 entry arrived; a null URL then shows the
                       // empty-URI placeholder from options.
                       ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[0], image, options);
                        try {
                            // Expects colour text such as "#FF8800" in the slot 1 entry's
                            // spad_url.
                            cuxio_gridview.setBackgroundColor(Color.parseColor(color[1]));
                        } catch (RuntimeException e) {
                            // 没有颜色或颜色文本无效时，保留布局原有的背景
                        }

                    }else {
                        Toast.makeText(TuangouActivity.this, "解析失败,请重试",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                     Toast.makeText(TuangouActivity.this, "解析失败", Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(TuangouActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });

        // Created before the request is sent and handed to the adapter below, so the reply appends
        // to the list the grid already shows.
        cuxiao_data_list = new ArrayList<Map<String, Object>>();
        AsyncHttpClient client2 = new AsyncHttpClient();
        String url2 = WebAdd.webUrl + "?act=groupbuy&op=groupbuy_list";
        // With empty params, the group-buy list is requested with no filter or paging values.
        RequestParams params2 = new RequestParams();

        client2.post(url2, params2, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    JSONObject dataJson=new JSONObject(new String(responseBody));
                    JSONObject listJson=dataJson.getJSONObject("datas");
                    if(listJson.has("error")){
                        if(listJson.getString("error").equals("请登录")){
                            Intent intent=new Intent(Broadcast.broadcastLgout);
                            LocalBroadcastManager.getInstance(TuangouActivity.this).sendBroadcast(intent);
                        }else {
                            Toast.makeText(TuangouActivity.this, listJson.getString("error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }else if(listJson.has("groupbuy_list"))

                    {
                        JSONArray jsonArray = listJson.getJSONArray("groupbuy_list");
                        // An empty list leaves the grid empty, with no message and no notify call.
                        if(jsonArray.length()!=0){
                            for(int i=0;i<jsonArray.length();i++){
                                // Every field is read with getString. One missing key throws,
                                // keeps the items added so far and skips the notify below.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String groupbuy_id = jsonObject.getString("groupbuy_id");
                                String groupbuy_name = jsonObject.getString("groupbuy_name");
                                String start_time = jsonObject.getString("start_time");
                                String end_time = jsonObject.getString("end_time");
                                String goods_id = jsonObject.getString("goods_id");
                                String goods_commonid = jsonObject.getString("goods_commonid");
                                String goods_name = jsonObject.getString("goods_name");
                                String store_id = jsonObject.getString("store_id");
                                String store_name = jsonObject.getString("store_name");
                                String goods_price = jsonObject.getString("goods_price");
                                String groupbuy_price = jsonObject.getString("groupbuy_price");
                                String groupbuy_rebate = jsonObject.getString("groupbuy_rebate");
                                String virtual_quantity = jsonObject.getString("virtual_quantity");
                                String upper_limit = jsonObject.getString("upper_limit");
                                String buyer_count = jsonObject.getString("buyer_count");
                                String buy_quantity = jsonObject.getString("buy_quantity");
                                String groupbuy_intro = jsonObject.getString("groupbuy_intro");
                                String state = jsonObject.getString("state");
                                String views = jsonObject.getString("views");
                                String class_id = jsonObject.getString("class_id");
                                String s_class_id = jsonObject.getString("s_class_id");
                                String groupbuy_image = jsonObject.getString("groupbuy_image");
                                String groupbuy_image1 = jsonObject.getString("groupbuy_image1");
                                String remark = jsonObject.getString("remark");
                                // Stored under the JSON names. The store, state, views, class id
                                // and remark values are read but not kept.
                                Map<String, Object> map = new HashMap<>();
                                map.put("groupbuy_id",groupbuy_id);
                                map.put("groupbuy_name",groupbuy_name);
                                map.put("start_time",start_time);
                                map.put("end_time",end_time);
                                map.put("goods_id",goods_id);
                                map.put("goods_commonid",goods_commonid);
                                map.put("goods_name",goods_name);
                                map.put("goods_price",goods_price);
                                map.put("groupbuy_price",groupbuy_price);
                                map.put("groupbuy_rebate",groupbuy_rebate);
                                map.put("virtual_quantity",virtual_quantity);
                                map.put("upper_limit",upper_limit);
                                map.put("buyer_count",buyer_count);
                                map.put("buy_quantity",buy_quantity);
                                map.put("groupbuy_intro",groupbuy_intro);
                                map.put("groupbuy_image",groupbuy_image);
                                map.put("groupbuy_image1",groupbuy_image1);
                                map.put("goods_commonid",goods_commonid);
                                cuxiao_data_list.add(map);
                            }
                            adapter.notifyDataSetChanged();

                        }

                    }else {
                        Toast.makeText(TuangouActivity.this, "解析失败,请重试",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(TuangouActivity.this, "解析失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(TuangouActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
        // Assigned after both posts have started. The replies are handled later, so onSuccess sees
        // a non-null adapter.
        adapter=new TuangouAdapter(TuangouActivity.this, cuxiao_data_list);
        cuxio_gridview.setAdapter(adapter);
        cuxio_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // As in the search screen, the product id is passed under the gc_id key; only the
                // id and name are sent, with no price.
                intent.putExtra("gc_id", cuxiao_data_list.get(position).get("goods_id").toString());
                intent.putExtra("techanName", cuxiao_data_list.get(position).get("goods_name").toString());
                intent.setClass(TuangouActivity.this, ProDetailActivity.class);
                startActivity(intent);
            }
        });

    }

	@Override
	public void onResume() {
		super.onResume();
		// Baidu Mobile Stats page tracking, paired with the onPause call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
