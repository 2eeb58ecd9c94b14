/*
 * Shows one product's detail page, opened from a URI whose query carries gc_id and name, and lets
 * the user share the product to WeChat, QQ or Weibo, chat over QQ, and move on to buying or the
 * cart. onCreate sets the layout and registers the Weibo share API, then initViews wires every
 * listener and starts two independent asynchronous GET requests. The goods_detail request fills
 * the titles, price labels and the thirteen-row spec list, and the goods_body request loads HTML
 * into the WebView. The detail response also sets the shared fields num, price, image_url and
 * image_url_s, which the buy, cart, image and share handlers read later. Share results come back
 * through onNewIntent and onResponse for Weibo, and through onActivityResult into
 * qZoneShareListener for QQ.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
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
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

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
 * onNewIntent, can hand Weibo share results to onResponse.
 */
public class ProDetailWebActivity extends Activity implements IWeiboHandler.Response {

	/**
	 * Row labels for the spec list, set once in onCreate from textLeftData; label i is paired with
	 * textRightCon[i] in listviewItemData.
	 */
	private String[] textLeft;
	/**
	 * Row values, allocated empty in onCreate and filled only by the goods_detail success handler,
	 * which runs listviewItemData only after filling them.
	 */
	private String[] textRightCon;
	ListView pro_detail_listview;
	ArrayList<HashMap<String, Object>> listItem;
	/**
	 * Product id read from the launching URI; both requests parse it with Integer.parseInt, so a
	 * missing or non-numeric value throws inside initViews, and it is also sent in the share links
	 * and buy intents.
	 */
	String gc_id;
	private IWXAPI api;
	WebView pro_detail_webview;
	/**
	 * Raw goods_body response text, or a placeholder when the response is empty, as loaded into
	 * the WebView.
	 */
	private String htmlString;
	
	private IWeiboShareAPI mWeiboShareAPI;//微博
    /**
     * Assigned only in AuthListener.onComplete; sendWeibo and updateTokenView read it, so they
     * need a finished authorization first.
     */
    private Oauth2AccessToken mAccessToken;//微博分享用
	
	/**
	 * Stock count and price copied from goods_storage and goods_price when the detail response
	 * arrives; until then both are null in the buy intents.
	 */
	String num;
	String price;
	/**
	 * image_url holds the first entry of the comma-separated goods_image value and image_url_s the
	 * whole string, which the image viewer receives.
	 */
	String image_url,image_url_s;
	
	/**
	 * Static QQ SDK handle, created anew each time a QQ share option is picked; onActivityResult
	 * forwards results to it.
	 */
	public static Tencent mTencent;  //qq
	public static String mAppid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be in place before initViews looks up views with findViewById.
		setContentView(R.layout.pro_detail);
		
		textLeft=textLeftData();
		// Sized to match the thirteen labels from textLeftData, since listviewItemData indexes
		// both arrays with the same i.
		textRightCon=new String[13];
		
		// The Weibo API is created and registered before any share can be requested through it in
		// reqMsg.
		mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		
		// On recreation the launching intent is checked again so a Weibo result delivered with it
		// still reaches onResponse.
		if(savedInstanceState!=null){
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
        // initViews does all view setup and starts both network requests; initData runs after it
        // and has no body.
        initViews();
        initData();
	}
	
	private void initData() {
	
	}

	/**
	 * Reads the URI parameters, binds the views, attaches every click handler and sends the detail
	 * and body requests, whose callbacks later update the views bound here.
	 */
	private void initViews() {
		api=WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		ImageView goods_image=(ImageView)findViewById(R.id.goods_image);
		ImageView back_text=(ImageView)findViewById(R.id.techan_back);
		TextView techan_title=(TextView)findViewById(R.id.techan_title);
		TextView pro_detail_title=(TextView)findViewById(R.id.pro_detail_title);
		TextView pro_detail_price=(TextView)findViewById(R.id.pro_detail_price);
		TextView pro_detail_price_s=(TextView)findViewById(R.id.pro_detail_price_s);
		TextView pro_can=(TextView)findViewById(R.id.pro_can);
		TextView pro_tuwen=(TextView)findViewById(R.id.pro_tuwen);
		TextView pro_detail_xiaoliang=(TextView)findViewById(R.id.pro_detail_xiaoliang);
		TextView pro_detail_yunfei=(TextView)findViewById(R.id.pro_detail_yunfei);
		TextView pro_detail_ziti=(TextView)findViewById(R.id.pro_detail_ziti);
		TextView pro_detail_ziti_dizhi=(TextView)findViewById(R.id.pro_detail_ziti_dizhi);
		TextView pro_detail_tag=(TextView)findViewById(R.id.pro_detail_tag);
		ImageView qqtalk=(ImageView)findViewById(R.id.qqtalk);
		ImageView share=(ImageView)findViewById(R.id.share);
		pro_detail_listview=(ListView)findViewById(R.id.pro_detail_listview);
		pro_detail_webview=(WebView)findViewById(R.id.pro_detail_webview);
		Button pro_put_buy=(Button)findViewById(R.id.pro_put_buy);
		Button pro_buy_now=(Button)findViewById(R.id.pro_buy_now);
		LinearLayout car=(LinearLayout)findViewById(R.id.car);
		Button bt_car=(Button)findViewById(R.id.bt_car);
		
		// The back arrow is hidden, so the finish handler attached to it further down is not
		// reachable from the screen.
		back_text.setVisibility(View.GONE);
		
		// The intent must carry a data URI; without one getQueryParameter is called on null and
		// setup stops here.
		Uri uri=this.getIntent().getData();
		gc_id=uri.getQueryParameter("gc_id");
		// Final so the share handlers can use it; it titles the page until the detail response
		// replaces it with goods_name.
		final String name=uri.getQueryParameter("name");
		
		pro_detail_title.setText(name);
		techan_title.setText(name);
		
		bt_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_shopping_car=new Intent(ProDetailWebActivity.this, MineShoppingCarActivity.class);
				startActivity(intent_shopping_car);
				
			}
		});
		
		// Builds a three-item chooser: index 0 goes to WeChat, 1 to QQ, 2 to Weibo.
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(ProDetailWebActivity.this);
		        builder.setTitle("分享到");
		        final String[] items={"分享到微信","分享到QQ","分享到微博"};
		        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// This which is the outer chooser's index; each nested dialog declares its
						// own which that shadows it.
						if(which==0){
							//分享到微信
							if(isWeixinAvilible(ProDetailWebActivity.this)){
								
								// Second dialog picks the WeChat target; it only opens when the
								// WeChat package is found installed.
								AlertDialog.Builder builder=new AlertDialog.Builder(ProDetailWebActivity.this);
						        builder.setTitle("分享到");
						        String[] items={"分享到朋友圈","分享给好友"};
						        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										
										// Each tap builds a webpage message linking to the shop's
										// goods page for gc_id, titled and described with the URI
										// name.
										WXWebpageObject wxWebpageObject=new WXWebpageObject();
										wxWebpageObject.webpageUrl="http://www.shop.example/shop/shop/index.php?act=goods&op=index&goods_id="+gc_id;
										WXMediaMessage msg=new WXMediaMessage(wxWebpageObject);
										msg.title=name;
										msg.description=name;
										
										// The thumbnail is whatever goods_image shows at tap time,
										// which can be the stub or error drawable if the product
										// image has not loaded.
										BitmapDrawable mDrawable = (BitmapDrawable) goods_image.getDrawable();  
										Bitmap thumb=mDrawable.getBitmap();
										msg.thumbData=ProDetailActivity.Bitmap2Bytes(thumb);
										
										SendMessageToWX.Req req=new SendMessageToWX.Req();
										// The transaction tag is "webpage" followed by the current
										// milliseconds, so two shares get different tags.
										req.transaction=buildTransaction("webpage");
										req.message=msg;
										// Inner index 0 posts to the timeline (moments), anything
										// else to a chat session.
										if(which==0){
											req.scene=SendMessageToWX.Req.WXSceneTimeline;
											api.sendReq(req);
										}else{
											req.scene = SendMessageToWX.Req.WXSceneSession;
									        api.sendReq(req);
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
								Toast.makeText(ProDetailWebActivity.this, "需要安装微信才能使用该功能", Toast.LENGTH_LONG).show();
							}
						}else if(which==1){
							
							// Unlike the WeChat and Weibo branches, the QQ branch opens its dialog
							// without checking that QQ is installed.
							AlertDialog.Builder builder=new AlertDialog.Builder(ProDetailWebActivity.this);
					        builder.setTitle("分享到");
					        String[] items={"分享到空间","分享给好友"};
					        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									
									// Holds the single product image URL, which is null if the
									// detail response has not arrived yet.
									final ArrayList<String> imageUrls = new ArrayList<String>();
									imageUrls.add(image_url);
									
									// The Tencent instance is recreated on every pick and stored
									// in the static field that onActivityResult relies on.
									mAppid="YOUR_QQ_APP_ID";
									mTencent=Tencent.createInstance(mAppid, ProDetailWebActivity.this);
									
									// Inner index 0 shares to Qzone with the image list, anything
									// else to a QQ friend with a single image URL.
									if(which==0){
										//分享到空间
										shareToQzone(name, name, "http://www.shop.example/shop/shop/index.php?act=goods&op=index&goods_id="+gc_id, imageUrls);
										
									}else{
										//分享给好友
										onClickShare(name, name, "http://www.shop.example/shop/shop/index.php?act=goods&op=index&goods_id="+gc_id, image_url, name);
									}
								}
							});
					        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
					        builder.show();
							
							
						}else if(which==2){
							// Weibo sharing runs only after the package scan finds the Weibo
							// client; the shared text is the product name.
							boolean isWB=isWBClientAvailable(ProDetailWebActivity.this);
			                if(isWB){
			                	//分享到微博
			                	reqMsg(name);
						         
			                }else{
			                	Toast.makeText(ProDetailWebActivity.this, "需要安装微博才能使用该功能", Toast.LENGTH_LONG).show();
			                }
						}
					}
				});
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		        builder.show();
			}
		});
		
		car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳到我的购物车哪里
				Intent intent_shopping_car=new Intent(ProDetailWebActivity.this, MineShoppingCarActivity.class);
				startActivity(intent_shopping_car);
				
			}
		});
		
		
		// Opens a QQ chat through the mqqwpa URI scheme, and only when the QQ package scan
		// succeeds.
		qqtalk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//在线交流
				boolean isQQ=isQQClientAvailable(ProDetailWebActivity.this);
                if(isQQ){
                	 String url="mqqwpa://im/chat?chat_type=wpa&uin=123456789";
                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }else{
                	Toast.makeText(ProDetailWebActivity.this, "需要安装QQ才能交流", Toast.LENGTH_LONG).show();
                }
				
			}
		});
		
		// Opens the image viewer with image_url_s, the whole comma-separated list, which is null
		// before the detail response.
		goods_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("image_url_s", image_url_s);
				intent.setClass(ProDetailWebActivity.this, ProDetailTuActivity.class);
				startActivity(intent);
			
			}
		});
		
		//商品信息
		AsyncHttpClient client=new AsyncHttpClient();
		// First request: product details as JSON.
		String url=WebAdd.webUrl+"?act=goods&op=goods_detail";
		RequestParams params=new RequestParams();
		params.put("goods_id", Integer.parseInt(gc_id));
		client.get(url, params, new AsyncHttpResponseHandler() {
		
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The bytes are decoded with the platform default charset before JSON parsing.
					JSONObject jsonObject=new JSONObject(new String(responseBody));
					JSONObject listJson=jsonObject.getJSONObject("datas");
					// A "请登录" (please log in) error triggers a local logout broadcast; any other
					// error text is shown as a toast.
					if(listJson.has("error")){
						if((listJson.getString("error")).equals("请登录")){
							Intent intent=new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(ProDetailWebActivity.this).sendBroadcast(intent);
						}else {
							Toast.makeText(ProDetailWebActivity.this,listJson.getString("error") , Toast.LENGTH_SHORT).show();
						}
						
					}else if(listJson.has("goods_info")){
						// Every getJSONObject, getString and getJSONArray in this branch throws
						// JSONException when its key is absent, which skips all remaining view
						// updates and ends in the "解析失败" toast, so every key read here must be
						// present whether or not it is displayed.
						JSONObject spec_list=listJson.getJSONObject("spec_list");
						
						String goods_image_url=listJson.getString("goods_image");//图片地址
						String spec_image = listJson.getString("spec_image");
						image_url_s=goods_image_url;
						// For example "a.jpg,b.jpg" leaves image_url_s as both and the displayed
						// URL as "a.jpg"; an empty value still yields one empty element, so index
						// 0 exists.
						String[] image_url_one=goods_image_url .split(",");
						goods_image_url=image_url_one[0];
						JSONObject jsonObject1=listJson.getJSONObject("goods_info");
						//得到是否店里自提
						String is_pick=jsonObject1.getString("is_pick");
						// getString turns a JSON null into the text "null", so both "0" and "null"
						// mean no pickup; the result is appended to the label already in the
						// layout.
						if(is_pick.equals("0")||is_pick.equals("null")){
							pro_detail_ziti.setText(pro_detail_ziti.getText()+"不支持");
							pro_detail_ziti_dizhi.setVisibility(View.GONE);
						}else{
							// The pickup address is only read, and its view only shown, when
							// pickup is supported.
							String pick_address=jsonObject1.getString("pick_address");
							pro_detail_ziti_dizhi.setVisibility(View.VISIBLE);
							pro_detail_ziti.setText(pro_detail_ziti.getText()+"支持");
							pro_detail_ziti_dizhi.setText(pro_detail_ziti_dizhi.getText()+pick_address);
						}
						
						String goods_collect=jsonObject1.getString("goods_collect");//收藏的个数
						String goods_storage=jsonObject1.getString("goods_storage");//数量
						String goods_salenum=jsonObject1.getString("goods_salenum");//出售数量
						String goods_url=jsonObject1.getString("goods_url");
						String goods_marketprice=jsonObject1.getString("goods_marketprice");//商品市场价格
						String appoint_satedate=jsonObject1.getString("appoint_satedate");
						String store_id=jsonObject1.getString("store_id");
						String is_fcode=jsonObject1.getString("is_fcode");
						String is_virtual=jsonObject1.getString("is_virtual");
						String goods_attr=jsonObject1.getString("goods_attr");
						String spec_value=jsonObject1.getString("spec_value");
						String plateid_bottom=jsonObject1.getString("plateid_bottom");
						String mobile_body=jsonObject1.getString("mobile_body");
						String goods_id=jsonObject1.getString("goods_id");
						String goods_storage_alarm=jsonObject1.getString("goods_storage_alarm");
						String goods_costprice=jsonObject1.getString("goods_costprice");
						String virtual_invalid_refund=jsonObject1.getString("virtual_invalid_refund");
						String goods_discount=jsonObject1.getString("goods_discount");
						String goods_serial=jsonObject1.getString("goods_serial");
						String goods_click=jsonObject1.getString("goods_click");//点击  信息
						String transport_id=jsonObject1.getString("transport_id");
						String presell_deliverdate=jsonObject1.getString("presell_deliverdate");
						String goods_price=jsonObject1.getString("goods_price");//价格
						String virtual_indate=jsonObject1.getString("virtual_indate");
						String is_presell=jsonObject1.getString("is_presell");
						String goods_spec=jsonObject1.getString("goods_spec");
						String goods_name=jsonObject1.getString("goods_name");
						String goods_promotion_type=jsonObject1.getString("goods_promotion_type");
						String evaluation_good_star=jsonObject1.getString("evaluation_good_star");
						String goods_specname=jsonObject1.getString("goods_specname");
						String is_appoint=jsonObject1.getString("is_appoint");
						String transport_title=jsonObject1.getString("transport_title");
						String evaluation_count=jsonObject1.getString("evaluation_count");
						String is_own_shop=jsonObject1.getString("is_own_shop");
						String goods_vat=jsonObject1.getString("goods_vat");
						String virtual_limit=jsonObject1.getString("virtual_limit");
						String spec_name=jsonObject1.getString("spec_name");
						String goods_freight=jsonObject1.getString("goods_freight");//运费
						String gc_id_3=jsonObject1.getString("gc_id_3");
						String plateid_top=jsonObject1.getString("plateid_top");
						String gc_id_1=jsonObject1.getString("gc_id_1");
						String gc_id_2=jsonObject1.getString("gc_id_2");
						String have_gift=jsonObject1.getString("have_gift");
						String goods_stcids=jsonObject1.getString("goods_stcids");
						String color_id=jsonObject1.getString("color_id");
						String goods_jingle=jsonObject1.getString("goods_jingle");
						String goods_promotion_price=jsonObject1.getString("goods_promotion_price");
						String goods_flag=jsonObject1.getString("goods_flag");//标签
						String goods_from=jsonObject1.getString("goods_from");//商品产地
						String goods_package=jsonObject1.getString("goods_package");//包装
						String goods_net_content=jsonObject1.getString("goods_net_content");//净含量
						String goods_quality=jsonObject1.getString("goods_quality");//保质期
						String brand_name=jsonObject1.getString("brand_name");//品牌
						String goods_taste=jsonObject1.getString("goods_taste");//口味
						//修正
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
						// Non-empty values get units appended, e.g. "500" becomes "500g" and a
						// shelf life "180" becomes "180天".
						if(goods_net_content.equals("")||goods_net_content.equals("null")){
							goods_net_content="暂无";
						}else {
							goods_net_content=goods_net_content+"g";
						}
						if(goods_quality.equals("")||goods_quality.equals("null")){
							goods_quality="暂无";
						}else {
							goods_quality=goods_quality+"天";
						}
						
						// These keys are required as well, although their contents are not shown
						// on this page.
						JSONArray gift_array=listJson.getJSONArray("gift_array");//赠品

						JSONObject store_info=listJson.getJSONObject("store_info");
						String store_ww=store_info.getString("store_ww");
						String store_phone=store_info.getString("store_phone");
						String store_qq=store_info.getString("store_qq");
						String favorites_storeid=store_info.getString("store_id");
						String avatar=store_info.getString("avatar");
						String favorites_memberid=store_info.getString("member_id");
						String favorites_memberidname=store_info.getString("member_name");
						String store_name=store_info.getString("store_name");
						JSONArray goods_commend_list=listJson.getJSONArray("goods_commend_list");
						
						// The server name replaces the name taken from the URI in both titles.
						pro_detail_title.setText(goods_name);
						techan_title.setText(goods_name);
						
						// This local array shadows the field; listviewItemData reads the field,
						// which holds the same thirteen labels in the same order.
						String[] textLeft={"商品名称","商品价格","市场价","库存","运费","产地","保质期","包装","净含量","口味","品牌","商家","联系方式"};
						textRightCon[0]=goods_name;
						textRightCon[1]=goods_price;
						textRightCon[2]=goods_marketprice;
						textRightCon[3]=goods_storage+"";
						// Only the exact text "0.00" is shown as free shipping; "0" or "0.0" would
						// appear as given.
						if(goods_freight.equals("0.00")){
							textRightCon[4]="免运费";
						}else {
							textRightCon[4]=goods_freight;
						}
						textRightCon[5]=goods_from;
						textRightCon[6]=goods_quality;
						textRightCon[7]=goods_package;
						textRightCon[8]=goods_net_content;
						textRightCon[9]=goods_taste;
						textRightCon[10]=brand_name;
						textRightCon[11]=store_name;
						// Only an empty store_phone is replaced with "暂无" here.
						if(store_phone.equals("")){
							store_phone="暂无";
						}
						textRightCon[12]=store_phone;
						//购物车信息
						num=goods_storage;
						price=goods_price;
						image_url=goods_image_url;
						
						
						
						DisplayImageOptions options;
				        // Shows a stub while loading, the empty icon for an empty URI and the
				        // error icon on failure, caching the result in memory and on disk.
				        options=new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_empty)  
				                .showImageForEmptyUri( R.drawable.icon_empty)  
				                .showImageOnFail(R.drawable.icon_error)
				                .cacheInMemory(true)  
				                .cacheOnDisc(true)  
				                .build();
			            ImageLoader.getInstance()  
			                       .displayImage(goods_image_url, goods_image, options); 
			            
			            // The tag label is hidden when goods_flag is empty or the text "null";
			            // otherwise it shows the flag text.
			            if(goods_flag.length()<=0|goods_flag.equals("null")){
			            	pro_detail_tag.setVisibility(View.GONE);
			            }else {
							pro_detail_tag.setText(goods_flag);
						}
			            // Values are appended to the label text each view already holds from the
			            // layout.
			            pro_detail_price.setText(pro_detail_price.getText()+ goods_price);
			            pro_detail_price_s.setText(pro_detail_price_s.getText()+goods_marketprice);
						pro_detail_xiaoliang.setText(pro_detail_xiaoliang.getText()+goods_salenum);
						// The whole concatenated text is compared, so this only matches when the
						// layout label is exactly "运费：" and the freight is "0.00".
						if((pro_detail_yunfei.getText()+goods_freight).equals("运费：0.00")){
							pro_detail_yunfei.setText("运费：免运费");
						}else {
							 pro_detail_yunfei.setText(pro_detail_yunfei.getText()+goods_freight);
						}
						// Strikes through the market price so it reads as the old price.
						pro_detail_price_s.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				        
				        //pro_detail_listview设置适配器
				        listItem=new ArrayList<HashMap<String,Object>>();
				        listviewItemData();
				        SimpleAdapter mSimpleAdapter=new SimpleAdapter(ProDetailWebActivity.this, listItem, R.layout.pro_detail_listview_item,
				                												new String[]{"text_left","text_right"},
				                												new int[]{R.id.text_left,R.id.text_right});
				        pro_detail_listview.setAdapter(mSimpleAdapter);
				        Utility.setListViewHeightBasedOnChildren(pro_detail_listview);
					}else {
						Toast.makeText(ProDetailWebActivity.this, "解析失败,请重试",Toast.LENGTH_SHORT).show();
					}
					
					
				} catch (JSONException e) {
					
					Toast.makeText(ProDetailWebActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(ProDetailWebActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		
		//商品图文
		AsyncHttpClient client2=new AsyncHttpClient();
		// Second request: the product's HTML body, independent of the first, so the two may
		// complete in either order.
		String url1=WebAdd.webUrl+"?act=goods&op=goods_body";
		RequestParams params1=new RequestParams();
		params1.put("goods_id", Integer.parseInt(gc_id));
		client2.get(url1, params1, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				//获取图文数据
				htmlString=new String(responseBody);
				// An empty response is replaced by a short placeholder so the WebView still shows
				// text.
				if(htmlString.length()==0){
					htmlString="暂无简介";
				}
				// JavaScript is enabled and pages fit the screen width in one column, with zoom
				// controls available.
				pro_detail_webview.setWebChromeClient(new WebChromeClient());
				pro_detail_webview.getSettings().setJavaScriptEnabled(true);// 加载JavaScript
				pro_detail_webview.getSettings()
						.setBlockNetworkImage(false);
				pro_detail_webview.getSettings().setJavaScriptEnabled(
						true);
				// 下面的配置使得webview显示的内容以适合手机的屏幕进行缩放
				pro_detail_webview.getSettings().setSupportZoom(true);
				pro_detail_webview.getSettings().setBuiltInZoomControls(
						true);// 设置支持使用内置缩放控件
				pro_detail_webview.getSettings().setUseWideViewPort(true);
				pro_detail_webview
						.getSettings()
						.setLayoutAlgorithm(
								WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				pro_detail_webview.getSettings().setLoadWithOverviewMode(
						true);
				// 调整网页字体的大小
				WebSettings settings = pro_detail_webview.getSettings();
				settings.setSupportZoom(true);
				if (settings.getTextSize() == WebSettings.TextSize.SMALLEST) {
				} else if (settings.getTextSize() == WebSettings.TextSize.SMALLER) {
				} else if (settings.getTextSize() == WebSettings.TextSize.NORMAL) {
				} else if (settings.getTextSize() == WebSettings.TextSize.LARGER) {
				} else if (settings.getTextSize() == WebSettings.TextSize.LARGEST) {
				}
				// Only this and the default font size of 30 take effect; the chain above reads the
				// size without acting on it.
				settings.setTextSize(WebSettings.TextSize.LARGER);
				settings.setTextSize(WebSettings.TextSize.LARGER);
				pro_detail_webview.getSettings().setDefaultFontSize(30);
		
				// The HTML is loaded as data with no base URL, so relative links in it have
				// nothing to resolve against.
				pro_detail_webview.loadDataWithBaseURL(
						null,
						htmlString,
						"text/html",
						"utf-8",
						null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(ProDetailWebActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		
		back_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The two tabs swap colours and show either the spec list (pro_can) or the WebView
		// (pro_tuwen).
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
		// Both buttons open ProDetailBuyActivity with the same extras; code "0" means buy now and
		// "1" means add to cart.
		pro_buy_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("code", "0");//立即购买
				intent.putExtra("gc_id", gc_id);
				intent.putExtra("num", num);
				intent.putExtra("price", price);
				intent.putExtra("image_url", image_url);
				intent.setClass(ProDetailWebActivity.this, ProDetailBuyActivity.class);
				startActivity(intent);
			}
		});
		
		pro_put_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("code", "1");//加入购物车
				intent.putExtra("gc_id", gc_id);
				intent.putExtra("num", num);
				intent.putExtra("price", price);
				intent.putExtra("image_url", image_url);
				intent.setClass(ProDetailWebActivity.this, ProDetailBuyActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds one map per label with keys text_left and text_right, matching the adapter's from
	 * array; it needs textRightCon to be at least as long as textLeft.
	 */
	private void listviewItemData() {
		 for (int i = 0; i < textLeft.length; i++) {
		          HashMap<String, Object> map = new HashMap<String, Object>();

		          map.put("text_left", textLeft[i]);//把数据设置到隐射中，并用适配器转换为对应的view
		          map.put("text_right", textRightCon[i]);//把数据设置到隐射中，并用适配器转换为对应的view
		          listItem.add(map);
		      }
	}
    /**
     * Sends the given text and the launcher icon as one Weibo message, tagged with the current
     * milliseconds as its transaction.
     */
    public void reqMsg(String con){  
        ImageObject imageObject=new ImageObject();  
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);  
        imageObject.setImageObject(bitmap);  
          
        //2 初始化微博消息  
        WeiboMultiMessage multmess=new WeiboMultiMessage();  
        TextObject textobj=new TextObject();  
          
        textobj.text=con;  
        multmess.textObject=textobj;  
        multmess.imageObject=imageObject;  
          
        SendMultiMessageToWeiboRequest multRequest=new SendMultiMessageToWeiboRequest();  
        //3初始化请求
        multRequest.multiMessage=multmess;
        multRequest.transaction=String.valueOf(System.currentTimeMillis());
        //4 发送消息
        mWeiboShareAPI.sendRequest(this,multRequest);
    }  

  //5 处理微博返回的分享结果
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns to this activity with a new intent; passing it on lets
        // onResponse report the result.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    @Override
    public void onResponse(BaseResponse baseResp){  
        // Success, cancel and failure each show a toast; a null response or any other code is
        // ignored.
        if(baseResp!=null){  
            switch (baseResp.errCode) {  
            case WBConstants.ErrorCode.ERR_OK:  
            	Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;  
            case WBConstants.ErrorCode.ERR_CANCEL:  
            	Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;  
            case WBConstants.ErrorCode.ERR_FAIL:  
        		Toast.makeText(this, "分享失败: "+baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;  
            }  
        }  
               
    }  

	private String[] textLeftData() {
		// A new array of the thirteen row labels on each call.
		String[] textData={"商品名称","商品价格","市场价","库存","运费","产地","保质期","包装","净含量","口味","品牌","商家","联系方式"};
		return  textData;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Usage statistics are paired: resume here, pause in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	
	//检测是否安装QQ
	public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for an exact name match and returns false when the list is
        // null or has no match; the WeChat and Weibo checks below work the same way with their own
        // package names.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if (packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
	public static boolean isWeixinAvilible(Context context) {
	    PackageManager packageManager = context.getPackageManager();// 获取packagemanager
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
	public static boolean isWBClientAvailable(Context context) {
	    PackageManager packageManager = context.getPackageManager();// 获取packagemanager
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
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
	//发消息要用到这个额   
	private String buildTransaction(final String type){
		// With a null type only the milliseconds are used; otherwise the type is prefixed, e.g.
		// "webpage" plus the time.
		return (type==null)?String.valueOf(System.currentTimeMillis())
				:type+System.currentTimeMillis();
	}
	
	//分享到QQ空间
	private void shareToQzone(String title,String con,String url,ArrayList<String> imageUrls) {
		// Packs title, summary, target URL and an image URL list; the result comes back through
		// qZoneShareListener.
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, con);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		mTencent.shareToQzone(this, params, qZoneShareListener);
	}
	
	//分享给QQ好友
	private void onClickShare(String title,String con,String url,String imageUrls,String appName) {  
	    		 // Same bundle shape as the Qzone share but with one image URL and an app name as
	    		 // the source, reporting through the same listener.
	    		 Bundle params = new Bundle();  
	 		     params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
	 		     params.putString(QQShare.SHARE_TO_QQ_TITLE,title);// 标题
	             params.putString(QQShare.SHARE_TO_QQ_SUMMARY, con);// 摘要
	             params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,url);// 内容地址
	             params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);// 网络图片地址　　
	             params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);// 分享来源名称
	             params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);

	           mTencent.shareToQQ(this, params, qZoneShareListener);
	} 
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands activity results to the QQ SDK so it can call qZoneShareListener; mTencent is only
		// set once a QQ option has been picked.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	//归qq用的
	IUiListener qZoneShareListener = new IUiListener() {

        @Override
        public void onCancel() {

            Toast.makeText(ProDetailWebActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError e) {

            Toast.makeText(ProDetailWebActivity.this, "分享错误:" + e.errorMessage,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {

            Toast.makeText(ProDetailWebActivity.this, "分享完成", Toast.LENGTH_LONG).show();
        }
    };
    
    //写一个发送微博的方法
	protected void sendWeibo(String string) {
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("status", string));
		params.add(new BasicNameValuePair("access_token", mAccessToken.getToken()));
		
		HttpClient httpClient=new DefaultHttpClient();
		HttpPost postMethod=new HttpPost("https://api.weibo.com/2/statuses/update.json");
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse httpResponse=httpClient.execute(postMethod);
			String resultStr=EntityUtils.toString(httpResponse.getEntity());
			JSONObject jsonObject=new JSONObject(resultStr);
			if(jsonObject.has("error")){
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

	private void updateTokenView() {  
	    // Formats the token's expiry time into a local string that goes no further.
	    String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")  
	            .format(new Date(mAccessToken.getExpiresTime()));  
	} 
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
	     
	    // Inflates R.menu.main; returning true shows the menu.
	    getMenuInflater().inflate(R.menu.main, menu);  
	    return true;  
	}  
	/**
	 * Stores the parsed token and, when the session is valid, shows a success toast; otherwise the
	 * failure toast includes the returned code when there is one.
	 */
	class AuthListener implements WeiboAuthListener {  
	    @Override  
	    public void onComplete(Bundle values) {  
	         
	        mAccessToken = Oauth2AccessToken.parseAccessToken(values);  
	         
	        if (mAccessToken.isSessionValid()) {  
	            updateTokenView();
	            Toast.makeText(ProDetailWebActivity.this, "授权成功", Toast.LENGTH_SHORT)
	                    .show();
	        } else {  
	            String code = values.getString("code");  
	            String message = "授权失败";  
	            if (!TextUtils.isEmpty(code)) {  
	                message = message + "\nObtained the code: " + code;  
	            }  
	             
	            Toast.makeText(ProDetailWebActivity.this, message, Toast.LENGTH_LONG).show();  
	        }  
	    }  
	  
	    @Override  
	    public void onCancel() {  
	         
	        Toast.makeText(ProDetailWebActivity.this, "取消授权", Toast.LENGTH_LONG).show();  
	    }  
	  
	    @Override  
	    public void onWeiboException(WeiboException e) {  
	         
	        Toast.makeText(ProDetailWebActivity.this, "Auth exception : " + e.getMessage(),  
	                Toast.LENGTH_LONG).show();  
	    }  
	}
}
