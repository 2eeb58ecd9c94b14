/*
 * Shows the user's group-buy orders as list rows, each row drawn from a map supplied through
 * setData. Each getView reads the stored user key from the local userkey table, reuses or inflates
 * a row view, then fills its texts and image and enables or disables the delete button by
 * groupbuy_status. Button listeners are attached once per inflated view and read holder.position
 * when clicked, so a recycled view acts on the row it currently shows. Delete posts order_id with
 * the key and drops the row on a "msg" reply. The two detail buttons copy row fields into extras
 * and start a detail activity.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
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

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePintuanAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Rows read in this class must hold order_id, goods_image_url, goods_name, team_number,
	 * goods_pay_price, goods_price, team_id, groupbuy_status and record_num, and the order-detail
	 * button also needs add_time, payment_time, reciver_name, phone, address and pay_sn; each is
	 * read with toString, so a missing key throws NullPointerException.
	 */
	private List<Map<String,Object>> mData;
	private List<Map<String,String>> mDataInner;

	private String[] imageUrls = {
	"http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
			"http://pic18.nipic.com/20111215/577405_080531548148_2.jpg",
			"http://pic15.nipic.com/20110722/2912365_092519919000_2.jpg",
			"http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg"
	};
	private Integer index = -1;
	private SimpleAdapter adapter;
	private Context mContext;
	/**
	 * Holds the key read by the latest getView; a delete request built later uses whatever value
	 * it holds then, and an empty string when no stored key was found.
	 */
	String key;
	public MinePintuanAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext=context;
	}

	/**
	 * The list is kept by reference, so a row removed by the delete handler also disappears from
	 * the caller's list.
	 */
	public void setData(List<Map<String,Object>> data) {
		mData = data;
	}

	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached to a ListView before
		// setData is called.
		return mData != null ? mData.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("zhang", "position = "+position);
		// The key is looked up again on every row bind; it is reset to empty first, and the loop
		// keeps the last matching row's key.
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, "xw_lxs");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("userkey", new String[]{"id", "username", "key",}, "id=?", new String[]{"1"}, null, null, null, null);
		key = "";
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		// Cursor and helper are closed before any view work, so no database handle outlives this
		// call.
		cursor.close();
		dbHelper.close();
		final ViewHolder holder;
		// Listeners are attached only here, when a view is first inflated; recycled views keep
		// them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_pintuan_listview_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.voucher_title=(TextView) convertView.findViewById(R.id.voucher_title);
			holder.num=(TextView) convertView.findViewById(R.id.num);
			holder.voucher_desc = (TextView) convertView.findViewById(R.id.voucher_desc);
			holder.voucher_limit = (TextView) convertView.findViewById(R.id.voucher_limit);
			holder.voucher_price = (TextView) convertView.findViewById(R.id.voucher_price);
			holder.store_name=(TextView) convertView.findViewById(R.id.store_name);
			holder.voucher_state_text=(TextView) convertView.findViewById(R.id.voucher_state_text);
			holder.shanchu=(Button) convertView.findViewById(R.id.shanchu);
			// Focusable buttons inside a ListView row stop the row from receiving item clicks, so
			// focus is turned off on every button.
			holder.shanchu.setFocusable(false);
			holder.shanchu.setFocusableInTouchMode(false);
			holder.shanchu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// recycled rows keep their listeners, so read the row's current position
					int position = holder.position;
					// the row itself is removed on success, as other replies may have shifted the indexes
					final Map<String,Object> row = mData.get(position);
					Log.d("zhang", "删除 = "+position);
					AsyncHttpClient client1 = new AsyncHttpClient();
					// The URL is built at click time, so it carries the key from the most recent
					// getView.
					String url=WebAdd.webUrl+"?act=member_order&op=drop_team_order&key="+key;
					RequestParams params = new RequestParams();
					params.put("order_id", mData.get(position).get("order_id").toString());
					client1.post(url, params, new AsyncHttpResponseHandler() {
						// The reply must carry a "datas" object: "error" either broadcasts a
						// logout (for the login-required message) or is shown as a toast; "msg" is
						// shown and the row is removed; anything else, or a missing "datas", ends
						// in a parse-failure toast.
						public void onSuccess(int statusCode, Header[] header, byte[] arg2) {
							String ssr = new String(arg2);
							try {
								JSONObject json = new JSONObject(ssr);
								JSONObject listJson = json.getJSONObject("datas");
								if(listJson.has("error")){
									if(listJson.getString("error").equals("请登录")){
										Intent logoutIntent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(logoutIntent);
									}else{
										Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}

								}else if(listJson.has("msg")){
									Toast.makeText(mContext, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
									// List.remove(Object) compares maps by content, so if two rows
									// hold equal maps the first one is removed.
									mData.remove(row);
									notifyDataSetChanged();

								}else{
									Toast.makeText(mContext, "解析失败,请重试", Toast.LENGTH_SHORT).show();
								}

							}  catch (JSONException e) {
							Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
						}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}
			});
			holder.shiyong=(Button) convertView.findViewById(R.id.shiyong);
			holder.shiyong.setFocusable(false);
			holder.shiyong.setFocusableInTouchMode(false);
			holder.shiyong.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens the team-detail screen, passing display-ready strings rather than raw
					// prices.
					int position = holder.position;
					Intent intent=new Intent(mContext,MinePintuanDetailActivity.class);
					intent.putExtra("image",mData.get(position).get("goods_image_url").toString());
					intent.putExtra("name",mData.get(position).get("goods_name").toString());
					intent.putExtra("renshu",mData.get(position).get("team_number").toString()+"人团");
					intent.putExtra("tuangoujia","¥"+mData.get(position).get("goods_pay_price").toString());
					intent.putExtra("yuanjia","¥"+mData.get(position).get("goods_price").toString());
					intent.putExtra("shengle",shengle(position));
					intent.putExtra("team_id", mData.get(position).get("team_id").toString());
					intent.putExtra("groupbuy_status", mData.get(position).get("groupbuy_status").toString());
					// Status values must be Strings: equals("1") is false for a non-String value,
					// and a status other than "0", "1" or "2" leaves the title extras unset.
					if (mData.get(position).get("groupbuy_status").equals("1")) {
						intent.putExtra("title","拼团成功");
						intent.putExtra("title2", "拼团成功");
					}else if(mData.get(position).get("groupbuy_status").equals("2")){
						intent.putExtra("title","拼团进行中");
						intent.putExtra("title2","正在组团中");
					}else if(mData.get(position).get("groupbuy_status").equals("0")){
						intent.putExtra("title","拼团失败");
						intent.putExtra("title2","未成团,订单关闭");
					}
					MinePintuanAdapter.this.mContext.startActivity(intent);
					
				}
			});
			holder.chakan=(Button) convertView.findViewById(R.id.chakan);
			holder.chakan.setFocusable(false);
			holder.chakan.setFocusableInTouchMode(false);
			holder.chakan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					int position = holder.position;
					// Opens the order-detail screen with the team fields plus recipient, order
					// number and formatted times.
					Intent intent=new Intent(mContext,MinePintuanDingdanDetailActivity.class);
					intent.putExtra("image",mData.get(position).get("goods_image_url").toString());
					intent.putExtra("name",mData.get(position).get("goods_name").toString());
					intent.putExtra("renshu",mData.get(position).get("team_number").toString()+"人团");
					intent.putExtra("tuangoujia","¥"+mData.get(position).get("goods_pay_price").toString());
					intent.putExtra("yuanjia","¥"+mData.get(position).get("goods_price").toString());
					intent.putExtra("shengle",shengle(position));
					intent.putExtra("team_id", mData.get(position).get("team_id").toString());
					intent.putExtra("order_id", mData.get(position).get("order_id").toString());
					
					// add_time and payment_time are seconds since the epoch and are multiplied by
					// 1000 for the formatter; a value of "0" formats as 1970-01-01 08:00:00 in the
					// Shanghai zone, and non-numeric text throws NumberFormatException.
					Long time= Long.parseLong(mData.get(position).get("add_time").toString());
					Long time2= Long.parseLong(mData.get(position).get("payment_time").toString());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					// A fixed zone makes the shown times independent of the device's zone setting.
					sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
					sdf.setLenient(true);
					String createTimeText = sdf.format(time * 1000);// 下单时间
					String payTimeText = sdf.format(time2 * 1000);// 付款时间
					intent.putExtra("shouhuoren","收货人:"+mData.get(position).get("reciver_name").toString());
					intent.putExtra("dianhua","电话:"+mData.get(position).get("phone").toString());
					intent.putExtra("dizhi","地址:"+mData.get(position).get("address").toString());
					intent.putExtra("bianhao","订单编号:"+mData.get(position).get("pay_sn").toString());
					intent.putExtra("chuangshijian","创建时间:"+createTimeText);
					intent.putExtra("fukuanshijian","付款时间:"+payTimeText);
					intent.putExtra("groupbuy_status", mData.get(position).get("groupbuy_status").toString());
					if (mData.get(position).get("groupbuy_status").equals("1")) {
						intent.putExtra("title","拼团成功");
						intent.putExtra("title2", "拼团成功");
					}else if(mData.get(position).get("groupbuy_status").equals("2")){
						intent.putExtra("title","拼团进行中");
						intent.putExtra("title2","正在组团中");
					}else if(mData.get(position).get("groupbuy_status").equals("0")){
						intent.putExtra("title","拼团失败");
						intent.putExtra("title2","未成团,订单关闭");
					}
					MinePintuanAdapter.this.mContext.startActivity(intent);
				}
			});
			holder.fenxiang=(Button) convertView.findViewById(R.id.fenxiang);
			holder.fenxiang.setFocusable(false);
			holder.fenxiang.setFocusableInTouchMode(false);
			holder.fenxiang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Log.d("zhang", "chakan = "+position);
				}
			});
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Written on every bind, so a listener attached to a reused view reads the position now
		// shown.
		holder.position = position;
		holder.image = (ImageView) convertView.findViewById(R.id.image);
		
		holder.voucher_title.setText(shengle(position));

		holder.num.setText(mData.get(position).get("team_number").toString());

		holder.voucher_desc.setText(mData.get(position).get("goods_name").toString());
		
		holder.voucher_limit.setText("¥"+mData.get(position).get("goods_pay_price").toString());
		holder.voucher_price.setText("¥"+mData.get(position).get("goods_price").toString());
		holder.voucher_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );

		holder.store_name.setText(mData.get(position).get("record_num").toString());
		// Re-enabled on each bind because a recycled view may have been disabled by an earlier
		// in-progress ("2") row.
		holder.shanchu.setEnabled(true);
		if (mData.get(position).get("groupbuy_status").equals("1")) {
			holder.voucher_state_text.setText("已完成");
		}else if(mData.get(position).get("groupbuy_status").equals("2")){
			holder.voucher_state_text.setText("拼团中");
			holder.shanchu.setEnabled(false);
		}else if(mData.get(position).get("groupbuy_status").equals("0")){
			holder.voucher_state_text.setText("拼团失败");
		}
		// Placeholder icon_empty is shown while loading and for an empty URL, icon_error on
		// failure; loaded images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_empty)
		.showImageForEmptyUri(R.drawable.icon_empty)
		.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		ImageLoader.getInstance().displayImage(mData.get(position).get("goods_image_url").toString(),holder.image,options);
		return convertView;
	}
	
	/**
	 * Scans every installed package for one fixed package name; a null package list returns false.
	 */
	public static boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * timeStamp is in seconds and 0 returns an empty string; formatting uses the device's default
	 * zone and locale, so 86400 becomes 86400000 ms, one day after the epoch in that zone.
	 */
	public static String formatData(String dataFormat, long timeStamp) {
		if (timeStamp == 0) {
			return "";
		}
		String result;
		SimpleDateFormat format = new SimpleDateFormat(dataFormat);
		result = format.format(new Date(timeStamp * 1000));
		return result;
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById, plus the position that button
	 * listeners read.
	 */
	public class ViewHolder {
		ImageView image;
		TextView voucher_title;
		TextView num;
		TextView voucher_desc;
		TextView voucher_limit;
		TextView voucher_price;
		TextView store_name;
		TextView voucher_state_text;
		Button shanchu;
		Button shiyong;
		Button fenxiang;
		Button chakan;
		int position;
	}

	
	/** The row's saving, goods_price minus goods_pay_price to two decimals: prices 59 and 39 give "拼团省了¥20.00". */
	private String shengle(int position) {
		// The double difference goes through String.valueOf into BigDecimal, so rounding works on
		// its printed decimal form; it is negative if the paid price exceeds the original, and
		// non-numeric prices throw NumberFormatException.
		return "拼团省了¥"+new BigDecimal(String.valueOf(Double.parseDouble(mData.get(position).get("goods_price").toString())-Double.parseDouble(mData.get(position).get("goods_pay_price").toString()))).setScale(2,BigDecimal.ROUND_HALF_UP);
	}
}
