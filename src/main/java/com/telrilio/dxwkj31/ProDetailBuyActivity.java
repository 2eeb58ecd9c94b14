/*
 * Shows one product's purchase options and sends the chosen quantity either to checkout or to the
 * server cart. The launching intent supplies the product id, price, stock count, image URL and a
 * mode code. initViews reads these into fields, displays them and wires the buttons, and initData
 * then fills the flavor grid. The plus and minus buttons keep the quantity text between 1 and the
 * stock count. Confirm closes the screen and reads the login key from the local userkey table.
 * With no key it broadcasts a logout and opens the login screen; with a key, mode "0" opens order
 * payment directly and mode "1" posts the item to the server cart.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ProDetailBuyActivity extends Activity implements View.OnClickListener {

    /**
     * Eight flavor labels used as the grid cells, in this order; the four distinct labels each
     * appear twice, so the grid has eight cells.
     */
    private String[] kouwei = {"甜味", "咸味", "辣味", "酸甜", "甜味", "咸味", "辣味", "酸甜"};
    /**
     * Backing list for kouwei_adapter, holding one map per cell with the label under key "text".
     * initData creates it before getKouweiData appends to it.
     */
    private List<Map<String, Object>> kouwei_data_list;
    private SimpleAdapter kouwei_adapter;
    private GridView pro_detail_buy_gridview;
    /**
     * Extras copied from the launching intent in initViews. gc_id must parse as an integer for the
     * cart request, num must parse as an integer for the plus button, and code must be present
     * because the confirm handler calls code.equals on it.
     */
    String gc_id;
    String price;
    String num;
    String image_url;
    String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_detail_buy);
        // initViews must run first because it assigns pro_detail_buy_gridview, which initData
        // attaches the adapter to.
        initViews();
        initData();
    }

    private void initData() {

        kouwei_data_list = new ArrayList<Map<String, Object>>();
        // Binds each map's "text" value to the R.id.text view of the item layout. The list must
        // already exist here, because getKouweiData appends to the field rather than creating it.
        kouwei_adapter = new SimpleAdapter(this, getKouweiData(), R.layout.pro_detail_buy_gridview_item, new String[]{"text"}, new int[]{R.id.text});
        pro_detail_buy_gridview.setAdapter(kouwei_adapter);

    }

    private void initViews() {
        Intent intent=getIntent();
        // A missing extra comes back as null; TextView shows null as empty text, so price and num
        // then appear blank.
        gc_id=intent.getStringExtra("gc_id");
        price=intent.getStringExtra("price");
        num=intent.getStringExtra("num");
        image_url=intent.getStringExtra("image_url");
        code=intent.getStringExtra("code");
        pro_detail_buy_gridview= (GridView) findViewById(R.id.pro_detail_buy_gridview);
        ImageView image= (ImageView) findViewById(R.id.image);
        final TextView pricetext= (TextView) findViewById(R.id.price);
        final TextView numtext= (TextView) findViewById(R.id.num);
        final TextView buy_num= (TextView) findViewById(R.id.buy_num);
        TextView top1= (TextView) findViewById(R.id.top1);
        Button jia= (Button) findViewById(R.id.jia);
        Button jian= (Button) findViewById(R.id.jian);
        Button sure= (Button) findViewById(R.id.sure);
        top1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // Shows the stub drawable while loading, icon_empty for a null or empty URL and icon_error
        // on failure, and caches the loaded image in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_empty)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();
        ImageLoader.getInstance().displayImage(image_url, image, options);

        pricetext.setText(price);
        numtext.setText(num);
        jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stock count shown in numtext is the upper bound. Both texts must hold plain
                // integers, or parseInt throws NumberFormatException.
                String sum=numtext.getText().toString();
                int sumint=Integer.parseInt(sum);

                String buy_num_text=buy_num.getText().toString();
                int buy_num_int=Integer.parseInt(buy_num_text);
                // Clamps at the stock count: with stock 5, a quantity of 3 becomes 4, while 5 or
                // anything above becomes 5.
                if (buy_num_int>=sumint)
                {
                    buy_num_int=sumint;
                }
                else {
                    buy_num_int++;
                }
               buy_num.setText(String.valueOf(buy_num_int));
            }
        });
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String buy_num_text=buy_num.getText().toString();
                int buy_num_int=Integer.parseInt(buy_num_text);
                // Floors at 1: a quantity of 3 becomes 2, while 1, 0 or a negative value becomes
                // 1.
                if (buy_num_int<=1)
                {
                    buy_num_int=1;
                }
                else
                {
                    buy_num_int--;
                }
                buy_num.setText(String.valueOf(buy_num_int));
            }
        });


        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules teardown, so the rest of this handler still runs and uses
                // this activity as the context for the next screen and for toasts.
                finish();
                DatabaseHelper dbHelper5;
                dbHelper5 = new DatabaseHelper(ProDetailBuyActivity.this, "xw_lxs");
                final SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
                // Looks up the stored login row with id 1 and reads only its key column.
                Cursor cursor = db5.query("userkey", new String[]{"id","username", "key"}, "id=?",
                        new String[]{"1"}, null, null, null, null);
                String key="";
                // If several rows match, the last row's key wins; with no row, key stays empty,
                // which is treated as logged out.
                while (cursor.moveToNext()) {
                     key= cursor.getString(cursor.getColumnIndex("key"));

                }
                cursor.close();
                dbHelper5.close();

                // An empty key means no logged-in user: the logout action is broadcast through the
                // app-local broadcast manager, then the login screen opens.
                if (key==""||key.length()==0)
                {
                    Intent intent2 = new Intent(
                            Broadcast.broadcastLgout);
                    LocalBroadcastManager.getInstance(
                            ProDetailBuyActivity.this)
                            .sendBroadcast(
                                    intent2);
                    Intent intent = new Intent();
                    intent.setClass(ProDetailBuyActivity.this, MineLoginActivity.class);
                    startActivity(intent);
                }
                else
                {


                    // Mode "0" goes straight to payment and mode "1" adds the item to the server
                    // cart; any other value does nothing beyond closing the screen.
                    if (code.equals("0"))
                    {
                        if (key.length()==0)
                        {
                            Intent intent2 = new Intent(
                                    Broadcast.broadcastLgout);
                            LocalBroadcastManager.getInstance(
                                    ProDetailBuyActivity.this)
                                    .sendBroadcast(
                                            intent2);
                            Intent intent = new Intent();
                            intent.setClass(ProDetailBuyActivity.this, MineLoginActivity.class);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent newIntent=new Intent(ProDetailBuyActivity.this,MineOrderPayActivity.class);
                            newIntent.putExtra("ifcart", "0");
                            // Encodes the single item as its id and quantity joined by a pipe; for
                            // example, gc_id "100" with quantity 3 gives "100|3". ifcart is "0" on
                            // this path.
                            newIntent.putExtra("cart_id", gc_id+"|"+ buy_num.getText().toString());
                            startActivity(newIntent);
                        }

                    }
                    else if (code.equals("1"))
                    {
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The login key travels in the query string, while goods_id and quantity
                        // go as POST form fields parsed to int. A non-numeric gc_id therefore
                        // throws NumberFormatException before the request is sent.
                        String url = WebAdd.webUrl + "?act=member_cart&op=cart_add&key="+key;
                        RequestParams params = new RequestParams();
                        params.put("goods_id", Integer.parseInt(gc_id));
                        params.put("quantity", Integer.parseInt(buy_num.getText().toString()));
                        client.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                try {
                                    JSONObject dataJson = new JSONObject(new String(
                                            responseBody));
                                    // The payload sits under "datas"; a missing "datas" object
                                    // throws JSONException and leads to the parse-failure toast.
                                    JSONObject listJson = dataJson.getJSONObject("datas");
                                    if (listJson.has("error"))
                                    {
                                        // The server's "please log in" error text triggers the
                                        // same logout-and-login path as a missing local key; any
                                        // other error text is shown as it is.
                                        if (listJson.getString("error").equals("请登录"))
                                        {
                                            Intent intent2 = new Intent(
                                                    Broadcast.broadcastLgout);
                                            LocalBroadcastManager.getInstance(
                                                    ProDetailBuyActivity.this)
                                                    .sendBroadcast(
                                                            intent2);
                                            Intent intent = new Intent();
                                            intent.setClass(ProDetailBuyActivity.this, MineLoginActivity.class);
                                            startActivity(intent);
                                        }
                                        else {
                                            Toast.makeText(ProDetailBuyActivity.this,listJson.getString("error"),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else {
                                        // Success is signalled by a "msg" field, which is shown
                                        // before the screen finishes. A payload with neither error
                                        // nor msg is reported as a parse failure.
                                        if (listJson.has("msg")) {
                                            Toast.makeText(ProDetailBuyActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            Toast.makeText(ProDetailBuyActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();

                                        }
                                    }

                                } catch (JSONException e) {
                                    Toast.makeText(ProDetailBuyActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                // On a network or HTTP failure, logs the stack trace and shows a
                                // long network-error toast.
                                error.printStackTrace();
                                Toast.makeText(ProDetailBuyActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            }
        });

    }
    /**
     * Appends one map per kouwei entry to the existing kouwei_data_list and returns that same
     * list; calling it again would add the eight cells a second time.
     */
    private List<Map<String, Object>> getKouweiData() {
        for (int i = 0; i < kouwei.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", kouwei[i]);
            kouwei_data_list.add(map);
        }

        return kouwei_data_list;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Baidu Mobile Statistics page tracking; each onResume call here is paired with
        // StatService.onPause in onPause.
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
