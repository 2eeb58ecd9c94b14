package com.telrilio.dxwkj31;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineShoppingCarAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, String>> mData;

    String key;
    private Context mContext;

    /**
     * Keeps the context for database access, toasts and local broadcasts fired from row buttons.
     */
    public MineShoppingCarAdapter(Context c) {
        mInflater = LayoutInflater.from(c);
        mContext = c;
    }

    /**
     * Stores the caller's list itself, not a copy. The row listeners replace entries with set(),
     * so the caller sees the edited "sum" and "check" values, and the list must support set().
     */
    public void setData(List<Map<String, String>> list) {
        this.mData = list;
    }

    private void init() {

    }

    @Override
    public int getCount() {
        // With no data set yet, the list shows no rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    public class ViewHolder {

        Button jian;
        Button jia;
        CheckBox choice;
        TextView name;
        TextView detail;
        TextView price;
        TextView sum;
        ImageView goods_image_url;
        int position;
    }

    private Integer index = -1;

    private static HashMap<Integer, Boolean> isSelected;

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads the login key again on every bind. It comes from row id 1 of "userkey". If that
        // row is missing, key stays "" and is still appended to the request URL.
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, "xw_lxs");// 新建数据库
        SQLiteDatabase db = dbHelper.getReadableDatabase();// 数据库操作
        Cursor cursor = db.query("userkey", new String[] { "id", "username", "key" }, "id=?", new String[] { "1" },
                null, null, null, null);
        key = "";
        // If several rows matched, the last one would win.
        while (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndex("key"));
        }
        cursor.close();
        dbHelper.close();
        Log.d("zhang", "position = " + position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mine_shopping_car_listview_item, null);

            viewHolder = new ViewHolder();
            viewHolder.choice = (CheckBox) convertView.findViewById(R.id.choice);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.detail);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.sum = (TextView) convertView.findViewById(R.id.sum);
            viewHolder.goods_image_url = (ImageView) convertView.findViewById(R.id.goods_image_url);

            viewHolder.jian = (Button) convertView.findViewById(R.id.jian);
            // Buttons inside a list row take focus by default, which stops the row itself from
            // getting item clicks. Both count buttons turn focus off for that reason.
            viewHolder.jian.setFocusable(false);
            viewHolder.jian.setFocusableInTouchMode(false);
            viewHolder.jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.position;
                    Log.d("zhang", "减 = " + position);
                    // The count comes from the on-screen text, not from mData. A non-numeric text
                    // makes Integer.valueOf throw NumberFormatException.
                    int sum_int = Integer.valueOf(viewHolder.sum.getText().toString());
                    // A count of 1 or less is shown as 1, so the display never goes below one.
                    if (sum_int <= 1) {
                        viewHolder.sum.setText("1");
                    } else {
                        sum_int--;
                        viewHolder.sum.setText(String.valueOf(sum_int));
                    }

                    // Builds a new map with every field copied and the new "sum", instead of
                    // changing the shared map in place.
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("cart_id", mData.get(position).get("cart_id"));
                    item.put("name", mData.get(position).get("name"));
                    item.put("detail", mData.get(position).get("detail"));
                    item.put("price", mData.get(position).get("price"));
                    item.put("sum", viewHolder.sum.getText().toString());
                    item.put("goods_storage", mData.get(position).get("goods_storage"));
                    item.put("check", mData.get(position).get("check"));
                    item.put("goods_image_url", mData.get(position).get("goods_image_url"));

                    mData.set(position, item);

                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = WebAdd.webUrl + "?act=member_cart&op=cart_edit_quantity&key=" + key;
                    RequestParams params = new RequestParams();
                    // cart_id must be numeric text, or Integer.valueOf throws before the request
                    // is sent.
                    params.put("cart_id", Integer.valueOf(mData.get(position).get("cart_id")));
                    params.put("quantity", sum_int);
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);
                                JSONObject json = new JSONObject(result);
                                // A reply without a "datas" object throws JSONException and ends
                                // in the generic parse-failure toast.
                                JSONObject listJson = json.getJSONObject("datas");
                                if (listJson.has("error")) {
                                    // Only the exact error text "请登录" triggers the logout
                                    // broadcast. Any other error text is shown to the user as it
                                    // is.
                                    if (listJson.getString("error").equals("请登录")) {
                                        // 登出广播
                                        Intent Intent = new Intent(Broadcast.broadcastLgout);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent);
                                    } else {
                                        Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (listJson.has("quantity")) {
                                    // 购物车刷新广播
                                    Intent Intent = new Intent(Broadcast.broadcastShopCar);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent);
                                } else {
                                    Toast.makeText(mContext, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            error.printStackTrace();
                            Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });

            viewHolder.jia = (Button) convertView.findViewById(R.id.jia);
            viewHolder.jia.setFocusable(false);
            viewHolder.jia.setFocusableInTouchMode(false);
            viewHolder.jia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.position;
                    Log.d("zhang", "加 = " + position);
                    int sum_int = Integer.valueOf(viewHolder.sum.getText().toString());
                    // Stock is the upper bound. goods_storage must be numeric text, or
                    // Integer.valueOf throws.
                    int sum_goods = Integer.valueOf(mData.get(position).get("goods_storage"));
                    if (sum_int >= sum_goods) {
                        viewHolder.sum.setText(mData.get(position).get("goods_storage"));
                    } else {
                        sum_int++;
                        viewHolder.sum.setText(String.valueOf(sum_int));
                        
                    }
                    // Runs after both branches, so the shown text always ends up equal to sum_int,
                    // the same value sent as "quantity".
                    viewHolder.sum.setText(String.valueOf(sum_int));
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("cart_id", mData.get(position).get("cart_id"));
                    item.put("name", mData.get(position).get("name"));
                    item.put("detail", mData.get(position).get("detail"));
                    item.put("price", mData.get(position).get("price"));
                    item.put("goods_storage", mData.get(position).get("goods_storage"));
                    item.put("sum", viewHolder.sum.getText().toString());
                    item.put("check", mData.get(position).get("check"));
                    item.put("goods_image_url", mData.get(position).get("goods_image_url"));

                    mData.set(position, item);

                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = WebAdd.webUrl + "?act=member_cart&op=cart_edit_quantity&key=" + key;
                    RequestParams params = new RequestParams();
                    int cart_id_int = Integer.valueOf(mData.get(position).get("cart_id"));
                    params.put("cart_id", cart_id_int);
                    params.put("quantity", sum_int);
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);
                                JSONObject json = new JSONObject(result);
                                JSONObject listJson = json.getJSONObject("datas");
                                if (listJson.has("error")) {
                                    if (listJson.getString("error").equals("请登录")) {
                                        // 登出广播
                                        Intent Intent = new Intent(Broadcast.broadcastLgout);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent);
                                    } else {
                                        Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (listJson.has("quantity")) {
                                    // 购物车刷新广播
                                    Intent Intent = new Intent(Broadcast.broadcastShopCar);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent);
                                } else {
                                    Toast.makeText(mContext, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            error.printStackTrace();
                            Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.name.setTag(Integer.valueOf(position));
        }
        // Updated on every bind so the listeners made for this view act on the row it shows now.
        viewHolder.position = position;

        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_empty) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_error) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象
        ImageLoader.getInstance().displayImage(mData.get(position).get("goods_image_url"), viewHolder.goods_image_url,
                options);
        viewHolder.name.setText(mData.get(position).get("name"));
        viewHolder.detail.setText(mData.get(position).get("detail"));
        viewHolder.price.setText(mData.get(position).get("price"));
        viewHolder.sum.setText(mData.get(position).get("sum"));
        // "check" must be present. Calling equals on a null value throws NullPointerException.
        // Only the text "1" means checked.
        if (mData.get(position).get("check").equals("1")) {
            viewHolder.choice.setChecked(true);
        } else {
            viewHolder.choice.setChecked(false);
        }
        // Rebound on every getView call, so it always uses the position and holder of the current
        // bind.
        viewHolder.choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("cart_id", mData.get(position).get("cart_id"));
                item.put("name", mData.get(position).get("name"));
                item.put("detail", mData.get(position).get("detail"));
                item.put("price", mData.get(position).get("price"));
                item.put("goods_storage", mData.get(position).get("goods_storage"));
                item.put("goods_image_url", mData.get(position).get("goods_image_url"));
                item.put("sum", viewHolder.sum.getText().toString());
                // By the time onClick runs, the checkbox has already toggled, so isChecked() gives
                // the new state. It is stored as "1" or "0".
                if (viewHolder.choice.isChecked()) {
                    item.put("check", "1");
                } else {
                    item.put("check", "0");
                }
                mData.set(position, item);

                // Selection changes stay local. Nothing is sent to the server, only the cart
                // refresh broadcast.
                Intent Intent = new Intent(Broadcast.broadcastShopCar);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent);
            }
        });

        // A listener that does nothing. It replaces any earlier one on a reused row.
        viewHolder.choice.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        return convertView;
    }

}
