/*
 * Shows shopping-cart rows from a list of string maps and lets the user change each row's quantity
 * and selection. Each bind reads the login key from the local database and then fills a new or
 * recycled row view through ViewHolder. The minus and plus buttons clamp the count shown in the
 * row's sum text and write a fresh map back into the shared list at that index. They then post the
 * cart id and new quantity to the cart_edit_quantity endpoint. A reply holding "quantity" sends
 * the cart-refresh local broadcast, and the login error sends the logout broadcast. Ticking the
 * checkbox stores check "1" or "0" in the row map and also sends the cart-refresh broadcast.
 */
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
    /**
     * Shared row list, which click handlers edit in place with set so the caller's list sees new
     * sum and check values; each map must hold cart_id, name, detail, price, sum, goods_storage,
     * check and goods_image_url.
     */
    private List<Map<String, String>> mData;

    /**
     * Login key appended to each request URL; it is overwritten at the start of every getView, and
     * handlers read the field when clicked, so they send whatever value was read last.
     */
    String key;
    private Context mContext;

    public MineShoppingCarAdapter(Context c) {
        mInflater = LayoutInflater.from(c);
        mContext = c;
    }

    public void setData(List<Map<String, String>> list) {
        this.mData = list;
    }

    private void init() {

    }

    @Override
    public int getCount() {
        // Zero until setData supplies a list, so getView is never asked for a row while mData is
        // null.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; code here reads rows from mData by index instead.
        return null;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; position is rewritten on
     * every bind so the button listeners, created once per view, act on the row it currently
     * shows.
     */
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
        // Looks up the stored key in row id 1 of table "userkey" on every bind; the loop keeps the
        // key from the last matching row.
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, "xw_lxs");// 新建数据库
        SQLiteDatabase db = dbHelper.getReadableDatabase();// 数据库操作
        Cursor cursor = db.query("userkey", new String[] { "id", "username", "key" }, "id=?", new String[] { "1" },
                null, null, null, null);
        key = "";
        while (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndex("key"));
        }
        cursor.close();
        dbHelper.close();
        Log.d("zhang", "position = " + position);
        final ViewHolder viewHolder;
        // A view is inflated and its minus/plus listeners attached only on this branch; recycled
        // views keep their listeners and just get a new position below.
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
            // Buttons inside a list row are made unfocusable so the row itself can still take list
            // item clicks.
            viewHolder.jian.setFocusable(false);
            viewHolder.jian.setFocusableInTouchMode(false);
            viewHolder.jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time rather than the getView argument,
                    // because this listener lives on across rebinds of the view.
                    int position = viewHolder.position;
                    Log.d("zhang", "减 = " + position);
                    // Throws NumberFormatException if the sum text is not an integer. Example: "3"
                    // becomes 2 and shows "2"; "1" or less shows "1".
                    int sum_int = Integer.valueOf(viewHolder.sum.getText().toString());
                    if (sum_int <= 1) {
                        viewHolder.sum.setText("1");
                    } else {
                        sum_int--;
                        viewHolder.sum.setText(String.valueOf(sum_int));
                    }

                    // Builds a new map copying the row's fields plus the sum now on screen and
                    // stores it at the same index, so a later rebind shows the edited count.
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
                    // cart_id must parse as an integer; quantity is the local sum_int, so text "3"
                    // sends 2 and text "1" sends 1.
                    params.put("cart_id", Integer.valueOf(mData.get(position).get("cart_id")));
                    params.put("quantity", sum_int);
                    // The reply must wrap its fields in "datas": an "error" of "请登录" sends the
                    // logout broadcast, any other error becomes a toast, and a "quantity" key
                    // sends the cart-refresh broadcast; a body without "datas" ends in the
                    // JSONException toast.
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
                            // Only reports the failure; the sum already written to mData and to
                            // the row stays as edited.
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
                    // goods_storage caps the count and must parse as an integer. Example: sum 4
                    // with storage 5 becomes 5; sum 5 with storage 5 shows "5" and stays 5.
                    int sum_goods = Integer.valueOf(mData.get(position).get("goods_storage"));
                    if (sum_int >= sum_goods) {
                        viewHolder.sum.setText(mData.get(position).get("goods_storage"));
                    } else {
                        sum_int++;
                        viewHolder.sum.setText(String.valueOf(sum_int));
                        
                    }
                    // Sets the text again from sum_int, which is also the quantity posted below;
                    // in the capped case it is the count read before the click.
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
            // The holder rides on the view's tag so a recycled convertView can hand it back.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.name.setTag(Integer.valueOf(position));
        }
        // Runs on both branches so the listeners made for a recycled view act on the position
        // bound now.
        viewHolder.position = position;

        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_empty) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_error) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象
        // Loads the image asynchronously into the row's ImageView through the ImageLoader
        // singleton, using the stub and error drawables set above.
        ImageLoader.getInstance().displayImage(mData.get(position).get("goods_image_url"), viewHolder.goods_image_url,
                options);
        viewHolder.name.setText(mData.get(position).get("name"));
        viewHolder.detail.setText(mData.get(position).get("detail"));
        viewHolder.price.setText(mData.get(position).get("price"));
        viewHolder.sum.setText(mData.get(position).get("sum"));
        // check must be present on every row; "1" ticks the box and any other value clears it,
        // which also wipes a tick left from the view's previous row.
        if (mData.get(position).get("check").equals("1")) {
            viewHolder.choice.setChecked(true);
        } else {
            viewHolder.choice.setChecked(false);
        }
        // Replaced on each bind, so it captures this call's position; isChecked already reflects
        // the toggle made by the click.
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
                if (viewHolder.choice.isChecked()) {
                    item.put("check", "1");
                } else {
                    item.put("check", "0");
                }
                // Stores a new map with the current sum and the new check value at the same index.
                mData.set(position, item);

                // The refresh broadcast is sent only after the list entry is replaced, so
                // receivers see the new check value.
                Intent Intent = new Intent(Broadcast.broadcastShopCar);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent);
            }
        });

        viewHolder.choice.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        return convertView;
    }

}
