/*
 * Shows a list of vouchers from maps of objects and handles the delete, use and view buttons on
 * each row. Each bind reads the login key from the local database, then fills a new or recycled
 * row through ViewHolder with the voucher's texts and image. Delete posts the voucher id to the
 * voucher_del endpoint; a reply holding "msg" shows it, removes the row from the shared list and
 * refreshes the adapter, while the login error sends the logout broadcast. Use opens
 * TechanListActivity with fixed extras, and its button is shown only for rows whose "shiyong"
 * value is "1".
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
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineYouhuiquanAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Row maps read by key: voucher_id on delete, and voucher_title, voucher_state_text,
     * voucher_desc, voucher_limit, voucher_price, store_name, image and shiyong on every bind;
     * each of these must be non-null, since toString or equals is called on it.
     */
    private List<Map<String, Object>> mData;
    private List<Map<String, String>> mDataInner;
    /**
     * Login key appended to the delete URL; the handler reads this field when clicked, so it sends
     * the value read by the latest bind.
     */
    String key;
    private SimpleAdapter adapter;

    public class ViewHolder {
        Button shanchu;
        Button shiyong;
        Button chakan;
        ImageView image;
        TextView voucher_title;
        TextView voucher_state_text;
        TextView voucher_desc;
        TextView voucher_limit;
        TextView voucher_price;
        TextView store_name;
        int position;
    }

    private Integer index = -1;

    private Context mContext;

    public MineYouhuiquanAdapter(Context c) {
        mInflater = LayoutInflater.from(c);
        mContext = c;
    }

    public void setData(List<Map<String, Object>> list) {
        this.mData = list;
    }

    private String[] imageUrls = {
            "http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
            "http://pic18.nipic.com/20111215/577405_080531548148_2.jpg",
            "http://pic15.nipic.com/20110722/2912365_092519919000_2.jpg",
            "http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg" };

    @Override
    public int getCount() {
        // Zero until setData supplies a list, so getView is never asked for a row while mData is
        // null.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("zhang", "position = " + position);
        // Reads the login key again on every bind from row id 1 of "userkey".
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

        final ViewHolder viewHolder;
        // Listeners are attached only when a view is first inflated; a recycled view keeps them
        // and only its holder position changes below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mine_youhuiquan_listview_item, null);

            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.voucher_title = (TextView) convertView.findViewById(R.id.voucher_title);
            viewHolder.voucher_state_text = (TextView) convertView.findViewById(R.id.voucher_state_text);
            viewHolder.voucher_desc = (TextView) convertView.findViewById(R.id.voucher_desc);
            viewHolder.voucher_limit = (TextView) convertView.findViewById(R.id.voucher_limit);
            viewHolder.voucher_price = (TextView) convertView.findViewById(R.id.voucher_price);
            viewHolder.store_name = (TextView) convertView.findViewById(R.id.store_name);

            viewHolder.shanchu = (Button) convertView.findViewById(R.id.shanchu);
            // Buttons inside a list row are made unfocusable so the row itself can still take list
            // item clicks.
            viewHolder.shanchu.setFocusable(false);
            viewHolder.shanchu.setFocusableInTouchMode(false);
            viewHolder.shanchu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, because this listener stays on
                    // the view across rebinds to other rows.
                    int position = viewHolder.position;
                    Log.d("zhang", "删除 = " + position);

                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_del&key=" + key;
                    RequestParams params = new RequestParams();
                    // voucher_id is sent as its toString form, whatever object type the row map
                    // holds.
                    params.put("voucher_id", mData.get(position).get("voucher_id").toString());

                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // The reply must wrap its fields in "datas": an "error" of "请登录"
                                // sends the logout broadcast, another error becomes a toast, and a
                                // "msg" means the delete succeeded.
                                JSONObject json = new JSONObject(new String(responseBody));
                                JSONObject listJson = json.getJSONObject("datas");
                                if (listJson.has("error")) {
                                    if (listJson.getString("error").equals("请登录")) {
                                        // 登出广播
                                        Intent Intent = new Intent(Broadcast.broadcastLgout);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent);
                                    } else {
                                        Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (listJson.has("msg")) {
                                    Toast.makeText(mContext, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
                                    // Removes the entry at the clicked position from the shared
                                    // list; notifyDataSetChanged then makes the list rebind, so
                                    // later rows shift up by one.
                                    mData.remove(position);
                                    MineYouhuiquanAdapter.this.notifyDataSetChanged();

                                } else {
                                    Toast.makeText(mContext, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Only reports the failure; the voucher stays in the list.
                            error.printStackTrace();
                            Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });

            viewHolder.shiyong = (Button) convertView.findViewById(R.id.shiyong);
            viewHolder.shiyong.setFocusable(false);
            viewHolder.shiyong.setFocusableInTouchMode(false);
            viewHolder.shiyong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.position;
                    Log.d("zhang", "使用 = " + position);
                    // Every voucher opens the same product list with the same three extras; the
                    // row position is only logged.
                    Intent intent = new Intent(mContext, TechanListActivity.class);
                    intent.putExtra("techanChandi", "特产");
                    intent.putExtra("gc_id", "1057");
                    intent.putExtra("type", "0");
                     mContext.startActivity(intent);
                }
            });

            viewHolder.chakan = (Button) convertView.findViewById(R.id.chakan);
            viewHolder.chakan.setFocusable(false);
            viewHolder.chakan.setFocusableInTouchMode(false);
            viewHolder.chakan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.position;
                    Log.d("zhang", "chakan = " + position);
                }
            });

            // The holder rides on the view's tag so a recycled convertView can hand it back.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on both branches so the listeners made for a recycled view act on the position
        // bound now.
        viewHolder.position = position;
        viewHolder.image = (ImageView) convertView.findViewById(R.id.image);

        // Text fields are set on every bind, which overwrites values left from the view's previous
        // voucher.
        viewHolder.voucher_title.setText(mData.get(position).get("voucher_title").toString());
        viewHolder.voucher_state_text.setText(mData.get(position).get("voucher_state_text").toString());
        viewHolder.voucher_desc.setText(mData.get(position).get("voucher_desc").toString());
        viewHolder.voucher_limit.setText(mData.get(position).get("voucher_limit").toString());
        viewHolder.voucher_price.setText(mData.get(position).get("voucher_price").toString());
        viewHolder.store_name.setText(mData.get(position).get("store_name").toString());

        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_empty) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_error) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象
        // Loads the voucher image asynchronously into the row's ImageView through the ImageLoader
        // singleton with the stub and error drawables set above.
        ImageLoader.getInstance().displayImage(mData.get(position).get("image").toString(), viewHolder.image, options);

        // Set on every bind because rows are reused, and a row hidden for one voucher would stay
        // hidden for the next.
        if (mData.get(position).get("shiyong").equals("1")) {
            viewHolder.shiyong.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shiyong.setVisibility(View.GONE);
        }
        return convertView;
    }

}
