/*
 * Runs the order confirmation screen: it reads the login key from the local SQLite table, posts
 * the cart to buy_step1, and fills in the address, goods rows, freight, voucher choice, pickup
 * switch and payable total from the reply. The submit button posts buy_step2 with the hash strings
 * saved from buy_step1, then offers a payment-method dialog that opens MineOrderPayWebActivity
 * with key and pay_sn. An address broadcast from MineAddActivity replaces address_id_id and asks
 * change_address for new freight. The listeners share the fields for key, hashes, address id,
 * freight, voucher and pickup flag, so buy_step1 must finish before submit or address change send
 * filled-in values.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderPayActivity extends Activity{
	/**
	 * Replaced by a new adapter each time buy_step1 parses successfully; rows come from mData.
	 */
	private MineOrderPayListEditorAdapter mAdapter;
	private ListView mine_order_pay_listview;
	/**
	 * Each row map holds cart_id, name (the store name), detail, price, sum (the quantity) and
	 * goods_image_url. Rows are appended and never removed here.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	/**
	 * address_id_id empty means no delivery address. The three hash fields go back to buy_step2
	 * and freight_hash_hash to change_address. voucher is empty when none is chosen, else
	 * "voucher_t_id|voucher_store_id|voucher_price".
	 */
	String address_id_id = "",vat_hash_hash = "",key = "",freight_hash_hash = "",offpay_hash_hash = "",offpay_hash_batch_batch = "",voucher = "";
	/**
	 * is_pick keeps the server's string; only the exact value "true" turns the pickup switch on.
	 * pick_address is the text shown while pickup is selected.
	 */
	String is_pick = "",pick_address = "";
	/**
	 * 1 while the pickup switch is checked, else 0. It is sent as is_pick in buy_step2 and makes
	 * the voucher total count freight as 0.
	 */
	int is_is_pick = 0;
	/**
	 * yunfei shows freight, total_pricetext the payable sum and zongjia the goods total.
	 * change_address reads zongjia back as a number, so it must hold a numeric string.
	 */
	TextView yunfei,total_pricetext,zongjia;
	private AlertDialog.Builder builder;
	Switch ziti;
	/**
	 * Holds the freight as a string so BigDecimal and Double.valueOf can both parse it. A
	 * non-numeric value would throw in those listeners.
	 */
	String yunfeis = "";
	/** Takes the address chosen in MineAddActivity; registered in initViews. */
	private BroadcastReceiver mItemViewListClickReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order_pay);
		initViews();
	}

	/**
	 * Wires every listener and starts buy_step1. Closures here capture ifcart, cart_id and the
	 * final views, so the later submit, switch and receiver code sees the same values.
	 */
	private void initViews() {
		Intent intent = getIntent();
		// Both extras go unchanged to buy_step1 and buy_step2. buy_step2 runs Integer.valueOf on
		// ifcart, so it must be a decimal integer string by then.
		final String ifcart = intent.getStringExtra("ifcart");
		final String cart_id = intent.getStringExtra("cart_id");
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		final TextView nametext = (TextView) findViewById(R.id.name);
		final TextView addresstext = (TextView) findViewById(R.id.address);
		total_pricetext = (TextView) findViewById(R.id.total_price);
		yunfei = (TextView) findViewById(R.id.yunfei);
		zongjia = (TextView) findViewById(R.id.zongjia);
		final TextView youhui = (TextView) findViewById(R.id.youhui);
		final TextView youhuiquan = (TextView) findViewById(R.id.youhuiquan);
		final TextView zengpin = (TextView) findViewById(R.id.zengpin);
		ziti = (Switch) findViewById(R.id.ziti);
		Button tijiao = (Button) findViewById(R.id.tijiao);
		mine_order_pay_listview = (ListView) findViewById(R.id.mine_order_pay_listview);
		final LinearLayout order_add = (LinearLayout) findViewById(R.id.order_add);
		final LinearLayout order_add_ziti = (LinearLayout) findViewById(R.id.order_add_ziti);
		final TextView zitidizhi = (TextView) findViewById(R.id.zitidizhi);
		// The chosen address does not come back as an activity result. MineAddActivity's choice
		// arrives through the broadcastAddressToBuy receiver registered at the end of this method.
		order_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_add = new Intent(MineOrderPayActivity.this,MineAddActivity.class);
				intent_add.putExtra("type", "1");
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
		
		// Loads the session key from row id 1 of userkey. If no row matches, key stays "" and
		// every request URL ends in an empty key. If several rows match, the last one read wins.
		DatabaseHelper dbHelper5 = new DatabaseHelper(MineOrderPayActivity.this, "xw_lxs");
		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
		Cursor cursor = db5.query("userkey", new String[] { "id", "username","key" }, "id=?", new String[] { "1" }, null, null, null, null);
		while (cursor.moveToNext()) {
			int keyColumnIndex = cursor.getColumnIndex("key");
			key = cursor.getString(keyColumnIndex);
		}
		cursor.close();
		dbHelper5.close();
		
		back_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// buy_step1 runs asynchronously, so everything below it in this method is wired before its
		// reply arrives.
		AsyncHttpClient client = new AsyncHttpClient();
		String url =  WebAdd.webUrl+"?act=member_buy&op=buy_step1&key="+key;
		RequestParams params = new RequestParams();
		params.put("ifcart", ifcart);
		params.put("cart_id", cart_id);
		client.post(url,params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Replies are shaped {"datas": {...}}. An "error" key is checked first. The
					// login message broadcasts logout, opens the login screen and closes this one;
					// any other error is only toasted.
					JSONObject dataJson = new JSONObject(new String(responseBody));
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						String error = listJson.getString("error");
						if (error.equals("请登录")) {
							Intent intent = new Intent(Broadcast.broadcastLgout);//用一个隐含Intent广播其他Activity 
							LocalBroadcastManager.getInstance(MineOrderPayActivity.this).sendBroadcast(intent);
							Intent intent2 = new Intent();
							intent2.setClass(MineOrderPayActivity.this, MineLoginActivity.class);
							startActivity(intent2);
							finish();
						}else {
							Toast.makeText(MineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					}else if (listJson.has("store_cart_list")) {
						// address_id_id is assigned only after every field has been read. If any
						// getString throws, the catch shows the prompt text and the id stays
						// empty, which blocks delivery submit.
						if (listJson.has("address_info")) {
							try {
								JSONObject jsonObject2 = listJson.getJSONObject("address_info");
								if (jsonObject2.has("address_id")) {
									String address_id = jsonObject2.getString("address_id");
									String member_id = jsonObject2.getString("member_id");
									String true_name = jsonObject2.getString("true_name");
									String province_id = jsonObject2.getString("province_id");
									String city_id = jsonObject2.getString("city_id");
									String area_id = jsonObject2.getString("area_id");
									String area_info = jsonObject2.getString("area_info");
									String address = jsonObject2.getString("address");
									String tel_phone = jsonObject2.getString("tel_phone");
									String mob_phone = jsonObject2.getString("mob_phone");
									String is_default = jsonObject2.getString("is_default");
									String dlyp_id = jsonObject2.getString("dlyp_id");
									address_id_id = address_id;
									nametext.setText(true_name);
									addresstext.setText(area_info+address);
								}else {
									addresstext.setText("请添加或选择地址");
								}
							} catch (Exception e) {
								addresstext.setText("请添加或选择地址");
							}
						}else {
							addresstext.setText("请添加或选择地址");
						}
						// Only the store under key "1" is read. If that key or any listed field is
						// missing, a JSONException is thrown and the whole reply falls through to
						// the parse-failure toast.
						JSONObject jsonObject = listJson.getJSONObject("store_cart_list");
						JSONObject jsonObject1 = jsonObject.getJSONObject("1");
						JSONArray jsonArray = jsonObject1.getJSONArray("goods_list");
						final String store_goods_total = jsonObject1.getString("store_goods_total");
						String store_name = jsonObject1.getString("store_name");
						String store_mansong_rule_list = jsonObject1.getString("store_mansong_rule_list");
						double sum = 0.00;
						mAdapter = new MineOrderPayListEditorAdapter(MineOrderPayActivity.this);
						mine_order_pay_listview.setAdapter(mAdapter);
						// Each goods entry becomes one row. A single goods entry missing any of
						// these fields aborts the parse for all of them.
						if (jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject6 = jsonArray.getJSONObject(i);
								String goods_num = jsonObject6.getString("goods_num");
								String goods_id = jsonObject6.getString("goods_id");
								String goods_commonid = jsonObject6.getString("goods_commonid");
								String gc_id = jsonObject6.getString("gc_id");
								String store_id = jsonObject6.getString("store_id");
								String goods_name = jsonObject6.getString("goods_name");
								String goods_price = jsonObject6.getString("goods_price");
								String store_name2 = jsonObject6.getString("store_name");
								String goods_image = jsonObject6.getString("goods_image");
								String transport_id = jsonObject6.getString("transport_id");
								String goods_freight = jsonObject6.getString("goods_freight");
								String goods_vat = jsonObject6.getString("goods_vat");
								String goods_storage = jsonObject6.getString("goods_storage");
								String goods_storage_alarm = jsonObject6.getString("goods_storage_alarm");
								String is_fcode = jsonObject6.getString("is_fcode");
								String have_gift = jsonObject6.getString("have_gift");
								String cart_id = jsonObject6.getString("cart_id");
								String bl_id = jsonObject6.getString("bl_id");
								String goods_total = jsonObject6.getString("goods_total");
								String goods_image_url = jsonObject6.getString("goods_image_url");
								sum += Double.valueOf(goods_freight);
								Map<String, String> item = new HashMap<String, String>();
								item.put("cart_id", cart_id);
								item.put("name", store_name);
								item.put("detail", goods_name);
								item.put("price", goods_price);
								item.put("sum", goods_num);
								item.put("goods_image_url", goods_image_url);
								mData.add(item);
							}
						}
						mAdapter.setData(mData);
						// Freight defaults to "0" when freight_total or its "1" entry is missing.
						// The empty catch keeps that default.
						String yunfeinum = "0";
						try {
							JSONObject jsonObjectfreight = listJson.getJSONObject("freight_total");
							yunfeinum = jsonObjectfreight.getString("1");
						} catch (Exception e) {
						}
						// yunfeis is set here, from buy_step1, and again by an address change.
						// Switching pickup off and the voucher total use it.
						yunfeis = yunfeinum;
						// v_t_id is a comma-separated list of voucher template ids. Each id is
						// looked up as a key in store_voucher_list.
						String v_t_id = listJson.getString("v_t_id");
						if (jsonObject1.has("store_voucher_list")) {
							try {
								final JSONObject jsonObject2 = jsonObject1.getJSONObject("store_voucher_list");
								final String [] v_ids = v_t_id.split(",");
								if (v_ids.length == 0) {
									youhuiquan.setText("暂无优惠券");
								}else {
									// Replaces the earlier no-op listener, so tapping the voucher
									// row opens the chooser only after this reply.
									youhuiquan.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											builder = new AlertDialog.Builder(MineOrderPayActivity.this);
											builder.setTitle("请选择代金券");
											String testStr = "";
											String testStr2 = "";
											String testStr3 = "";
											String testStr4 = "";
											// Each voucher id adds one entry to four strings, each
											// followed by the delimiter "zxy". Splitting then
											// gives arrays where the same index is meant to refer
											// to the same voucher. split drops the trailing empty
											// piece left by the last delimiter. An id whose lookup
											// throws contributes nothing.
											for (int i = 0; i < v_ids.length; i++) {
												try {
													JSONObject jsonObject3 = jsonObject2.getJSONObject(v_ids[i]);
													String test = jsonObject3.getString("voucher_desc");
													testStr += test+"zxy";
													// This pipe-joined form becomes the voucher field.
													// voucherPrice reads its third part back as the
													// price.
													String test2 = jsonObject3.getString("voucher_t_id")+"|"+jsonObject3.getString("voucher_store_id")+"|"+jsonObject3.getString("voucher_price");
													String test3 = jsonObject3.getString("desc");
													testStr2 += test2+"zxy";
													testStr3 += test3+"zxy";
													testStr4 += jsonObject3.getString("voucher_price")+"zxy";
												} catch (Exception e) {
												}
											}
											final String [] temp = testStr.split("zxy");
											final String [] temp2 = testStr2.split("zxy");
											final String [] temp3 = testStr3.split("zxy");
											final String [] temp4 = testStr4.split("zxy");
											// The dialog lists the desc texts and pre-checks
											// position 1. Tapping position i uses temp2[i] for the
											// request and temp4[i] for the price.
											builder.setSingleChoiceItems(temp3, 1, new DialogInterface.OnClickListener() {
											   @Override
											       public void onClick(DialogInterface dialogInterface,int i) {
												   try {
													   String test = temp3[i];
													   youhuiquan.setText(test);
													   voucher = temp2[i];
													   // voucher is set before the total is computed, so it
													   // stays chosen even if a parse below throws.
													   // Example: freight "10", goods "100", voucher "5"
													   // gives 105.0, shown as "105.00". With pickup on,
													   // freight counts as 0, giving 95.0.
													   double total = (is_is_pick == 1 ? 0 : Double.valueOf(yunfeis))+Double.valueOf(store_goods_total)-Double.valueOf(temp4[i]);
													   String result = String.valueOf(total);
													   BigDecimal b = new BigDecimal(result);
													   // The double goes through its decimal string into
													   // BigDecimal and is rounded half-up to two places.
													   // For example 0.1+0.2 gives 0.30000000000000004,
													   // shown as "0.30".
													   total_pricetext.setText(b.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
												   } catch (Exception e) {
												}
											       dialogInterface.dismiss();
											   }
											});
											builder.setCancelable(true);
											builder.create().show();
										}
									});
								}
							} catch (Exception e) {
								youhuiquan.setText("暂无优惠券");
							}
						}else {
							youhuiquan.setText("暂无优惠券");
						}
						final String freight_hash = listJson.getString("freight_hash");
						String vat_hash = listJson.getString("vat_hash");
						String offpay_hash = listJson.getString("offpay_hash");
						String offpay_hash_batch = listJson.getString("offpay_hash_batch");
						is_pick = listJson.getString("is_pick");
						// Any value other than "true" leaves the switch disabled, so is_is_pick
						// stays 0 and submit takes the delivery-address path.
						if (is_pick.equals("true")) {
							pick_address = listJson.getString("pick_address");
							ziti.setEnabled(true);
							ziti.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									// Pickup on: the address row is swapped for the pickup
									// address, freight shows "0.00" and the total is goods minus
									// voucher. Example: goods "100", voucher price 5 gives
									// "95.00".
									if(isChecked){
										is_is_pick = 1;
										order_add.setVisibility(View.GONE);
										order_add_ziti.setVisibility(View.VISIBLE);
										zitidizhi.setText(pick_address);
										String result = "0";
										BigDecimal b = new BigDecimal(result);
										yunfei.setText(b.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
										double total_pricez = (Double.valueOf("0"))+(Double.valueOf(store_goods_total))-voucherPrice();
										String results = String.valueOf(total_pricez);
										BigDecimal bs = new BigDecimal(results);
										total_pricetext.setText(bs.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
										zongjia.setText(store_goods_total);
									}
									else {
										// Pickup off: freight comes from yunfeis, which
										// change_address may have updated since buy_step1.
										// Example: yunfeis "12", goods "100", no voucher gives
										// "112.00".
										is_is_pick = 0;
										order_add.setVisibility(View.VISIBLE);
										order_add_ziti.setVisibility(View.GONE);
										String results = yunfeis;
										BigDecimal bs = new BigDecimal(results);
										yunfei.setText(bs.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
										double total_pricez = (Double.valueOf(yunfeis))+(Double.valueOf(store_goods_total))-voucherPrice();
										String result = String.valueOf(total_pricez);
										BigDecimal b = new BigDecimal(result);
										total_pricetext.setText(b.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
										zongjia.setText(store_goods_total);
									}
								}
							});
						}else {
							ziti.setEnabled(false);
						}
						
						// These hashes are saved only when the parse gets this far. Until then the
						// fields keep their empty initial values.
						vat_hash_hash = vat_hash;
						offpay_hash_hash = offpay_hash;
						offpay_hash_batch_batch = offpay_hash_batch;
						freight_hash_hash = freight_hash;
						
						// The first total ignores vouchers and pickup because neither can be
						// chosen yet. Example: freight "8" and goods "99.5" give 107.5, shown as
						// "107.50". zongjia gets the raw goods string that change_address parses
						// later.
						String results = yunfeinum;
						BigDecimal bs = new BigDecimal(results);
						yunfei.setText(bs.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
						double total_pricez = (Double.valueOf(yunfeinum))+(Double.valueOf(store_goods_total));
						String result = String.valueOf(total_pricez);
						BigDecimal b = new BigDecimal(result);
						total_pricetext.setText(b.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
						zongjia.setText(store_goods_total);
					}else {
						Toast.makeText(MineOrderPayActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					Toast.makeText(MineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();  
				Toast.makeText(MineOrderPayActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
			
		});
		
		// Both branches post the same buy_step2 fields. Pickup sends a fixed text marker as
		// address_id; delivery sends the numeric address id and offers a fourth payment option. A
		// voucher is added only when one was chosen.
		tijiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AsyncHttpClient client = new AsyncHttpClient();
				String url =  WebAdd.webUrl+"?act=member_buy&op=buy_step2&key="+key;
				if(is_is_pick == 1){
					RequestParams params = new RequestParams();
					// Integer.valueOf throws NumberFormatException on a null or non-numeric
					// ifcart, and nothing here catches it.
					params.put("ifcart", Integer.valueOf(ifcart));
					params.put("cart_id", cart_id);
					params.put("address_id","自提");
					params.put("vat_hash", vat_hash_hash);
					params.put("offpay_hash", offpay_hash_hash);
					params.put("offpay_hash_batch", offpay_hash_batch_batch);
					params.put("pay_name", "online");
					params.put("is_pick", is_is_pick);
					if (voucher.length() != 0) {
						params.put("voucher", voucher);
					}
					client.post(url,params,new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject dataJson = new JSONObject(new String(responseBody));
								JSONObject listJson = dataJson.getJSONObject("datas");
								// Unlike buy_step1, a login error here only broadcasts logout and
								// leaves this screen open.
								if (listJson.has("error")) {
									String error = listJson.getString("error");
									if (error.equals("请登录")) {
										Intent intent = new Intent(Broadcast.broadcastLgout);//用一个隐含Intent广播其他Activity 
										LocalBroadcastManager.getInstance(MineOrderPayActivity.this).sendBroadcast(intent);
									}else {
										Toast.makeText(MineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								}else if (listJson.has("pay_sn")) {
									final String pay_sn_str = listJson.getString("pay_sn");
									android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MineOrderPayActivity.this); 
							        builder.setTitle("请选择支付方式"); 
							        final String[] items = new String[] {"微信支付","支付宝支付","银联支付"};  
							        //第一个参数是一个String数组,也可以使用本地资源.  
							        //第三个参数就是选择的监听器了.  
							        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {  
							           @Override  
							           public void onClick(DialogInterface dialog, int which) {  
							        	   if(which == 0){
								        	   if(isWeixinAvilible(MineOrderPayActivity.this)){
									        		Intent intent = new Intent();
									        		intent.putExtra("type", String.valueOf(which));
									        		intent.putExtra("key", key);
									        		intent.putExtra("pay_sn", pay_sn_str);
									        		intent.setClass(MineOrderPayActivity.this, MineOrderPayWebActivity.class);
									        		startActivity(intent);
									        		dialog.dismiss();
									        		finish();
							        		   }else {
							        			   Toast.makeText(MineOrderPayActivity.this, "需要安装微信才能使用该功能", Toast.LENGTH_LONG).show();
							        		   }
							        	   }else {
							        		   	Intent intent = new Intent();
								        		intent.putExtra("type", String.valueOf(which));
								        		intent.putExtra("key", key);
								        		intent.putExtra("pay_sn", pay_sn_str);
								        		intent.setClass(MineOrderPayActivity.this, MineOrderPayWebActivity.class);
								        		startActivity(intent);
								        		dialog.dismiss();
								        		finish();
							        	   }
							           }  
							        });  
							        // The negative button has an empty handler; the platform's
							        // AlertDialog still dismisses the dialog on tap.
							        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
							            @Override  
							            public void onClick(DialogInterface dialog, int which) {  

							            }  
							        });  
							        builder.show();
								}else {
									Toast.makeText(MineOrderPayActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								Toast.makeText(MineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							error.printStackTrace();  
							Toast.makeText(MineOrderPayActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
						
					});
				}else {
					// Delivery needs an address id from buy_step1 or the address broadcast.
					// Integer.valueOf below needs it to be a decimal string.
					if(address_id_id.length() == 0){
						Toast.makeText(MineOrderPayActivity.this, "请添加或者选择收货地址", Toast.LENGTH_LONG).show();
					}else {
						RequestParams params = new RequestParams();
						params.put("ifcart", Integer.valueOf(ifcart));
						params.put("cart_id", cart_id);
						params.put("address_id", Integer.valueOf(address_id_id));
						params.put("vat_hash", vat_hash_hash);
						params.put("offpay_hash", offpay_hash_hash);
						params.put("offpay_hash_batch", offpay_hash_batch_batch);
						params.put("pay_name", "online");
						params.put("is_pick", is_is_pick);
						if (voucher.length() != 0) {
							params.put("voucher", voucher);
						}
						client.post(url,params,new AsyncHttpResponseHandler(){

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									JSONObject dataJson = new JSONObject(new String(responseBody));
									JSONObject listJson = dataJson.getJSONObject("datas");
									if (listJson.has("error")) {
										String error = listJson.getString("error");
										if (error.equals("请登录")) {
											Intent intent = new Intent(Broadcast.broadcastLgout);//用一个隐含Intent广播其他Activity 
											LocalBroadcastManager.getInstance(MineOrderPayActivity.this).sendBroadcast(intent);
										}else {
											Toast.makeText(MineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
										}
									}else if (listJson.has("pay_sn")) {
										final String pay_sn_str = listJson.getString("pay_sn");
										android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MineOrderPayActivity.this); 
								        builder.setTitle("请选择支付方式"); 
								        // Same flow as the pickup chooser with one more entry.
								        // Choosing it sends type "3".
								        final String[] items = new String[] {"微信支付","支付宝支付","银联支付","翼支付"};  
								        //第一个参数是一个String数组,也可以使用本地资源.  
								        //第三个参数就是选择的监听器了.  
								        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {  
								           @Override  
								           public void onClick(DialogInterface dialog, int which) {  
								        	   if(which == 0){
									        	   if(isWeixinAvilible(MineOrderPayActivity.this)){
										        		Intent intent = new Intent();
										        		intent.putExtra("type", String.valueOf(which));
										        		intent.putExtra("key", key);
										        		intent.putExtra("pay_sn", pay_sn_str);
										        		intent.setClass(MineOrderPayActivity.this, MineOrderPayWebActivity.class);
										        		startActivity(intent);
										        		dialog.dismiss();
										        		finish();
								        		   }else {
								        			   Toast.makeText(MineOrderPayActivity.this, "需要安装微信才能使用该功能", Toast.LENGTH_LONG).show();
								        		   }
								        	   }else {
								        		    Intent intent = new Intent();
									        		intent.putExtra("type", String.valueOf(which));
									        		intent.putExtra("key", key);
									        		intent.putExtra("pay_sn", pay_sn_str);
									        		intent.setClass(MineOrderPayActivity.this, MineOrderPayWebActivity.class);
									        		startActivity(intent);
									        		dialog.dismiss();
									        		finish();
								        	   }
								           }  
								        });  
								        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
								            @Override  
								            public void onClick(DialogInterface dialog, int which) {  

								            }  
								        });  
								        builder.show();
									}else {
										Toast.makeText(MineOrderPayActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									Toast.makeText(MineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								error.printStackTrace();  
								Toast.makeText(MineOrderPayActivity.this, "网络异常", Toast.LENGTH_LONG).show();
							}
							
						});
					}
				}
			}
		});
		
		//添加收货地址广播
		LocalBroadcastManager broadcastManager =
			     LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Broadcast.broadcastAddressToBuy);
		// Reads the extras add_name, add_con, address_id, area_id and city_id. The labels and
		// address_id_id change at once, before the freight request answers.
		mItemViewListClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				nametext.setText(intent.getStringExtra("add_name"));
				addresstext.setText(intent.getStringExtra("add_con"));
				address_id_id = intent.getStringExtra("address_id");
				AsyncHttpClient client = new AsyncHttpClient();
				String url =  WebAdd.webUrl+"?act=member_buy&op=change_address&key="+key;
				RequestParams params = new RequestParams();
				params.put("area_id", intent.getStringExtra("area_id"));
				params.put("city_id", intent.getStringExtra("city_id"));
				// freight_hash_hash comes from buy_step1. If the broadcast arrives first, an empty
				// string is sent.
				params.put("freight_hash", freight_hash_hash);
				client.post(url,params,new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject dataJson = new JSONObject(new String(responseBody));
							JSONObject listJson = dataJson.getJSONObject("datas");
							if (listJson.has("error")) {
								String error = listJson.getString("error");
								if (error.equals("请登录")) {
									Intent intent = new Intent(Broadcast.broadcastLgout);//用一个隐含Intent广播其他Activity 
									LocalBroadcastManager.getInstance(MineOrderPayActivity.this).sendBroadcast(intent);
								}else {
									Toast.makeText(MineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
								}
							}else if (listJson.has("content")) {
								// Freight for store "1" is read from content; a missing key throws
								// and gives the parse-failure toast. The total is new freight plus
								// zongjia. Example: "12" and "99.5" give 111.5, shown as "111.50".
								String yunfeinum = listJson.getJSONObject("content").getString("1");
								yunfeis = yunfeinum;
								
								String results = yunfeinum;
								BigDecimal bs = new BigDecimal(results);
								yunfei.setText(bs.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
								double total_pricez = (Double.valueOf(yunfeinum))+(Double.valueOf(zongjia.getText().toString()));
								String result = String.valueOf(total_pricez);
								BigDecimal b = new BigDecimal(result);
								total_pricetext.setText(b.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
								// The total above holds no voucher, so the chosen one is dropped too.
								youhuiquan.setText(">");
								voucher = "";
							}
							
						} catch (JSONException e) {
							Toast.makeText(MineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						error.printStackTrace();  
						Toast.makeText(MineOrderPayActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					}
					
				});
			}
		};
		// Unregistered in onDestroy with the same receiver instance.
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
		
	}

	/**
	 * Scans every installed package for an exact name match. A null package list returns false.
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

	/**
	 * Sends a GET with pay_sn and key in the query string and key again as a parameter. Only the
	 * error case of the reply is acted on.
	 */
	private void pay(String key, String pay_sn) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl+"?act=member_payment&op=pay&pay_sn="+pay_sn+"&key="+key;
		RequestParams params = new RequestParams();
		params.put("key", key);
		client.get(url,params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject dataJson = new JSONObject(new String(responseBody));
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						String error = listJson.getString("error");
						if (error.equals("请登录")) {
							Intent intent = new Intent(Broadcast.broadcastLgout);//用一个隐含Intent广播其他Activity 
							LocalBroadcastManager.getInstance(MineOrderPayActivity.this).sendBroadcast(intent);
						}else {
							Toast.makeText(MineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					}
					
					
				} catch (JSONException e) {
					Toast.makeText(MineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();  
				Toast.makeText(MineOrderPayActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
			
		});
	}

	/**
	 * Fills the list with four identical sample rows. Their map keys (total, kuaidiprice,
	 * dingdannum, dingdanprice) differ from the keys buy_step1 rows use.
	 */
	private void initData() {
		mAdapter = new MineOrderPayListEditorAdapter(this);
		mine_order_pay_listview.setAdapter(mAdapter);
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
	/**
	 * Sends broadcastPayToCar whenever this screen is destroyed, including after Back, and stops
	 * taking address broadcasts.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
		Intent intent = new Intent(Broadcast.broadcastPayToCar);//用一个隐含Intent广播其他Activity 
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	   /**
	    * StatService onResume and onPause are paired so the analytics library can time this page.
	    */
	   public void onResume() {
	        super.onResume();
	        StatService.onResume(this);
	    }
	   public void onPause() {
	        super.onPause();
	        StatService.onPause(this);
	    }

	/** The price of the chosen voucher (voucher_t_id|voucher_store_id|voucher_price), or 0 while none is chosen. */
	private double voucherPrice() {
		// String.split takes a regex, so the pipe is escaped. Example: "12|3|5.00" splits into
		// three parts, and part [2] gives 5.0. A value with fewer than three parts would throw
		// ArrayIndexOutOfBoundsException.
		return voucher.length() == 0 ? 0 : Double.valueOf(voucher.split("\\|")[2]);
	}
}
