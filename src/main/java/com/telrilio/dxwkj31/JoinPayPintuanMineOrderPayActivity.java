/*
 * Runs the checkout screen for joining a group-buy team. On creation it reads the stored user key
 * from local SQLite and posts a join_a_team request. The response fills in the address, one goods
 * row, the freight and the total, and it stores the hash strings that later requests send back.
 * The pickup switch and the address-change broadcast recompute freight and total from the shared
 * field yunfeis and the member-price text in zongjia. The submit button posts groupbuy_buy_step2
 * and, on a pay_sn, shows a payment-method dialog that opens MineOrderPayWebActivity and finishes
 * this screen. The hash fields hold empty strings until the first response has been parsed.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinPayPintuanMineOrderPayActivity extends Activity {
	/**
	 * Rows handed to the adapter; each successful join response appends exactly one row built from
	 * the first goods entry.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	private AlertDialog.Builder builder;// 对话框
	private MineOrderPayListEditorAdapter mAdapter;
	private ListView mine_order_pay_listview;
	/**
	 * Enabled only when the join response reports is_pick as the exact string "true"; otherwise it
	 * is disabled and has no listener.
	 */
	Switch ziti;
	TextView total_pricetext;
	TextView yunfei;
	/**
	 * Shows the member price from the intent, and every total calculation parses this text with
	 * Double.valueOf, so it must hold a plain decimal number.
	 */
	TextView zongjia;
	TextView tuanzhang;
	
	
	/**
	 * Copied from intent extras in initViews; team_id is sent with both the join request and the
	 * submit request.
	 */
	String groupbuy_lead_price,groupbuy_member_price,group_num,team_id;

	/**
	 * An empty string means no delivery address is chosen, and submitting without pickup is
	 * refused while it is empty. It is set from address_info in the join response or from the
	 * address broadcast, and submit parses it with Integer.valueOf.
	 */
	String address_id_id = "";// 地址id
	String vat_hash_hash = "";// 增值税hash
	/**
	 * Read from row id 1 of the local userkey table and appended to every request URL; it stays
	 * empty when no row matches.
	 */
	String key ="";//key
	
	
	/**
	 * Taken from the join response and sent back with each change_address request so the server
	 * can recompute freight.
	 */
	String freight_hash_hash ="";//hash
	/**
	 * These two hashes and vat_hash_hash are captured from the join response and posted unchanged
	 * with the submit request.
	 */
	String offpay_hash_hash ="";//hash
	String offpay_hash_batch_batch ="";//hash
	/**
	 * Added to the submit parameters only when non-empty.
	 */
	String voucher ="";//代金券
	/**
	 * Raw server flag; only the exact text "true" turns on the pickup switch and reads
	 * pick_address.
	 */
	String is_pick ="";//是否可以自提数据库
	String pick_address ="";//自提地址
	/**
	 * Set to 1 when the pickup switch is checked and 0 otherwise. It selects the submit branch and
	 * is also posted as the is_pick parameter.
	 */
	int is_is_pick = 0;//是否使用自提
	
	/**
	 * Latest freight amount as a numeric string, taken from the join response or a change_address
	 * response. It is restored to the display when pickup is switched off.
	 */
	String yunfeis = "";
	BroadcastReceiver mItemViewListClickReceiver;//地址选择广播，onDestroy时注销
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pintuan_mine_order_pay);
		initViews();// 初始化页面的控件，包括监听

	}

	/**
	 * Reads the intent extras, binds views and the button handlers, loads the key, starts the join
	 * request and registers the address receiver. Every listener and callback captures locals from
	 * here, so they must stay final.
	 */
	private void initViews() {
		Intent intent = getIntent();
		
		// The value from the "gc_id" extra is posted as the goods_id parameter.
		String gc_id = intent.getStringExtra("gc_id");
		String groupbuy_id = intent.getStringExtra("groupbuy_id");
		String cart_id = intent.getStringExtra("cart_id");
		groupbuy_lead_price = intent.getStringExtra("groupbuy_lead_price");
		groupbuy_member_price = intent.getStringExtra("groupbuy_member_price");
		group_num = intent.getStringExtra("group_num");
		team_id = intent.getStringExtra("team_id");
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		final TextView nametext = (TextView) findViewById(R.id.name);
		final TextView addresstext = (TextView) findViewById(R.id.address);
		TextView num = (TextView)findViewById(R.id.num);
		
		total_pricetext = (TextView) findViewById(R.id.total_price);
		yunfei = (TextView)findViewById(R.id.yunfei);
		zongjia = (TextView)findViewById(R.id.zongjia);
		tuanzhang = (TextView)findViewById(R.id.tuanzhang);   
		TextView youhui = (TextView)findViewById(R.id.youhui);
		TextView youhuiquan = (TextView)findViewById(R.id.youhuiquan);
		TextView zengpin = (TextView)findViewById(R.id.zengpin);
		ziti = (Switch)findViewById(R.id.ziti);
		
		
		// Member and leader prices are displayed as given; zongjia's text then becomes the base of
		// every total.
		zongjia.setText(groupbuy_member_price);
		tuanzhang.setText(groupbuy_lead_price);
		num.setText(group_num);
		
		
		Button tijiao = (Button) findViewById(R.id.tijiao);
		mine_order_pay_listview = (ListView) findViewById(R.id.mine_order_pay_listview);

		final LinearLayout order_add = (LinearLayout)findViewById(R.id.order_add);
		final LinearLayout order_add_ziti = (LinearLayout)findViewById(R.id.order_add_ziti);
		final TextView zitidizhi = (TextView)findViewById(R.id.zitidizhi);
		// Opens the address screen with type "1"; the chosen address comes back through the
		// broadcastAddressToBuy broadcast rather than an activity result.
		order_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_add = new Intent(
						JoinPayPintuanMineOrderPayActivity.this, MineAddActivity.class);
				intent_add.putExtra("type","1");
				startActivity(intent_add);
			}
		});
		
		youhui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		youhuiquan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		zengpin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// The query is synchronous and runs on the UI thread before any request, because the
		// request URL needs the key. If several rows match, the last one wins.
		SQLiteDatabase db5 = new DatabaseHelper(this,
				"xw_lxs").getReadableDatabase();
		Cursor cursor = db5.query("userkey", new String[] { "id", "username",
				"key" }, "id=?", new String[] { "1" }, null, null, null,
				null);
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key")); // 获取用户key

		}
		cursor.close();
		db5.close();

		// 点击事件
		back_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回之前页面
				JoinPayPintuanMineOrderPayActivity.this.finish();
			}
		});
		
		//请求数据
		AsyncHttpClient client = new AsyncHttpClient();
		// The key travels in the query string, while the order identifiers go in the POST body.
		String url = WebAdd.webUrl +"?act=member_buy&op=join_a_team&key="+key;
		RequestParams params = new RequestParams();
		params.put("goods_id", gc_id);
		params.put("cart_id", cart_id);
		params.put("team_id", team_id);
		params.put("groupbuy_id", groupbuy_id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				
					JSONObject dataJson;
					try {
						dataJson = new JSONObject(new String(bytes));
						JSONObject listJson = dataJson
								.getJSONObject("datas");
						// A "请登录" error broadcasts a logout to the rest of the app; any other
						// error text is shown as a toast and nothing else is filled in.
						if (listJson.has("error")) {
							if (listJson.getString("error").equals("请登录")) {
								Intent intent2 = new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(JoinPayPintuanMineOrderPayActivity.this)
										.sendBroadcast(intent2);
							} else {
								Toast.makeText(
										JoinPayPintuanMineOrderPayActivity.this,
										listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}
							
						} else if(listJson.has("store_cart_list")){
							// address_info is optional. A missing address_id or any exception
							// shows the add-address prompt and leaves address_id_id unchanged.
							if(listJson.has("address_info")){
								//地址信息
								try{
									JSONObject jsonObject2 = listJson
											.getJSONObject("address_info");
									if(jsonObject2.has("address_id")){
										String address_id = jsonObject2.getString("address_id");
										String true_name = jsonObject2.getString("true_name");
										String area_info = jsonObject2.getString("area_info");
										String address = jsonObject2.getString("address");
										
										address_id_id = address_id;
										
										nametext.setText(true_name);
										addresstext.setText(area_info+address);
										
										
									}else{
										addresstext.setText("请添加或选择地址");
									}
								}catch(Exception e){
									addresstext.setText("请添加或选择地址");
								}
							}else{
								addresstext.setText("请添加或选择地址");
							}
							
							// Only store key "1" and goods key "0" are read, so other stores or
							// goods in the response are ignored. A missing key throws
							// JSONException, which the catch below turns into a toast.
							JSONObject jsonObject = listJson.getJSONObject("store_cart_list");
							
							//这样便得到了其中1的值
							JSONObject jsonObject1 = jsonObject.getJSONObject("1");
							
							JSONObject jsonObject2 = jsonObject1
									.getJSONObject("goods_list");
							//这样便得到了其中0的值
							JSONObject jsonObject6 = jsonObject2.getJSONObject("0");
							
							double sum = 0;
							// 数据的绑定
							mAdapter = new MineOrderPayListEditorAdapter(JoinPayPintuanMineOrderPayActivity.this);
							mine_order_pay_listview.setAdapter(mAdapter);
							String store_name = jsonObject6.getString("store_name");
							
							String goods_num = jsonObject6.getString("goods_num");
							String goods_name = jsonObject6.getString("goods_name");
							String goods_price = jsonObject6.getString("goods_price");
							String goods_freight = jsonObject6.getString("goods_freight");
							String goods_image_url = jsonObject6.getString("goods_image_url");
							sum += Double.valueOf(goods_freight);

							Map<String, String> item = new HashMap<String, String>();
							item.put("cart_id", cart_id);
							item.put("name",store_name);
							item.put("detail", goods_name);
							item.put("price",goods_price);
							item.put("sum",goods_num);
							item.put("goods_image_url",goods_image_url);
							mData.add(item);

							mAdapter.setData(mData);
							
							// Defaults to "0" when freight_total or its "1" entry is absent; the
							// empty catch keeps that default.
							String yunfeinum = "0";
							try{
								JSONObject jsonObjectfreight = listJson.getJSONObject("freight_total");
								yunfeinum = jsonObjectfreight.getString("1");
							}catch(Exception e){
								
							}
							
							yunfeis = yunfeinum;
							// These getString calls throw if a field is absent. By then the goods
							// row and address are already shown, but the hash fields and freight
							// display are not updated.
							String freight_hash = listJson.getString("freight_hash");
							String vat_hash = listJson.getString("vat_hash");
							String offpay_hash = listJson.getString("offpay_hash");
							
							String offpay_hash_batch = listJson.getString("offpay_hash_batch");
							
							is_pick = listJson.getString("is_pick");
							
							// The listener is attached only in this branch, so pickup can only be
							// toggled when the server allows it.
							if(is_pick.equals("true")){
								pick_address = listJson.getString("pick_address");
								ziti.setEnabled(true);
								ziti.setOnCheckedChangeListener(new OnCheckedChangeListener() {
									
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										// Checked means pickup: the delivery address block is
										// hidden, freight is forced to zero, and the total equals
										// the member price. For example, zongjia "25" gives
										// freight "0.00" and total "25.00".
										if(isChecked){
											is_is_pick = 1;
											order_add.setVisibility(View.GONE);
											order_add_ziti.setVisibility(View.VISIBLE);
											
											zitidizhi.setText(pick_address);
											//更新加载运费
											String result0 = "0";
											BigDecimal big0 = new BigDecimal(result0);
											
											yunfei.setText(big0.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
											
											//更新加载订单总数
											double total_double = Double.valueOf(result0) +Double.valueOf(zongjia.getText().toString());
											
											
											// The double sum is turned into a decimal string and
											// then rounded half-up to two places for display. For
											// example, 12.5 + 25 gives "37.5" and then "37.50".
											String result = String.valueOf(total_double);
											BigDecimal big = new BigDecimal(result);
											
											total_pricetext.setText(big.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
										}else{
											// Unchecked restores delivery. Freight comes back from
											// yunfeis, which must be a numeric string because
											// BigDecimal and Double.valueOf both parse it here.
											is_is_pick = 0;
											order_add.setVisibility(View.VISIBLE);
											order_add_ziti.setVisibility(View.GONE);
											
											//更新加载运费
											String result0 = yunfeis;
											BigDecimal big0 = new BigDecimal(result0);
											
											yunfei.setText(big0.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
											
											//更新加载订单总数
											double total_double = Double.valueOf(result0) +Double.valueOf(zongjia.getText().toString());
											
											
											String result = String.valueOf(total_double);
											BigDecimal big = new BigDecimal(result);
											
											total_pricetext.setText(big.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
										}
									}
								});
							}else{
								ziti.setEnabled(false);
							}
							
							
							// The hashes are stored only after every required getString above has
							// succeeded.
							vat_hash_hash = vat_hash;
							
							offpay_hash_hash = offpay_hash;
							
							offpay_hash_batch_batch = offpay_hash_batch;
							
							
							freight_hash_hash = freight_hash;
							
							
							//更新加载运费
							String result0 = yunfeinum;
							// Initial display. For example, freight "8" shows as "8.00", and with
							// zongjia "25" the total is 8.0 + 25.0 = 33.0, shown as "33.00".
							BigDecimal big0 = new BigDecimal(result0);
							
							yunfei.setText(big0.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
							
							//更新加载订单总数
							String result2 = String.valueOf(Double.valueOf(yunfeinum) + Double.valueOf(zongjia.getText().toString()));
							BigDecimal big2 = new BigDecimal(result2);
							
							total_pricetext.setText(big2.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
							
							
						}else{
							// Reached when datas has neither error nor store_cart_list.
							Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
									"解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
						
						

					} catch (JSONException e) {
						Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
								"解析失败", Toast.LENGTH_SHORT).show();
					}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// Covers transport failures and non-success HTTP statuses; nothing on screen
				// changes except the toast.
				throwable.printStackTrace();
				Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
						"网络异常", Toast.LENGTH_LONG).show();
			}
		});
		
		
		//提交订单
		tijiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The two branches differ in their address_id value, in the ifcart parameter and
				// in the number of payment choices they offer.
				AsyncHttpClient client = new AsyncHttpClient();
				String url = WebAdd.webUrl +"?act=member_buy&op=groupbuy_buy_step2&key="+key;
				// Pickup branch: no address check is made, and the literal text "自提" is posted as
				// address_id.
				if(is_is_pick == 1){
					RequestParams params = new RequestParams();
					params.put("cart_id", cart_id);
					params.put("address_id", "自提");
					params.put("vat_hash", vat_hash_hash);
					params.put("offpay_hash", offpay_hash_hash);
					params.put("offpay_hash_batch", offpay_hash_batch_batch);
					params.put("pay_name", "online");
					params.put("is_pick", is_is_pick);
					params.put("team_id", team_id);
					
					// The group price posted is whatever zongjia currently displays.
					params.put("goods_group_price", zongjia.getText().toString());
					if(voucher.length() != 0){
						params.put("voucher", voucher);
					}
					client.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {

							try {
								JSONObject dataJson = new JSONObject(
										new String(bytes));

								JSONObject listJson = dataJson.getJSONObject("datas");
								if (listJson.has("error")) {
									if (listJson.getString("error").equals("请登录")) {
										Intent intent2 = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(JoinPayPintuanMineOrderPayActivity.this)
												.sendBroadcast(intent2);
									} else {
										Toast.makeText(
												JoinPayPintuanMineOrderPayActivity.this,
												listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								}else if(listJson.has("pay_sn")){
									//数据返回正常，则支付
									final String pay_sn_str = listJson.getString("pay_sn");
									//点击事件
									android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
											JoinPayPintuanMineOrderPayActivity.this);
									// Only a response containing pay_sn reaches this dialog; its
									// value is captured final for the click handler.
									builder.setTitle("请选择支付方式");//设置对话框标题

									//创建一个单选按钮的数组
									String[] choices={"微信支付","支付宝支付","银联支付"};
									//创建一个单选对话框
									builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
										// The tapped index is passed as the "type" extra, so the
										// order of the choices array defines what each type means.
										// Index 0 goes ahead only when the package check passes;
										// every launch dismisses the dialog and finishes this
										// screen.
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//点击单选按钮事件的监听器
											if(which==0){
												//点击微信支付的时候，应该判断用户手机是否安装微信
												if(isWeixinAvilible(JoinPayPintuanMineOrderPayActivity.this)){
													Intent intent = new Intent();
													intent.putExtra("type", String.valueOf(which));
													intent.putExtra("key", key);
													intent.putExtra("pay_sn", pay_sn_str);
													intent.setClass(JoinPayPintuanMineOrderPayActivity.this, MineOrderPayWebActivity.class);
													startActivity(intent);
													dialog.dismiss();
													JoinPayPintuanMineOrderPayActivity.this.finish();
												}else{
													Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
															"需要安装微信才能使用该功能",Toast.LENGTH_LONG).show();
												}
											}else{
												Intent intent = new Intent();
												intent.putExtra("type", String.valueOf(which));
												intent.putExtra("key", key);
												intent.putExtra("pay_sn", pay_sn_str);
												intent.setClass(JoinPayPintuanMineOrderPayActivity.this, MineOrderPayWebActivity.class);
												startActivity(intent);
												dialog.dismiss();
												JoinPayPintuanMineOrderPayActivity.this.finish();
											}
										}
									});

									// The cancel button has no action; the dialog closes, and the
									// order can be submitted again from the button.
									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									builder.show();
								} else {
									Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
											"解析失败,请重试", Toast.LENGTH_SHORT).show();
								}



							} catch (JSONException e) {
								Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
										"解析失败", Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes,
											  Throwable throwable) {
							throwable.printStackTrace();
							Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
									"网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}else{
					// Delivery branch: nothing is posted until an address id has been set by the
					// response or the broadcast.
					if(address_id_id.length() ==0){
						Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
								"请添加或者选择收货地址", Toast.LENGTH_LONG).show();
					}else{
					RequestParams params = new RequestParams();
					// ifcart 0 is sent only in this branch.
					params.put("ifcart", 0);
					params.put("cart_id", cart_id);
					// Integer.valueOf requires the stored id to be a decimal integer string;
					// otherwise it throws inside this click handler.
					params.put("address_id", Integer.valueOf(address_id_id));
					params.put("vat_hash", vat_hash_hash);
					params.put("offpay_hash", offpay_hash_hash);
					params.put("offpay_hash_batch", offpay_hash_batch_batch);
					params.put("pay_name", "online");
					params.put("is_pick", is_is_pick);
					params.put("team_id", team_id);
					
					params.put("goods_group_price", zongjia.getText().toString());
					if(voucher.length() != 0){
						params.put("voucher", voucher);
					}
					client.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {

							try {
								JSONObject dataJson = new JSONObject(
										new String(bytes));

								JSONObject listJson = dataJson.getJSONObject("datas");
								if (listJson.has("error")) {
									if (listJson.getString("error").equals("请登录")) {
										Intent intent2 = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(JoinPayPintuanMineOrderPayActivity.this)
												.sendBroadcast(intent2);
									} else {
										Toast.makeText(
												JoinPayPintuanMineOrderPayActivity.this,
												listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								}else if(listJson.has("pay_sn")){
									//数据返回正常，则支付
									final String pay_sn_str = listJson.getString("pay_sn");
									//点击事件
									android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
											JoinPayPintuanMineOrderPayActivity.this);
									// This dialog offers four choices, so index 3 also reaches the
									// web activity with type "3".
									builder.setTitle("请选择支付方式");//设置对话框标题

									//创建一个单选按钮的数组
									String[] choices={"微信支付","支付宝支付","银联支付","翼支付"};
									//创建一个单选对话框
									builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//点击单选按钮事件的监听器
											if(which==0){
												//点击微信支付的时候，应该判断用户手机是否安装微信
												if(isWeixinAvilible(JoinPayPintuanMineOrderPayActivity.this)){
													Intent intent = new Intent();
													intent.putExtra("type", String.valueOf(which));
													intent.putExtra("key", key);
													intent.putExtra("pay_sn", pay_sn_str);
													intent.setClass(JoinPayPintuanMineOrderPayActivity.this, MineOrderPayWebActivity.class);
													startActivity(intent);
													dialog.dismiss();
													JoinPayPintuanMineOrderPayActivity.this.finish();
												}else{
													Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
															"需要安装微信才能使用该功能",Toast.LENGTH_LONG).show();
												}
											}else{
												Intent intent = new Intent();
												intent.putExtra("type", String.valueOf(which));
												intent.putExtra("key", key);
												intent.putExtra("pay_sn", pay_sn_str);
												intent.setClass(JoinPayPintuanMineOrderPayActivity.this, MineOrderPayWebActivity.class);
												startActivity(intent);
												dialog.dismiss();
												JoinPayPintuanMineOrderPayActivity.this.finish();
											}
										}
									});

									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									builder.show();
								} else {
									Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
											"解析失败,请重试", Toast.LENGTH_SHORT).show();
								}



							} catch (JSONException e) {
								Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
										"解析失败", Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes,
											  Throwable throwable) {
							throwable.printStackTrace();
							Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
									"网络异常", Toast.LENGTH_LONG).show();
						}
					});
					}
				}			
			}
		});

		// The receiver is registered for the lifetime of the activity and removed in onDestroy.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Broadcast.broadcastAddressToBuy);
		mItemViewListClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The name, address and id are updated from the extras before the freight request,
				// so a failed request still leaves the new address selected.
				nametext.setText(intent.getStringExtra("add_name"));
				addresstext.setText(intent.getStringExtra("add_con"));
				address_id_id = intent.getStringExtra("address_id");
				
				
				
				AsyncHttpClient client = new AsyncHttpClient();
				// Posts the new area and city with freight_hash; that hash is empty if the join
				// response has not been parsed yet.
				String url = WebAdd.webUrl +"?act=member_buy&op=change_address&key="+key;
				RequestParams params = new RequestParams();
				params.put("area_id", intent.getStringExtra("area_id"));
				params.put("city_id", intent.getStringExtra("city_id"));
				params.put("freight_hash", freight_hash_hash);
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {



						try {
							JSONObject dataJson = new JSONObject(
									new String(bytes));

							JSONObject listJson = dataJson
									.getJSONObject("datas");
							// Same error handling as the join response; a response with neither
							// error nor content is ignored silently.
							if (listJson.has("error")) {
								if (listJson.getString("error").equals("请登录")) {
									Intent intent2 = new Intent(Broadcast.broadcastLgout);
									LocalBroadcastManager.getInstance(JoinPayPintuanMineOrderPayActivity.this)
											.sendBroadcast(intent2);
								} else {
									Toast.makeText(
											JoinPayPintuanMineOrderPayActivity.this,
											listJson.getString("error"), Toast.LENGTH_SHORT).show();
								}
							} else if(listJson.has("content")){
								
								JSONObject jsonObject2 = listJson.getJSONObject("content");
								
								// Freight for store "1" is stored in yunfeis first, so a later
								// switch toggle restores this new value.
								String yunfeinum = jsonObject2.getString("1");
								yunfeis = yunfeinum;
								
								
								//更新加载运费
								String result0 = yunfeinum;
								BigDecimal big0 = new BigDecimal(result0);
								
								yunfei.setText(big0.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
								
								//更新加载订单总数
								double total_double = Double.valueOf(yunfeinum) +Double.valueOf(zongjia.getText().toString());
								
								
								// Same rounding as elsewhere. For example, new freight "10" and
								// zongjia "25" give "35.0", shown as "35.00".
								String result = String.valueOf(total_double);
								BigDecimal big = new BigDecimal(result);
								
								total_pricetext.setText(big.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
							}

						} catch (JSONException e) {
							Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
									"解析失败", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes,
										  Throwable throwable) {
						throwable.printStackTrace();
						Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
								"网络异常", Toast.LENGTH_LONG).show();
					}
				});					
			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver,
				intentFilter);
	}
	
	/**
	 * 判断用户手机是否安装微信
	 * @param context
	 * @return 是否安装微信的boolean
	 */
	public static boolean isWeixinAvilible(Context context) {
		// Linear scan of installed packages comparing exact package names; it returns false when
		// the list is null or has no match.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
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
	
	/**
	 *
	 * @param key
	 *            用户key
	 */
	private void pay(String key, String pay_sn) {

		// Sends a GET with pay_sn and key in the URL, and the key again as a parameter. Only error
		// responses are handled, with the same logout and toast rule; a success body is not read.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl +"?act=member_payment&op=pay&pay_sn="+pay_sn+"&key="+key;
		RequestParams params = new RequestParams();
		params.put("key", key);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				try {
					JSONObject dataJson = new JSONObject(new String(bytes));
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						if (listJson.getString("error").equals("请登录")) {
							Intent intent2 = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(JoinPayPintuanMineOrderPayActivity.this)
									.sendBroadcast(intent2);
						} else {
							Toast.makeText(
									JoinPayPintuanMineOrderPayActivity.this,
									listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
							"解析失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(JoinPayPintuanMineOrderPayActivity.this,
						"网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Binds a new adapter and appends four identical sample rows. They use keys (total,
	 * kuaidiprice, dingdannum, dingdanprice) that differ from the keys of the rows built from the
	 * join response.
	 */
	private void initData() {
		// 数据的绑定
		mAdapter = new MineOrderPayListEditorAdapter(this);
		mine_order_pay_listview.setAdapter(mAdapter);

		// 数据生成
		for (int i = 0; i < 4; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", "小吃\n零食");
			item.put("price", "10\n20");
			item.put("total", "x2\nx4");

			item.put("kuaidiprice", "10");
			item.put("dingdannum", "6");
			item.put("dingdanprice", "100");

			mData.add(item);
		}

		mAdapter.setData(mData);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before broadcasting, so this activity does not react to its
		// own later broadcasts.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
		// Tells listeners of broadcastPayToCar that this screen has closed, whether or not an
		// order was placed.
		Intent intent = new Intent(Broadcast.broadcastPayToCar);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume is paired with StatService.onPause in onPause so page sessions are
		// timed.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
