/*
 * Shows a grid of goods for one category fetched from the shop server, with three spinners that
 * narrow the list by subcategory, region and sort order. initViews reads the category id, title
 * and list type from the launching intent and sends the first goods request. It also sends two
 * requests that fill the category and region spinners, then wires the spinners so each change
 * calls getTechanData or getTechanData2. Every goods request clears and refills the shared
 * techan_data_list and bumps the shared requests counter, so only the newest reply may refill it.
 * Tapping a tile opens ProDetailActivity with that item's name, id and price.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

/**
 * Needs intent extras techanChandi (shown as the title), gc_id (must parse as an int) and type; a
 * missing type makes the String switch in initViews throw a NullPointerException.
 */
public class TechanListActivity extends Activity {
	private SimpleAdapter techan_adapter;

	private SimpleAdapter chandi_adapter;

	/**
	 * Backing list of the goods grid; each map holds goods_id, text (name), text2 (sales count),
	 * text3 (price) and image (URL). It is cleared and refilled in place rather than replaced, so
	 * the adapter built on it keeps seeing the current contents.
	 */
	private List<Map<String, Object>> techan_data_list;

	private List<Map<String, Object>> techan_to_data_list;

	private List<Map<String, Object>> chandi_data_list;

	/**
	 * Assigned in initViews after the first goods request is sent; every goods reply calls
	 * notifyDataSetChanged on it, so it must be set before any reply is handled.
	 */
	TechanAdapter adapter;
	// 每发出一次商品请求加一：回复所属的请求已不是最近一次时，不再改动列表
	int requests;

	private int[] techanIcon = { R.drawable.techan_pro_a,
			R.drawable.techan_pro_b, R.drawable.techan_pro_b,
			R.drawable.techan_pro_a };

	private String[] techanIconName = { "黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼",
			"饼饼饼饼饼饼" };

	private String[] techanIconName2 = { "100", "200", "100", "200" };

	private String[] techanIconName3 = { "2.9", "3.8", "2.9", "3.8" };
	/**
	 * Target of ImageLoader for every item parsed by the first goods request in initViews.
	 */
	ImageView cuxiao_left_img;

	private String[] chandi = { "柳州", "桂林", "百色", "巴马", "柳州", "桂林", "百色", "巴马" };

	/**
	 * Only diqu gets an initial value here; the others stay null until initViews sets them from
	 * the intent or from defaults.
	 */
	String type, gc_id, goods_commend, paixu, pinlei, diqu = "";

	/**
	 * Each spinner list has a fixed entry at index 0 and, for category and region, server entries
	 * appended after it.
	 */
	private ArrayAdapter<String> adapter_techan_pinlei;
	private List<String> list_techan_pinlei = new ArrayList<String>();
	private ArrayAdapter<String> adapter_techan_diqu;
	private List<String> list_techan_diqu = new ArrayList<String>();
	private ArrayAdapter<String> adapter_techan_paixu;
	private List<String> list_techan_paixu = new ArrayList<String>();

	/**
	 * Category ids from class_list, stored by reply index, so spinner position n maps to
	 * gc_id_ids[n - 1] because of the extra entry at position 0.
	 */
	private String[] gc_id_ids = new String[28];
	/**
	 * Region ids from district_list, offset from the region spinner the same way: position n maps
	 * to diqu_id_ids[n - 1].
	 */
	private String[] diqu_id_ids = new String[28];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.techanlist);
		// Everything, including all network requests and listeners, is set up from here once per
		// creation.
		initViews();

	}

	private void initViews() {
		// Defaults: order key 1 and no recommended-only filter, overridden below by type.
		paixu = "1";
		goods_commend = "0";
		Intent intent = getIntent();
		String title = intent.getStringExtra("techanChandi");
		gc_id = intent.getStringExtra("gc_id");
		type = intent.getStringExtra("type");
		// type picks the starting query: "1" keeps order key 1, "2" uses order key 5, "3" keeps
		// order key 1 but adds goods_commend=1; any other value keeps the defaults.
		switch (type) {
		case "1":
			paixu = "1";
			break;
		case "2":
			paixu = "5";
			break;
		case "3":
			goods_commend = "1";
			break;
		default:
			break;
		}
		// The category filter starts at the intent's category, which is also what category
		// position 0 restores.
		pinlei = gc_id;

		RelativeLayout techan_chandi_tab = (RelativeLayout) findViewById(R.id.techan_chandi_tab);
		GridView techanGridView = (GridView) findViewById(R.id.techan_gridview);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		TextView techan_title = (TextView) findViewById(R.id.techan_title);
		cuxiao_left_img = (ImageView) findViewById(R.id.image);
		back_text.setVisibility(View.VISIBLE);
		// 隐藏产地tab
		techan_chandi_tab.setVisibility(View.GONE);
		techan_title.setText(title);
		// Created before any request is sent, because the reply handlers and the adapter both use
		// these list objects.
		techan_data_list = new ArrayList<Map<String, Object>>();
		techan_to_data_list = new ArrayList<Map<String, Object>>();

		DisplayImageOptions options;
		// Used inside the first request's reply handler to show each item's image with stub and
		// error drawables.
		options = new DisplayImageOptions.Builder()
				// 配置图片Drawable或ID在加载过程中显示
				.showStubImage(R.drawable.icon_empty)
				.showImageForEmptyUri(R.drawable.icon_empty)
				// 配置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.icon_error)
				// 启用内存缓存
				.cacheInMemory(true)
				// 启用外存缓存
				.cacheOnDisc(true)
				.build();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url;
		// gc_id must be numeric; a non-numeric value throws NumberFormatException here before any
		// request is sent.
		params.put("gc_id", Integer.parseInt(gc_id));
		// Example: type "2" gives goods_commend "0" and paixu "5", so the URL ends with
		// gc_id=G&orderkey=5; type "3" gives orderkey=1 plus goods_commend=1, which also goes into
		// params.
		if (goods_commend.equals("0")) {
			url = WebAdd.webUrl + "?act=goods&op=goods_list&gc_id=" + gc_id
					+ "&orderkey=" + paixu;
		} else {
			url = WebAdd.webUrl + "?act=goods&op=goods_list&gc_id=" + gc_id
					+ "&orderkey=" + paixu + "&goods_commend=" + goods_commend;
			params.put("goods_commend", goods_commend);
		}
		params.put("orderkey", Integer.parseInt(paixu));
		// Copied into a final local so the anonymous handler can later compare it with the current
		// counter value.
		final int request = ++requests;

		// The reply handler reads adapter and options; adapter is assigned further down in this
		// method.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A newer goods request was sent meanwhile, for example by a spinner change, so
				// this reply is dropped and cannot overwrite the newer list.
				if (request != requests) {
					return;
				}
				try {
					// get data
					String body = new String(responseBody);
					JSONObject dataJson = new JSONObject(body);
					JSONObject listJson = dataJson.getJSONObject("datas");
					// The server reports failures inside datas.error; the login-required message
					// sends the logout broadcast locally instead of a toast.
					if (listJson.has("error")) {
						// 请登录
						if (listJson.getString("error").equals("请登录")) {
							Intent intent = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(
									TechanListActivity.this)
									.sendBroadcast(intent);
						} else {
							Toast.makeText(TechanListActivity.this,
									listJson.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} else if (listJson.has("goods_list")) {
						JSONArray jsonArray = listJson
								.getJSONArray("goods_list");
						// Every key read below must be present; getString throws JSONException on
						// the first missing one, which jumps to the catch after earlier items were
						// already added.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String goods_id = jsonObject.getString("goods_id");
							String goods_name = jsonObject
									.getString("goods_name");
							String goods_price = jsonObject
									.getString("goods_price");
							String goods_marketprice = jsonObject
									.getString("goods_marketprice");
							String goods_image = jsonObject
									.getString("goods_image");
							String goods_salenum = jsonObject
									.getString("goods_salenum");
							String evaluation_good_star = jsonObject
									.getString("evaluation_good_star");
							String evaluation_count = jsonObject
									.getString("evaluation_count");
							String is_virtual = jsonObject
									.getString("is_virtual");
							String is_presell = jsonObject
									.getString("is_presell");
							String is_fcode = jsonObject.getString("is_fcode");
							String have_gift = jsonObject
									.getString("have_gift");
							String group_flag = jsonObject
									.getString("group_flag");
							String xianshi_flag = jsonObject
									.getString("xianshi_flag");
							String goods_image_url = jsonObject
									.getString("goods_image_url");

							// All items load into the same ImageView, so the image requested last
							// is the one left showing.
							ImageLoader.getInstance().displayImage(
									goods_image_url, cuxiao_left_img, options);
							// Only five of the parsed fields are kept; the map keys are the ones
							// the item click handler reads back.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("goods_id", goods_id);
							map.put("text", goods_name);
							map.put("text2", goods_salenum);
							map.put("text3", goods_price);
							map.put("image", goods_image_url);
							techan_data_list.add(map);
						}
						// Items are appended without clearing first; this is the first fill of the
						// list.
						adapter.notifyDataSetChanged();
					} else {
						// datas has neither error nor goods_list.
						Toast.makeText(TechanListActivity.this, "解析失败,请重试",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// Also reached when the body is not JSON or lacks a datas object.
					Toast.makeText(TechanListActivity.this, "解析失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failures are not checked against the request counter, so a failed older request
				// still shows the network toast.
				error.printStackTrace();
				Toast.makeText(TechanListActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();

			}

		});
		// The adapter wraps techan_data_list itself, so later clear and add calls on that list are
		// what the grid shows after notifyDataSetChanged.
		adapter = new TechanAdapter(this, techan_data_list);
		techanGridView.setAdapter(adapter);

		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		techanGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes the current list, which getTechanData and getTechanData2 clear
				// and refill, so it always refers to the shown contents.
				intent.putExtra("techanName", techan_data_list.get(position)
						.get("text").toString());
				// The goods_id is passed under the extra name gc_id.
				intent.putExtra("gc_id", techan_data_list.get(position)
						.get("goods_id").toString());
				intent.putExtra("techanPrice", techan_data_list.get(position)
						.get("text3").toString());
				intent.setClass(TechanListActivity.this,
						ProDetailActivity.class);
				startActivity(intent);

			}
		});

		TextView cainixihuan = (TextView) findViewById(R.id.cainixihuan);
		TextView tuijian = (TextView) findViewById(R.id.tuijian);
		TextView techan_more = (TextView) findViewById(R.id.techan_more);

		GridView techan_chandi = (GridView) findViewById(R.id.techan_chandi);
		Spinner techan_pinlei = (Spinner) findViewById(R.id.techan_pinlei);
		Spinner techan_diqu = (Spinner) findViewById(R.id.techan_diqu);
		Spinner techan_paixu = (Spinner) findViewById(R.id.techan_paixu);

		// Fixed first entry; server categories are appended after it, keeping the offset of one
		// used by gc_id_ids.
		list_techan_pinlei.add("全部分类");

		AsyncHttpClient client1 = new AsyncHttpClient();
		String url1 = WebAdd.webUrl + "?act=goods_class&op=index";
		RequestParams params1 = new RequestParams();
		// Asks for the subcategories of the intent's category.
		params1.put("gc_id", gc_id);
		client1.get(url1, params1, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// get data
					String body = new String(responseBody);
					JSONObject dataJson = new JSONObject(body);
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						// 请登录
						if (listJson.getString("error").equals("请登录")) {
							Intent intent = new Intent(
									Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(
									TechanListActivity.this).sendBroadcast(
									intent);
						} else {
							Toast.makeText(TechanListActivity.this,
									listJson.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} else if (listJson.has("class_list")) {
						JSONArray jsonArray = listJson
								.getJSONArray("class_list");
						// An empty class_list adds nothing and skips the refresh, leaving only the
						// fixed first entry.
						if (jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String gc_name = jsonObject
										.getString("gc_name");
								// This local gc_id shadows the field, so the field keeps the
								// intent's category id.
								String gc_id = jsonObject
										.getString("gc_id");
								list_techan_pinlei.add(gc_name);
								// Stored at the reply index i while the name lands at spinner
								// index i + 1; the array holds at most 28 ids.
								gc_id_ids[i] = gc_id;
							}
							// adapter_techan_pinlei is created after this request is sent but
							// before any reply is handled.
							adapter_techan_pinlei.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(TechanListActivity.this, "解析失败,请重试",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(TechanListActivity.this, "解析失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(TechanListActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();

			}

		});

		// Fixed first entry; regions are appended after it, matching the offset used by
		// diqu_id_ids.
		list_techan_diqu.add("所有地区");

		AsyncHttpClient client_diqu = new AsyncHttpClient();
		String url_diqu = WebAdd.webUrl + "?act=goods&op=district_list";
		RequestParams params_diqu = new RequestParams();
		params_diqu.put("gc_id", gc_id);
		client_diqu.get(url_diqu, params_diqu, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// get data
					String body = new String(responseBody);
					JSONObject dataJson = new JSONObject(body);
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						// 请登录
						if (listJson.getString("error").equals("请登录")) {
							Intent intent = new Intent(
									Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(
									TechanListActivity.this).sendBroadcast(
									intent);
						} else {
							Toast.makeText(TechanListActivity.this,
									listJson.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} else if (listJson.has("district_list")) {
						JSONArray jsonArray = listJson
								.getJSONArray("district_list");
						// An empty district_list leaves only the fixed entry and skips the
						// refresh.
						if (jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String gc_name = jsonObject
										.getString("dist_name");
								String gc_id = jsonObject
										.getString("dist_id");
								// Region id at reply index i pairs with the name at spinner
								// position i + 1.
								diqu_id_ids[i] = gc_id;
								list_techan_diqu.add(gc_name);
							}
							adapter_techan_diqu.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(TechanListActivity.this, "解析失败,请重试",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(TechanListActivity.this, "解析失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(TechanListActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();

			}

		});

		// Positions 0 and 1 both map to order key 1 in the sort listener; positions 2 to 4 map to
		// keys 2 to 4.
		list_techan_paixu.add("排序");
		list_techan_paixu.add("销量");
		list_techan_paixu.add("浏览量");
		list_techan_paixu.add("价格");
		list_techan_paixu.add("人气");

		// The three spinner adapters wrap the lists that the two reply handlers append to.
		adapter_techan_pinlei = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_techan_pinlei);
		adapter_techan_pinlei
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		techan_pinlei.setAdapter(adapter_techan_pinlei);
		// Starts each spinner on its fixed first entry.
		techan_pinlei.setSelection(0, true);

		adapter_techan_diqu = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_techan_diqu);
		adapter_techan_diqu
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		techan_diqu.setAdapter(adapter_techan_diqu);
		techan_diqu.setSelection(0, true);

		adapter_techan_paixu = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_techan_paixu);
		adapter_techan_paixu
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		techan_paixu.setAdapter(adapter_techan_paixu);
		techan_paixu.setSelection(0, true);

		// 第0项为“全部分类”，第n项对应 gc_id_ids[n - 1]
		techan_pinlei
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Example: picking position 3 sets pinlei to gc_id_ids[2], the third
						// category in class_list, and reloads with the current sort and region.
						// Positions above 20 fall to default and send no request.
						switch (arg2) {
						case 0:
							// Position 0 restores the intent's category.
							pinlei = gc_id;
							getTechanData(gc_id, paixu, diqu);
							break;
						case 1:
							pinlei = gc_id_ids[0];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 2:
							pinlei = gc_id_ids[1];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 3:
							pinlei = gc_id_ids[2];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 4:
							pinlei = gc_id_ids[3];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 5:
							pinlei = gc_id_ids[4];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 6:
							pinlei = gc_id_ids[5];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 7:
							pinlei = gc_id_ids[6];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 8:
							pinlei = gc_id_ids[7];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 9:
							pinlei = gc_id_ids[8];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 10:
							pinlei = gc_id_ids[9];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 11:
							pinlei = gc_id_ids[10];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 12:
							pinlei = gc_id_ids[11];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 13:
							pinlei = gc_id_ids[12];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 14:
							pinlei = gc_id_ids[13];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 15:
							pinlei = gc_id_ids[14];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 16:
							pinlei = gc_id_ids[15];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 17:
							pinlei = gc_id_ids[16];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 18:
							pinlei = gc_id_ids[17];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 19:
							pinlei = gc_id_ids[18];
							getTechanData(pinlei, paixu, diqu);
							break;
						case 20:
							pinlei = gc_id_ids[19];
							getTechanData(pinlei, paixu, diqu);
							break;
						default:
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// Makes the spinner visible again when nothing is selected.
						arg0.setVisibility(View.VISIBLE);
					}
				});

		techan_diqu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position n uses diqu_id_ids[n - 1]; positions above 20 fall to default and send
				// nothing.
				switch (arg2) {
				case 0:
					// Position 0 clears the region, which later category or sort changes then send
					// as dist_id.
					diqu = "";
					// Region changes go through getTechanData2 and not getTechanData; the chosen
					// region is also kept in diqu for later category and sort changes.
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 1:
					diqu = diqu_id_ids[0];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 2:
					diqu = diqu_id_ids[1];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 3:
					diqu = diqu_id_ids[2];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 4:
					diqu = diqu_id_ids[3];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 5:
					diqu = diqu_id_ids[4];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 6:
					diqu = diqu_id_ids[5];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 7:
					diqu = diqu_id_ids[6];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 8:
					diqu = diqu_id_ids[7];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 9:
					diqu = diqu_id_ids[8];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 10:
					diqu = diqu_id_ids[9];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 11:
					diqu = diqu_id_ids[10];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 12:
					diqu = diqu_id_ids[11];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 13:
					diqu = diqu_id_ids[12];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 14:
					diqu = diqu_id_ids[13];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 15:
					diqu = diqu_id_ids[14];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 16:
					diqu = diqu_id_ids[15];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 17:
					diqu = diqu_id_ids[16];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 18:
					diqu = diqu_id_ids[17];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 19:
					diqu = diqu_id_ids[18];
					getTechanData2(pinlei, paixu, diqu);
					break;
				case 20:
					diqu = diqu_id_ids[19];
					getTechanData2(pinlei, paixu, diqu);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		techan_paixu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only paixu changes here; the current category and region are sent along.
				switch (arg2) {
				// Positions 0 and 1 both send order key 1, so choosing either gives the same
				// query.
				case 0:
					paixu = "1";
					getTechanData(pinlei, paixu, diqu);
					break;
				case 1:
					paixu = "1";
					getTechanData(pinlei, paixu, diqu);
					break;
				case 2:
					paixu = "2";
					getTechanData(pinlei, paixu, diqu);
					break;
				case 3:
					paixu = "3";
					getTechanData(pinlei, paixu, diqu);
					break;
				case 4:
					paixu = "4";
					getTechanData(pinlei, paixu, diqu);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService is told of resume here and of pause in onPause, keeping the two calls paired
		// per visit.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Reloads the grid for a category, order key and region, using the goods_commend chosen from
	 * the intent's type. Returns techan_data_list at once, still empty; the reply fills that same
	 * list later.
	 */
	public List<Map<String, Object>> getTechanData(String gc_id, String order,
			String dist_id) {
		// Clearing and notifying before sending empties the grid right away; if the request then
		// fails, the grid stays empty.
		techan_data_list.clear();
		adapter.notifyDataSetChanged();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url;
		// Both gc_id and order must be numeric strings or parseInt throws before any request is
		// sent.
		params.put("gc_id", Integer.parseInt(gc_id));
		params.put("orderkey", Integer.parseInt(order));
		// dist_id goes only in params, not into the URL string built below.
		params.put("dist_id", dist_id);
		// Same recommended-only rule as the first request: goods_commend is added to the URL and
		// params only when it is not "0".
		if (goods_commend.equals("0")) {
			url = WebAdd.webUrl + "?act=goods&op=goods_list&gc_id=" + gc_id
					+ "&orderkey=" + order;
		} else {
			url = WebAdd.webUrl + "?act=goods&op=goods_list&gc_id=" + gc_id
					+ "&orderkey=" + order + "&goods_commend=" + goods_commend;
			params.put("goods_commend", goods_commend);
		}
		// Bumping the counter makes any reply still pending from an earlier goods request stale.
		final int request = ++requests;

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Stale replies are ignored, so quick spinner changes only show the result of the
				// last request.
				if (request != requests) {
					return;
				}
				try {
					// get data
					String body = new String(responseBody);
					JSONObject dataJson = new JSONObject(body);
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						// 请登录
						if (listJson.getString("error").equals("请登录")) {
							Intent intent = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(
									TechanListActivity.this)
									.sendBroadcast(intent);
						} else {
							Toast.makeText(TechanListActivity.this,
									listJson.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} else if (listJson.has("goods_list")) {
						JSONArray jsonArray = listJson
								.getJSONArray("goods_list");
						// Unlike the first request, each item here must also carry goods_commonid,
						// or getString throws and parsing stops.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String goods_commonid = jsonObject
									.getString("goods_commonid");
							String goods_id = jsonObject.getString("goods_id");
							String goods_name = jsonObject
									.getString("goods_name");
							String goods_price = jsonObject
									.getString("goods_price");
							String goods_marketprice = jsonObject
									.getString("goods_marketprice");
							String goods_image = jsonObject
									.getString("goods_image");
							String goods_salenum = jsonObject
									.getString("goods_salenum");
							String evaluation_good_star = jsonObject
									.getString("evaluation_good_star");
							String evaluation_count = jsonObject
									.getString("evaluation_count");
							String is_virtual = jsonObject
									.getString("is_virtual");
							String is_presell = jsonObject
									.getString("is_presell");
							String is_fcode = jsonObject.getString("is_fcode");
							String have_gift = jsonObject
									.getString("have_gift");
							String group_flag = jsonObject
									.getString("group_flag");
							String xianshi_flag = jsonObject
									.getString("xianshi_flag");
							String goods_image_url = jsonObject
									.getString("goods_image_url");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("goods_id", goods_id);
							map.put("text", goods_name);
							map.put("text2", goods_salenum);
							map.put("text3", goods_price);
							map.put("image", goods_image_url);
							techan_data_list.add(map);
						}
						// The list was cleared when the request was sent, so this shows only this
						// reply's items.
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(TechanListActivity.this, "解析失败,请重试",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(TechanListActivity.this, "解析失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(TechanListActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();

			}

		});
		// The same list object the adapter wraps, returned before the reply has arrived.
		return techan_data_list;
	}

	// 按地区筛选，只以 dist_id 查询
	public List<Map<String, Object>> getTechanData2(String gc_id, String order,
			String dist_id) {
		// Like getTechanData, the grid empties at once and stays empty if the request fails.
		techan_data_list.clear();
		adapter.notifyDataSetChanged();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url;
		// Neither category, order key nor goods_commend is sent, so the server sees only the
		// region id.
		params.put("dist_id", dist_id);

		// The region id is in the URL and also in params.
		url = WebAdd.webUrl + "?act=goods&op=goods_list&dist_id=" + dist_id;
		// Shares the counter with getTechanData, so a region change makes a pending category or
		// sort reply stale, and the reverse.
		final int request = ++requests;

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Dropped when a later goods request of either kind has been sent since this one.
				if (request != requests) {
					return;
				}
				try {
					// get data
					String body = new String(responseBody);
					JSONObject dataJson = new JSONObject(body);
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						// 请登录
						if (listJson.getString("error").equals("请登录")) {
							Intent intent = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(
									TechanListActivity.this)
									.sendBroadcast(intent);
						} else {
							Toast.makeText(TechanListActivity.this,
									listJson.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} else if (listJson.has("goods_list")) {
						JSONArray jsonArray = listJson
								.getJSONArray("goods_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String goods_commonid = jsonObject
									.getString("goods_commonid");
							String goods_id = jsonObject.getString("goods_id");
							String goods_name = jsonObject
									.getString("goods_name");
							String goods_price = jsonObject
									.getString("goods_price");
							String goods_marketprice = jsonObject
									.getString("goods_marketprice");
							String goods_image = jsonObject
									.getString("goods_image");
							String goods_salenum = jsonObject
									.getString("goods_salenum");
							String evaluation_good_star = jsonObject
									.getString("evaluation_good_star");
							String evaluation_count = jsonObject
									.getString("evaluation_count");
							String is_virtual = jsonObject
									.getString("is_virtual");
							String is_presell = jsonObject
									.getString("is_presell");
							String is_fcode = jsonObject.getString("is_fcode");
							String have_gift = jsonObject
									.getString("have_gift");
							String group_flag = jsonObject
									.getString("group_flag");
							String xianshi_flag = jsonObject
									.getString("xianshi_flag");
							String goods_image_url = jsonObject
									.getString("goods_image_url");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("goods_id", goods_id);
							map.put("text", goods_name);
							map.put("text2", goods_salenum);
							map.put("text3", goods_price);
							map.put("image", goods_image_url);
							techan_data_list.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(TechanListActivity.this, "解析失败,请重试",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(TechanListActivity.this, "解析失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(TechanListActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();

			}

		});
		// Returned before the reply arrives; the reply handler fills this same list later.
		return techan_data_list;
	}
}
