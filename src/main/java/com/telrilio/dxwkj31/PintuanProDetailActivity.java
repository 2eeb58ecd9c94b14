/*
 * Shows one group-buy product: onCreate reads the intent extras and the stored user key, then
 * fires two independent POSTs, one for the product detail (labels, spec list, HTML body, image)
 * and one for the open teams that can be joined. Because both replies arrive in any order, fields
 * such as the group prices, image_url, num and team_id hold intent values or null until their
 * reply lands, and the click handlers read whatever is there at tap time. The start-team button
 * asks the server first and uses click_type to allow one request at a time. The join, buy-alone,
 * cart, rules and chat buttons only start other screens. The share dialog sends to WeChat,
 * QQ/Qzone or Weibo, downloads the thumbnail on a worker thread with the static stream helpers,
 * and takes results back through onNewIntent/onResponse for Weibo and
 * onActivityResult/qZoneShareListener for QQ.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse, called from onCreate and
 * onNewIntent, can report share results to onResponse.
 */
public class PintuanProDetailActivity extends Activity implements  IWeiboHandler.Response{
	/**
	 * Static, so it is shared by every instance; it is set each time the QQ share option is
	 * picked.
	 */
	public static String mAppid;
	/**
	 * Static and recreated on each QQ share choice; onActivityResult forwards to it, so it has to
	 * exist by the time a QQ result comes back.
	 */
	public static Tencent mTencent;
	private String htmlString;
	/**
	 * Left-column labels, built by a field initializer before onCreate runs; index i pairs with
	 * textRightCon[i] in listviewItemData.
	 */
	private String[] textLeft = textLeftData();
   /**
    * Right-column values for the 13 spec rows, filled by the detail reply at indices 0 to 12 in
    * the same order as textLeftData.
    */
   private String[] textRightCon = new String[13];
	ListView pro_detail_listview;
	WebView pro_detail_webview;
	private ListView mine_order_pay_listview;
	
  private IWeiboShareAPI mWeiboShareAPI ;
  
  private Oauth2AccessToken mAccessToken;
	/**
	 * User key read from the local userkey table in initViews and appended to the start-team URL;
	 * it stays null if no row with id 1 exists.
	 */
	String key;
	String image_url_s;
	private IWXAPI api;
	  String gc_id;
	  String groupbuy_id;
     /**
      * Filled from the "num" extra, which is the group size passed on to the order screens; unlike
      * the num field below, it is not the stock count.
      */
     String group_num;
	  /**
	   * Stock count from the detail reply, passed as "num" by the buy-alone button; it is null
	   * until that reply arrives.
	   */
	  String num;
	  String price;
	  String image_url;
	  /**
	   * Starts as the intent extra and is overwritten by the detail reply; the team rows and order
	   * screens copy whichever value is current.
	   */
	  String groupbuy_lead_price="";
     String groupbuy_member_price ="";
	  /**
	   * Overwritten by every row of the team list reply, so it ends up as the last team's id; the
	   * join button sends it, and it is null if the list is empty or has not loaded yet.
	   */
	  String team_id ;
     /**
      * 0 means no start-team check is running; it is raised on tap and reset in both callbacks of
      * that request.
      */
     int click_type =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pintuan_pro_detail);
      mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
      mWeiboShareAPI.registerApp();
      if (savedInstanceState != null) {
          mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
      }
		initViews();
		initData();
	}

	private void initData() {
	}

	/**
	 * Binds every view, loads the key, wires all click handlers and starts both network requests.
	 * Everything happens here, so initData has nothing left to do.
	 */
	private void initViews() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");//初始化微信
		ImageView goods_image = (ImageView) findViewById(R.id.goods_image);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		TextView techan_title = (TextView) findViewById(R.id.techan_title);//标题头部
		final TextView pro_detail_title = (TextView) findViewById(R.id.pro_detail_title);//标题底部
		TextView pro_detail_price = (TextView) findViewById(R.id.pro_detail_price);//商品价格
		TextView pro_detail_price_s = (TextView) findViewById(R.id.pro_detail_price_s);//市场价
		final TextView pro_can = (TextView) findViewById(R.id.pro_can);//参数切换按钮
		final TextView pro_tuwen = (TextView) findViewById(R.id.pro_tuwen);//图文切换按钮
		TextView pro_detail_xiaoliang = (TextView) findViewById(R.id.pro_detail_xiaoliang);// 销售数量
		TextView pro_detail_yunfei = (TextView) findViewById(R.id.pro_detail_yunfei);// 邮费
		TextView pro_detail_ziti = (TextView) findViewById(R.id.pro_detail_ziti);//配送方式
		TextView pro_detail_ziti_dizhi = (TextView) findViewById(R.id.pro_detail_ziti_dizhi);//配送地址
		ImageView qqtalk = (ImageView) findViewById(R.id.qqtalk);//QQ交流
		ImageView share = (ImageView) findViewById(R.id.share);// 分享
		pro_detail_listview = (ListView) findViewById(R.id.pro_detail_listview);
		pro_detail_webview = (WebView) findViewById(R.id.pro_detail_webview);
		Button pro_put_buy = (Button) findViewById(R.id.pro_put_buy);// 参团
		Button pro_buy_now = (Button) findViewById(R.id.pro_buy_now);// 开团
		LinearLayout car = (LinearLayout) findViewById(R.id.car);//购物车
		Button bt_car = (Button) findViewById(R.id.bt_car);// 单独购买
		ScrollView sv=(ScrollView)findViewById(R.id.sv);
		sv.smoothScrollTo(0,0);//防止自动滚到底部
		mine_order_pay_listview = (ListView) findViewById(R.id.mine_order_pay_listview);// 参团中
		ImageView image =(ImageView)findViewById(R.id.image);//拼团规则
		
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.setClass(PintuanProDetailActivity.this, PintuanRulesActivity.class);
				startActivity(intent);
			}
		});
		// The product and group-buy ids come only from the launching intent; both POSTs below
		// depend on them.
		Intent intent = getIntent();
		gc_id = intent.getStringExtra("gc_id");// 拼团商品id
		groupbuy_id = intent.getStringExtra("groupbuy_id");// 团购id
	    group_num= intent.getStringExtra("num");
		String name = intent.getStringExtra("techanName");
		pro_detail_title.setText(name);
		techan_title.setText(name);
		groupbuy_lead_price = intent.getStringExtra("groupbuy_lead_price");
		groupbuy_member_price = intent.getStringExtra("groupbuy_member_price");
		// Reads the user key from the local database. The loop keeps the last matching row, and
		// the cursor and helper are closed before any request is sent.
		DatabaseHelper dbHelper = new DatabaseHelper(PintuanProDetailActivity.this, "xw_lxs");
		SQLiteDatabase db5 = dbHelper.getReadableDatabase();
		String columns5[] = { "id", "username", "key" };
		String selection5 = "id=?";
		String selectionArgs5[] = { "1" };
		Cursor cursor = db5.query("userkey", columns5, selection5, selectionArgs5, null, null, null, null);
            while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		cursor.close();
		dbHelper.close();
			
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Top-level share chooser: index 0 is WeChat, 1 is QQ and 2 is Weibo. Each branch
				// opens its own second dialog or worker thread.
				AlertDialog.Builder builder = new AlertDialog.Builder(PintuanProDetailActivity.this);  
		         builder.setTitle("分享到"); 
		         
		         final String[] items = new String[] {"分享到微信","分享到QQ","分享到微博"};  
		         builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {  
		  
		             @Override  
		             public void onClick(DialogInterface dialog,int which) {  
		            	 if(which ==0){
		            		 // The installed-package check comes before any SDK call; without it a
		            		 // toast is shown instead.
		            		 if(isWeixinAvilible(PintuanProDetailActivity.this)){
		            			 AlertDialog.Builder builder = new AlertDialog.Builder(PintuanProDetailActivity.this);  
				         		 builder.setTitle("分享到"); 
							final String[] items = new String[] {"分享到朋友圈","分享给好友"};  
							builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {  		  
				    			@Override  
				    			 public void onClick(DialogInterface dialog, int num) {
				    				 dialog.dismiss();
				    				WXWebpageObject webPage = new WXWebpageObject();  
				    				// The shared link is the shop goods page with gc_id appended
				    				// as goods_id; for example, gc_id "42" ends the URL with
				    				// goods_id=42.
				    				webPage.webpageUrl ="http://shop.example/shop/shop/index.php?act=goods&op=index&goods_id="+gc_id;
				    				final WXMediaMessage msg = new WXMediaMessage(webPage);  
				    				msg.title = name;  
				    				msg.description = name;  
				    				// The thumbnail is downloaded on a new thread because Android
				    				// refuses network I/O on the main thread; sendReq is called
				    				// from that same thread once the bytes are ready.
				    				new Thread(){
				    					@Override
				    					public void run() {
				    						 // If image_url is still null because the detail reply
				    						 // has not arrived, or the download fails, the helper
				    						 // returns null and the message goes out without a
				    						 // thumbnail.
				    						 msg.thumbData = GetLocalOrNetBitmap(image_url);
				    						 SendMessageToWX.Req req = new SendMessageToWX.Req();  
				    						 // Gives a transaction id such as "Req" followed by
				    						 // the current milliseconds, for example "Req1700", so
				    						 // each request has its own tag.
				    						 req.transaction = buildTransaction("Req");  
				    						 req.message = msg; 
				    							  if(num==0){
				    								  req.scene = SendMessageToWX.Req.WXSceneTimeline;
				    								  api.sendReq(req);  
				    							  }else{
				    								  req.scene = SendMessageToWX.Req.WXSceneSession;
				    								  api.sendReq(req);  
				    							  }
				    					}
				    				}.start();
									
								}
				    		}); 
				    		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                  public void onClick(DialogInterface dialog, int whichButton) {
				                 }
				              });
				    		  builder.show();
		            		 
		            		 }else{
		            			 Toast.makeText(PintuanProDetailActivity.this, "需要安装微信才能使用该功能", Toast.LENGTH_LONG).show();
		            		 }
		            		
		            	 }else if(which ==1){
		            		 AlertDialog.Builder builder = new AlertDialog.Builder(PintuanProDetailActivity.this);  
			         		 builder.setTitle("分享到"); 
						     final String[] items = new String[] {"分享到空间","分享给好友"};  
						     builder. setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {  		  
				    			@Override  
				    			 public void onClick(DialogInterface dialog, int which) {
									ArrayList<String> imageUrls = new ArrayList<String>();
									imageUrls.add(image_url);
									mAppid = "YOUR_QQ_APP_ID";
									// The Tencent instance is created and stored statically before
									// either share call, because both share methods and
									// onActivityResult go through mTencent.
									mTencent = Tencent.createInstance(mAppid,PintuanProDetailActivity.this);
									if(which==0){
										shareToQzone("优选商城", name, "http://shop.example/shop/shop/index.php?act=goods&op=index&goods_id="+gc_id, imageUrls);
									}else{
										onClickShare("优选商城", name,"http://shop.example/shop/shop/index.php?act=goods&op=index&goods_id="+gc_id,image_url,"优选商城");
									}
								}
				    		}); 
				    		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                  public void onClick(DialogInterface dialog, int whichButton) {
				                 }
				              });
				    		  builder.show();
		            		
		            	 }else if(which ==2){
		            		 if(isWBClientAvailable(PintuanProDetailActivity.this)){
			            		 // The Weibo image is fetched and decoded on a worker thread;
			            		 // reqMsg is then called from that thread with a Bitmap that may
			            		 // be null if the fetch failed.
			            		 new Thread(){
					    				public void run() {
					    					reqMsg(name,GetLocalOrNetBitmap2(image_url));
					    				};
					    			}.start();
		            			 
		            		 }else{
		            			 Toast.makeText(PintuanProDetailActivity.this, "需要安装微博才能使用该功能", Toast.LENGTH_LONG).show();
		            		 }
		            	
		            	 }
		             }  
		         });  
		         
		         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		          
		            }
		         });
		         builder.show(); 
			}

			
		});
		car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_shopping_car = new Intent(PintuanProDetailActivity.this, MineShoppingCarActivity.class);
				startActivity(intent_shopping_car);
			}
		});
		qqtalk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a QQ chat through its URL scheme with ACTION_VIEW, but only when the QQ
				// package is installed; otherwise it shows a toast.
				boolean result = isQQClientAvailable(PintuanProDetailActivity.this);
				if (result) {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + "100000000";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					Toast.makeText(PintuanProDetailActivity.this, "需要安装QQ才能交流", Toast.LENGTH_LONG).show();
				}

			}
		});
		goods_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		// Detail request. gc_id and groupbuy_id are parsed as ints here, so a missing or
		// non-numeric extra makes Integer.parseInt throw NumberFormatException before anything is
		// sent.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl + "?act=groupbuy&op=groupbuy_goods_detail";
		RequestParams params = new RequestParams();
		params.put("goods_id", Integer.parseInt(gc_id));
		params.put("groupbuy_id", Integer.parseInt(groupbuy_id));
		client.post(url, params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Two catch levels: the outer one handles a body that is not JSON, the inner
					// one handles a missing key or wrong type anywhere in the fields below. Both
					// show a parse-failure toast.
					JSONObject datas = new JSONObject(new String(responseBody));
					JSONObject listJson = null;
					try {
						listJson = datas.getJSONObject("datas");
						// An "error" key wins over data. The login-required message sends the
						// local logout broadcast, and any other message is shown as a toast.
						if (listJson.has("error")) {
							if (listJson.getString("error").equals("请登录")) {
								Intent intent = new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(PintuanProDetailActivity.this).sendBroadcast(intent); 
							} else {
								Toast.makeText(PintuanProDetailActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}

						} else if (listJson.has("goods_info")) {
							// 获取商品图片
							listJson.getString("goods_image");
							JSONArray spec_image = listJson.getJSONArray("goods_image_mobile");
							// The first mobile image is used for the header view and kept as
							// image_url for sharing and buy-alone; an empty array makes
							// getString(0) throw, which lands in the inner catch.
							String goods_image_url = spec_image.getString(0);

							JSONObject jsonObject1 = listJson.getJSONObject("goods_info");
							// 自提设置
							String is_pick = jsonObject1.getString("is_pick");
							// The check against the text "null" is needed because org.json's
							// getString turns a JSON null into the string "null". Pickup is
							// treated as unsupported for "0" or null and as supported otherwise,
							// in which case the address row is shown.
							if (is_pick.equals("0")||is_pick.equals("null")) {//是否可以自提
								pro_detail_ziti.setText(pro_detail_ziti.getText() + "不支持");
								pro_detail_ziti_dizhi.setVisibility(View.GONE);
							}
							else{
								String pick_address = jsonObject1.getString("pick_address");//自提地址
								pro_detail_ziti_dizhi.setVisibility(View.VISIBLE);
								pro_detail_ziti.setText(pro_detail_ziti.getText() + "支持");
								pro_detail_ziti_dizhi.setText(pro_detail_ziti_dizhi.getText()+pick_address);
							}
							String goods_storage = jsonObject1.getString("goods_storage");//库存
							String goods_salenum = jsonObject1.getString("goods_salenum");//销量
							String goods_marketprice = jsonObject1.getString("goods_marketprice");//市场价
							String goods_price = jsonObject1.getString("goods_price");//商品价格
							String goods_name = jsonObject1.getString("goods_name");//商品名字

							// These replace the intent's prices, so the buttons and later order
							// screens use the server values once this reply is in.
							groupbuy_lead_price = jsonObject1.getString("groupbuy_lead_price");//团长价格
							groupbuy_member_price = jsonObject1.getString("groupbuy_member_price");//参团价格
							String goods_freight = jsonObject1.getString("goods_freight");//运费
							String goods_from = jsonObject1.getString("goods_from");//产地
							String goods_package = jsonObject1.getString("goods_package");//包装
							String goods_net_content = jsonObject1.getString("goods_net_content");//净含量
							String goods_quality = jsonObject1.getString("goods_quality");//保质期、
							String brand_name = jsonObject1.getString("brand_name");//品牌
							String goods_taste = jsonObject1.getString("goods_taste");//口味、
							// Blank or null attributes become a "none" placeholder. Net content
							// and shelf life also get a unit suffix when present, so "250" becomes
							// "250g" and "30" gets the day suffix.
							if(goods_from.equals("")||goods_from.equals("null")){
								goods_from="暂无";
							}
							if(goods_package.equals("")||goods_package.equals("null")){
								goods_package="暂无";
							}
							if(brand_name.equals("")||brand_name.equals("null")){
								brand_name="暂无";
							}
							if(goods_taste.equals("")||goods_taste.equals("null")){
								goods_taste="暂无";
							}
							if(goods_net_content.equals("")||goods_net_content.equals("null")){
								goods_net_content="暂无";
							}else{
								goods_net_content =goods_net_content+"g";
							}
							if(goods_quality.equals("")||goods_quality.equals("null")){
								goods_quality="暂无";
							}else{
								goods_quality =goods_quality+"天";
							}
							JSONObject jsonObject2 = listJson.getJSONObject("store_info");
							String store_phone = jsonObject2.getString("store_phone");//卖家电话号码
                     String store_name = jsonObject2.getString("store_name");//店铺名称
							
							pro_detail_title.setText(goods_name);
							techan_title.setText(goods_name);

							String[] ss = new String[] { "商品名称","商品价格" ,"市场价", "库存", "运费", "产地", "保质期", "包装","净含量","口味", "品牌", "商家", "联系方式" };
							textRightCon[0] = goods_name;
							textRightCon[1] = goods_price;
							textRightCon[2] = goods_marketprice;
							textRightCon[3] = goods_storage;
							textRightCon[4] = goods_freight;
							textRightCon[5] = goods_from;
							textRightCon[6] = goods_quality;
							textRightCon[7] = goods_package;
							textRightCon[8] = goods_net_content;
							textRightCon[9] = goods_taste;
							textRightCon[10] = brand_name;
						   // Store name and phone are replaced only when empty; a JSON null shows
						   // up as the text "null".
						   if (store_name.equals(""))
							 store_name = "暂无";
							 textRightCon[11] = store_name;
							if (store_phone.equals(""))
								 store_phone = "暂无";
							 textRightCon[12] = store_phone;

							//webView设置数据
							htmlString = jsonObject1.getString("goods_body");
							pro_detail_webview.setWebChromeClient(new WebChromeClient());
							pro_detail_webview.getSettings().setJavaScriptEnabled(false);
							pro_detail_webview.getSettings().setBlockNetworkImage(false);
							pro_detail_webview.getSettings().setJavaScriptEnabled(false);// 商品详情不执行javascript脚本
							pro_detail_webview.getSettings().setSupportZoom(true); // 支持缩放
							pro_detail_webview.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
							pro_detail_webview.getSettings().setUseWideViewPort(true);// 使用宽视口
							pro_detail_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
							pro_detail_webview.getSettings().setLoadWithOverviewMode(true);
							WebSettings webSettings = pro_detail_webview.getSettings();
							// 支持缩放
							webSettings.setSupportZoom(true);
							if (webSettings.getTextSize() == WebSettings.TextSize.SMALLEST) {

							} else if (webSettings.getTextSize() == WebSettings.TextSize.SMALLER) {

							} else if (webSettings.getTextSize() == WebSettings.TextSize.NORMAL) {

							} else if (webSettings.getTextSize() == WebSettings.TextSize.LARGER) {

							} else if (webSettings.getTextSize() == WebSettings.TextSize.LARGEST) {

							}
							webSettings.setTextSize(WebSettings.TextSize.LARGER);
							webSettings.setTextSize(WebSettings.TextSize.LARGER);
							pro_detail_webview.getSettings().setDefaultFontSize(30);
							pro_detail_webview.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
							// Copied into fields so the buy-alone button and the share handlers
							// can use them; before this point they are null.
							num = goods_storage;
							price = goods_price;
							image_url = goods_image_url;
							
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.icon_empty)
							.showImageForEmptyUri(R.drawable.icon_empty)
							.showImageOnFail(R.drawable.icon_error)
							.cacheInMemory(true)
							.cacheOnDisc(true).build();
							ImageLoader.getInstance().displayImage(goods_image_url,goods_image, options);
							// Each value is appended to the label text already in the layout, so
							// the views must start out holding only their prefix.
							pro_detail_price.setText(pro_detail_price.getText() + goods_price);
							pro_detail_price_s.setText(pro_detail_price_s.getText() + goods_marketprice);
							pro_detail_xiaoliang.setText(pro_detail_xiaoliang.getText() + goods_salenum);
							pro_detail_yunfei.setText(pro_detail_yunfei.getText() + goods_freight);
							pro_detail_price_s.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
							// The three buttons show price and action on two lines; for example,
							// price "19.9" produces "¥19.9" followed by a newline and the
							// buy-alone text.
							bt_car.setText("¥"+ goods_price + "\n单独购买");
							pro_buy_now.setText("¥"+groupbuy_lead_price + "\n立即开团");
							pro_put_buy.setText("¥"+groupbuy_member_price + "\n立即参团");

							// The list is rebuilt from scratch after textRightCon is full, so all
							// 13 rows pair a label with a value; the height helper runs after
							// setAdapter so it can see the adapter's rows.
							listItem = new ArrayList<HashMap<String, Object>>();
							listviewItemData();
							SimpleAdapter mSimpleAdapter = new SimpleAdapter(PintuanProDetailActivity.this,
									listItem,// 数据源
									R.layout.pro_detail_listview_item,// ListItem的XML实现

									// 数据项的键
									new String[] { "text_left", "text_right" },

									// ListItem的XML文件里面的两个TextView ID
									new int[] { R.id.text_left, R.id.text_right });
							pro_detail_listview.setAdapter(mSimpleAdapter);// 添加并且显示
							Utility.setListViewHeightBasedOnChildren(pro_detail_listview);
						} else {
							Toast.makeText(PintuanProDetailActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(PintuanProDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(PintuanProDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(PintuanProDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		
		
		// 参团列表
		AsyncHttpClient client2 = new AsyncHttpClient();
		String url2 = WebAdd.webUrl + "?act=groupbuy&op=team_list";
		RequestParams params2 = new RequestParams();
		params2.put("groupbuy_id", groupbuy_id);
		client2.post(url2, params2,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject datas = new JSONObject(new String(responseBody));
					JSONArray jsonArray = null;
					JSONObject listJson=null;
					try {
						// When "datas" is an array, each entry becomes a team row. When it is an
						// object, such as an error reply, getJSONArray throws and the catch below
						// reads it as an object instead.
						jsonArray = datas.getJSONArray("datas");
						// The adapter is attached before the rows are built, then given the full
						// list in one setData call.
						mAdapter = new JoinPintuanList2EditorAdapter(PintuanProDetailActivity.this);
						mine_order_pay_listview.setAdapter(mAdapter);
							if (jsonArray.length() == 0) {
							} else {

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject6 = jsonArray.getJSONObject(i);
									// team_id is overwritten on every pass, so only the last
									// team's id is left for the join button.
									team_id = jsonObject6.getString("team_id");
									// This local groupbuy_id shadows the field for the rest of the
									// loop.
									String groupbuy_id = jsonObject6.getString("groupbuy_id");
									String lead_id = jsonObject6.getString("lead_id");
									String lead_name = jsonObject6.getString("lead_name");
									// The key names are shifted: the server's record_num is stored
									// as "team_number" and the server's team_number as
									// "total_number".
									String team_number = jsonObject6.getString("record_num");
									String total_number = jsonObject6.getString("team_number");
									String start_time = jsonObject6.getString("start_time");
									String end_time = jsonObject6.getString("end_time");
									String status = jsonObject6.getString("status");
									String goods_id = jsonObject6.getString("goods_id");
									String mem_url = jsonObject6.getString("mem_url");
									String lead_avatar = jsonObject6.getString("lead_avatar");

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("team_id", team_id);
									map.put("groupbuy_id", groupbuy_id);
									map.put("lead_id", lead_id);
									map.put("lead_name", lead_name);
									map.put("team_number", team_number);
									map.put("total_number", total_number);
									map.put("start_time", start_time);
									map.put("status", status);
									map.put("end_time", end_time);
									map.put("goods_id", goods_id);
									map.put("mem_url", mem_url);
									map.put("lead_avatar", lead_avatar);
									// Each row copies the prices as they stand when this reply is
									// handled, which is either the intent's values or the detail
									// reply's, depending on which reply came first.
									map.put("groupbuy_lead_price", groupbuy_lead_price);
									map.put("groupbuy_member_price", groupbuy_member_price);
									mData.add(map);
								}

							}
						
						mAdapter.setData(mData);
						
						Utility.setListViewHeightBasedOnChildrenchange(mine_order_pay_listview);
						// Measuring the rows above used up the adapter's member-list requests on
						// rows that are not shown: let the rows the list shows send them.
						mAdapter.requestCount = 0;
					} catch (JSONException e) {
						// Fallback for a non-array "datas": handles the login and error messages
						// the same way as the detail request; if "datas" is missing entirely, this
						// throws too and the outer catch shows the parse toast.
						listJson = datas.getJSONObject("datas");
						if (listJson.has("error")) {
							if (listJson.getString("error").equals("请登录")) {
								Intent intent = new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(PintuanProDetailActivity.this).sendBroadcast(intent);
							} else {
								Toast.makeText(PintuanProDetailActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}
						}
					}

				} catch (Exception e) {
					Toast.makeText(PintuanProDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(PintuanProDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});

		
		
		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The two tabs switch the spec list and the HTML view, so that only one of them is visible
		// after a tap, and swap the tab colours to match.
		pro_can.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pro_can.setBackgroundColor(Color.parseColor("#7a8092"));
				pro_can.setTextColor(Color.parseColor("#ffffff"));
				pro_tuwen.setBackgroundColor(Color.parseColor("#efeff2"));
				pro_tuwen.setTextColor(Color.parseColor("#4e4e4e"));
				pro_detail_listview.setVisibility(View.VISIBLE);
				pro_detail_webview.setVisibility(View.GONE);
			}
		});
		pro_tuwen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pro_tuwen.setBackgroundColor(Color.parseColor("#7a8092"));
				pro_tuwen.setTextColor(Color.parseColor("#ffffff"));
				pro_can.setBackgroundColor(Color.parseColor("#efeff2"));
				pro_can.setTextColor(Color.parseColor("#4e4e4e"));
				pro_detail_listview.setVisibility(View.GONE);
				pro_detail_webview.setVisibility(View.VISIBLE);
			}
		});
		pro_buy_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// click_type stays nonzero from the first tap until its reply or failure resets it.
				// Every tap in between only shows the wait message.
				if(click_type==0){
					click_type++;
					// The server check for starting a team; the key goes in the query string and
					// groupbuy_id in the form body.
					AsyncHttpClient client2 = new AsyncHttpClient();
					String url2 = WebAdd.webUrl + "?act=member_buy&op=check_start_team&key="+key;
					RequestParams params2 = new RequestParams();
					params2.put("groupbuy_id", groupbuy_id);
					client2.post(url2, params2,new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// Reset first, so that even a reply that fails to parse lets the
							// button be tapped again.
							click_type=0;
							try {
								JSONObject datas = new JSONObject(new String(responseBody));
								JSONObject listJson=null;
								try {
									listJson = datas.getJSONObject("datas");
									// An error is always shown as a toast, and the login-required
									// message also sends the logout broadcast.
									if(listJson.has("error")){
										Toast.makeText(PintuanProDetailActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									   if(listJson.getString("error").equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(PintuanProDetailActivity.this).sendBroadcast(intent);
									}
								}else if(listJson.has("status")){
										// Only a "success" status opens the order screen; any
										// other status shows the server's "msg" text.
										if(listJson.getString("status").equals("success")){
											Intent intent = new Intent(PintuanProDetailActivity.this, PintuanMineOrderPayActivity.class);
											intent.putExtra("groupbuy_id", groupbuy_id);
											intent.putExtra("gc_id", gc_id);// 拼团商品id
											// cart_id is the goods id followed by "|1", so gc_id
											// "42" gives "42|1".
											intent.putExtra("cart_id", gc_id+"|1");// 拼团商品id
											intent.putExtra("groupbuy_member_price", groupbuy_member_price);// 拼团商品参团价格
											intent.putExtra("groupbuy_lead_price", groupbuy_lead_price);// 拼团商品开团价格
											intent.putExtra("group_num", group_num);//最小开团数量
											startActivity(intent);
										}else{
											Toast.makeText(PintuanProDetailActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
										}
									}
								} catch (JSONException e) {
									// Reached when a field read above throws; if "datas" itself is
									// not an object, this throws again and the outer catch shows
									// the parse toast.
									listJson = datas.getJSONObject("datas");
									if(listJson.has("error")){
										if(listJson.getString("error").equals("请登录")){
											Intent intent = new Intent(Broadcast.broadcastLgout);
											LocalBroadcastManager.getInstance(PintuanProDetailActivity.this).sendBroadcast(intent);
										}else{
											Toast.makeText(PintuanProDetailActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									  }
									}
								}

							} catch (Exception e) {
								Toast.makeText(PintuanProDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Reset on network failure too; otherwise click_type would stay at 1
							// and every later tap would only show the wait message.
							click_type=0;
							error.printStackTrace();
							Toast.makeText(PintuanProDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}else{
					Toast.makeText(PintuanProDetailActivity.this, "数据获取中,请稍后", Toast.LENGTH_LONG).show();
				}
			}
		});
		bt_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buy-alone passes code "0" with the stock, price and image taken from the detail
				// reply; all three are null if it has not arrived.
				Intent intent = new Intent();
				intent.putExtra("code", "0");
				intent.putExtra("gc_id", gc_id);
				intent.putExtra("num", num);
				intent.putExtra("price", price);
				intent.putExtra("image_url", image_url);
				intent.setClass(PintuanProDetailActivity.this, ProDetailBuyActivity.class);
				startActivity(intent);
			}
		});
		pro_put_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the start-team button, joining opens the order screen without asking the
				// server first, and it passes the last team_id from the team list.
				Intent intent = new Intent(PintuanProDetailActivity.this, JoinPintuanMineOrderPayActivity.class);
				intent.putExtra("groupbuy_id", groupbuy_id);
				intent.putExtra("gc_id", gc_id);// 拼团商品id
				intent.putExtra("cart_id", gc_id+"|1");// 拼团商品id
				intent.putExtra("groupbuy_member_price", groupbuy_member_price);// 拼团商品参团价格
				intent.putExtra("groupbuy_lead_price", groupbuy_lead_price);// 拼团商品开团价格
				intent.putExtra("group_num", group_num);// 最小开团数量
				intent.putExtra("team_id", team_id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Team rows built by the team list reply and handed to mAdapter. Entries are only ever added,
	 * and the reply is requested once per onCreate.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * Pairs textLeft[i] with textRightCon[i] under the keys the SimpleAdapter maps to the two row
	 * TextViews; it appends to listItem, so listItem must already exist.
	 */
	private void listviewItemData() {
		for (int i = 0; i < textLeft.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("text_left", textLeft[i]);
			map.put("text_right", textRightCon[i]);
			listItem.add(map);
		}
	}

	/**
	 * Builds a Weibo message from text plus an image, tags it with the current milliseconds as its
	 * transaction, and asks the share API to open the Weibo client. The result comes back through
	 * onNewIntent and onResponse.
	 */
	public void reqMsg(String con,Bitmap bitmap) {
ImageObject imageObject = new ImageObject();
		
		imageObject.setImageObject(bitmap);

		
		WeiboMultiMessage multmess = new WeiboMultiMessage();
		
		TextObject textobj = new TextObject();
		textobj.text=con;
		
		
		multmess.textObject=textobj;
		multmess.imageObject = imageObject;
		

		
		SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		multRequest.multiMessage = multmess;
		multRequest.transaction = String.valueOf(System.currentTimeMillis());
		
		// 发送请求消息到微博，唤起微博分享界面
		
		mWeiboShareAPI.sendRequest(this, multRequest);
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
		// 接收微博客户端返回的分享结果
		mWeiboShareAPI.handleWeiboResponse(intent,this);
    }


	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
			switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this, "分享失败: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
				break;
			}

		}
		
	}

	/**
	 * The label order here must match the indices at which the detail reply fills textRightCon.
	 */
	private String[] textLeftData() {
		String[] data = { "商品名称", "商品价格", "市场价", "库存", "运费", "产地", "保质期", "包装", "净含量", "口味", "品牌", "商家", "联系方式" };
		return data;
	}


	/**
	 * Paired with onPause so the stats service can time this page.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	// 判断是否有安装QQ的类似客户端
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

	// 判断手机微信是否可用
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();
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
	
	
	// 判断微博客户端是否可用
		public static boolean isWBClientAvailable(Context context) {
			final PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					if (pn.equals("com.sina.weibo")) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * 构造一个用于请求的唯一标识
		 *
		 * @param type
		 *            标识前缀
		 * @return 前缀加当前时间戳
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis())
			: type + System.currentTimeMillis();
		}
  
	    /**
	     * qq空间分享
	     * @param title
	     * @param con
	     * @param url
	     * @param imageUrls
	     */
	    private void shareToQzone(String title,String con ,String url,ArrayList<String> imageUrls) {
	        final Bundle params = new Bundle();
	        params.putInt("req_type", 1);
	        params.putString("title", title);
	        params.putString("summary",  con);
	        params.putString("targetUrl", url);
	        params.putStringArrayList("imageUrl", imageUrls);
	        mTencent.shareToQzone(this, params, qZoneShareListener);
	    }
	    
	    /**
	     * QQ分享回调
	     */
		IUiListener qZoneShareListener = new IUiListener() {

		        @Override
		        public void onCancel() {
		        	Toast.makeText(PintuanProDetailActivity.this, "取消分享", Toast.LENGTH_LONG).show();
		        }

		        @Override
		        public void onError(UiError e) {
		        	Toast.makeText(PintuanProDetailActivity.this, "分享错误:"+e.errorMessage, Toast.LENGTH_LONG).show();
		        }

		        @Override
		        public void onComplete(Object response) {
		        	Toast.makeText(PintuanProDetailActivity.this, "分享完成", Toast.LENGTH_LONG).show();
		        }

		    };
		    /**
		     * QQ好友分享
		     * @param title
		     * @param con
		     * @param url
		     * @param imageUrl
		     * @param appname
		     */
		    private void onClickShare(String title,String con ,String url,String imageUrl,String appname) {
		        final Bundle params = new Bundle();
		        params.putInt("req_type", 1);
		        params.putString("title", title);
		        params.putString("summary", con);
		        params.putString("targetUrl", url);
		        params.putString("imageUrl", imageUrl);
		        params.putString("appName", appname);
		        params.putInt("cflag", 2);
		        mTencent.shareToQQ(this, params, qZoneShareListener);
		    }     
		    @Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		        mTencent.onActivityResult(requestCode, resultCode, data);
		    }



	@SuppressWarnings("deprecation")
	protected void sendWeibo(String string) {
		List<BasicNameValuePair> parameters = new LinkedList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("status", string));
		parameters.add(new BasicNameValuePair("access_token", mAccessToken.getToken()));
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost("https://api.weibo.com/2/statuses/update.json");
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(parameters, "utf-8");
			postMethod.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(postMethod);
			String resultStr = EntityUtils.toString(httpResponse.getEntity());
			JSONObject json = new JSONObject(resultStr);
			if(json.has("error")){
				Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (ParseException e) {
		} catch (JSONException e) {
		}
	}

	/**
	 * 微博认证授权回调类。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				updateTokenView();

				Toast.makeText(PintuanProDetailActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(PintuanProDetailActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(PintuanProDetailActivity.this, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(PintuanProDetailActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 格式化当前 Token 的过期时间。
	 * 
	 */
	private void updateTokenView() {
		@SuppressWarnings("unused")
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(mAccessToken.getExpiresTime()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private JoinPintuanList2EditorAdapter mAdapter;
	ArrayList<HashMap<String, Object>> listItem;// 新建一个用来装HashMap的ArrayList



/**
 * 微信
 * @param url
 * @return
 */
	public static byte[] GetLocalOrNetBitmap(String url)
	{
		InputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			in = new BufferedInputStream(new URL(url).openStream(), 1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 1024);
			// The flush is needed before toByteArray, because the buffered stream may still hold
			// up to 1024 bytes that have not reached dataStream.
			PintuanProDetailActivity.copy(in, out);
			out.flush();
			return dataStream.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	
	}

	/**
	 * 微博
	 * @param url
	 * @return
	 */
	public static Bitmap GetLocalOrNetBitmap2(String url)
	{
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			in = new BufferedInputStream(new URL(url).openStream(), 1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 1024);
			PintuanProDetailActivity.copy(in, out);
			out.flush();
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
			}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	
	}
	/**
	 * Copies until read returns -1, in chunks of up to 1024 bytes; a 2500-byte body is written as
	 * 1024, 1024 and 452 bytes.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] b = new byte[1024];
		int read;
		while ((read = in.read(b)) != -1)
		{
			out.write(b, 0, read);
		}
	
	}
	
	
	

	
	
	/**
	 * Opens the URL, decodes the stream directly into a Bitmap and closes both streams. Any
	 * exception is printed, and the method then returns null.
	 */
	public Bitmap getBitmap(String url){
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;
 
            int length = http.getContentLength();
 
            conn.connect();
            
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, length);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
	
	

	/**
	 * Encodes as PNG; PNG is lossless, so the quality value of 100 has no effect on the output.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	
	/**
	 * GET with a 6-second connect timeout, returning the body only for HTTP 200 and otherwise
	 * null. Error responses make getInputStream throw IOException before the code check is
	 * reached, and the finally block closes the stream and disconnects in every case.
	 */
	public static byte[] getImageFromURL(String urlPath) {
	    byte[] data = null;
	    InputStream is = null;
	    HttpURLConnection conn = null;
	    try {
	        URL url = new URL(urlPath);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setDoInput(true);
	        conn.setRequestMethod("GET");
	        conn.setConnectTimeout(6000);
	        is = conn.getInputStream();
	        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            data = readInputStream(is);
	        }
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
	    return data;
	}	
	/**
	 * Reads to the end in 1024-byte chunks and returns whatever was read; if a read fails midway,
	 * the partial bytes are still returned. It also closes the stream it was given.
	 */
	public static byte[] readInputStream(InputStream is) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int length = 0;
	    try {
	        while ((length = is.read(buffer)) != -1) {
	            baos.write(buffer, 0, length);
	        }
	        baos.flush();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    byte[] data = baos.toByteArray();
	    try {
	        is.close();
	        baos.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return data;
	}
}
