/*
 * Binds a list of order rows to an inflated row layout that holds four text fields, a nested
 * ListView and seven action buttons. Each row is a map of display strings, visibility flags and a
 * nested item list. Each getView call first reads the stored login key from the local database. It
 * then either inflates a new row and wires its buttons once, or reuses a recycled row's
 * ViewHolder. Four of the buttons post order_id to server endpoints built from WebAdd.webUrl and
 * the key, and on a msg reply remove the row and redraw. Logout and list refresh reach other
 * components through local broadcasts.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ListEditorAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Row maps shown by the list. setData stores the caller's list object itself, so the
	 * mData.remove calls in the button handlers shrink that same list.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Nested item list of the row most recently bound. getView sets it just before getData reads
	 * it, so those two steps must stay in that order.
	 */
	private List<Map<String, String>> mDataInner;
	private String[] imageUrls = {
			"http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
			"http://pic18.nipic.com/20111215/577405_080531548148_2.jpg",
			"http://pic15.nipic.com/20110722/2912365_092519919000_2.jpg",
			"http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg" };
	private SimpleAdapter adapter;
	private Integer index = -1;
	/**
	 * Login key, reread from the database on every getView. The click handlers read this field
	 * when tapped, so they use the latest key read rather than the one present when the row was
	 * built.
	 */
	String key;
	private Context mContext;

	public ListEditorAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * Only stores the reference; it does not call notifyDataSetChanged itself.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached to a ListView before
		// setData is called.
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
		Log.d("OrderList", "position = " + position);
		// login key is stored locally in the userkey table
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, "xw_lxs");
		// The database is opened and closed on every bind, once per visible row each time the list
		// lays out.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("userkey", new String[] { "id", "username",
				"key" }, "id=?", new String[] { "1" }, null, null, null, null);
		// The query asks only for id 1. If several rows come back, the loop keeps the last one's
		// key; if none come back, key stays the empty string set here.
		key = "";
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		// Cursor and helper are closed before any view work, so nothing stays open across binds.
		cursor.close();
		dbHelper.close();
		ViewHolder holder;
		// A new row gets its views and listeners here, once. A recycled row skips this block and
		// takes its holder from the tag, keeping the listeners built when it was inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_order_listview_item,
					null);
			holder = new ViewHolder();
			// A recycled row shows another position, so its buttons read the row's current one.
			final ViewHolder row = holder;
			holder.dingdannum = (TextView) convertView
					.findViewById(R.id.dingdannum);
			holder.dingdanzhuangtai = (TextView) convertView
					.findViewById(R.id.dingdanzhuangtai);
			holder.dingdansum = (TextView) convertView
					.findViewById(R.id.dingdansum);
			holder.dingdanprice = (TextView) convertView
					.findViewById(R.id.dingdanprice);

			holder.shanchu = (Button) convertView.findViewById(R.id.shanchu);
			// The buttons are made non-focusable so that taps on the rest of the row still reach
			// the ListView's own item click handling.
			holder.shanchu.setFocusable(false);
			holder.shanchu.setFocusableInTouchMode(false);
			holder.shanchu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("OrderList", "删除 = " + position);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					// The key travels in the query string, while order_id is sent as a POST
					// parameter.
					String url = WebAdd.webUrl
							+ "?act=member_order&op=order_delete&key=" + key;
					RequestParams params = new RequestParams();
					// order_id is taken from the holder's current position at click time. For
					// example, a view first built for row 0 and later rebound to row 5 deletes row
					// 5's order.
					params.put("order_id", mData.get(row.position).get("order_id")
							.toString());
					httpClient.post(url, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										JSONObject jsonObject = new JSONObject(
												new String(responseBody));
										JSONObject listJson = jsonObject
												.getJSONObject("datas");
										// Reply handling: an error equal to the one string
										// compared here broadcasts logout, and any other error is
										// toasted. A msg is toasted and treated as success. A
										// reply with neither gives a retry toast, and malformed
										// JSON or a missing datas object gives a parse-failure
										// toast.
										if (listJson.has("error")) {
											if (listJson.getString("error")
													.equals("请登录")) {
												Intent intent2 = new Intent(
														Broadcast.broadcastLgout);
												LocalBroadcastManager
														.getInstance(
																mContext)
														.sendBroadcast(intent2);
											} else {
												Toast.makeText(
														mContext,
														listJson.getString("error"),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else if (listJson.has("msg")) {
											Toast
													.makeText(
															mContext,
															listJson.getString("msg"),
															Toast.LENGTH_SHORT)
													.show();
											// Removing by index shifts later rows up. For example,
											// removing index 2 of 5 makes old index 3 the new
											// index 2; notifyDataSetChanged then rebinds, which
											// refreshes each holder's position.
											mData.remove(row.position);
											notifyDataSetChanged();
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
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// Transport failures and error statuses only show a toast, and
									// the row stays in the list.
									error.printStackTrace();
									Toast.makeText(mContext, "网络异常",
											Toast.LENGTH_LONG).show();
								}

							});
				}
			});
			holder.fukuan = (Button) convertView.findViewById(R.id.fukuan);
			holder.fukuan.setFocusable(false);
			holder.fukuan.setFocusableInTouchMode(false);
			holder.fukuan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("OrderList", "付款 = " + position);
					// The row's dingdannum value is used as pay_sn. It is read once, when the
					// dialog opens.
					final String pay_sn_str = mData.get(row.position).get(
							"dingdannum").toString();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("请选择支付方式");
					final String[] items = { "微信支付", "支付宝支付", "银联支付", "翼支付" };
					// -1 leaves no item preselected. which is the tapped index from 0 to 3 and is
					// sent as the type extra; for example, the third item sends "2".
					builder.setSingleChoiceItems(items, -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										// Only index 0 needs the package check. If the check
										// fails, a toast shows and no activity starts.
										if (isWeixinAvilible(mContext)) {
											Intent intent = new Intent();
											intent.putExtra("type", String
													.valueOf(which));
											intent.putExtra("key", key);
											intent.putExtra("pay_sn",
													pay_sn_str);
											intent
													.setClass(mContext,
															MineOrderPayWebActivity.class);
											mContext.startActivity(intent);
										} else {
											Toast
													.makeText(mContext,
															"需要安装微信才能使用该功能",
															Toast.LENGTH_LONG)
													.show();
										}
									} else {
										Intent intent = new Intent();
										intent.putExtra("type", String
												.valueOf(which));
										intent.putExtra("key", key);
										intent.putExtra("pay_sn", pay_sn_str);
										intent
												.setClass(mContext,
														MineOrderPayWebActivity.class);
										mContext.startActivity(intent);
									}
									// After any choice, including an index 0 that was refused, the
									// dialog closes and the finish broadcast is sent.
									dialog.dismiss();
									Intent intent = new Intent(
											Broadcast.broadcastAdapterToFinish);
									LocalBroadcastManager
											.getInstance(mContext)
											.sendBroadcast(intent);
								}
							});
					// The listener is empty; the builder's button closes the dialog by itself.
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.show();
				}
			});
			holder.quxiao = (Button) convertView.findViewById(R.id.quxiao);
			holder.quxiao.setFocusable(false);
			holder.quxiao.setFocusableInTouchMode(false);
			
			holder.quxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("OrderList", "quxiao = " + position);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					String url = WebAdd.webUrl
							+ "?act=member_order&op=order_cancel&key=" + key;
					RequestParams params = new RequestParams();
					params.put("order_id", mData.get(row.position).get("order_id")
							.toString());
					httpClient.post(url, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										JSONObject jsonObject = new JSONObject(
												new String(responseBody));
										JSONObject listJson = jsonObject
												.getJSONObject("datas");
										if (listJson.has("error")) {
											if (listJson.getString("error")
													.equals("请登录")) {
												Intent intent2 = new Intent(
														Broadcast.broadcastLgout);
												LocalBroadcastManager
														.getInstance(
																mContext)
														.sendBroadcast(intent2);
											} else {
												Toast.makeText(
														mContext,
														listJson.getString("error"),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else if (listJson.has("msg")) {
											Toast
													.makeText(
															mContext,
															listJson.getString("msg"),
															Toast.LENGTH_SHORT)
													.show();
											mData.remove(row.position);
											notifyDataSetChanged();
											// Cancel alone also broadcasts a notify after removing
											// the row; delete, refund and receive do not.
											Intent intent = new Intent(
													Broadcast.broadcastAdapterToNotify);
											LocalBroadcastManager
													.getInstance(mContext)
													.sendBroadcast(intent);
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
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									error.printStackTrace();
									Toast.makeText(mContext, "网络异常",
											Toast.LENGTH_LONG).show();
								}
							});
				}
			});
			holder.tuikuan = (Button) convertView.findViewById(R.id.tuikuan);
			holder.tuikuan.setFocusable(false);
			holder.tuikuan.setFocusableInTouchMode(false);
			holder.tuikuan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("OrderList", "tuikuan = " + position);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					String url = WebAdd.webUrl
							+ "?act=member_refund&op=add_refund_all&key=" + key;
					RequestParams params = new RequestParams();
					params.put("order_id", mData.get(row.position).get("order_id")
							.toString());
					params.put("buyer_message", "buyer_message");
					httpClient.post(url, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										JSONObject jsonObject = new JSONObject(
												new String(responseBody));
										JSONObject listJson = jsonObject
												.getJSONObject("datas");
										if (listJson.has("error")) {
											if (listJson.getString("error")
													.equals("请登录")) {
												Intent intent2 = new Intent(
														Broadcast.broadcastLgout);
												LocalBroadcastManager
														.getInstance(
																mContext)
														.sendBroadcast(intent2);
											} else {
												Toast.makeText(
														mContext,
														listJson.getString("error"),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else if (listJson.has("msg")) {
											Toast
													.makeText(
															mContext,
															listJson.getString("msg"),
															Toast.LENGTH_SHORT)
													.show();
											// A successful refund request removes the row the same
											// way delete does.
											mData.remove(row.position);
											notifyDataSetChanged();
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
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									error.printStackTrace();
									Toast.makeText(mContext, "网络异常",
											Toast.LENGTH_LONG).show();
								}

							});
				}
			});
			holder.wuliu = (Button) convertView.findViewById(R.id.wuliu);
			holder.wuliu.setFocusable(false);
			holder.wuliu.setFocusableInTouchMode(false);
			holder.wuliu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("OrderList", "wuliu = " + position);
					// Starts MineOrderWuliuActivity with the row's order_id; this button makes no
					// network call.
					Intent intent = new Intent(mContext,
							MineOrderWuliuActivity.class);
					intent.putExtra("order_id", mData.get(row.position).get(
							"order_id").toString());
					mContext.startActivity(intent);
				}
			});
			holder.shouhuo = (Button) convertView.findViewById(R.id.shouhuo);
			holder.shouhuo.setFocusable(false);
			holder.shouhuo.setFocusableInTouchMode(false);
			holder.shouhuo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("OrderList", "shouhuo = " + position);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					String url = WebAdd.webUrl
							+ "?act=member_order&op=order_receive&key=" + key;
					RequestParams params = new RequestParams();
					params.put("order_id", mData.get(row.position).get("order_id")
							.toString());
					httpClient.post(url, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										JSONObject jsonObject = new JSONObject(
												new String(responseBody));
										JSONObject listJson = jsonObject
												.getJSONObject("datas");
										if (listJson.has("error")) {
											if (listJson.getString("error")
													.equals("请登录")) {
												Intent intent2 = new Intent(
														Broadcast.broadcastLgout);
												LocalBroadcastManager
														.getInstance(
																mContext)
														.sendBroadcast(intent2);
											} else {
												Toast.makeText(
														mContext,
														listJson.getString("error"),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else if (listJson.has("msg")) {
											Toast
													.makeText(
															mContext,
															listJson.getString("msg"),
															Toast.LENGTH_SHORT)
													.show();
											mData.remove(row.position);
											notifyDataSetChanged();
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
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									error.printStackTrace();
									Toast.makeText(mContext, "网络异常",
											Toast.LENGTH_LONG).show();
								}

							});

				}
			});
			holder.pingjia = (Button) convertView.findViewById(R.id.pingjia);
			holder.pingjia.setFocusable(false);
			holder.pingjia.setFocusableInTouchMode(false);
			holder.pingjia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("OrderList", "pingjia = " + position);
					Intent intent = new Intent(mContext,
							MineOrderPingjiaActivity.class);
					// Starts MineOrderPingjiaActivity with the order_id of the row the holder
					// currently shows.
					intent.putExtra("order_id", mData.get(row.position).get(
							"order_id").toString());
					mContext.startActivity(intent);
				}
			});
			holder.list_inner = (ListView) convertView
					.findViewById(R.id.list_inner);
			// The tag lets a recycled view hand back this holder, along with the listeners that
			// close over it.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Only recycled rows also tag dingdannum with the position; a newly inflated row does
			// not get this tag.
			holder.dingdannum.setTag(Integer.valueOf(position));
		}
		// Set on every bind, new or recycled, because every button listener reads it at click
		// time.
		holder.position = position;
		// The inner value must be a List of string maps. getData copies it into the shape
		// LazyAdapter receives, and a new LazyAdapter is built on every bind.
		mDataInner = (List<Map<String, String>>) mData.get(position).get(
				"inner");
		LazyAdapter adapter = new LazyAdapter(mContext, getData());
		holder.list_inner.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildrenchange(holder.list_inner);
		// Each row map must contain dingdannum, dingdanzhuangtai, dingdansum and dingdanprice;
		// toString on a missing key throws NullPointerException.
		holder.dingdannum.setText(mData.get(position).get("dingdannum")
				.toString());
		holder.dingdanzhuangtai.setText(mData.get(position).get(
				"dingdanzhuangtai").toString());
		holder.dingdansum.setText(mData.get(position).get("dingdansum")
				.toString());
		holder.dingdanprice.setText(mData.get(position).get("dingdanprice")
				.toString());
		// A button shows only when its flag equals the String "1"; any other value, such as "0" or
		// Integer 1, hides it with GONE so it takes no space. Every bind sets all seven flags, so
		// a recycled row never keeps the previous row's buttons.
		if (mData.get(position).get("shanchu").equals("1")) {
			holder.shanchu.setVisibility(View.VISIBLE);
		} else {
			holder.shanchu.setVisibility(View.GONE);
		}
		if (mData.get(position).get("quxiao").equals("1")) {
			holder.quxiao.setVisibility(View.VISIBLE);
		} else {
			holder.quxiao.setVisibility(View.GONE);
		}
		if (mData.get(position).get("fukuan").equals("1")) {
			holder.fukuan.setVisibility(View.VISIBLE);
		} else {
			holder.fukuan.setVisibility(View.GONE);
		}
		if (mData.get(position).get("tuikuan").equals("1")) {
			holder.tuikuan.setVisibility(View.VISIBLE);
		} else {
			holder.tuikuan.setVisibility(View.GONE);
		}
		if (mData.get(position).get("wuliu").equals("1")) {
			holder.wuliu.setVisibility(View.VISIBLE);
		} else {
			holder.wuliu.setVisibility(View.GONE);
		}
		if (mData.get(position).get("shouhuo").equals("1")) {
			holder.shouhuo.setVisibility(View.VISIBLE);
		} else {
			holder.shouhuo.setVisibility(View.GONE);
		}
		if (mData.get(position).get("pingjia").equals("1")) {
			holder.pingjia.setVisibility(View.VISIBLE);
		} else {
			holder.pingjia.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's views together with the position the row currently shows. The listeners
	 * created at inflation close over this holder and read position from it.
	 */
	public class ViewHolder {
		int position;
		TextView dingdannum;
		TextView dingdanzhuangtai;
		TextView dingdansum;
		TextView dingdannumprice;
		TextView dingdanprice;
		TextView dingdancon;
		ListView list_inner;
		Button shanchu;
		Button quxiao;
		Button fukuan;
		Button tuikuan;
		Button wuliu;
		Button shouhuo;
		Button pingjia;
	}

	/**
	 * Builds one new map per item of mDataInner, in order, copying only shop_name, title, price,
	 * num and image; any other keys are dropped. Two items give a two-element list, and an empty
	 * inner list gives an empty one.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mDataInner.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("shop_name", mDataInner.get(i).get("shop_name"));
			map.put("title", mDataInner.get(i).get("title"));
			map.put("price", mDataInner.get(i).get("price"));
			map.put("num", mDataInner.get(i).get("num"));
			map.put("image", mDataInner.get(i).get("image"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Lists all installed packages and returns true at the first one whose name exactly equals the
	 * string compared here. A null list or no match gives false.
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

}
