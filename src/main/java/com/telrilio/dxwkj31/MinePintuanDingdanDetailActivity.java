/*
 * Shows one group-buy order's details, taking every shown value from string extras of the
 * launching intent, then wires the action buttons. Setup also reads a session key from the local
 * userkey table. Only the refund button contacts the server, sending that key with the order id
 * and showing the refund reason and amount in a dialog. The other buttons open the evaluation,
 * logistics or product-detail screens with the order id or received extras passed on, or open an
 * external chat client after checking that it is installed. onResume and onPause report the screen
 * to StatService.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePintuanDingdanDetailActivity extends Activity {
    /**
     * Session key read from the local database in initViews. It is the empty string when no row
     * matches. The refund click handler reads it later, so it is set before any click can happen.
     */
    String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_pintuan_dingdan_detail);
		// Must run after setContentView, because every findViewById call in initViews depends on
		// the inflated layout.
		initViews();
		initData();
	}
	private void initViews() {
		ImageView back_text=(ImageView)findViewById(R.id.techan_back);
		back_text.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MinePintuanDingdanDetailActivity.this.finish();
			}
		});
		// Final so that the anonymous listeners, including the more-details button and the refund
		// response handler, can still read the original extras after initViews returns.
		final	Intent intent= getIntent();
		ImageView imageView=(ImageView)findViewById(R.id.image);
		TextView name=(TextView)findViewById(R.id.name);
		TextView renshu=(TextView)findViewById(R.id.renshu);
		TextView tuangoujia=(TextView)findViewById(R.id.tuangoujia);
		TextView yuanjia=(TextView)findViewById(R.id.yuanjia);
		TextView shengle=(TextView)findViewById(R.id.shengle);
		TextView title=(TextView)findViewById(R.id.title);
		TextView title2=(TextView)findViewById(R.id.title2);
		name.setText(intent.getStringExtra("name"));
		renshu.setText(intent.getStringExtra("renshu"));
		title.setText(intent.getStringExtra("title"));
		title2.setText(intent.getStringExtra("title2"));
		tuangoujia.setText(intent.getStringExtra("tuangoujia"));
		yuanjia.setText(intent.getStringExtra("yuanjia"));
		shengle.setText(intent.getStringExtra("shengle"));
		
		TextView shouhuoren=(TextView)findViewById(R.id.shouhuoren);
		TextView dianhua=(TextView)findViewById(R.id.dianhua);
		TextView dizhi=(TextView)findViewById(R.id.dizhi);
		TextView bianhao=(TextView)findViewById(R.id.bianhao);
		TextView chuangshijian=(TextView)findViewById(R.id.chuangshijian);
		TextView fukuanshijian=(TextView)findViewById(R.id.fukuanshijian);
		
		shouhuoren.setText(intent.getStringExtra("shouhuoren"));
		dianhua.setText(intent.getStringExtra("dianhua"));
		dizhi.setText(intent.getStringExtra("dizhi"));
		bianhao.setText(intent.getStringExtra("bianhao"));
		chuangshijian.setText(intent.getStringExtra("chuangshijian"));
		fukuanshijian.setText(intent.getStringExtra("fukuanshijian"));
		
		DisplayImageOptions options= new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_empty)  //加载开始显示的图片
		.showImageForEmptyUri(R.drawable.icon_empty)  //image连接地址为空时
		.showImageOnFail(R.drawable.icon_error)  //image加载失败
		.cacheInMemory(true)  //加载图片时会在内存中加载缓存
		.cacheOnDisc(true)  //加载图片时会在磁盘中加载缓存
		.build();
		// The image URL comes from the "image" extra. The options above pick the placeholder while
		// loading, on a null or empty URI, and on failure.
		ImageLoader.getInstance().displayImage(intent.getStringExtra("image"),imageView,options);
		
		
		Button gengduo=(Button)findViewById(R.id.gengduo);
		Button tuikuan=(Button)findViewById(R.id.tuikuan);
		Button pingjia=(Button)findViewById(R.id.pingjia);
		Button shouhuo=(Button)findViewById(R.id.shouhuo);
		Button qq=(Button)findViewById(R.id.qq);
		Button wuliu=(Button)findViewById(R.id.wuliu);
		
		// The extra must be present, since equals is called on it directly. "1" reveals only the
		// chat button and "0" only the refund button. Any other value leaves both with the
		// visibility the layout gives them.
		String groupbuy_status=intent.getStringExtra("groupbuy_status");
		final String order_id=intent.getStringExtra("order_id");
		if(groupbuy_status.equals("1")){
			qq.setVisibility(View.VISIBLE);
		}else if(groupbuy_status.equals("0")){
			tuikuan.setVisibility(View.VISIBLE);
		}
		
		DatabaseHelper DBHelper = new DatabaseHelper(MinePintuanDingdanDetailActivity.this, "xw_lxs");
	    SQLiteDatabase db5 = DBHelper.getReadableDatabase();
        // Looks only at the row whose id is "1". If several rows matched, the loop would keep the
        // last one's key.
        Cursor cursor = db5.query("userkey", new String[] {"id", "username", "key"}, "id=?", new String[] {"1" }, null, null, null, null); 
	        key="";
        while (cursor.moveToNext()) {  
	             key=cursor.getString(cursor.getColumnIndex("key"));  
	      }  
        // The cursor and helper are closed before any listener runs, so the handlers rely only on
        // the copied key string.
        cursor.close();
        DBHelper.close();
		
		tuikuan.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AsyncHttpClient client = new AsyncHttpClient();
				// The order id and key travel in the query string. The params object adds only an
				// empty order_sn field.
				String url=WebAdd.webUrl+"?act=member_refund&op=view&order_id="+order_id+"&key="+key;
				RequestParams params=new RequestParams();
				params.put("order_sn", "");
				client.get( url, params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject dataJson=new JSONObject(new String(responseBody));
							// A response without a "datas" object throws JSONException and ends in
							// the generic parse-failure toast.
							JSONObject listJson=dataJson.getJSONObject("datas");
							if(listJson.has("error")){
								// Only this exact error text triggers the local logout broadcast
								// for a receiver elsewhere in the app. Any other error text is
								// shown as a toast.
								if(listJson.getString("error").equals("请登录")){
									Intent intent=new Intent(Broadcast.broadcastLgout);
									LocalBroadcastManager.getInstance(MinePintuanDingdanDetailActivity.this).sendBroadcast(intent);
								}else{
									Toast.makeText(MinePintuanDingdanDetailActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
								}
							}else if(listJson.has("refund")){
								JSONObject  jsonObject=listJson.getJSONObject("refund");
								 // Inside this handler, intent refers to the outer final launching
								 // intent; the local one above is scoped to the error branch. If
								 // reason_info or refund_amount is missing, JSONException jumps to
								 // the catch below before the dialog appears.
								 new AlertDialog.Builder(MinePintuanDingdanDetailActivity.this) //创建对话框
					             .setTitle("退款去向...") //设置标题
					             .setMessage(intent.getStringExtra("shouhuoren")+"\n"+intent.getStringExtra("dianhua")
					            		 +"\n"+intent.getStringExtra("bianhao")+"\n"+intent.getStringExtra("chuangshijian")
					            		 +"\n"+intent.getStringExtra("fukuanshijian")+"\n退款原因:"+jsonObject.getString("reason_info")
					            		 +"\n退款金额:"+jsonObject.getString("refund_amount")) //设置内容
					             .setNegativeButton("确定", null)
					             .show(); 
							}else{
								Toast.makeText(MinePintuanDingdanDetailActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MinePintuanDingdanDetailActivity.this,"解析失败", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						error.printStackTrace();
						Toast.makeText(MinePintuanDingdanDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					}
							});
						}
		});
		
		pingjia.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The evaluation screen receives only the order id.
				Intent intent=new Intent(MinePintuanDingdanDetailActivity.this,MineOrderPingjiaActivity.class);
				intent.putExtra("order_id",order_id);
				MinePintuanDingdanDetailActivity.this.startActivity(intent);
			}
		});
		
		shouhuo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
			}
		});
        qq.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//调用qq
				if (isQQClientAvailable(MinePintuanDingdanDetailActivity.this)) {
			        String url="mqqwpa://im/chat?chat_type=wpa&uin=1234567890";
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			   } else{
			       Toast.makeText(MinePintuanDingdanDetailActivity.this, "需要安装QQ才能交流", Toast.LENGTH_LONG).show();
			   }
			}
		});	
		wuliu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MinePintuanDingdanDetailActivity.this,MineOrderWuliuActivity.class);
				intent.putExtra("order_id",order_id);
				MinePintuanDingdanDetailActivity.this.startActivity(intent);
			}
		});	
		gengduo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Forwards the product fields and team_id from the original extras. The receiver
				// and address fields are not passed on.
				Intent intent2=new Intent(MinePintuanDingdanDetailActivity.this,MinePintuanDetailActivity.class);
				intent2.putExtra("image", intent.getStringExtra("image"));
				intent2.putExtra("name",intent.getStringExtra("name"));
				intent2.putExtra("renshu",intent.getStringExtra("renshu"));
				intent2.putExtra("tuangoujia", intent.getStringExtra("tuangoujia"));
				intent2.putExtra("yuanjia",intent.getStringExtra("yuanjia"));
				intent2.putExtra("shengle",intent.getStringExtra("shengle"));
				intent2.putExtra("team_id",intent.getStringExtra("team_id"));
				intent2.putExtra("groupbuy_status",intent.getStringExtra("groupbuy_status"));
				intent2.putExtra("title", intent.getStringExtra("title"));
				intent2.putExtra("title2", intent.getStringExtra("title2"));
				MinePintuanDingdanDetailActivity.this.startActivity(intent2);
			}
		});	
	}
	private void initData() {
		
	}
	
  	@Override
  	protected void onPause() {
  		super.onPause();
  		StatService.onPause(MinePintuanDingdanDetailActivity.this);
  	}

  	@Override
  	public void onResume() {
  		super.onResume();
  		StatService.onResume(MinePintuanDingdanDetailActivity.this);
  	}
  	//检测qq是否安装
  	public static boolean isQQClientAvailable(Context context) {
  	    final PackageManager packageManager = context.getPackageManager();
  	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
  	    if(pinfo != null){
  	        for(int i=0;i < pinfo.size();i++){
  	            String pn = pinfo.get(i).packageName;
  	            if (pn.equals("com.tencent.mobileqq")) {
  	                return true;
  	            }
  	        }
  	    }
  	    return false;
  	}
}
