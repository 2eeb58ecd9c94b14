/*
 * Renders a list of group-buy teams from string-keyed maps passed to setData. Each row shows the
 * leader's avatar and name, how many places remain, the end time, a join button, and a member list
 * that can be collapsed. Joining reads a stored key from a local SQLite table and asks the server
 * whether the team can be joined. On success it starts the order payment activity with the row's
 * fields as extras. Member lists are fetched for each row into a nested adapter, and the view
 * holder records its row so late replies for a recycled view are dropped. A "请登录" error from
 * either request sends a local logout broadcast instead of a toast.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinPintuanList2EditorAdapter extends BaseAdapter {
	/**
	 * Rows keyed by server field names such as lead_avatar, lead_name, total_number, team_number,
	 * end_time, team_id, groupbuy_id and goods_id. The list is held by reference, and values are
	 * read with toString, so a missing key throws NullPointerException.
	 */
	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	private Context mContext;
	private static HashMap<Integer, Boolean> isSelected;
	/**
	 * Counts member-list requests sent over the adapter's life; it is never decremented.
	 */
	int requestCount = 0;
	
	public JoinPintuanList2EditorAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		mContext = context;

	}

	public void setData(List<Map<String, Object>> data) {
		this.mData = data;
	}

	public int getCount() {
		// Null data counts as an empty list, so no rows are drawn before setData is called.
		return mData != null ? mData.size() : 0;
	}

	public Object getItem(int position) {
		// Rows are not exposed through getItem or getItemId; the list passed to setData is the
		// only source of row data.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	
	private Integer index=-1;
	
	/**
	 * One holder is built per inflated row view and stored in its tag, so lookups by id happen
	 * once per view, not once per bind.
	 */
	public class ViewHolder {
		// 拼团名字
		TextView name;
		// 续待几人成团
		TextView detail;
		// 拼团结束时间
		TextView detail2;
		// 参团按钮
		Button canjia;
		ImageView goods_image_url;
		TextView more;
		ListViewForScrollView listview;
		// 参团按钮原本的背景
		Drawable background;
		// 成员列表所属的行
		int position = -1;

	}
	
	/**
	 * Binds avatar, masked name, places left and end time, installs both click listeners, then
	 * starts a member-list request when the counter or a change of row calls for one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Log.d("zhang", "position = " + position);
		
		if (convertView == null) {
			
			// Inflating with a null parent means layout parameters on the item layout's root are
			// not applied.
			convertView = mInflater.inflate(R.layout.join_pintuan2_listview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.detail2 = (TextView) convertView.findViewById(R.id.detail2);
			holder.canjia = (Button) convertView.findViewById(R.id.canjia);
			// The button's drawable is saved before any state change, so a view recycled from a
			// full team can get its normal look back.
			holder.background = holder.canjia.getBackground();
			holder.goods_image_url = (ImageView) convertView
					.findViewById(R.id.goods_image_url);
			holder.more = (TextView) convertView.findViewById(R.id.more);
			holder.listview = (ListViewForScrollView) convertView.findViewById(R.id.listview);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}

		// Options are rebuilt on every bind; one person icon covers the loading, empty-URL and
		// failed states.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_person) // 加载开始显示的图片
				.showImageForEmptyUri(R.drawable.icon_person) // url爲空會显示该图片
				.showImageOnFail(R.drawable.icon_person) // 加载图片出现问题，会显示该图片
				.cacheInMemory(true)// 缓存用
				.cacheOnDisc(true)// 缓存用
				.build();

		// 根据imageLoader来加载图片
		ImageLoader.getInstance().displayImage(
				mData.get(position).get("lead_avatar").toString(),
				holder.goods_image_url, options);

		String name = mData.get(position).get("lead_name").toString();
		// For a name that passes the mobile-number check, characters at indexes 3 to 6 become
		// asterisks, for example "13800001111" becomes "138****1111".
		if (Utility.isMobileNO(name)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0;i<name.length();i++) {
				char temp = name.charAt(i);
				if (i >= 3 && i <= 6) {
					sb.append('*');
				}else{
					sb.append(temp);
				}
			}
			holder.name.setText(sb.toString());
		}else{
			holder.name.setText(name);
		}
		// Both counts go through Integer.parseInt, which throws NumberFormatException on
		// non-numeric text and is not caught here.
		String total_number = mData.get(position).get("total_number").toString();
		String team_number = mData.get(position).get("team_number").toString();
		// Remaining places are total minus joined. For example, total_number 5 and team_number 3
		// show "还差2人成团". Zero or a negative value marks the team as full and disables the join
		// button; a view reused for an open team gets the button back.
		int num = Integer.parseInt(total_number) - Integer.parseInt(team_number);
		if (num <= 0) {
			holder.detail.setText("人数已满，拼团成功");
			holder.canjia.setEnabled(false);
			holder.canjia.setBackgroundColor(Color.GRAY);
			holder.canjia.setText("人数已满");
		}else {
			holder.detail.setText("还差"+String.valueOf(num)+"人成团");
			holder.canjia.setEnabled(true);
			holder.canjia.setBackground(holder.background);
			holder.canjia.setText("参加");
		}
		
		SimpleDateFormat start = new SimpleDateFormat("MM-dd HH:mm:ss");
		Long endTime = new Long(Long.parseLong(mData.get(position).get("end_time").toString()));
		// end_time is in seconds and is multiplied by 1000 to get milliseconds. It is always shown
		// in Shanghai time without a year, so 86400 shows "01-02 08:00:00结束" on any device.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss",Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        sdf.setLenient(true);
        String d1 = sdf.format(Long.parseLong((mData.get(position).get("end_time").toString())) * 1000);
        holder.detail2.setText(d1 + "结束");
        
		// The listener is replaced on every bind so it captures the row currently shown, not the
		// one the recycled view first held.
		holder.canjia.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				/**
				 * 参团购买
				 */

				// 1.从数据库中获取key
				DatabaseHelper conn = new DatabaseHelper(mContext, "xw_lxs");
				SQLiteDatabase db = conn.getReadableDatabase();
				Cursor cursor = db.query("userkey", new String[] { "id",
						"username", "key" }, "id=?", new String[] { "1" },
						null, null, null, null);
				String key = "";

				while (cursor.moveToNext()) {
					key = cursor.getString(cursor.getColumnIndex("key"));
				}
				cursor.close();
				conn.close();

				// 2.根据key值校验能否参团
				AsyncHttpClient client = new AsyncHttpClient();

				// The key travels in the query string, while team_id goes in the POST body.
				String url = WebAdd.webUrl
						+ "?act=member_buy&op=check_join_team&key=" + key;

				RequestParams params = new RequestParams();

				params.put("team_id", mData.get(position).get("team_id").toString());

				client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] response) {

						// The reply is expected to hold a datas object with either error or
						// status; if it has neither, nothing happens.
						try {
							JSONObject json = new JSONObject(new String(
									response));
							JSONObject listJson;
							try {
								listJson = json.getJSONObject("datas");

								if (listJson.has("error")) {

									if (listJson.getString("error").equals(
											"请登录")) {

										// 发现请先登录，发送广播
										Intent mIntent = new Intent(
												Broadcast.broadcastLgout);

										// 发送广播
										LocalBroadcastManager
												.getInstance(mContext)
												.sendBroadcast(mIntent);

									} else {
										Toast.makeText(mContext,
												listJson.getString("error"),
												Toast.LENGTH_SHORT).show();
									}

								} else if (listJson.has("status")) {

									if (listJson.getString("status").equals(
											"success")) {
										
										Intent intent = new Intent();
										intent.setClass(mContext, JoinPayPintuanMineOrderPayActivity.class);
										intent.putExtra("groupbuy_id", mData.get(position).get("groupbuy_id").toString());
										intent.putExtra("gc_id", mData.get(position).get("goods_id").toString());
										// gc_id and cart_id both come from goods_id; cart_id
										// appends "|1", so goods_id 57 gives "57|1".
										intent.putExtra("cart_id",mData.get(position).get("goods_id").toString()+"|1" );
										intent.putExtra("groupbuy_member_price", mData.get(position).get("groupbuy_member_price").toString());
										intent.putExtra("groupbuy_lead_price", mData.get(position).get("groupbuy_lead_price").toString());
										intent.putExtra("group_num", mData.get(position).get("total_number").toString());
										intent.putExtra("team_id", mData.get(position).get("team_id").toString());
										
										mContext.startActivity(intent);
									} else {
										Toast.makeText(mContext,
												listJson.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								// If a field inside datas cannot be read, datas is read again and
								// only an error field is handled. A second failure falls to the
								// outer catch, which shows 解析失败.
								listJson = json.getJSONObject("datas");

								if (listJson.has("error")) {

									if (listJson.getString("error").equals(
											"请登录")) {

										// 发现请先登录，发送广播
										Intent mIntent = new Intent(
												Broadcast.broadcastLgout);

										// 发送广播
										LocalBroadcastManager
												.getInstance(mContext)
												.sendBroadcast(mIntent);

									} else {
										Toast.makeText(mContext,
												listJson.getString("error"),
												Toast.LENGTH_SHORT).show();
									}

								}
							}


						} catch (Exception e) {
							Toast.makeText(mContext, "解析失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Any transport or HTTP failure only logs the throwable and shows a long
						// network-error toast.
						arg3.printStackTrace();
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

		});
		// The holder is copied into a final local so the anonymous listeners and response handler
		// can use it.
		final ViewHolder finalHolder = holder;
		finalHolder.more.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Anything other than GONE, including INVISIBLE, counts as shown and is hidden on
				// the next tap.
				if (finalHolder.listview.getVisibility() == View.GONE) {
					finalHolder.listview.setVisibility(View.VISIBLE);
					finalHolder.more.setText("收起参团详情");
				}else {
					finalHolder.listview.setVisibility(View.GONE);
					finalHolder.more.setText("查看参团详情");
				}
			}
		});

		// Member lists are requested while requestCount is below the row count (every getView call
		// adds one), and whenever this view is bound to another row: it then drops the members it
		// showed. Resetting data with setData does not reset the counter.
		if (requestCount < mData.size() || finalHolder.position != position) {
			finalHolder.position = position;
			// The previous row's members are cleared at once so they do not show while the new
			// list loads.
			finalHolder.listview.setAdapter(null);
			final  AsyncHttpClient client = new AsyncHttpClient();
			
			final  String url = WebAdd.webUrl
					+ "?act=groupbuy&op=team_member";
			final  RequestParams params1 = new RequestParams();

			params1.put("team_id", mData.get(position).get("team_id").toString());
			client.post(url, params1, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1,
						byte[] response) {
					// A reply for a row this view no longer shows is dropped.
					if (finalHolder.position != position) {
						return;
					}
					try {
						// The reply is expected to hold a datas object with either error or
						// member_list; any other shape shows a retry toast.
						final JSONObject json = new JSONObject(new String(response));
						JSONObject listJson = json.getJSONObject("datas");

						if (listJson.has("error")) {

							if (listJson.getString("error").equals("请登录")) {

								// 发现请先登录，发送广播
								Intent mIntent = new Intent(Broadcast.broadcastLgout);

								// 发送广播
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);

							} else {
								Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}

						} else if (listJson.has("member_list")) {
							// Member fields are stored under the keys the item adapter reads:
							// member_name goes in as lead_name and start_time as end_time.
							final List<Map<String, String>> mData2 = new ArrayList<Map<String, String>>();
							JSONArray mArray = listJson.getJSONArray("member_list");
							final JoinPintuanItemListEditorAdapter joinPintuanItemListEditorAdapter = new JoinPintuanItemListEditorAdapter(mContext);
							// A fresh adapter is attached for each reply, so the list never mixes
							// members from an earlier request.
							finalHolder.listview.setAdapter(joinPintuanItemListEditorAdapter);

							
							mData2.clear();
							if (!joinPintuanItemListEditorAdapter.isEmpty()) {
								
								joinPintuanItemListEditorAdapter.notifyDataSetChanged();
							}
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject jsonObject = mArray.getJSONObject(i);
								String member_name = jsonObject.getString("member_name");
								String start_time = jsonObject.getString("start_time");
								String mem_avatar = jsonObject.getString("mem_avatar");

								Map<String, String> item = new HashMap<String, String>();
								item.put("lead_name", member_name);
								item.put("end_time", start_time);
								item.put("lead_avatar", mem_avatar);
								item.put("lead_flag", jsonObject.getString("lead_flag"));

								mData2.add(item);

							}
							// The finished list is handed over and redrawn only after the whole
							// member array has parsed; a bad entry skips this and shows 解析失败.
							joinPintuanItemListEditorAdapter.setData(mData2);
							joinPintuanItemListEditorAdapter.notifyDataSetChanged();

						} else {
							Toast.makeText(mContext, "解析失败,请重试",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(mContext, "解析失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
						byte[] arg2, Throwable arg3) {
					arg3.printStackTrace();
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG)
							.show();
				}
			});
			// The counter rises as soon as a request is sent, whether it later succeeds or fails.
			requestCount++;
		}
		
		

		return convertView;
	}



	/**
	 * 将秒级时间戳按指定格式转为字符串，时间戳为0时返回空串
	 */
	public static String formatData(String dataFormat, long timeStamp) {
		// A zero timestamp returns an empty string. Other values are seconds, turned into
		// milliseconds and formatted in the device's default zone and locale, unlike getView. For
		// example, ("yyyy-MM-dd", 86400) gives "1970-01-02" in UTC.
		if (timeStamp == 0) {
			return "";
		}
		long timestamp = timeStamp;
		SimpleDateFormat format = new SimpleDateFormat(dataFormat);
		String d = format.format(new Date(timestamp * 1000));
		return d;
	}

}
