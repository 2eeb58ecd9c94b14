/*
 * Binds shopping-cart rows, each a Map of string fields (cart_id, name, detail, price, sum,
 * goods_storage, check, goods_image_url) handed in through setData. Each getView call first reads
 * the user key from the local "userkey" table. It then binds a new or recycled row through a
 * ViewHolder. The minus and plus buttons change the row's quantity, replace the row's map in
 * mData, and POST cart_edit_quantity with that key; a reply carrying "quantity" sends the shop-car
 * broadcast. The checkbox writes "1" or "0" into the map's "check" field and sends the same
 * broadcast.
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

public class HuodongmubanAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference, with no copy. Handlers replace entries through
	 * set(position, ...), so the caller's list sees every edit.
	 */
	private List<Map<String, String>> mData;//得到数据源
	private Integer index=-1;
	/**
	 * Read from the database on every getView and appended to the quantity-edit URL. All rows
	 * share this one field, so it holds whatever the most recent bind read.
	 */
	String key;
	private Context mContext;
	private static HashMap<Integer, Boolean> isSelected;
	public HuodongmubanAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public void setData(List<Map<String, String>> list) {
		mData = list;
	}
	private void init()
	{
	}
	/**
	 * A null list, as before setData is called, gives an empty list view instead of an exception.
	 */
	public int getCount() {
		if (mData == null) {
			return 0;
		}
		return mData.size();
	}
	public Object getItem(int position)
	{
		return null;
	}
	public long getItemId(int position)
	{
		return 0;
	}
	/**
	 * Caches one row's views. position is rewritten on every bind, so the button listeners,
	 * created once per inflated row, act on the row currently shown.
	 */
	public class ViewHolder
	{
		CheckBox choice;
		Button jian;
		Button jia;
		TextView name;
		TextView detail;
		TextView price;
		TextView sum;
		ImageView goods_image_url;
		int position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		//获取key
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, "xw_lxs");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("userkey", new String[] { "id", "username", "key" },
				"id=?", new String[] { "1" }, null, null, null, null);
		key = "";
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		cursor.close();
		dbHelper.close();
		Log.d("dev_user", "position = "+ position);
		final ViewHolder holder;
		if(convertView==null)
		{
			// Minus and plus listeners are attached only here, when a row is first inflated.
			// Recycled rows keep them, which is why they read holder.position and not the getView
			// parameter.
			convertView = mInflater.inflate(R.layout.mine_shopping_car_listview_item, null);
			holder = new ViewHolder();
			holder.choice = (CheckBox) convertView.findViewById(R.id.choice);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.detail = (TextView)convertView.findViewById(R.id.detail);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.sum = (TextView)convertView.findViewById(R.id.sum);
			holder.goods_image_url = (ImageView)convertView.findViewById(R.id.goods_image_url);
			holder.jian = (Button) convertView.findViewById(R.id.jian);
			// The buttons are made non-focusable so they do not take focus away from the list row.
			holder.jian.setFocusable(false);
			holder.jian.setFocusableInTouchMode(false);
			holder.jian.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = holder.position;
					Log.d("dev_user", "减 = "+ position);
					// Quantity never drops below 1; sum_int is what gets sent.
					int sum_int = Integer.valueOf(holder.sum.getText().toString());
					// Example: sum "1" stays 1 and 1 is still sent, while sum "3" becomes 2 and 2
					// is sent.
					if(sum_int<=1){
						holder.sum.setText("1");
					}else{
						sum_int =sum_int-1;
						holder.sum.setText(String.valueOf(sum_int));
					}
					// The entry is replaced by a fresh map that copies every field and takes sum
					// from the text view, so the list matches the screen. "check" keeps its
					// previous value.
					Map<String, String> item0 = new HashMap<String, String>();
					item0.put("cart_id",mData.get(position).get("cart_id"));
					item0.put("name", mData.get(position).get("name"));
					item0.put("detail",  mData.get(position).get("detail"));
					item0.put("price",  mData.get(position).get("price"));
					item0.put("sum",holder.sum.getText().toString());
					item0.put("goods_storage", mData.get(position).get("goods_storage"));
					item0.put("check", mData.get(position).get("check"));
					item0.put("goods_image_url", mData.get(position).get("goods_image_url"));
					mData.set(position, item0);
					//网络提交改变数量请求
					AsyncHttpClient client;
					client = new AsyncHttpClient();
					String url = WebAdd.webUrl + "?act=member_cart&op=cart_edit_quantity&key="+key;
					RequestParams params = new RequestParams();
					// cart_id must parse as an integer. Otherwise Integer.valueOf throws
					// NumberFormatException before any request is sent, although the list entry
					// has already been replaced.
					params.put("cart_id",Integer.valueOf(mData.get(position).get("cart_id")));
					params.put("quantity",sum_int);
					client.post(url,params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject dataJson = new JSONObject(new String(responseBody));
								JSONObject listJson = dataJson.getJSONObject("datas");
								if(listJson.has("error")){
									if(listJson.getString("error").equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
									}else{
										Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								}else{
									// A reply is treated as successful only if it carries a
									// "quantity" field. The shop-car broadcast then tells local
									// receivers the cart changed.
									if(listJson.has("quantity")){
										Intent intent = new Intent(Broadcast.broadcastShopCar);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
									}else{
										Toast.makeText(mContext, "\u89e3\u6790\u5931\u8d25,\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Toast.makeText(mContext, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_LONG).show();
						}
					});

				}
			});
			holder.jia = (Button) convertView.findViewById(R.id.jia);
			holder.jia.setFocusable(false);
			holder.jia.setFocusableInTouchMode(false);
			holder.jia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = holder.position;
					Log.d("dev_user", "加 = "+ position);
					int sum_int = Integer.valueOf(holder.sum.getText().toString());
					// Quantity is capped at goods_storage, which must parse as an integer.
					int sum_goods = Integer.valueOf(mData.get(position).get("goods_storage"));
					// Example with goods_storage "5": sum 5 stays 5 and 5 is sent, while sum 3
					// becomes 4 and 4 is sent.
					if(sum_int>=sum_goods){
						holder.sum.setText(mData.get(position).get("goods_storage"));
					}else{
						sum_int =sum_int+1;
						holder.sum.setText(String.valueOf(sum_int));
					}
					// Whichever branch ran, the displayed text ends up as sum_int, the same number
					// posted as quantity.
					holder.sum.setText(String.valueOf(sum_int));
					Map<String, String> item0 = new HashMap<String, String>();
					item0.put("cart_id",mData.get(position).get("cart_id"));
					item0.put("name", mData.get(position).get("name"));
					item0.put("detail",  mData.get(position).get("detail"));
					item0.put("price",  mData.get(position).get("price"));
					item0.put("goods_storage", mData.get(position).get("goods_storage"));
					item0.put("sum",holder.sum.getText().toString());
					item0.put("check", mData.get(position).get("check"));
					item0.put("goods_image_url", mData.get(position).get("goods_image_url"));
					mData.set(position, item0);
					//网络提交改变数量请求
					AsyncHttpClient client;
					client = new AsyncHttpClient();
					String url = WebAdd.webUrl + "?act=member_cart&op=cart_edit_quantity&key="+key;
					RequestParams params = new RequestParams();
					// As in the minus handler, a non-numeric cart_id throws here, after mData has
					// already been updated.
					int cart_id_int = Integer.valueOf(mData.get(position).get("cart_id"));
					params.put("cart_id",cart_id_int);
					params.put("quantity",sum_int);
					client.post(url,params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject dataJson = new JSONObject(new String(responseBody));
								JSONObject listJson = dataJson.getJSONObject("datas");
								if(listJson.has("error")){
									if(listJson.getString("error").equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
									}else{
										Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								}else{
									// Same reply handling as the minus button: an "error" key
									// means either logout or a toast, and "quantity" means
									// success.
									if(listJson.has("quantity")){
										Intent intent = new Intent(Broadcast.broadcastShopCar);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
									}else{
										Toast.makeText(mContext, "\u89e3\u6790\u5931\u8d25,\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Toast.makeText(mContext, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_LONG).show();
						}
					});
				}
			});
			// The tag lets recycled rows skip the view lookups and the listener setup above.
			convertView.setTag(holder);//保存到tag里面
			
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			holder.name.setTag(position);
		}
		// This must run on both the new-row and recycled-row paths before binding, because the
		// button listeners read it at click time.
		holder.position = position;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_empty).showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The options are rebuilt on every bind. Empty URLs and failed loads show the empty and
		// error drawables.
		ImageLoader.getInstance().displayImage(mData.get(position).get("goods_image_url"), holder.goods_image_url,options);
		holder.name.setText(mData.get(position).get("name"));
		holder.detail.setText(mData.get(position).get("detail"));
		holder.price.setText(mData.get(position).get("price"));
		holder.sum.setText(mData.get(position).get("sum"));
		// "check" must be non-null for every row, or equals throws. "1" means checked; any other
		// value means unchecked.
		if(mData.get(position).get("check").equals("1")){
			holder.choice.setChecked(true);
		}else{
			holder.choice.setChecked(false);
		}
		// A new click listener is set on every bind and captures this call's position, unlike the
		// button listeners. By the time onClick runs, isChecked already reflects the toggled
		// state, so the copied map stores the new value.
		holder.choice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> item0 = new HashMap<String, String>();
				item0.put("cart_id",mData.get(position).get("cart_id"));
				item0.put("name", mData.get(position).get("name"));
				item0.put("detail",  mData.get(position).get("detail"));
				item0.put("price",  mData.get(position).get("price"));
				item0.put("goods_storage", mData.get(position).get("goods_storage"));
				item0.put("goods_image_url", mData.get(position).get("goods_image_url"));
				item0.put("sum",holder.sum.getText().toString());
				if(holder.choice.isChecked()){
					item0.put("check", "1");
				}else{
					item0.put("check", "0");
				}
				mData.set(position, item0);
				// The broadcast is sent after mData.set, so receivers reading the shared list see
				// the new check value.
				Intent intent = new Intent(Broadcast.broadcastShopCar);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
									
		});
		// This replaces any earlier checked-change listener with one that does nothing.
		holder.choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		return convertView;
	}
}
