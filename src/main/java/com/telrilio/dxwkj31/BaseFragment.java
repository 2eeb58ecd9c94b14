/*
 * Builds the whole screen of one bottom tab, picking a layout and its behaviour from the
 * fragment's title, and fills it from JSON responses of the shop's web API sent through
 * AsyncHttpClient. The home, 出行 and 特产 branches store server entries into fixed-size slot arrays
 * or list maps, indexed by an order field, and bind them to views once each response arrives. The
 * 我的 and 购物车 branches read the stored login from row 1 of the local SQLite table userkey, request
 * member data, order counts or the cart with that key, and keep the cart rows in mData for
 * initViewData to total. Local broadcasts link the tabs to the rest of the app (login, logout,
 * cart refresh, slideshow visibility), and the receivers list lets each new view drop the
 * receivers of the view before it. setTitle must be called before the view is created, because
 * every branch compares getTitle() directly.
 */
package com.telrilio.dxwkj31;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import com.imagecycleview.HuodongSlideShowView;
import com.imagecycleview.SlideShowView;
import com.imagecycleview.TeChanSlideShowView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.telrilio.dxwkj31.wifi.WifiListActivity;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Fragment class serves every tab; its screen is chosen only when the view is created. Server
 * data is kept in instance fields rather than locals, so click listeners built inside one response
 * callback read the values current at click time, and the fields keep their values when the tab's
 * view is built again.
 */
public class BaseFragment extends Fragment {

	/**
	 * Drawable id for the tab; it is only stored and read back through the accessors here.
	 */
	private int iconId;
	/**
	 * Decides which branch onCreateView takes; it must be set before the view is created, since
	 * getTitle().equals(...) is called on it with no null check.
	 */
	private String title;
	/** The local broadcast receivers that this tab's current view registered. */
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	/**
	 * Loop index of the cart delete handler, kept as a field so the anonymous listener can both
	 * advance it and reset it to 0 after each removal.
	 */
	int j;
	/**
	 * The five tab titles; each one matches exactly one branch of onCreateView, and any other
	 * title falls through to the generic fragment layout.
	 */
	public static String[] titles = { "首页", "出行", "特产", "购物车", "我的" };
	/**
	 * Eight drawables paired by index with iconName when getData builds grid entries.
	 */
	private int[] icon = { R.drawable.icon_specialty, R.drawable.icon_supplier, R.drawable.icon_train, R.drawable.icon_hotel,
			R.drawable.icon_book, R.drawable.icon_game, R.drawable.icon_video, R.drawable.icon_news };
	/**
	 * Labels for the icon array at the same index; both arrays hold eight entries, which getData
	 * relies on.
	 */
	private String[] iconName = { "特产", "跨境电商", "火车票", "酒店", "小说", "游戏", "影视", "新闻" };

	// 特惠推荐界面信息收集
	private String[] cuxiaoImageUrl = new String[4];
	/**
	 * The four cuxiao arrays are slots 0–3 for had_code "A" entries, indexed by had_order. The
	 * home promotion block shows slot 0 in its left tile and slots 1–3 in the right tiles; a slot
	 * no entry filled stays null.
	 */
	private String[] cuxiaoTitle = new String[4];
	private String[] cuxiaoCon = new String[4];
	private String[] cuxiaoId = new String[4];

	// 特产界面信息收集
	private String[] techanImageUrl = new String[8];
	/**
	 * Eight slots, 0–7, filled from had_code "B" entries by had_order and bound to the eight
	 * techan tiles of the home tab.
	 */
	private String[] techanTitle = new String[8];
	private String[] techanCon = new String[8];
	private String[] techanId = new String[8];

	// 旅游界面信息收集
	private int[] lvyouIcon = { R.drawable.lvyou1, R.drawable.lvyou2, R.drawable.lvyou1, R.drawable.lvyou2, };
	/**
	 * Slot 0 is overwritten with the chosen city by the three city tabs, so the first travel cell
	 * shows the last city picked, even after the view is rebuilt.
	 */
	private String[] lvyouIconName = { "海南游", "组合游", "家庭游", "蜜月游", };
	/**
	 * Subtitle of each travel cell, read at the same index by getLvyouData.
	 */
	private String[] lvyouContentIconName = { "优选全球海岛", "优选全球海岛", "优选全球海岛", "优选全球海岛" };
	// 电影界面信息收集
	private String[] dianyingIcon = new String[4];
	/**
	 * Four film slots from had_code "C" entries: had_title, had_img, had_name, had_spec and
	 * had_url land at the same had_order index.
	 */
	private String[] dianyingTitle = new String[4];
	private String[] dianyingDaoyan = new String[4];
	private String[] dianyingYanyuan = new String[4];
	private String[] dianyingUrl = new String[4];
	// 游戏界面信息收集
	private String[] youxi2Icon = new String[4];
	/**
	 * Four game slots from had_code "D" entries: title, image and target URL at the same had_order
	 * index.
	 */
	private String[] youxi2Title = new String[4];
	private String[] youxi2Url = new String[4];
	// 游戏界面信息收集
	private int[] youxiIcon = { R.drawable.youxi1, R.drawable.youxi2, R.drawable.youxi1, R.drawable.youxi2, };
	/**
	 * Labels paired with youxiIcon by index in getYouxiData.
	 */
	private String[] youxiIconName = { "猫和老鼠", "疯狂飙车8", "猫和老鼠", "疯狂飙车8", };
	// 应用界面信息收集
	private int[] yingyongIcon = { R.drawable.yingyong1, R.drawable.yingyong2, R.drawable.yingyong1, R.drawable.yingyong2, };
	/**
	 * Labels paired with yingyongIcon by index in getYingyongData.
	 */
	private String[] yingyongIconName = { "京东商城HD", "支付宝钱包", "京东商城HD", "支付宝钱包" };
	/**
	 * Four drawables with a name and two numeric strings at the same index in the arrays that
	 * follow.
	 */
	private int[] cuxiaoIcon = { R.drawable.cuxiao_a, R.drawable.cuxiao_b, R.drawable.cuxiao_a, R.drawable.cuxiao_b, };
	private String[] cuxiaoIconName = { "黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼", "饼饼饼饼饼饼" };
	private String[] cuxiaoIconName2 = { "100", "200", "100", "200" };
	private String[] cuxiaoIconName3 = { "2.9", "3.8", "2.9", "3.8" };
	private String[] imageUrls = { "http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
			"http://pic18.nipic.com/20111215/577405_080531548148_2.jpg",
			"http://pic15.nipic.com/20110722/2912365_092519919000_2.jpg",
			"http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg" };
	// 购物车信息收集
	private List<Map<String, Object>> data_list;
	/**
	 * Adapter slot kept alongside data_list.
	 */
	private SimpleAdapter sim_adapter;
	/**
	 * Cart list adapter; every successful cart_list response replaces it with a new instance and
	 * hands it mData through setData.
	 */
	private MineShoppingCarAdapter mAdapter;
	// 首页界面信息收集
	String cart_count = "0";
	/**
	 * These three counts come from the msg_count response as text; "0" leaves the count column
	 * empty in setMineData, and the logout receiver puts all three back to "0".
	 */
	String voucher_count = "0";
	String groupbuy_count = "0";
	/**
	 * Each data list below is paired with the SimpleAdapter that follows it and is refilled by one
	 * of the get…Data methods.
	 */
	private List<Map<String, Object>> techan_data_list;
	private SimpleAdapter techan_adapter;
	/**
	 * List and adapter pair for a specialty ranking grid.
	 */
	private List<Map<String, Object>> techan_rexiao_data_list;
	private SimpleAdapter techan_rexiao_adapter;
	/**
	 * Game grid entries built from youxiIcon and youxiIconName.
	 */
	private List<Map<String, Object>> youxi_data_list;
	private SimpleAdapter youxi_adapter;
	/**
	 * App grid entries built from yingyongIcon and yingyongIconName.
	 */
	private List<Map<String, Object>> yingyong_data_list;
	private SimpleAdapter yingyong_adapter;
	/**
	 * Entries of the 出行 grid, one map per ad_code "5" entry, shown through the HuodongAdapter.
	 */
	private List<Map<String, Object>> cuxiao_data_list;
	private SimpleAdapter cuxiao_adapter;
	/**
	 * Travel grid entries; the city tabs clear and refill this list in place, so the adapter keeps
	 * the same list object.
	 */
	private List<Map<String, Object>> lvyou_data_list;
	private SimpleAdapter lvyou_adapter;

	/**
	 * Four drawables paired by index with the name and number arrays that follow.
	 */
	private int[] techanIcon = { R.drawable.techan_pro_a, R.drawable.techan_pro_b, R.drawable.techan_pro_b,
			R.drawable.techan_pro_a, };
	private String[] techanIconName = { "黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼", "饼饼饼饼饼饼" };
	private String[] techanIconName2 = { "100", "200", "100", "200" };
	private String[] techanIconName3 = { "2.9", "3.8", "2.9", "3.8" };

	/**
	 * Four slots filled from spad_code "D" entries by spad_order 0–3; on the 特产 tab they are shown
	 * in the rexiao_* views.
	 */
	private String[] xinpinImageUrl = new String[4];
	private String[] xinpinTitle = new String[4];
	private String[] xinpinCon = new String[4];
	private String[] xinpinId = new String[4];

	/**
	 * Drawables paired by index with the name and number arrays that follow.
	 */
	private int[] techanrexiaoIcon = { R.drawable.techan_pro_a, R.drawable.techan_pro_b, R.drawable.techan_pro_b,
			R.drawable.techan_pro_a, };
	private String[] techanrexiaoIconName = { "黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼", "饼饼饼饼饼饼" };
	private String[] techanrexiaoIconName2 = { "100", "200", "100", "200" };
	private String[] techanrexiaoIconName3 = { "2.9", "3.8", "2.9", "3.8" };
	/**
	 * Four slots filled from spad_code "B" entries by spad_order 0–3; on the 特产 tab they are shown
	 * in the cuxiao_* views.
	 */
	private String[] rexiaoImageUrl = new String[4];
	private String[] rexiaoTitle = new String[4];
	private String[] rexiaoCon = new String[4];
	private String[] rexiaoId = new String[4];

	/**
	 * Eight slots filled from spad_code "C" entries by spad_order 0–7 and bound to tiles
	 * techan1–techan8 of the 特产 tab.
	 */
	private String[] techancuxiaoImageUrl = new String[8];
	private String[] techancuxiaoTitle = new String[8];
	private String[] techancuxiaoCon = new String[8];
	private String[] techancuxiaoId = new String[8];

	/**
	 * Cart rows, one map per cart entry with keys cart_id, name, detail, price, sum,
	 * goods_storage, goods_image_url and check; check is "1" for a selected row and "0" otherwise.
	 * The same list object is cleared and refilled, never replaced.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	/**
	 * Rows of the 我的 list as built by setMineData, header rows included.
	 */
	private List<Map<String, Object>> mylist;
	/**
	 * Only the header rows of mylist, the same map objects, so the adapter can tell them apart.
	 */
	private List<Map<String, Object>> splitList;
	/**
	 * Cart widgets bound in the 购物车 branch and used by initViewData and initData.
	 */
	private TextView total_price;
	private CheckBox check_all;
	private ListView list;
	/**
	 * Adapter of the 出行 grid; the ad response handler calls it, so it must be assigned before that
	 * response is handled.
	 */
	HuodongAdapter adapter;
	/**
	 * Adapter of the home class grid, used by the getClassList response handler.
	 */
	IndexAdapter indexAdapter;
	/**
	 * Cart hint shown when the cart is empty or no login key is stored.
	 */
	TextView tishi;
	/**
	 * Avatar view of the 我的 tab, kept as a field so receivers and response handlers can reset or
	 * reload it.
	 */
	private ImageView my_icon;
	/**
	 * Login key read in the 购物车 branch; the fallback branch reuses it for its cart request.
	 */
	String key_gouwu = "";

	public String getTitle() {
		return title;
	}

	/**
	 * Must be called before the fragment's view is created, because onCreateView picks its branch
	 * from this value.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	/**
	 * Runs each time the tab's view is built: it drops the old receivers, inflates one layout by
	 * title, starts that tab's requests and returns the view at once. Responses come later, so
	 * each handler looks its widgets up in the returned view and writes into fields that outlive
	 * it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The tab's view is made again each time the tab is chosen: the receivers of the view
		// before go first, so that each broadcast reaches the tab once.
		for (BroadcastReceiver receiver : receivers) {
			// Registration and removal go through the same activity-level LocalBroadcastManager
			// instance, so each receiver is removed from where it was added.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		}
		// Emptied so the list holds only the receivers registered by the view being built now.
		receivers.clear();

		View view;
		// Home tab: a class grid, promotion and specialty tiles, film and game sections, travel,
		// app and game grids, and two single ads, each filled by its own request.
		if(getTitle().equals("首页")){

            // One option set shared by every image slot on this tab: icon_empty while loading and
            // for a null or empty URI, icon_error when loading fails, cached in memory and on
            // disk. A slot that no entry filled therefore shows icon_empty.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.icon_empty)
                    .showImageForEmptyUri(R.drawable.icon_empty) 
                    .showImageOnFail(R.drawable.icon_error) 
                    .cacheInMemory(true) 
                    .cacheOnDisc(true) 
                    .build();			
			
            // Inflated with no parent and attachToRoot false; the fragment manager attaches the
            // returned view itself.
            view=inflater.inflate(R.layout.index, null, false);
            GridView indexGridView= (GridView)view.findViewById(R.id.index_gridview) ;
            // Final so that the receiver below can reach it after this method returns.
            final SlideShowView ad_index_1 = (SlideShowView)view.findViewById(R.id.ad_index_1);
            
            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(getActivity());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Broadcast.broadcastAD1);
            // A "type" extra of "0" hides the home slideshow and "1" shows it; any other value
            // changes nothing, and a broadcast with no type extra throws on equals.
            BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getStringExtra("type").equals("0")) {
                    	ad_index_1.setVisibility(View.GONE);
                    }else if(intent.getStringExtra("type").equals("1")) {
                    	ad_index_1.setVisibility(View.VISIBLE);
                    }
                }
            };
            broadcastManager.registerReceiver(mItemViewListClickReceiver,
                    intentFilter);
            // Kept so the next onCreateView call can unregister it before registering a new one.
            receivers.add(mItemViewListClickReceiver);
            
            // Eight empty placeholder cells give the grid items before the class list arrives;
            // their class_url is "", so a tap on one lands in the "not available" toast of the
            // click handler.
            data_list = new ArrayList<Map<String,Object>>(); 
            for(int i=0;i<8;i++){
            	Map<String, Object> map = new HashMap<String, Object>(); 
                map.put("id", "0");  
                map.put("image", "");  
                map.put("text", "");  
                map.put("class_url", "");
                data_list.add(map);  
            }

    		// Requests the class list with a GET and no extra parameters; the handler replaces the
    		// placeholders with one cell per class.
    		AsyncHttpClient client = new AsyncHttpClient();
    		String url = WebAdd.webUrl+"?act=index&op=getClassList";
    		RequestParams params = new RequestParams();
    		client.get(url,params, new AsyncHttpResponseHandler() {
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	// The body is decoded with the platform default charset and must be a JSON
    		        	// object holding a "datas" object; anything else ends in the JSONException
    		        	// toast.
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	// The same rule is used by the handlers that follow: an "error" whose text
    		        	// contains "请登录" becomes a logout broadcast for the other tabs, while any
    		        	// other error text is shown as a toast.
    		        	if(listJson.has("error")){
    		        		if(listJson.getString("error").contains("请登录")){
    		        			Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(getActivity())
    									.sendBroadcast(intent);
    		        		}else{
    		        			Toast.makeText(getActivity(),
    		        					listJson.getString("error"), Toast.LENGTH_SHORT).show();
    		        		}
    		        	}else if(listJson.has("class_list")){
    		        		
    		        		// Drops the placeholders before the real cells are added, so the grid
    		        		// never mixes both.
    		        		data_list.clear();
    		                // indexAdapter is already set here: the handler runs on the main
    		                // thread, after onCreateView has returned.
    		                if(!indexAdapter.isEmpty()){
    		                	indexAdapter.notifyDataSetChanged();
    		                }
    		        		JSONArray jsonArray = listJson.getJSONArray("class_list");
    		        		// Every entry must have all seven keys; a missing key makes getString
    		        		// throw, the loop stops and the grid keeps only the entries added
    		        		// before it, followed by the parse-failure toast.
    		        		for (int i = 0; i < jsonArray.length(); i++) {
    		        			JSONObject jsonObject = jsonArray.getJSONObject(i);
    		        			String id = jsonObject.getString("id");
    		        			String class_code = jsonObject.getString("class_code");
    		        			String class_name = jsonObject.getString("class_name");
    		        			String class_order = jsonObject.getString("class_order");
    		        			String class_img = jsonObject.getString("class_img");
    		        			String class_url = jsonObject.getString("class_url");
    		        			String class_id = jsonObject.getString("class_id");
    		        			
    		        			Map<String, Object> map = new HashMap<String, Object>();  
    		        			map.put("id", id);
    		        			map.put("class_order", class_order);
    		        			map.put("image", class_img);  
    		        			map.put("text", class_name);  
    		        			map.put("class_url", class_url);  
    		        			data_list.add(map);  
    						}
    		        		// One notify after the loop redraws the grid with all new cells at
    		        		// once.
    		        		indexAdapter.notifyDataSetChanged();
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});

    		// Assigned after the request is started but before any response can be handled, since
    		// the response is delivered on the main thread once this method returns.
    		indexAdapter = new IndexAdapter(getActivity(), data_list);
    		indexGridView.setAdapter(indexAdapter);
    		// Called while the adapter holds the eight placeholder cells; it is not called again
    		// when the class list arrives.
    		Utility.setGridViewHeightBasedOnChildren(indexGridView);
    		indexGridView.setOnItemClickListener(new OnItemClickListener() {
    	        @Override
    	        public void onItemClick(AdapterView<?> parent, View view, int position,
    	                                long id) {
    	        	// A class_url shorter than four characters is treated as a code, a longer one
    	        	// as a page address. Example: "2" opens the specialty list with fixed extras,
    	        	// "3" opens the group-buy list, "" or "9" shows the not-available toast, and a
    	        	// full address opens ADWebActivity titled with the cell's text.
    	        	if( data_list.get(position).get("class_url").toString().length()<4 ){
    	        		if(data_list.get(position).get("class_url").toString().equals("2")){
    	        			Intent intent = new Intent();  
    						intent.putExtra("techanChandi", "特产");
    						intent.putExtra("gc_id", "1057");
    						intent.putExtra("type","0");
    						intent.setClass(getActivity(), TechanListActivity.class);
    	            		startActivity(intent);
    	        		}else if(data_list.get(position).get("class_url").toString().equals("3")){
    	        			Intent intent = new Intent();
    	        			intent.setClass(getActivity(), MinePintuanListActivity.class);
    	        			startActivity(intent);
    	        		}else{
    	        			Toast.makeText(getActivity(), "此功能暂未开通", Toast.LENGTH_LONG).show();   	        			
    	        		}
    	        	}else{
    	        		// The cell's class name becomes the page title and its class_url the
    	        		// address loaded by ADWebActivity.
    	        		Intent intent = new Intent(); 
    	        		intent.putExtra("title", data_list.get(position).get("text").toString());
    	        		intent.putExtra("url", data_list.get(position).get("class_url").toString());
    	        		intent.setClass(getActivity(), ADWebActivity.class);
    	        		startActivity(intent);
    	        	}
    	        }
    	    });

    		// POSTs had_code "A" to getHadList; the handler fills the four cuxiao slots and binds
    		// the promotion block.
    		AsyncHttpClient client2 = new AsyncHttpClient();
    		String url2 = WebAdd.webUrl+"?act=index&op=getHadList";
    		RequestParams params2 = new RequestParams();
    		params2.put("had_code", "A");
    		client2.post(url2,params2, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){
    		        		if(listJson.getString("error").contains("请登录")){
    		        			Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(getActivity())
    									.sendBroadcast(intent);
    		        		}else{
    		        			Toast.makeText(getActivity(),
    		        					listJson.getString("error"), Toast.LENGTH_SHORT).show();
    		        		}
    		        	}else if(listJson.has("had_num")){

	    		        	// Which branch runs depends on "had_num" being present, but the
	    		        	// entries are read from "had_list"; a missing had_list throws and ends
	    		        	// in the parse-failure toast.
	    		        	JSONArray jsonArray = listJson.getJSONArray("had_list");
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    // Only entries whose own had_code is "A" are kept, whatever
	        		        	    // else the server returns.
	        		        	    if(jsonObject.getString("had_code").equals("A")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("had_code");
	        		        	    	String ad_title = jsonObject.getString("had_title");
	        		        	    	String ad_order = jsonObject.getString("had_order");
	        		        	    	String ad_img = jsonObject.getString("had_img");
	        		        	    	String ad_url = jsonObject.getString("had_url");
	        		        	    	String ad_id = jsonObject.getString("had_id");
	        		        	    	String ad_name = jsonObject.getString("had_name");
	        		        	    	String ad_type = jsonObject.getString("had_price");
	        		        	    	
	        		        	    	// Only a single digit from 0 to 3 is used as an index: "2"
	        		        	    	// fills slot 2, while "4", "12" or "" is skipped. Two
	        		        	    	// entries with the same order leave the later one in the
	        		        	    	// slot.
	        		        	    	if(ad_order.matches("[0-3]")){
	        		        	    	cuxiaoId[Integer.valueOf(ad_order)] = ad_id;
	        		        	    	cuxiaoImageUrl[Integer.valueOf(ad_order)] = ad_img;
	        		        	    	cuxiaoCon[Integer.valueOf(ad_order)] = ad_name;
	        		        	    	cuxiaoTitle[Integer.valueOf(ad_order)] = ad_title;
	        		        	    	}
	        		        	    }
	        		           }
	    		        	}
	    		        	
						    // This binding runs even when had_list is empty, so the tiles show
						    // whatever the slot arrays already hold: null on a first load, or
						    // values from an earlier view, since the arrays are fields.
						    TextView cuxiao_more = (TextView) view.findViewById(R.id.cuxiao_more);
						    cuxiao_more.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), ActivityActivity.class);
									startActivity(intent);
								}
	        		        });
 							
 	        		        TextView cuxiao_left_title = (TextView) view.findViewById(R.id.cuxiao_left_title);
 	        		        TextView cuxiao_left_con = (TextView) view.findViewById(R.id.cuxiao_left_con);
 	        		        ImageView cuxiao_left_img = (ImageView) view.findViewById(R.id.cuxiao_left_img);
 	        		       
 	        		        // Slot 0 feeds the left tile; a null URL shows the icon_empty image
 	        		        // set in options.
 	        		        ImageLoader.getInstance().displayImage(cuxiaoImageUrl[0], cuxiao_left_img,options);
 	        		        cuxiao_left_con.setText(cuxiaoCon[0]);
 	        		        cuxiao_left_title.setText(cuxiaoTitle[0]);
 	        		        
 	        		        LinearLayout cuxiao1 = (LinearLayout) view.findViewById(R.id.cuxiao1);
 	        		        // The listener reads cuxiaoId[0] when tapped, so it opens whatever the
 	        		        // slot holds at that moment.
 	        		        cuxiao1.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 									Intent intent = new Intent();
		 	            			// The slot's had_id is sent as gc_id together with its title
		 	            			// to ProDetailActivity.
		 	            			intent.putExtra("gc_id", cuxiaoId[0]); 
		 	            			intent.putExtra("techanName", cuxiaoTitle[0]); 
		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
		 	                		startActivity(intent);
 								}
 	        		        });
 	        		        
 	        		        TextView cuxiao_right_top_title = (TextView) view.findViewById(R.id.cuxiao_right_top_title);
 	        		        TextView cuxiao_right_top_con = (TextView) view.findViewById(R.id.cuxiao_right_top_con);
 	        		        ImageView cuxiao_right_top_img = (ImageView) view.findViewById(R.id.cuxiao_right_top_img);
 	        		        
 	        		        // Slot 1 feeds the top right tile in the same way as slot 0.
 	        		        ImageLoader.getInstance().displayImage(cuxiaoImageUrl[1], cuxiao_right_top_img,options);	
 	        		        cuxiao_right_top_con.setText(cuxiaoCon[1]);
 	        		        cuxiao_right_top_title.setText(cuxiaoTitle[1]);
 	        		        
 	        		        LinearLayout cuxiao2 = (LinearLayout) view.findViewById(R.id.cuxiao2);
 	        		        // Opens product detail for slot 1 with the values read at tap time.
 	        		        cuxiao2.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 									Intent intent = new Intent();
		 	            			intent.putExtra("gc_id", cuxiaoId[1]); 
		 	            			intent.putExtra("techanName", cuxiaoTitle[1]); 
		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
		 	                		startActivity(intent);
 								}
 	        		        });
 	        		        
 	        		        TextView cuxiao_right_bottom_title1 = (TextView) view.findViewById(R.id.cuxiao_right_bottom_title1);
 	        		        TextView cuxiao_right_bottom_con1 = (TextView) view.findViewById(R.id.cuxiao_right_bottom_con1);
 	        		        ImageView cuxiao_right_bottom_img1 = (ImageView) view.findViewById(R.id.cuxiao_right_bottom_img1);
 	        		        
 	        		        // Slot 2 feeds the first bottom right tile.
 	        		        ImageLoader.getInstance().displayImage(cuxiaoImageUrl[2], cuxiao_right_bottom_img1,options);	
 	        		        cuxiao_right_bottom_con1.setText(cuxiaoCon[2]);
 	        		        cuxiao_right_bottom_title1.setText(cuxiaoTitle[2]);
 	        		        
 	        		        LinearLayout cuxiao3 = (LinearLayout) view.findViewById(R.id.cuxiao3);
 	        		      // Opens product detail for slot 2.
 	        		      cuxiao3.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
		 	            			intent.putExtra("gc_id", cuxiaoId[2]); 
		 	            			intent.putExtra("techanName", cuxiaoTitle[2]); 
		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
		 	                		startActivity(intent);
								}
	 	        		        });
 	        		        
 	        		        TextView cuxiao_right_bottom_title2 = (TextView) view.findViewById(R.id.cuxiao_right_bottom_title2);
 	        		        TextView cuxiao_right_bottom_con2 = (TextView) view.findViewById(R.id.cuxiao_right_bottom_con2);
 	        		        ImageView cuxiao_right_bottom_img2 = (ImageView) view.findViewById(R.id.cuxiao_right_bottom_img2);
 	        		        
 	        		        // Slot 3 feeds the second bottom right tile.
 	        		        ImageLoader.getInstance().displayImage(cuxiaoImageUrl[3], cuxiao_right_bottom_img2,options);	
 	        		        cuxiao_right_bottom_con2.setText(cuxiaoCon[3]);
 	        		        cuxiao_right_bottom_title2.setText(cuxiaoTitle[3]);
 	        		        
 	        		        LinearLayout cuxiao4 = (LinearLayout) view.findViewById(R.id.cuxiao4);
 	        		      // Opens product detail for slot 3.
 	        		      cuxiao4.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
		 	            			intent.putExtra("gc_id", cuxiaoId[3]); 
		 	            			intent.putExtra("techanName", cuxiaoTitle[3]); 
		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
		 	                		startActivity(intent);
								}
	 	        		        });
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});
	
 	        // GETs had_code "B" from getHadList for the eight specialty tiles; the handler binds
 	        // them whether or not any entry matched.
 	        AsyncHttpClient clienttechan = new AsyncHttpClient();
    		String urltechan = WebAdd.webUrl+"?act=index&op=getHadList";
    		RequestParams paramstechan = new RequestParams();
    		paramstechan.put("had_code", "B");
    		clienttechan.get(urltechan,paramstechan, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){
    		        		if(listJson.getString("error").contains("请登录")){
    		        			Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(getActivity())
    									.sendBroadcast(intent);
    		        		}else{
    		        			Toast.makeText(getActivity(),
    		        					listJson.getString("error"), Toast.LENGTH_SHORT).show();
    		        		}
    		        	}else if(listJson.has("had_num")){
    		        		
	    		        	JSONArray jsonArray = listJson.getJSONArray("had_list");
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    // Only had_code "B" entries are stored; all others are
	        		        	    // skipped.
	        		        	    if(jsonObject.getString("had_code").equals("B")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("had_code");
	        		        	    	String ad_title = jsonObject.getString("had_title");
	        		        	    	String ad_order = jsonObject.getString("had_order");
	        		        	    	String ad_img = jsonObject.getString("had_img");
	        		        	    	String ad_url = jsonObject.getString("had_url");
	        		        	    	String ad_id = jsonObject.getString("had_id");
	        		        	    	String ad_name = jsonObject.getString("had_name");
	        		        	    	String ad_type = jsonObject.getString("had_price");
	        		        	    	
	        		        	    	// Accepts orders "0" to "7", one per tile; "8" or "10" is
	        		        	    	// skipped, so at most eight entries are shown.
	        		        	    	if(ad_order.matches("[0-7]")){
	        		        	    	techanId[Integer.valueOf(ad_order)] = ad_id;
	        		        	    	techanImageUrl[Integer.valueOf(ad_order)] = ad_img;
	        		        	    	techanCon[Integer.valueOf(ad_order)] = ad_name;
	        		        	    	techanTitle[Integer.valueOf(ad_order)] = ad_title;
	        		        	    	}

	        		        	    }
	        		           }
	    		        	}
		        		        
 							// The "more" link opens the specialty list with the same extras as
 							// grid code "2".
 							TextView tutechan_more = (TextView) view.findViewById(R.id.tutechan_more);
							tutechan_more.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
 									Intent intent = new Intent();  
									intent.putExtra("techanChandi", "特产");
									intent.putExtra("gc_id", "1057");
									intent.putExtra("type","0");
									intent.setClass(getActivity(), TechanListActivity.class);
	 	                    		startActivity(intent);
								}
	 	        		  });
 	        		        
 	        		        TextView techan_title1 = (TextView) view.findViewById(R.id.techan_title1);
 	        		        TextView techan_con1 = (TextView) view.findViewById(R.id.techan_con1);
 	        		        ImageView techan_img1 = (ImageView) view.findViewById(R.id.techan_img1);
 	        		        LinearLayout techan1 = (LinearLayout) view.findViewById(R.id.techan1);
 	        		       
 	        		        // Tile 1 shows slot 0; as with the promotion block, these bindings run
 	        		        // even if had_list held no "B" entry.
 	        		        ImageLoader.getInstance().displayImage(techanImageUrl[0], techan_img1,options);	
 	        		        techan_con1.setText(techanCon[0]);
 	        		        techan_title1.setText(techanTitle[0]);
 	        		        
 	        		        // Each of the eight tiles opens TechanListActivity with its slot title
 	        		        // as techanChandi and a gc_id fixed in code for that tile, not taken
 	        		        // from the response; type is "0" for every tile.
 	        		        techan1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(); 
									intent.putExtra("techanChandi", techanTitle[0]);
									intent.putExtra("gc_id", "1161");
									intent.putExtra("type","0");
									intent.setClass(getActivity(), TechanListActivity.class);
									startActivity(intent);
								}
	 	        		  });
 	        		        
  	        		        TextView techan_title2 = (TextView) view.findViewById(R.id.techan_title2);
  	        		        TextView techan_con2 = (TextView) view.findViewById(R.id.techan_con2);
  	        		        ImageView techan_img2 = (ImageView) view.findViewById(R.id.techan_img2);
  	        		        LinearLayout techan2 = (LinearLayout) view.findViewById(R.id.techan2);
  	        		       
  	        		        // Tile 2 shows slot 1.
  	        		        ImageLoader.getInstance().displayImage(techanImageUrl[1], techan_img2,options);	
  	        		        techan_con2.setText(techanCon[1]);
  	        		        techan_title2.setText(techanTitle[1]);
  	        		        
  	        		        // Tile 2 passes slot 1's title with its own fixed gc_id.
  	        		        techan2.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 									Intent intent = new Intent(); 
 									intent.putExtra("techanChandi", techanTitle[1]);
 									intent.putExtra("gc_id", "1157");
 									intent.putExtra("type","0");
 									intent.setClass(getActivity(), TechanListActivity.class);
 									startActivity(intent);
 								}
  	        		  });
  	        		        
   	        		        TextView techan_title3 = (TextView) view.findViewById(R.id.techan_title3);
   	        		        TextView techan_con3 = (TextView) view.findViewById(R.id.techan_con3);
   	        		        ImageView techan_img3 = (ImageView) view.findViewById(R.id.techan_img3);
   	        		        LinearLayout techan3 = (LinearLayout) view.findViewById(R.id.techan3);
   	        		       
   	        		        // Tile 3 shows slot 2.
   	        		        ImageLoader.getInstance().displayImage(techanImageUrl[2], techan_img3,options);	
   	        		        techan_con3.setText(techanCon[2]);
   	        		        techan_title3.setText(techanTitle[2]);
   	        		        
   	        		        // Tile 3 passes slot 2's title with its own fixed gc_id.
   	        		        techan3.setOnClickListener(new OnClickListener() {
  								@Override
  								public void onClick(View v) {
  									Intent intent = new Intent(); 
  									intent.putExtra("techanChandi", techanTitle[2]);
 									intent.putExtra("gc_id", "1097");
 									intent.putExtra("type","0");
  									intent.setClass(getActivity(), TechanListActivity.class);
  									startActivity(intent);
  								}
   	        		  });
   	        		        
    	        		        TextView techan_title4 = (TextView) view.findViewById(R.id.techan_title4);
    	        		        TextView techan_con4 = (TextView) view.findViewById(R.id.techan_con4);
    	        		        ImageView techan_img4 = (ImageView) view.findViewById(R.id.techan_img4);
    	        		        LinearLayout techan4 = (LinearLayout) view.findViewById(R.id.techan4);
    	        		       
    	        		        // Tile 4 shows slot 3.
    	        		        ImageLoader.getInstance().displayImage(techanImageUrl[3], techan_img4,options);	
    	        		        techan_con4.setText(techanCon[3]);
    	        		        techan_title4.setText(techanTitle[3]);
    	        		        
    	        		        // Tile 4 passes slot 3's title with its own fixed gc_id.
    	        		        techan4.setOnClickListener(new OnClickListener() {
   								@Override
   								public void onClick(View v) {
   									Intent intent = new Intent(); 
   									intent.putExtra("techanChandi", techanTitle[3]);
 									intent.putExtra("gc_id", "1063");
 									intent.putExtra("type","0");
   									intent.setClass(getActivity(), TechanListActivity.class);
   									startActivity(intent);
   								}
    	        		  });
    	        		        
     	        		        TextView techan_title5 = (TextView) view.findViewById(R.id.techan_title5);
     	        		        TextView techan_con5 = (TextView) view.findViewById(R.id.techan_con5);
     	        		        ImageView techan_img5 = (ImageView) view.findViewById(R.id.techan_img5);
     	        		        LinearLayout techan5 = (LinearLayout) view.findViewById(R.id.techan5);
     	        		       
     	        		        // Tile 5 shows slot 4.
     	        		        ImageLoader.getInstance().displayImage(techanImageUrl[4], techan_img5,options);	
     	        		        techan_con5.setText(techanCon[4]);
     	        		        techan_title5.setText(techanTitle[4]);
     	        		        
     	        		        // Tile 5 passes slot 4's title with its own fixed gc_id.
     	        		        techan5.setOnClickListener(new OnClickListener() {
    								@Override
    								public void onClick(View v) {
    									Intent intent = new Intent(); 
    									intent.putExtra("techanChandi", techanTitle[4]);
 									intent.putExtra("gc_id", "1084");
 									intent.putExtra("type","0");
    									intent.setClass(getActivity(), TechanListActivity.class);
    									startActivity(intent);
    								}
     	        		  });
     	        		        
     	        		        TextView techan_title6 = (TextView) view.findViewById(R.id.techan_title6);
     	        		        TextView techan_con6 = (TextView) view.findViewById(R.id.techan_con6);
     	        		        ImageView techan_img6 = (ImageView) view.findViewById(R.id.techan_img6);
     	        		        LinearLayout techan6 = (LinearLayout) view.findViewById(R.id.techan6);
     	        		       
     	        		        // Tile 6 shows slot 5.
     	        		        ImageLoader.getInstance().displayImage(techanImageUrl[5], techan_img6,options);	
     	        		        techan_con6.setText(techanCon[5]);
     	        		        techan_title6.setText(techanTitle[5]);
     	        		        
     	        		        // Tile 6 passes slot 5's title with its own fixed gc_id.
     	        		        techan6.setOnClickListener(new OnClickListener() {
    								@Override
    								public void onClick(View v) {
    									Intent intent = new Intent(); 
    									intent.putExtra("techanChandi", techanTitle[5]);
 									intent.putExtra("gc_id", "1062");
 									intent.putExtra("type","0");
    									intent.setClass(getActivity(), TechanListActivity.class);
    									startActivity(intent);
    								}
     	        		  });
     	        		        
     	        		        TextView techan_title7 = (TextView) view.findViewById(R.id.techan_title7);
     	        		        TextView techan_con7 = (TextView) view.findViewById(R.id.techan_con7);
     	        		        ImageView techan_img7 = (ImageView) view.findViewById(R.id.techan_img7);
     	        		        LinearLayout techan7 = (LinearLayout) view.findViewById(R.id.techan7);
     	        		       
     	        		        // Tile 7 shows slot 6.
     	        		        ImageLoader.getInstance().displayImage(techanImageUrl[6], techan_img7,options);	
     	        		        techan_con7.setText(techanCon[6]);
     	        		        techan_title7.setText(techanTitle[6]);
     	        		        
     	        		        // Tile 7 passes slot 6's title with its own fixed gc_id.
     	        		        techan7.setOnClickListener(new OnClickListener() {
    								@Override
    								public void onClick(View v) {
    									Intent intent = new Intent(); 
    									intent.putExtra("techanChandi", techanTitle[6]);
 									intent.putExtra("gc_id", "1064");
 									intent.putExtra("type","0");
    									intent.setClass(getActivity(), TechanListActivity.class);
    									startActivity(intent);
    								}
     	        		  });
     	        		        
     	        		        TextView techan_title8 = (TextView) view.findViewById(R.id.techan_title8);
     	        		        TextView techan_con8 = (TextView) view.findViewById(R.id.techan_con8);
     	        		        ImageView techan_img8 = (ImageView) view.findViewById(R.id.techan_img8);
     	        		        LinearLayout techan8 = (LinearLayout) view.findViewById(R.id.techan8);
     	        		       
     	        		        // Tile 8 shows slot 7, the last index the "[0-7]" check admits.
     	        		        ImageLoader.getInstance().displayImage(techanImageUrl[7], techan_img8,options);	
     	        		        techan_con8.setText(techanCon[7]);
     	        		        techan_title8.setText(techanTitle[7]);
     	        		        
     	        		        // Tile 8 passes slot 7's title with its own fixed gc_id.
     	        		        techan8.setOnClickListener(new OnClickListener() {
    								@Override
    								public void onClick(View v) {
    									Intent intent = new Intent(); 
    									intent.putExtra("techanChandi", techanTitle[7]);
 									intent.putExtra("gc_id", "1093");
 									intent.putExtra("type","0");
    									intent.setClass(getActivity(), TechanListActivity.class);
    									startActivity(intent);
    								}
     	        		  });
     	        		            		        		        
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});
    		

 	        // POSTs spad_code "C" to getHadList; the handler keeps only entries whose had_code is
 	        // "C" and fills the four film slots.
 	        AsyncHttpClient clientdy = new AsyncHttpClient();
    		String urldy = WebAdd.webUrl+"?act=index&op=getHadList";
    		RequestParams paramsdy = new RequestParams();
    		paramsdy.put("spad_code", "C");
    		clientdy.post(urldy,paramsdy, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){
    		        		if(listJson.getString("error").contains("请登录")){
    		        			Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(getActivity())
    									.sendBroadcast(intent);
    		        		}else{
    		        			Toast.makeText(getActivity(),
    		        					listJson.getString("error"), Toast.LENGTH_SHORT).show();
    		        		}
    		        	}else if(listJson.has("had_num")){

	    		        	JSONArray jsonArray = listJson.getJSONArray("had_list");
	    		        	
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    // Entries are filtered on had_code "C", whatever parameter was
	        		        	    // sent.
	        		        	    if(jsonObject.getString("had_code").equals("C")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("had_code");
	        		        	    	String ad_title = jsonObject.getString("had_title");
	        		        	    	String ad_order = jsonObject.getString("had_order");
	        		        	    	String ad_img = jsonObject.getString("had_img");
	        		        	    	String ad_url = jsonObject.getString("had_url");
	        		        	    	String ad_id = jsonObject.getString("had_id");
	        		        	    	String ad_name = jsonObject.getString("had_name");
	        		        	    	String ad_type = jsonObject.getString("had_price");
	        		        	    	String had_spec = jsonObject.getString("had_spec");
	        		        	    	
	        		        	    	// Orders 0–3 only; had_name goes to dianyingDaoyan and
	        		        	    	// had_spec to dianyingYanyuan for the two text lines under
	        		        	    	// each poster.
	        		        	    	if(ad_order.matches("[0-3]")){
	        		        	    	dianyingTitle[Integer.valueOf(ad_order)] = ad_title;
	        		        	    	dianyingIcon[Integer.valueOf(ad_order)] = ad_img;
	        		        	    	dianyingDaoyan[Integer.valueOf(ad_order)] = ad_name;
	        		        	    	dianyingYanyuan[Integer.valueOf(ad_order)] = had_spec;
	        		        	    	dianyingUrl[Integer.valueOf(ad_order)] = ad_url;
	        		        	    	}
	        		        	    }
	        		           }

		        		    // Unlike the promotion and specialty blocks, the film section is bound
		        		    // only when had_list is non-empty; with an empty list the layout's own
		        		    // content stays.
		        		    TextView dianying_more = (TextView) view.findViewById(R.id.dianying_more);
		        		    dianying_more.setOnClickListener(new OnClickListener() {
		        		    	@Override
		        		    	public void onClick(View v) {
                    	 			// Opens a fixed page in ADWebActivity titled "电影".
                    	 			Intent intent = new Intent(); 
		                    		intent.putExtra("title", "电影"); 
		                    		intent.putExtra("url", "http://www.app-portal.example/video/video_new.html");
	        		                intent.setClass(getActivity(), ADWebActivity.class);
		                    		startActivity(intent);
		        		    	}
		        		    });

  	        		        // The techan_* names are reused locals; here they hold the dianying_*
  	        		        // views of film 1.
  	        		        TextView techan_title1 = (TextView) view.findViewById(R.id.dianying_title1);
  	        		        TextView techan_con1 = (TextView) view.findViewById(R.id.dianying_daoyan1);
  	        		        TextView techan_con11 = (TextView) view.findViewById(R.id.dianying_yanyuan1);
  	        		        ImageView techan_img1 = (ImageView) view.findViewById(R.id.dianying_image1);
  	        		       
  	        		        ImageLoader.getInstance().displayImage(dianyingIcon[0], techan_img1,options);	
  	        		        techan_con1.setText(dianyingDaoyan[0]);
  	        		        techan_con11.setText(dianyingYanyuan[0]);
  	        		        techan_title1.setText(dianyingTitle[0]);
  	        		    	
  	        		        // Only the poster takes taps; it opens the slot's had_url in
  	        		        // ADWebActivity, read when tapped.
  	        		        techan_img1.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
                       	 			Intent intent = new Intent(); 
			                    	intent.putExtra("title", dianyingTitle[0]); 
			                    	intent.putExtra("url", dianyingUrl[0]);
	        		                intent.setClass(getActivity(), ADWebActivity.class);
			                    	startActivity(intent);
								}
  	        		        
       	        		    });
                         
  	        		        
   	        		        // Film 2 reads slot 1 of each film array.
   	        		        TextView techan_title2 = (TextView) view.findViewById(R.id.dianying_title2);
   	        		        TextView techan_con2 = (TextView) view.findViewById(R.id.dianying_daoyan2);
   	        		        TextView techan_con22 = (TextView) view.findViewById(R.id.dianying_yanyuan2);
   	        		        ImageView techan_img2 = (ImageView) view.findViewById(R.id.dianying_image2);
   	        		       
   	        		        ImageLoader.getInstance().displayImage(dianyingIcon[1], techan_img2,options);	
   	        		        techan_con2.setText(dianyingDaoyan[1]);
   	        		        techan_con22.setText(dianyingYanyuan[1]);
   	        		        techan_title2.setText(dianyingTitle[1]);
   	        		        
				            // Opens slot 1's URL with slot 1's title.
				            techan_img2.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
                      	 			Intent intent = new Intent(); 
			                    	intent.putExtra("title", dianyingTitle[1]); 
			                    	intent.putExtra("url", dianyingUrl[1]);
	        		                intent.setClass(getActivity(), ADWebActivity.class);
			                    	startActivity(intent);
								}
  	        		        
       	        		    });
                            
   	        		        
    	        		        // Film 3 reads slot 2.
    	        		        TextView techan_title3 = (TextView) view.findViewById(R.id.dianying_title3);
    	        		        TextView techan_con3 = (TextView) view.findViewById(R.id.dianying_daoyan3);
    	        		        TextView techan_con33 = (TextView) view.findViewById(R.id.dianying_yanyuan3);
    	        		        ImageView techan_img3 = (ImageView) view.findViewById(R.id.dianying_image3);
    	        		       
    	        		        ImageLoader.getInstance().displayImage(dianyingIcon[2], techan_img3,options);	
    	        		        techan_con3.setText(dianyingDaoyan[2]);
    	        		        techan_con33.setText(dianyingYanyuan[2]);
    	        		        techan_title3.setText(dianyingTitle[2]);

    				            // Opens slot 2's URL with slot 2's title.
    				            techan_img3.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v) {
	                       	 			Intent intent = new Intent(); 
	                       	 			intent.putExtra("title", dianyingTitle[2]); 
	                       	 			intent.putExtra("url", dianyingUrl[2]);
		        		                intent.setClass(getActivity(), ADWebActivity.class);
				                    	startActivity(intent);
									}
	  	        		        
	       	        		    });
                            
    	        		        
     	        		        // Film 4 reads slot 3.
     	        		        TextView techan_title4 = (TextView) view.findViewById(R.id.dianying_title4);
     	        		        TextView techan_con4 = (TextView) view.findViewById(R.id.dianying_daoyan4);
     	        		        TextView techan_con44 = (TextView) view.findViewById(R.id.dianying_yanyuan4);
     	        		        ImageView techan_img4 = (ImageView) view.findViewById(R.id.dianying_image4);
     	        		       
     	        		        ImageLoader.getInstance().displayImage(dianyingIcon[3], techan_img4,options);	
     	        		        techan_con4.setText(dianyingDaoyan[3]);
     	        		        techan_con44.setText(dianyingYanyuan[3]);
     	        		        techan_title4.setText(dianyingTitle[3]);
     	        		        
					            // Opens slot 3's URL with slot 3's title.
					            techan_img4.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
                       	 			Intent intent = new Intent(); 
                       	 			intent.putExtra("title", dianyingTitle[3]); 
                       	 			intent.putExtra("url", dianyingUrl[3]);
	        		                intent.setClass(getActivity(), ADWebActivity.class);
			                    	startActivity(intent);
								}
       	        		    });                             
	    		        	}
     	        		       		        		            		        		        
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});
    		
    		
 	        // POSTs spad_code "D" to getHadList for the game section; entries are kept by had_code
 	        // "D".
 	        AsyncHttpClient clientyx = new AsyncHttpClient();
    		String urlyx = WebAdd.webUrl+"?act=index&op=getHadList";
    		RequestParams paramsyx = new RequestParams();
    		paramsyx.put("spad_code", "D");
    		clientyx.post(urlyx,paramsyx, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){
    		        		if(listJson.getString("error").contains("请登录")){
    		        			Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(getActivity())
    									.sendBroadcast(intent);
    		        		}else{
    		        			Toast.makeText(getActivity(),
    		        					listJson.getString("error"), Toast.LENGTH_SHORT).show();
    		        		}
    		        	}else if(listJson.has("had_num")){

	    		        	JSONArray jsonArray = listJson.getJSONArray("had_list");
    			        	// Head and body are hidden first and shown again only when at least
    			        	// one "D" entry is found, so a reply without one leaves the section
    			        	// hidden.
    			        	LinearLayout youxi_head = (LinearLayout) view.findViewById(R.id.youxi_head);
    			        	LinearLayout youxi_body = (LinearLayout) view.findViewById(R.id.youxi_body);
    			        	youxi_body.setVisibility(View.GONE);
    			        	youxi_head.setVisibility(View.GONE);
    			        	
	    		        	if(jsonArray.length()!=0){

	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    if(jsonObject.getString("had_code").equals("D")){
	        		        	    	
		        			        	// Setting visible on every match is harmless; the first
		        			        	// match is what reveals the section.
		        			        	youxi_body.setVisibility(View.VISIBLE);
		        			        	youxi_head.setVisibility(View.VISIBLE);
	        		        	    	
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("had_code");
	        		        	    	String ad_title = jsonObject.getString("had_title");
	        		        	    	String ad_order = jsonObject.getString("had_order");
	        		        	    	String ad_img = jsonObject.getString("had_img");
	        		        	    	String ad_url = jsonObject.getString("had_url");
	        		        	    	String ad_id = jsonObject.getString("had_id");
	        		        	    	String ad_name = jsonObject.getString("had_name");
	        		        	    	String ad_type = jsonObject.getString("had_price");
	        		        	    	String had_spec = jsonObject.getString("had_spec");
	        		        	    	
	        		        	    	// Orders 0–3 only; title, image and had_url go to slot
	        		        	    	// had_order of the youxi2 arrays.
	        		        	    	if(ad_order.matches("[0-3]")){
	        		        	    	youxi2Title[Integer.valueOf(ad_order)] = ad_title;
	        		        	    	youxi2Icon[Integer.valueOf(ad_order)] = ad_img;
	        		        	    	youxi2Url[Integer.valueOf(ad_order)] = ad_url;
	        		        	    	}
	        		        	    }
	        		           }
	        		           
	        		           
	        		           // The "more" link opens a fixed page in ADWebActivity titled "游戏".
	        		           TextView dianying_more = (TextView) view.findViewById(R.id.youxi_more);
	        		           dianying_more.setOnClickListener(new OnClickListener() {
	        		        		@Override
	        		        		public void onClick(View v) {
		        		           		Intent intent = new Intent();
				                        intent.putExtra("title", "游戏");
        		                    	intent.putExtra("url", "http://www.app-portal.example/game/game_puzzle.html");
 	        		                    intent.setClass(getActivity(), ADWebActivity.class);
        		                    	startActivity(intent);
	        		        		}
	        		           });

		        		        // Game 1 shows slot 0; its image opens slot 0's URL when tapped.
		        		        TextView techan_title1 = (TextView) view.findViewById(R.id.youxi_title1);
		        		        ImageView techan_img1 = (ImageView) view.findViewById(R.id.youxi_image1);
		        		        ImageLoader.getInstance().displayImage(youxi2Icon[0], techan_img1,options);	
		        		        techan_title1.setText(youxi2Title[0]);
		        		        techan_img1.setOnClickListener(new OnClickListener() {
		        		    			@Override
		        		    			public void onClick(View v) {
		        		    				Intent intent = new Intent(); 
		        		    				intent.putExtra("title", youxi2Title[0]);
		        		    				intent.putExtra("url", youxi2Url[0]);
		        		    				intent.setClass(getActivity(), ADWebActivity.class);
		        		    				startActivity(intent);
		        		    			}
	        		        }); 
	        		        
		        		        // Game 2 shows slot 1 and opens its URL.
		        		        TextView techan_title2 = (TextView) view.findViewById(R.id.youxi_title2);
		        		        ImageView techan_img2 = (ImageView) view.findViewById(R.id.youxi_image2);
		        		        ImageLoader.getInstance().displayImage(youxi2Icon[1], techan_img2,options);	
		        		        techan_title2.setText(youxi2Title[1]);
		        		        techan_img2.setOnClickListener(new OnClickListener() {
		        		    			@Override
		        		    			public void onClick(View v) {
		        		    				Intent intent = new Intent(); 
		        		    				intent.putExtra("title", youxi2Title[1]);
		        		    				intent.putExtra("url", youxi2Url[1]);
		        		    				intent.setClass(getActivity(), ADWebActivity.class);
		        		    				startActivity(intent);
		        		    			}
	        		        }); 
	        		        
		        		        // Game 3 shows slot 2 and opens its URL.
		        		        TextView techan_title3 = (TextView) view.findViewById(R.id.youxi_title3);
		        		        ImageView techan_img3 = (ImageView) view.findViewById(R.id.youxi_image3);
		        		        ImageLoader.getInstance().displayImage(youxi2Icon[2], techan_img3,options);	
		        		        techan_title3.setText(youxi2Title[2]);
		        		        techan_img3.setOnClickListener(new OnClickListener() {
		        		    			@Override
		        		    			public void onClick(View v) {
		        		    				Intent intent = new Intent(); 
		        		    				intent.putExtra("title", youxi2Title[2]);
		        		    				intent.putExtra("url", youxi2Url[2]);
		        		    				intent.setClass(getActivity(), ADWebActivity.class);
		        		    				startActivity(intent);
		        		    			}
	        		        }); 
	        		        
		        		        // Game 4 shows slot 3 and opens its URL.
		        		        TextView techan_title4 = (TextView) view.findViewById(R.id.youxi_title4);
		        		        ImageView techan_img4 = (ImageView) view.findViewById(R.id.youxi_image4);
		        		        ImageLoader.getInstance().displayImage(youxi2Icon[3], techan_img4,options);	
		        		        techan_title4.setText(youxi2Title[3]);
		        		        techan_img4.setOnClickListener(new OnClickListener() {
		        		    			@Override
		        		    			public void onClick(View v) {
		        		    				Intent intent = new Intent(); 
		        		    				intent.putExtra("title", youxi2Title[3]);
		        		    				intent.putExtra("url", youxi2Url[3]);
		        		    				intent.setClass(getActivity(), ADWebActivity.class);
		        		    				startActivity(intent);
		        		    			}
	        		        }); 
	    		        	}
		        		      		        		            		        		        
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});    		
    		
    		// The travel grid is built from local arrays only, with no request.
    		GridView lvyouGridView = (GridView)view.findViewById(R.id.lvyou_gridview);

            // A new list per view; getLvyouData appends the four entries.
            lvyou_data_list = new ArrayList<Map<String,Object>>();
            getLvyouData();
		    // Map keys matched by position to R.id.text, R.id.text2 and R.id.image in the item
		    // layout.
		    String[] fromLvyou = new String[]{"text", "text2", "image"};  
		 
    		
			lvyou_adapter = new SimpleAdapter(getActivity(),  
					lvyou_data_list,  
			        R.layout.lvyou_gridview_item,  
			        fromLvyou,  
			        new int[]{R.id.text, R.id.text2, R.id.image});  
    		lvyouGridView.setAdapter(lvyou_adapter);
		    final TextView lvyou_nanning = (TextView)view.findViewById(R.id.lvyou_nanning);
		    final TextView lvyou_guilin = (TextView)view.findViewById(R.id.lvyou_guilin);
		    final TextView lvyou_liuzhou = (TextView)view.findViewById(R.id.lvyou_liuzhou);

		    // Each city tab colours itself "#3190e8" and the other two "#a3a3a3", then rebuilds
		    // the grid with its city name in slot 0. Example: tapping 桂林 changes only the first
		    // cell's title; the other three cells keep their names.
		    lvyou_nanning.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					lvyou_nanning.setTextColor(Color.parseColor("#3190e8"));
					lvyou_guilin.setTextColor(Color.parseColor("#a3a3a3"));
					lvyou_liuzhou.setTextColor(Color.parseColor("#a3a3a3"));
					// Cleared before refilling; getLvyouData appends, so without this the grid
					// would grow by four per tap.
					lvyou_data_list.clear();
					lvyouIconName[0]="南宁";
					getLvyouData();
					lvyou_adapter.notifyDataSetChanged();
				}
		    	
		    });
		    lvyou_guilin.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					lvyou_nanning.setTextColor(Color.parseColor("#a3a3a3"));
					lvyou_guilin.setTextColor(Color.parseColor("#3190e8"));
					lvyou_liuzhou.setTextColor(Color.parseColor("#a3a3a3"));
					lvyou_data_list.clear();
					lvyouIconName[0]="桂林";
					getLvyouData();
					lvyou_adapter.notifyDataSetChanged();
				}
		    	
		    });
		    lvyou_liuzhou.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					lvyou_nanning.setTextColor(Color.parseColor("#a3a3a3"));
					lvyou_guilin.setTextColor(Color.parseColor("#a3a3a3"));
					lvyou_liuzhou.setTextColor(Color.parseColor("#3190e8"));
					lvyou_data_list.clear();
					lvyouIconName[0]="柳州";
					getLvyouData();
					lvyou_adapter.notifyDataSetChanged();
				}
		    	
		    });

//应 用
    		GridView yingyongGridView = (GridView)view.findViewById(R.id.yingyong_gridview);
            // App grid from local arrays; the three tabs below only change text colours and never
            // change its data.
            yingyong_data_list = new ArrayList<Map<String,Object>>();
            getYingyongData();
		    // "image" feeds R.id.image and "text" feeds R.id.text in the shared index grid item
		    // layout.
		    String[] yingyongfrom = new String[]{"image", "text"};  
    		yingyong_adapter = new SimpleAdapter(getActivity(), yingyong_data_list, R.layout.index_gridview_item, yingyongfrom, new int[]{R.id.image, R.id.text});  
    		yingyongGridView.setAdapter(yingyong_adapter);
    		
		    final TextView yiyong1 = (TextView)view.findViewById(R.id.yiyong1);
		    final TextView yiyong2 = (TextView)view.findViewById(R.id.yiyong2);
		    final TextView yiyong3 = (TextView)view.findViewById(R.id.yiyong3);
		    // Highlights the tapped tab and greys the other two; the grid content stays the same.
		    yiyong1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					yiyong1.setTextColor(Color.parseColor("#3190e8"));
					yiyong2.setTextColor(Color.parseColor("#a3a3a3"));
					yiyong3.setTextColor(Color.parseColor("#a3a3a3"));
				}
		    	
		    });
		    yiyong2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					yiyong1.setTextColor(Color.parseColor("#a3a3a3"));
					yiyong2.setTextColor(Color.parseColor("#3190e8"));
					yiyong3.setTextColor(Color.parseColor("#a3a3a3"));
				}
		    	
		    });
		    yiyong3.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					yiyong1.setTextColor(Color.parseColor("#a3a3a3"));
					yiyong2.setTextColor(Color.parseColor("#a3a3a3"));
					yiyong3.setTextColor(Color.parseColor("#3190e8"));
				}
		    	
		    });


			
// 游  戏
		    GridView youxiGridView = (GridView)view.findViewById(R.id.youxi_gridview);
            // Game grid from local arrays, built the same way as the app grid.
            youxi_data_list = new ArrayList<Map<String,Object>>();
            getYouxiData();
		    String[] youxifrom = new String[]{"image", "text"};  
    		youxi_adapter = new SimpleAdapter(getActivity(), youxi_data_list, R.layout.index_gridview_item, youxifrom, new int[]{R.id.image, R.id.text});  
    		youxiGridView.setAdapter(youxi_adapter);
    		

		    final TextView game1 = (TextView)view.findViewById(R.id.game1);
		    final TextView game2 = (TextView)view.findViewById(R.id.game2);
		    final TextView game3 = (TextView)view.findViewById(R.id.game3);
		    final ImageView shangwang = (ImageView)view.findViewById(R.id.shangwang);
		    // Game tabs only move the highlight colour, like the app tabs.
		    game1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					game1.setTextColor(Color.parseColor("#3190e8"));
					game2.setTextColor(Color.parseColor("#a3a3a3"));
					game3.setTextColor(Color.parseColor("#a3a3a3"));
				}
		    	
		    });
		    game2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					game1.setTextColor(Color.parseColor("#a3a3a3"));
					game2.setTextColor(Color.parseColor("#3190e8"));
					game3.setTextColor(Color.parseColor("#a3a3a3"));
				}
		    	
		    });
		    game3.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					game1.setTextColor(Color.parseColor("#a3a3a3"));
					game2.setTextColor(Color.parseColor("#a3a3a3"));
					game3.setTextColor(Color.parseColor("#3190e8"));
				}
		    	
		    });
		    
		    // Opens the Wi-Fi list only for a stored login; otherwise it toasts "请登录" and opens
		    // the login screen.
		    shangwang.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					DatabaseHelper dbHelper = new DatabaseHelper(
							getActivity(), "xw_lxs");
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					// The login lives in row id 1 of table userkey in database "xw_lxs"; the same
					// query is repeated in several places in this class.
					Cursor cursor = db.query(
							"userkey",
							new String[] { "id", "username", "key" },
							"id=?", new String[] { "1" }, null,
							null, null, null);
					String key = "";
					String name = "";
					// The loop keeps the last row read; with the id=1 filter there is at most that
					// one row.
					while (cursor.moveToNext()) {
						name = cursor.getString(cursor
								.getColumnIndex("username"));
						key = cursor.getString(cursor
								.getColumnIndex("key"));
					}
					// No row at all leaves name as "", which is treated the same as an empty
					// username.
					if(name.length()==0){
						Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getActivity(),MineLoginActivity.class);
        				startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), WifiListActivity.class);
						startActivity(intent);
					}
				}
		    	
		    });
		
		    // Two single ad images bound from getAdList replies with ad_code "1" and "2".
		    final ImageView index_ad1 = (ImageView)view.findViewById(R.id.index_ad1);
		    final ImageView index_ad2 = (ImageView)view.findViewById(R.id.index_ad2);
		    
      		// GETs ad_code "1"; each matching entry loads into index_ad1 and replaces its tap
      		// target.
      		AsyncHttpClient client_ad1 = new AsyncHttpClient();
    		String url_ad1 = WebAdd.webUrl+"?act=index&op=getAdList";
    		RequestParams params_ad1 = new RequestParams();
    		params_ad1.put("ad_code", "1");
    		client_ad1.get(url_ad1,params_ad1, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	// An "error" reply leaves the ad as it is and shows nothing.
    		        	if(listJson.has("error")){

    		        	}else if(listJson.has("ad_num")){
    		        		

	    		        	JSONArray jsonArray = listJson.getJSONArray("ad_list");
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    // With several matching entries, each one rebinds the image
	        		        	    // and listener, so the last one in the list is what stays.
	        		        	    if(jsonObject.getString("ad_code").equals("1")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("ad_code");
	        		        	    	String ad_order = jsonObject.getString("ad_order");
	        		        	    	String ad_img = jsonObject.getString("ad_img");
	        		        	    	// Final so the listener can read it; each listener keeps
	        		        	    	// the name and URL of the entry it was made for.
	        		        	    	final String ad_url = jsonObject.getString("ad_url");
	        		        	    	String ad_id = jsonObject.getString("ad_id");
	        		        	    	final String ad_name = jsonObject.getString("ad_name");
	        		        	    	String ad_type = jsonObject.getString("ad_type");
	        		        	    	
		        					    Map<String, Object> map = new HashMap<String, Object>();  
		        					    
		        				        ImageLoader.getInstance().displayImage(ad_img, index_ad1,options);	
		        				        index_ad1.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
	                       	 					Intent intent = new Intent();
	    		        		    			intent.putExtra("title", ad_name);
	    		        		   				intent.putExtra("url", ad_url);
	    		        		   				intent.setClass(getActivity(), ADWebActivity.class);
	    		        		   				startActivity(intent);
											}
		        				        	
		        				        });
		        					    
	        		        	    }
	        		           }
	    		        	}
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});
    		
    		
    		
      		// Same flow for ad_code "2" into index_ad2.
      		AsyncHttpClient client_ad2 = new AsyncHttpClient();
    		String url_ad2 = WebAdd.webUrl+"?act=index&op=getAdList";
    		RequestParams params_ad2 = new RequestParams();
    		params_ad2.put("ad_code", "2");
    		client_ad2.get(url_ad2,params_ad2, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){

    		        	}else if(listJson.has("ad_num")){
    		        		
	    		        	JSONArray jsonArray = listJson.getJSONArray("ad_list");
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    // Only ad_code "2" entries rebind index_ad2; the last match
	        		        	    // wins.
	        		        	    if(jsonObject.getString("ad_code").equals("2")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("ad_code");
	        		        	    	String ad_order = jsonObject.getString("ad_order");
	        		        	    	String ad_img = jsonObject.getString("ad_img");
	        		        	    	final String ad_url = jsonObject.getString("ad_url");
	        		        	    	String ad_id = jsonObject.getString("ad_id");
	        		        	    	final String ad_name = jsonObject.getString("ad_name");
	        		        	    	String ad_type = jsonObject.getString("ad_type");
	        		        	    	
		        					    Map<String, Object> map = new HashMap<String, Object>();  
		        					    
		        				        ImageLoader.getInstance().displayImage(ad_img, index_ad2,options);	
		        				        index_ad2.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
	                       	 					Intent intent = new Intent();
	    		        		    			intent.putExtra("title", ad_name);
	    		        		   				intent.putExtra("url", ad_url);
	    		        		   				intent.setClass(getActivity(), ADWebActivity.class);
	    		        		   				startActivity(intent);
											}
		        				        	
		        				        });
		        					    
	        		        	    }
	        		           }
	    		        	}
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});
    				    		
		}else if(getTitle().equals("出行")){
	     	// 出行 tab: a grid of ad_code "5" entries and a slideshow whose visibility follows a
	     	// broadcast.
	     	view=inflater.inflate(R.layout.huodong, null, false);
            GridView cuxiaoGridView= (GridView)view.findViewById(R.id.cuxio_gridview);
            
            // Starts empty; the ad response adds one map per matching entry and then notifies the
            // adapter.
            cuxiao_data_list= new ArrayList<Map<String,Object>>(); 

      		AsyncHttpClient client = new AsyncHttpClient();
    		String url = WebAdd.webUrl+"?act=index&op=getAdList";
    		RequestParams params = new RequestParams();
    		// Requests ad_code "5" with a GET; only entries whose ad_code is "5" reach the grid.
    		params.put("ad_code", "5");
    		client.get(url,params, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){

    		        	}else if(listJson.has("ad_num")){
    		        		

	    		        	JSONArray jsonArray = listJson.getJSONArray("ad_list");
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    if(jsonObject.getString("ad_code").equals("5")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("ad_code");
	        		        	    	String ad_order = jsonObject.getString("ad_order");
	        		        	    	String ad_img = jsonObject.getString("ad_img");
	        		        	    	String ad_url = jsonObject.getString("ad_url");
	        		        	    	String ad_id = jsonObject.getString("ad_id");
	        		        	    	String ad_name = jsonObject.getString("ad_name");
	        		        	    	String ad_type = jsonObject.getString("ad_type");
	        		        	    	
	            					    // ad_url is stored under "activity_id", which the grid
	            					    // click handler reads as the page address; text2 and text3
	            					    // are left empty.
	            					    Map<String, Object> map = new HashMap<String, Object>();  
	                					map.put("activity_id", ad_url);
	                					map.put("text", ad_name);  
	                        			
	                					map.put("text2", "");  
	                        			map.put("text3", "");  
	                        			map.put("image", ad_img);  
	                        			cuxiao_data_list.add(map); 
	        		        	    }
	        		           }
	    		        	}
                            // adapter is set by then, since the handler runs after onCreateView
                            // returns; the notify happens even when no entry matched.
                            adapter.notifyDataSetChanged();
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});
    		
			// Created after the request is sent, over the same list the handler fills.
			adapter = new HuodongAdapter(getActivity(), cuxiao_data_list);
            
    		cuxiaoGridView.setAdapter(adapter);
    		// Opens the tapped entry's address in ADWebActivity, titled with its ad_name.
    		cuxiaoGridView.setOnItemClickListener(new OnItemClickListener() {
    	        @Override
    	        public void onItemClick(AdapterView<?> parent, View view, int position,
    	                                long id) {
             	Intent intent = new Intent(); 
        		intent.putExtra("title", cuxiao_data_list.get(position).get("text").toString());
        		intent.putExtra("url", cuxiao_data_list.get(position).get("activity_id").toString());
        		intent.setClass(getActivity(), ADWebActivity.class);
        		startActivity(intent);
    	        }
    	    });
			
			// The same visibility rule as the home slideshow, driven by broadcastAD5 instead.
			final HuodongSlideShowView ad_index_1 = (HuodongSlideShowView)view.findViewById(R.id.ad_index_1);
	        
	        LocalBroadcastManager broadcastManager = LocalBroadcastManager
	                .getInstance(getActivity());
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Broadcast.broadcastAD5);
	        BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                if(intent.getStringExtra("type").equals("0")) {
	                	ad_index_1.setVisibility(View.GONE);
	                }else if(intent.getStringExtra("type").equals("1")) {
	                	ad_index_1.setVisibility(View.VISIBLE);
	                }
	            }
	        };
	        broadcastManager.registerReceiver(mItemViewListClickReceiver,
	                intentFilter);
	        // Recorded for removal on the next view creation.
	        receivers.add(mItemViewListClickReceiver);
	        
		}else if(getTitle().equals("特产")){

            // 特产 tab: three product blocks filled from getSpadList replies plus fixed navigation
            // links.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.icon_empty)  
                    .showImageForEmptyUri(R.drawable.icon_empty) 
                    .showImageOnFail(R.drawable.icon_error) 
                    .cacheInMemory(true) 
                    .cacheOnDisc(true) 
                    .build();			
			
            view=inflater.inflate(R.layout.techan, null, false);
            
            // Its visibility follows broadcastADTeChan, with the same "0"/"1" rule.
            final TeChanSlideShowView ad_index_1 = (TeChanSlideShowView)view.findViewById(R.id.ad_index_1);
            
            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(getActivity());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Broadcast.broadcastADTeChan);
            BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getStringExtra("type").equals("0")) {
                    	ad_index_1.setVisibility(View.GONE);
                    }else if(intent.getStringExtra("type").equals("1")) {
                    	ad_index_1.setVisibility(View.VISIBLE);
                    }
                }
            };
            broadcastManager.registerReceiver(mItemViewListClickReceiver,
                    intentFilter);
            receivers.add(mItemViewListClickReceiver);

         	// POSTs spad_code "C" to getSpadList for the eight techan tiles, read from "spad_list"
         	// entries.
         	AsyncHttpClient client = new AsyncHttpClient();
    		String url = WebAdd.webUrl+"?act=index&op=getSpadList";
    		RequestParams params = new RequestParams();
    		params.put("spad_code", "C");
    		client.post(url,params, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){

    		        	}else if(listJson.has("spad_num")){

	    		        	JSONArray jsonArray = listJson.getJSONArray("spad_list");
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    if(jsonObject.getString("spad_code").equals("C")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	// The spad_title value is held in the variable ad_code and
	        		        	    	// stored as the tile title.
	        		        	    	String ad_code = jsonObject.getString("spad_title");
	        		        	    	String ad_order = jsonObject.getString("spad_order");
	        		        	    	String ad_img = jsonObject.getString("spad_img");
	        		        	    	String ad_url = jsonObject.getString("spad_url");
	        		        	    	String ad_id = jsonObject.getString("spad_id");
	        		        	    	String ad_name = jsonObject.getString("spad_name");
	        		        	    	String ad_type = jsonObject.getString("spad_price");
	        		        	    	
	        		        	    	// Orders "0" to "7" map straight onto slots 0–7 of the
	        		        	    	// techancuxiao arrays.
	        		        	    	if(ad_order.matches("[0-7]")){
	        		        	    	techancuxiaoId[Integer.valueOf(ad_order)] = ad_id;
	        		        	    	techancuxiaoImageUrl[Integer.valueOf(ad_order)] = ad_img;
	        		        	    	techancuxiaoCon[Integer.valueOf(ad_order)] = ad_name;
	        		        	    	techancuxiaoTitle[Integer.valueOf(ad_order)] = ad_code;
	        		        	    	}

	        		        	    }
	        		           }
	    		        	}
	    		        	
 	        		        // Bound even when spad_list is empty; empty slots show icon_empty and
 	        		        // null text.
 	        		        TextView techan_title1 = (TextView) view.findViewById(R.id.techan_title1);
 	        		        TextView techan_con1 = (TextView) view.findViewById(R.id.techan_con1);
 	        		        ImageView techan_img1 = (ImageView) view.findViewById(R.id.techan_img1);
 	        		        LinearLayout techan1 = (LinearLayout) view.findViewById(R.id.techan1);
 	        		       
 	        		        ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[0], techan_img1,options);	
 	        		        techan_con1.setText(techancuxiaoCon[0]);
 	        		        techan_title1.setText(techancuxiaoTitle[0]);
 	        		        
 	        		        // Each tile sends its slot's spad_id as gc_id and its title to
 	        		        // ProDetailActivity, both read at tap time.
 	        		        techan1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
 		 	            			Intent intent = new Intent();
 		 	            			intent.putExtra("gc_id", techancuxiaoId[0]); 
 		 	            			intent.putExtra("techanName", techancuxiaoTitle[0]); 
 		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
 		 	                		startActivity(intent);
								}
 	        		        });
 	        		        
  	        		        TextView techan_title2 = (TextView) view.findViewById(R.id.techan_title2);
  	        		        TextView techan_con2 = (TextView) view.findViewById(R.id.techan_con2);
  	        		        ImageView techan_img2 = (ImageView) view.findViewById(R.id.techan_img2);
  	        		        LinearLayout techan2 = (LinearLayout) view.findViewById(R.id.techan2);
  	        		       
  	        		        // Tile 2 shows and opens slot 1.
  	        		        ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[1], techan_img2,options);	
  	        		        techan_con2.setText(techancuxiaoCon[1]);
  	        		        techan_title2.setText(techancuxiaoTitle[1]);
  	        		        
  	        		        techan2.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
  		 	            			Intent intent = new Intent();
  		 	            			intent.putExtra("gc_id", techancuxiaoId[1]); 
  		 	            			intent.putExtra("techanName", techancuxiaoTitle[1]); 
  		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
  		 	                		startActivity(intent);
								}
 	        		        });
 	        		        
   	        		        TextView techan_title3 = (TextView) view.findViewById(R.id.techan_title3);
   	        		        TextView techan_con3 = (TextView) view.findViewById(R.id.techan_con3);
   	        		        ImageView techan_img3 = (ImageView) view.findViewById(R.id.techan_img3);
   	        		        LinearLayout techan3 = (LinearLayout) view.findViewById(R.id.techan3);
   	        		       
   	        		        // Tile 3 shows and opens slot 2.
   	        		        ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[2], techan_img3,options);	
   	        		        techan_con3.setText(techancuxiaoCon[2]);
   	        		        techan_title3.setText(techancuxiaoTitle[2]);
   	        		        
   	        		        techan3.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 		 	            			Intent intent = new Intent();
 		 	            			intent.putExtra("gc_id", techancuxiaoId[2]); 
 		 	            			intent.putExtra("techanName", techancuxiaoTitle[2]); 
 		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
 		 	                		startActivity(intent);
 								}
 	        		        });

    	        		        TextView techan_title4 = (TextView) view.findViewById(R.id.techan_title4);
    	        		        TextView techan_con4 = (TextView) view.findViewById(R.id.techan_con4);
    	        		        ImageView techan_img4 = (ImageView) view.findViewById(R.id.techan_img4);
    	        		        LinearLayout techan4 = (LinearLayout) view.findViewById(R.id.techan4);
    	        		       
    	        		        // Tile 4 shows and opens slot 3.
    	        		        ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[3], techan_img4,options);	
    	        		        techan_con4.setText(techancuxiaoCon[3]);
    	        		        techan_title4.setText(techancuxiaoTitle[3]);
    	        		        
    	        		        techan4.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 		 	            			Intent intent = new Intent();
 		 	            			intent.putExtra("gc_id", techancuxiaoId[3]); 
 		 	            			intent.putExtra("techanName", techancuxiaoTitle[3]); 
 		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
 		 	                		startActivity(intent);
 								}
  	        		        });
    	        		        
     	        		        TextView techan_title5 = (TextView) view.findViewById(R.id.techan_title5);
     	        		        TextView techan_con5 = (TextView) view.findViewById(R.id.techan_con5);
     	        		        ImageView techan_img5 = (ImageView) view.findViewById(R.id.techan_img5);
     	        		        LinearLayout techan5 = (LinearLayout) view.findViewById(R.id.techan5);
     	        		       
     	        		        // Tile 5 shows and opens slot 4.
     	        		        ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[4], techan_img5,options);	
     	        		        techan_con5.setText(techancuxiaoCon[4]);
     	        		        techan_title5.setText(techancuxiaoTitle[4]);
     	        		        
     	        		        techan5.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 		 	            			Intent intent = new Intent();
 		 	            			intent.putExtra("gc_id", techancuxiaoId[4]); 
 		 	            			intent.putExtra("techanName", techancuxiaoTitle[4]); 
 		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
 		 	                		startActivity(intent);
 								}
  	        		        });
     	        		        
     	        		        TextView techan_title6 = (TextView) view.findViewById(R.id.techan_title6);
     	        		        TextView techan_con6 = (TextView) view.findViewById(R.id.techan_con6);
     	        		        ImageView techan_img6 = (ImageView) view.findViewById(R.id.techan_img6);
     	        		        LinearLayout techan6 = (LinearLayout) view.findViewById(R.id.techan6);
     	        		       
     	        		        // Tile 6 shows and opens slot 5.
     	        		        ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[5], techan_img6,options);	
     	        		        techan_con6.setText(techancuxiaoCon[5]);
     	        		        techan_title6.setText(techancuxiaoTitle[5]);
     	        		        
     	        		        techan6.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 		 	            			Intent intent = new Intent();
 		 	            			intent.putExtra("gc_id", techancuxiaoId[5]); 
 		 	            			intent.putExtra("techanName", techancuxiaoTitle[5]); 
 		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
 		 	                		startActivity(intent);
 								}
  	        		        });
     	        		        
     	        		        TextView techan_title7 = (TextView) view.findViewById(R.id.techan_title7);
     	        		        TextView techan_con7 = (TextView) view.findViewById(R.id.techan_con7);
     	        		        ImageView techan_img7 = (ImageView) view.findViewById(R.id.techan_img7);
     	        		        LinearLayout techan7 = (LinearLayout) view.findViewById(R.id.techan7);
     	        		       
     	        		        // Tile 7 shows and opens slot 6.
     	        		        ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[6], techan_img7,options);	
     	        		        techan_con7.setText(techancuxiaoCon[6]);
     	        		        techan_title7.setText(techancuxiaoTitle[6]);
     	        		        
     	        		        techan7.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 		 	            			Intent intent = new Intent();
 		 	            			intent.putExtra("gc_id", techancuxiaoId[6]); 
 		 	            			intent.putExtra("techanName", techancuxiaoTitle[6]); 
 		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
 		 	                		startActivity(intent);
 								}
  	        		        });
     	        		        
     	        		        TextView techan_title8 = (TextView) view.findViewById(R.id.techan_title8);
     	        		        TextView techan_con8 = (TextView) view.findViewById(R.id.techan_con8);
     	        		        ImageView techan_img8 = (ImageView) view.findViewById(R.id.techan_img8);
     	        		        LinearLayout techan8 = (LinearLayout) view.findViewById(R.id.techan8);
     	        		       
     	        		        // Tile 8 shows and opens slot 7.
     	        		        ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[7], techan_img8,options);	
     	        		        techan_con8.setText(techancuxiaoCon[7]);
     	        		        techan_title8.setText(techancuxiaoTitle[7]);
     	        		        
     	        		        techan8.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 		 	            			Intent intent = new Intent();
 		 	            			intent.putExtra("gc_id", techancuxiaoId[7]); 
 		 	            			intent.putExtra("techanName", techancuxiaoTitle[7]); 
 		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
 		 	                		startActivity(intent);
 								}
  	        		        });
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});

 	        // POSTs spad_code "B"; matching entries fill the four rexiao slots, which are shown in
 	        // the cuxiao_* views of this layout.
 	        AsyncHttpClient xinpinclient = new AsyncHttpClient();
    		String xinpinurl = WebAdd.webUrl+"?act=index&op=getSpadList";
    		RequestParams xinpinparams = new RequestParams();
    		xinpinparams.put("spad_code", "B");
    		xinpinclient.post(xinpinurl,xinpinparams, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){

    		        	}else if(listJson.has("spad_num")){
    		        		
	    		        	JSONArray jsonArray = listJson.getJSONArray("spad_list");
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    if(jsonObject.getString("spad_code").equals("B")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("spad_title");
	        		        	    	String ad_order = jsonObject.getString("spad_order");
	        		        	    	String ad_img = jsonObject.getString("spad_img");
	        		        	    	String ad_url = jsonObject.getString("spad_url");
	        		        	    	String ad_id = jsonObject.getString("spad_id");
	        		        	    	String ad_name = jsonObject.getString("spad_name");
	        		        	    	String ad_type = jsonObject.getString("spad_price");
	        		        	    	
	        		        	    	// Orders "0" to "3" only; spad_title becomes the slot
	        		        	    	// title.
	        		        	    	if(ad_order.matches("[0-3]")){
	        		        	    	rexiaoId[Integer.valueOf(ad_order)] = ad_id;
	        		        	    	rexiaoImageUrl[Integer.valueOf(ad_order)] = ad_img;
	        		        	    	rexiaoCon[Integer.valueOf(ad_order)] = ad_name;
	        		        	    	rexiaoTitle[Integer.valueOf(ad_order)] = ad_code;
	        		        	    	}

	        		        	    }
	        		           }
	    		        	}
 	        		        // Slot 0 goes to the left tile of this block.
 	        		        TextView cuxiao_left_title = (TextView) view.findViewById(R.id.cuxiao_left_title);
 	        		        TextView cuxiao_left_con = (TextView) view.findViewById(R.id.cuxiao_left_con);
 	        		        ImageView cuxiao_left_img = (ImageView) view.findViewById(R.id.cuxiao_left_img);
 	        		       
 	        		        ImageLoader.getInstance().displayImage(rexiaoImageUrl[0], cuxiao_left_img,options);
 	        		        cuxiao_left_con.setText(rexiaoCon[0]);
 	        		        cuxiao_left_title.setText(rexiaoTitle[0]);
 	        		        
 	        		        LinearLayout cuxiao1 = (LinearLayout) view.findViewById(R.id.cuxiao1);
 	        		        // Opens product detail for slot 0.
 	        		        cuxiao1.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 									Intent intent = new Intent();
		 	            			intent.putExtra("gc_id", rexiaoId[0]); 
		 	            			intent.putExtra("techanName", rexiaoTitle[0]); 
		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
		 	                		startActivity(intent);
 								}
 	        		        });
 	        		        
 	        		        TextView cuxiao_right_top_title = (TextView) view.findViewById(R.id.cuxiao_right_top_title);
 	        		        TextView cuxiao_right_top_con = (TextView) view.findViewById(R.id.cuxiao_right_top_con);
 	        		        ImageView cuxiao_right_top_img = (ImageView) view.findViewById(R.id.cuxiao_right_top_img);
 	        		        
 	        		        // Slot 1 goes to the top right tile.
 	        		        ImageLoader.getInstance().displayImage(rexiaoImageUrl[1], cuxiao_right_top_img,options);	
 	        		        cuxiao_right_top_con.setText(rexiaoCon[1]);
 	        		        cuxiao_right_top_title.setText(rexiaoTitle[1]);
 	        		        
 	        		        LinearLayout cuxiao2 = (LinearLayout) view.findViewById(R.id.cuxiao2);
 	        		        cuxiao2.setOnClickListener(new OnClickListener() {
 								@Override
 								public void onClick(View v) {
 									Intent intent = new Intent();
		 	            			intent.putExtra("gc_id", rexiaoId[1]); 
		 	            			intent.putExtra("techanName", rexiaoTitle[1]); 
		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
		 	                		startActivity(intent);
 								}
 	        		        });
 	        		        
 	        		        TextView cuxiao_right_bottom_title1 = (TextView) view.findViewById(R.id.cuxiao_right_bottom_title1);
 	        		        TextView cuxiao_right_bottom_con1 = (TextView) view.findViewById(R.id.cuxiao_right_bottom_con1);
 	        		        ImageView cuxiao_right_bottom_img1 = (ImageView) view.findViewById(R.id.cuxiao_right_bottom_img1);
 	        		        
 	        		        // Slot 2 goes to the first bottom right tile.
 	        		        ImageLoader.getInstance().displayImage(rexiaoImageUrl[2], cuxiao_right_bottom_img1,options);	
 	        		        cuxiao_right_bottom_con1.setText(rexiaoCon[2]);
 	        		        cuxiao_right_bottom_title1.setText(rexiaoTitle[2]);
 	        		        
 	        		        LinearLayout cuxiao3 = (LinearLayout) view.findViewById(R.id.cuxiao3);
 	        		        // Unlike the other three tiles, this one opens TechanListActivity with
 	        		        // slot 2's title and a gc_id fixed in code instead of a product detail
 	        		        // page.
 	        		        cuxiao3.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
   									Intent intent = new Intent(); 
   									intent.putExtra("techanChandi", rexiaoTitle[2]);
 									intent.putExtra("gc_id", "1157");
 									intent.putExtra("type","0");
   									intent.setClass(getActivity(), TechanListActivity.class);
   									startActivity(intent);
								}
	 	        		  });
 	        		        
 	        		        TextView cuxiao_right_bottom_title2 = (TextView) view.findViewById(R.id.cuxiao_right_bottom_title2);
 	        		        TextView cuxiao_right_bottom_con2 = (TextView) view.findViewById(R.id.cuxiao_right_bottom_con2);
 	        		        ImageView cuxiao_right_bottom_img2 = (ImageView) view.findViewById(R.id.cuxiao_right_bottom_img2);
 	        		        
 	        		        // Slot 3 goes to the second bottom right tile and opens product
 	        		        // detail.
 	        		        ImageLoader.getInstance().displayImage(rexiaoImageUrl[3], cuxiao_right_bottom_img2,options);	
 	        		        cuxiao_right_bottom_con2.setText(rexiaoCon[3]);
 	        		        cuxiao_right_bottom_title2.setText(rexiaoTitle[3]);
 	        		        
 	        		        LinearLayout cuxiao4 = (LinearLayout) view.findViewById(R.id.cuxiao4);
 	        		        cuxiao4.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
 									Intent intent = new Intent();
		 	            			intent.putExtra("gc_id", rexiaoId[3]); 
		 	            			intent.putExtra("techanName", rexiaoTitle[3]); 
		 	            			intent.setClass(getActivity(), ProDetailActivity.class);
		 	                		startActivity(intent);
								}
 	        		        });

    		        	}else{
    		        		
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    		        	
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});
    		
 	        // GETs spad_code "D"; matching entries fill the four xinpin slots, which are shown in
 	        // the rexiao_* views.
 	        AsyncHttpClient rexiaoclient = new AsyncHttpClient();
    		String rexiaourl = WebAdd.webUrl+"?act=index&op=getSpadList";
    		RequestParams rexiaoparams = new RequestParams();
    		rexiaoparams.put("spad_code", "D");
    		rexiaoclient.get(rexiaourl,rexiaoparams, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){

    		        	}else if(listJson.has("spad_num")){

	    		        	JSONArray jsonArray = listJson.getJSONArray("spad_list");
	    		        	if(jsonArray.length()!=0){
	        		           for (int i = 0; i < jsonArray.length(); i++) {
	        		        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		        	    if(jsonObject.getString("spad_code").equals("D")){
	        		        	    	String id = jsonObject.getString("id");
	        		        	    	String ad_code = jsonObject.getString("spad_title");
	        		        	    	String ad_order = jsonObject.getString("spad_order");
	        		        	    	String ad_img = jsonObject.getString("spad_img");
	        		        	    	String ad_url = jsonObject.getString("spad_url");
	        		        	    	String ad_id = jsonObject.getString("spad_id");
	        		        	    	String ad_name = jsonObject.getString("spad_name");
	        		        	    	String ad_type = jsonObject.getString("spad_price");
	        		        	    	
	        		        	    	// Orders "0" to "3" only, as in the other four-slot
	        		        	    	// blocks.
	        		        	    	if(ad_order.matches("[0-3]")){
	        		        	    	xinpinId[Integer.valueOf(ad_order)] = ad_id;
	        		        	    	xinpinImageUrl[Integer.valueOf(ad_order)] = ad_img;
	        		        	    	xinpinCon[Integer.valueOf(ad_order)] = ad_name;
	        		        	    	xinpinTitle[Integer.valueOf(ad_order)] = ad_code;
	        		        	    	}
	        		        	    }
	        		           }
	    		        	}
    		        		// The cuxiao_* local names are reused here for the rexiao_* views.
    		        		TextView cuxiao_left_title = (TextView) view.findViewById(R.id.rexiao_left_title);
    		        		TextView cuxiao_left_con = (TextView) view.findViewById(R.id.rexiao_left_con);
    		        		ImageView cuxiao_left_img = (ImageView) view.findViewById(R.id.rexiao_left_img);

    		        		ImageLoader.getInstance().displayImage(xinpinImageUrl[0], cuxiao_left_img,options);
    		        		cuxiao_left_con.setText(xinpinCon[0]);
    		        		cuxiao_left_title.setText(xinpinTitle[0]);

    		        		LinearLayout cuxiao1 = (LinearLayout) view.findViewById(R.id.rexiao1);
    		        		// Each of the four tiles opens ProDetailActivity with its xinpin slot
    		        		// id and title.
    		        		cuxiao1.setOnClickListener(new OnClickListener() {
    		        			@Override
    		        			public void onClick(View v) {
    		        				Intent intent = new Intent();
    		        				intent.putExtra("gc_id", xinpinId[0]); 
    		        				intent.putExtra("techanName", xinpinTitle[0]); 
    		        				intent.setClass(getActivity(), ProDetailActivity.class);
    		        				startActivity(intent);
    		        			}
    		        		});

    		        		TextView cuxiao_right_top_title = (TextView) view.findViewById(R.id.rexiao_right_top_title);
    		        		TextView cuxiao_right_top_con = (TextView) view.findViewById(R.id.rexiao_right_top_con);
    		        		ImageView cuxiao_right_top_img = (ImageView) view.findViewById(R.id.rexiao_right_top_img);

    		        		ImageLoader.getInstance().displayImage(xinpinImageUrl[1], cuxiao_right_top_img,options);	
    		        		cuxiao_right_top_con.setText(xinpinCon[1]);
    		        		cuxiao_right_top_title.setText(xinpinTitle[1]);

    		        		LinearLayout cuxiao2 = (LinearLayout) view.findViewById(R.id.rexiao2);
    		        		cuxiao2.setOnClickListener(new OnClickListener() {
    		        			@Override
    		        			public void onClick(View v) {
    		        				Intent intent = new Intent();
    		        				intent.putExtra("gc_id", xinpinId[1]); 
    		        				intent.putExtra("techanName", xinpinTitle[1]); 
    		        				intent.setClass(getActivity(), ProDetailActivity.class);
    		        				startActivity(intent);
    		        			}
    		        		});

    		        		TextView cuxiao_right_bottom_title1 = (TextView) view.findViewById(R.id.rexiao_right_bottom_title1);
    		        		TextView cuxiao_right_bottom_con1 = (TextView) view.findViewById(R.id.rexiao_right_bottom_con1);
    		        		ImageView cuxiao_right_bottom_img1 = (ImageView) view.findViewById(R.id.rexiao_right_bottom_img1);

    		        		ImageLoader.getInstance().displayImage(xinpinImageUrl[2], cuxiao_right_bottom_img1,options);	
    		        		cuxiao_right_bottom_con1.setText(xinpinCon[2]);
    		        		cuxiao_right_bottom_title1.setText(xinpinTitle[2]);

    		        		LinearLayout cuxiao3 = (LinearLayout) view.findViewById(R.id.rexiao3);
    		        		cuxiao3.setOnClickListener(new OnClickListener() {
    		        			@Override
    		        			public void onClick(View v) {
    		        				Intent intent = new Intent();
    		        				intent.putExtra("gc_id", xinpinId[2]); 
    		        				intent.putExtra("techanName", xinpinTitle[2]); 
    		        				intent.setClass(getActivity(), ProDetailActivity.class);
    		        				startActivity(intent);
    		        			}
    		        		});

    		        		TextView cuxiao_right_bottom_title2 = (TextView) view.findViewById(R.id.rexiao_right_bottom_title2);
    		        		TextView cuxiao_right_bottom_con2 = (TextView) view.findViewById(R.id.rexiao_right_bottom_con2);
    		        		ImageView cuxiao_right_bottom_img2 = (ImageView) view.findViewById(R.id.rexiao_right_bottom_img2);

    		        		ImageLoader.getInstance().displayImage(xinpinImageUrl[3], cuxiao_right_bottom_img2,options);	
    		        		cuxiao_right_bottom_con2.setText(xinpinCon[3]);
    		        		cuxiao_right_bottom_title2.setText(xinpinTitle[3]);

    		        		LinearLayout cuxiao4 = (LinearLayout) view.findViewById(R.id.rexiao4);
    		        		cuxiao4.setOnClickListener(new OnClickListener() {
    		        			@Override
    		        			public void onClick(View v) {
    		        				Intent intent = new Intent();
    		        				intent.putExtra("gc_id", xinpinId[3]); 
    		        				intent.putExtra("techanName", xinpinTitle[3]); 
    		        				intent.setClass(getActivity(), ProDetailActivity.class);
    		        				startActivity(intent);
    		        			}
    		        		});
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    		        	
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
    			}
    			
    		});
    		
    		// Fixed links of the 特产 tab, wired at once without waiting for any response.
    		TextView rexiao_more = (TextView) view.findViewById(R.id.rexiao_more);
    		TextView xinpin_more = (TextView) view.findViewById(R.id.xinpin_more);
    		TextView cuxiao_more = (TextView) view.findViewById(R.id.cuxiao_more);
    		ImageView quanbu = (ImageView) view.findViewById(R.id.quanbu);
    		ImageView sousuo = (ImageView) view.findViewById(R.id.sousuo);
    		
 	        // Search opens SearchActivity with the same label and gc_id as the full list.
 	        sousuo.setOnClickListener(new OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent();  
 					intent.putExtra("techanChandi", "特产");
 					intent.putExtra("gc_id", "1057");
 					intent.setClass(getActivity(), SearchActivity.class);
                	startActivity(intent);
 				}
 	        });

 	  		
 	  		LocalBroadcastManager broadcastManager3 = LocalBroadcastManager
 	                .getInstance(getActivity());
 	  		IntentFilter intentFilter3 = new IntentFilter();
 	  		intentFilter3.addAction(Broadcast.broadcastSearchToTechan);
 	  		// Its onReceive is empty, so a broadcastSearchToTechan changes nothing in this view;
 	  		// it is still tracked so that it is unregistered with the others.
 	  		BroadcastReceiver mItemViewListClickReceiver3 = new BroadcastReceiver() {
 	  			@Override
 	  			public void onReceive(Context context, Intent intent) {
 	  			}
 	  		};
 	  		broadcastManager3.registerReceiver(mItemViewListClickReceiver3,
 	  				intentFilter3);
 	  		receivers.add(mItemViewListClickReceiver3);
 	  		
 	        // Opens the full specialty list, type "0".
 	        quanbu.setOnClickListener(new OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent();  
 					intent.putExtra("techanChandi", "特产");
 					intent.putExtra("gc_id", "1057");
 					intent.putExtra("type","0");
 					intent.setClass(getActivity(), TechanListActivity.class);
                	startActivity(intent);
 				}
 	        });
 	        
 	        // Each section link opens TechanListActivity with its section label and a type value:
 	        // "1" here, "2" for 新品上市 and "3" for 促销活动.
 	        rexiao_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(); 
					intent.putExtra("techanChandi", "热销排行");
					intent.putExtra("gc_id", "1057");
					intent.putExtra("type","1");
					intent.setClass(getActivity(), TechanListActivity.class);
					startActivity(intent);
				}
	        });
	           
 	        xinpin_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
    				Intent intent = new Intent();  
    				intent.putExtra("techanChandi", "新品上市");
					intent.putExtra("gc_id", "1057");
					intent.putExtra("type","2");
    				intent.setClass(getActivity(), TechanListActivity.class);
                	startActivity(intent);
				}
 	        });
 	        
 	        cuxiao_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
 					Intent intent = new Intent(); 
 					intent.putExtra("techanChandi", "促销活动");
					intent.putExtra("gc_id", "1057");
					intent.putExtra("type","3");
 					intent.setClass(getActivity(), TechanListActivity.class);
                	startActivity(intent);
				}
 	        });
            
			
		}else if(getTitle().equals("我的")){

            // 我的 tab: login label, avatar, order badges and a settings list, all refreshed on
            // login and logout broadcasts.
            view=inflater.inflate(R.layout.mine, null, false);
        	final ListView list= (ListView)view.findViewById(R.id.mine_listview);
 			LinearLayout layout = (LinearLayout) view.findViewById(R.id.mine_login);
        	LinearLayout denglurukou = (LinearLayout) view.findViewById(R.id.denglurukou);
 			final TextView login_re = (TextView) view.findViewById(R.id.login_re);
 			// Stored in the field so the receivers and response handlers can change it after this
 			// method returns.
 			my_icon = (ImageView)view.findViewById(R.id.my_icon);
 			
 			// The exact text "登录/注册" in login_re serves as the logged-out flag across this tab:
 			// that text opens login, any other opens the member info page.
 			denglurukou.setOnClickListener(new OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					if(login_re.getText().toString().equals("登录/注册")){
			 			Intent intent = new Intent(getActivity(),MineLoginActivity.class);
						startActivity(intent);
 					}else{
 		            	Intent intent = new Intent();
 		            	intent.setClass(getActivity(), MineInfoActivity.class);
 		            	startActivity(intent);
 					}
 				}
 			});
 			
    		// Reads the stored login; if there is no row 1 the loop never runs, key stays "" and
    		// login_re keeps its text from the layout.
    		DatabaseHelper dbHelper = new DatabaseHelper(
    				getActivity(), "xw_lxs");
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
    		Cursor cursor = db.query("userkey", new String[] {
    				"id", "username", "key" }, "id=?",
    				new String[] { "1" }, null, null, null, null);
    		String key = "";
    		while (cursor.moveToNext()) {
    			String name = cursor.getString(cursor
    					.getColumnIndex("username"));
    			key = cursor.getString(cursor.getColumnIndex("key"));
    			
    			// An empty username sets the logged-out label and the default avatar.
    			if(name.length()==0){
 					login_re.setText("登录/注册");
 					my_icon.setImageResource(R.drawable.icon_person);
    			}else{
    				// A username that Utility.isMobileNO accepts is shown with characters 3 to 6
    				// replaced by '*': "12345678901" becomes "123****8901". Other names are shown
    				// unchanged.
    				if(Utility.isMobileNO(name)){
    	    			StringBuilder sb = new StringBuilder();  
 	    			    for (int i = 0; i < name.length(); i++) {  
 	    			        char c = name.charAt(i);  
 	    			        if (i >= 3 && i <= 6) {  
 	    			            sb.append('*');  
 	    			        } else {  
 	    			            sb.append(c);  
 	    			        }  
 	    			    }   
 	    				login_re.setText(sb.toString());
    				}else{
    					login_re.setText(name+"");
    				}
    			}
    			
    		}
    		

        	// The key is sent twice, in the query string and as a request parameter; with key ""
        	// the server reply decides what the label shows.
        	AsyncHttpClient client_touxiang =  new AsyncHttpClient();
    		String url_touxiang = WebAdd.webUrl+"?act=member_index&op=index&key="+key;
    		RequestParams params_touxiang = new RequestParams();
    		params_touxiang.put("key",key);
    		client_touxiang.get(url_touxiang,params_touxiang, new AsyncHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				try {
    		        	JSONObject dataJson = new JSONObject(new String(responseBody));
    		        	JSONObject listJson = dataJson.getJSONObject("datas");
    		        	if(listJson.has("error")){
    		        		if(listJson.getString("error").contains("请登录")){
    		        			Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(getActivity())
    									.sendBroadcast(intent);
    		        		}else{
    		        			Toast.makeText(getActivity(),
    		        					listJson.getString("error"), Toast.LENGTH_SHORT).show();
    		        		}
    		        		
    		        	}else if(listJson.has("member_info")){
    		        		// The member_info reply is stored locally as row id 1 before the label
    		        		// and avatar are updated.
    		        		JSONObject listJson2 = listJson.getJSONObject("member_info");
							ContentValues values = new ContentValues();
							values.put("id", 1);
							values.put("user_name", listJson2.getString("user_name"));
							values.put("avator", listJson2.getString("avatar"));
							values.put("point", listJson2.getString("point"));
							values.put("truename", listJson2.getString("truename"));
							values.put("predepoit", listJson2.getString("predepoit"));
    						
    		        		
    			    		DatabaseHelper dbHelper = new DatabaseHelper(
    			    				getActivity(), "xw_lxs");
    			    		SQLiteDatabase db = dbHelper.getWritableDatabase();
							// Delete then insert keeps a single row with id 1 in member_info.
							db.delete("member_info", "id=?",
									new String[] { 1+"" });
							db.insert("member_info", null, values);
		        			
    		    			String imageUrl=listJson2.getString("avatar");
    		    			DisplayImageOptions options = new DisplayImageOptions.Builder()
    		                .showStubImage(R.drawable.icon_person)  
    		                .showImageForEmptyUri(R.drawable.icon_person) 
    		                .showImageOnFail(R.drawable.icon_person) 
    		                .cacheInMemory(true) 
    		                .cacheOnDisc(true) 
    		                .displayer(new CircleBitmapDisplayer()) 
    		                .build();
    		    			
    			            // Appends "#" and the current seconds from getTime, so a call in a
    			            // later second hands ImageLoader a different URI than the one before.
    			            ImageLoader.getInstance().displayImage(imageUrl+"#"+getTime(), my_icon,options);
    		        		
    		        		
							// A real name is used only when it is non-empty and not the text
							// "null", which is what getString returns for a JSON null.
							if(listJson2.getString("truename").length() !=0 &&listJson2.getString("truename")!=null&&!listJson2.getString("truename").equals("")&&!listJson2.getString("truename").equals("null")){
								login_re.setText(listJson2.getString("truename"));
							}else if(listJson2.getString("user_name").length()==0){
	 							login_re.setText("登录/注册");
	 							my_icon.setImageResource(R.drawable.icon_person);
							}else{
								if(Utility.isMobileNO(listJson2.getString("user_name"))){
									StringBuilder sb = new StringBuilder();  
									    for (int i = 0; i < listJson2.getString("user_name").length(); i++) {  
									        char c = listJson2.getString("user_name").charAt(i);  
									        if (i >= 3 && i <= 6) {  
									            sb.append('*');  
									        } else {  
									            sb.append(c);  
									        }  
									    }   
									login_re.setText(sb.toString());
								}else{
									login_re.setText(listJson2.getString("user_name")+"");
								}
							}
    		        		
    		        	}else{
    		        		Toast.makeText(getActivity(),
    		        				"解析失败,请重试", Toast.LENGTH_SHORT).show();
    		        	}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			
				@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
					Toast.makeText(getActivity(),
							"网络异常", Toast.LENGTH_LONG).show();
            	}
    		});
			
    		// Runs straight after the request is sent, before its reply, so it shows the avatar
    		// stored by an earlier reply; with the logged-out label it shows the default icon.
    		Cursor cursor2 = db.query("member_info", new String[] {
    				"id", "user_name", "avator" }, "id=?",
    				new String[] { "1" }, null, null, null, null);
    		while (cursor2.moveToNext()) {
    			String url = cursor2.getString(cursor2.getColumnIndex("avator"));
    			if(login_re.getText().toString().equals("登录/注册")){
    				my_icon.setImageResource(R.drawable.icon_person);
    			}else{
	    			DisplayImageOptions options = new DisplayImageOptions.Builder()
	                .showStubImage(R.drawable.icon_person)  
	                .showImageForEmptyUri(R.drawable.icon_person) 
	                .showImageOnFail(R.drawable.icon_person) 
	                .cacheInMemory(true) 
	                .cacheOnDisc(true) 
	                .displayer(new CircleBitmapDisplayer()) 
	                .build();
					ImageLoader.getInstance().displayImage(url+"#"+getTime(), my_icon,options);
    			}
    		}
    		
			LinearLayout dingdan = (LinearLayout) view.findViewById(R.id.dingdan);
			// The six order entries open MineOrderActivity with types "0" to "5" in the order 全部,
			// 待付款, 待发货, 待收货, 待评价, 退款; with the logged-out label they toast "请登录" instead.
			dingdan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(login_re.getText().toString().equals("登录/注册")){
						Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
						login_re.setText("登录/注册");
						my_icon.setImageResource(R.drawable.icon_person);
					}else{
						Intent intent_order = new Intent(getActivity(), MineOrderActivity.class);
						intent_order.putExtra("type", "0");
						startActivity(intent_order);
						Intent intent = new Intent();
					}
				}
			});
			
			// Same check as the order entry, with type "1".
			LinearLayout daifukuan = (LinearLayout) view.findViewById(R.id.daifukuan);
			daifukuan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(login_re.getText().toString().equals("登录/注册")){
						Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
						login_re.setText("登录/注册");
						my_icon.setImageResource(R.drawable.icon_person);
					}else{
						Intent intent_order = new Intent(getActivity(), MineOrderActivity.class);
						intent_order.putExtra("type", "1");
						startActivity(intent_order);
					}
				}
			});
			
			// Same check, with type "2".
			LinearLayout daifahuo = (LinearLayout) view.findViewById(R.id.daifahuo);
			daifahuo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(login_re.getText().toString().equals("登录/注册")){
						Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
						login_re.setText("登录/注册");
						my_icon.setImageResource(R.drawable.icon_person);
					}else{
						Intent intent_order = new Intent(getActivity(), MineOrderActivity.class);
						intent_order.putExtra("type", "2");
						startActivity(intent_order);
					}
				}
			});
			
			// Same check, with type "3".
			LinearLayout daishouhuo = (LinearLayout) view.findViewById(R.id.daishouhuo);
			daishouhuo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(login_re.getText().toString().equals("登录/注册")){
						Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
						login_re.setText("登录/注册");
						my_icon.setImageResource(R.drawable.icon_person);
					}else{

						Intent intent_order = new Intent(getActivity(), MineOrderActivity.class);
						intent_order.putExtra("type", "3");
						startActivity(intent_order);
						
					}
				}
			});
			
			// Same check, with type "4".
			LinearLayout daipingjia = (LinearLayout) view.findViewById(R.id.daipingjia);
			daipingjia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(login_re.getText().toString().equals("登录/注册")){
						Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
						login_re.setText("登录/注册");
						my_icon.setImageResource(R.drawable.icon_person);
					}else{
						Intent intent_order = new Intent(getActivity(), MineOrderActivity.class);
						intent_order.putExtra("type", "4");
						startActivity(intent_order);
					}
				}
			});

			// Same check, with type "5".
			LinearLayout tuikuan = (LinearLayout) view.findViewById(R.id.tuikuan);
			tuikuan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(login_re.getText().toString().equals("登录/注册")){
						Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
						login_re.setText("登录/注册");
						my_icon.setImageResource(R.drawable.icon_person);
					}else{
						Intent intent_order = new Intent(getActivity(), MineOrderActivity.class);
						intent_order.putExtra("type", "5");
						startActivity(intent_order);
					}
				}
			});

			
			// The count badges start hidden; only the msg_count reply shows them.
			final TextView daipingjianum = (TextView) view.findViewById(R.id.daipingjianum);
			final TextView tuikuannum = (TextView) view.findViewById(R.id.tuikuannum);
			final TextView daishouhuonum = (TextView) view.findViewById(R.id.daishouhuonum);
			final TextView daifahuonum = (TextView) view.findViewById(R.id.daifahuonum);
			final TextView daifukuannum = (TextView) view.findViewById(R.id.daifukuannum);
			daipingjianum.setVisibility(View.GONE);
			tuikuannum.setVisibility(View.GONE);
			daishouhuonum.setVisibility(View.GONE);
			daifahuonum.setVisibility(View.GONE);
			daifukuannum.setVisibility(View.GONE);
			
			
			// With the logged-out label no count request is made, and the list gets its adapter
			// only from a later login or logout broadcast.
			if(login_re.getText().toString().equals("登录/注册")){
				daipingjianum.setVisibility(View.GONE);
				tuikuannum.setVisibility(View.GONE);
				daishouhuonum.setVisibility(View.GONE);
				daifahuonum.setVisibility(View.GONE);
				daifukuannum.setVisibility(View.GONE);
			}else{
				AsyncHttpClient client_touxiang2 =  new AsyncHttpClient();
				// The key goes only in the query string of this POST; the body parameters are
				// empty.
				String url_touxiang2 = WebAdd.webUrl+"?act=member_index&op=msg_count&key="+key;
				RequestParams params_touxiang2 = new RequestParams();
				client_touxiang2.post(url_touxiang2,params_touxiang2, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject dataJson = new JSONObject(new String(responseBody));
							JSONObject listJson = dataJson.getJSONObject("datas");
							if(listJson.has("error")){
								if(listJson.getString("error").contains("请登录")){
									Intent intent = new Intent(Broadcast.broadcastLgout);
									LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(intent);
								}else{
									Toast.makeText(getActivity(),
											listJson.getString("error"), Toast.LENGTH_SHORT).show();
								}

							}else if(listJson.has("msg_count")){
								JSONObject listJson2 = listJson.getJSONObject("msg_count");
								String wait_pay = listJson2.getString("wait_pay");//待付款
								String wait_send = listJson2.getString("wait_send");//待发货
								String wait_receive = listJson2.getString("wait_receive");//待收货
								String wait_evaluate = listJson2.getString("wait_evaluate");//待评价
								// Stored in fields so setMineData shows them in the list.
								cart_count = listJson2.getString("cart_count");
								voucher_count = listJson2.getString("voucher_count");
								groupbuy_count = listJson2.getString("groupbuy_count");
								
								// "0" hides a badge; any other text is shown as received.
								if(wait_pay.equals("0")){
									daifukuannum.setVisibility(View.GONE);
								}else{
									daifukuannum.setVisibility(View.VISIBLE);
									daifukuannum.setText(wait_pay);
								}
								if(wait_send.equals("0")){
									daifahuonum.setVisibility(View.GONE);
								}else{
									daifahuonum.setVisibility(View.VISIBLE);
									daifahuonum.setText(wait_send);
								}
								if(wait_receive.equals("0")){
									daishouhuonum.setVisibility(View.GONE);
								}else{
									daishouhuonum.setVisibility(View.VISIBLE);
									daishouhuonum.setText(wait_receive);
								}
								if(wait_evaluate.equals("0")){
									daipingjianum.setVisibility(View.GONE);
								}else{
									daipingjianum.setVisibility(View.VISIBLE);
									daipingjianum.setText(wait_evaluate);
								}
								
								// New lists each time, so earlier rows are not carried over into
								// the rebuilt list.
								mylist = new ArrayList<Map<String,Object>>();
								splitList = new ArrayList<Map<String,Object>>();
								setMineData();
								// A new adapter instance replaces the old one rather than
								// notifying it.
								MineAdapter adapter = new MineAdapter(getActivity(),mylist,splitList);
								list.setAdapter(adapter);

							}else{
								Toast.makeText(getActivity(),
										"解析失败,请重试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(),
									"解析失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
						Toast.makeText(getActivity(),
								"网络异常", Toast.LENGTH_LONG).show();
					}
				});
				
			}

			// Positions follow the order setMineData builds: 0 and 5 are header rows, 1–4 are 购物车,
			// 优惠券, 我的拼团, 我的礼品, and 6–9 are 我的积分, 收货地址, 我的收藏, 设置.
			list.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Positions 1–4 and 7 first check the logged-out label; 5, 6 and 8 toast not
					// available; 9 opens settings without a login check.
					switch (position) {
					case 1:
						if(login_re.getText().toString().equals("登录/注册")){
							Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
							login_re.setText("登录/注册");
							my_icon.setImageResource(R.drawable.icon_person);
						}else{
		            		Intent intent_shopping_car = new Intent(getActivity(),MineShoppingCarActivity.class);
		            		startActivity(intent_shopping_car);
						}
						break;
					case 2:
						if(login_re.getText().toString().equals("登录/注册")){
							Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
							login_re.setText("登录/注册");
							my_icon.setImageResource(R.drawable.icon_person);
						}else{
		            		Intent intent_shopping_car = new Intent(getActivity(),MineYouhuiquanActivity.class);
		            		startActivity(intent_shopping_car);
						}
						break;
					case 3:
						if(login_re.getText().toString().equals("登录/注册")){
							Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
							login_re.setText("登录/注册");
							my_icon.setImageResource(R.drawable.icon_person);
						}else{
		            		Intent intent_shopping_car = new Intent(getActivity(),MinePintuanActivity.class);
		            		startActivity(intent_shopping_car);
						}
						break;
					case 4:
						if(login_re.getText().toString().equals("登录/注册")){
							Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
							login_re.setText("登录/注册");
							my_icon.setImageResource(R.drawable.icon_person);
						}else{
		            		Intent intent_shopping_car = new Intent(getActivity(),MineLipinIndexActivity.class);
		            		startActivity(intent_shopping_car);
						}
						break;
					// Position 5 is the second header row.
					case 5:
						Toast.makeText(getActivity(), "此功能暂未开通", Toast.LENGTH_SHORT).show();
						break;
					case 6:
						Toast.makeText(getActivity(), "此功能暂未开通", Toast.LENGTH_SHORT).show();
						break;
					case 7:
						if(login_re.getText().toString().equals("登录/注册")){
							Toast.makeText(getActivity(),"请登录",Toast.LENGTH_SHORT).show();
							login_re.setText("登录/注册");
							my_icon.setImageResource(R.drawable.icon_person);
						}else{
		            		Intent intent_add = new Intent(getActivity(),MineAddActivity.class);
		            		intent_add.putExtra("type", "0");
		            		startActivity(intent_add);
						}
						break;
					// Position 8 is 我的收藏.
					case 8:
						Toast.makeText(getActivity(), "此功能暂未开通", Toast.LENGTH_SHORT).show();
						break;
					// Settings opens whether or not a login is stored.
					case 9:
						Intent intent = new Intent(getActivity(),MineSetActivity.class);
						startActivity(intent);
						break;
					default:
						Toast.makeText(getActivity(), "此功能暂未开通", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
			});
						
	      	LocalBroadcastManager broadcastManager = LocalBroadcastManager
	          .getInstance(getActivity());
	      	IntentFilter intentFilter = new IntentFilter();
	      	intentFilter.addAction(Broadcast.broadcastLogin);
	      	// On a login broadcast it refreshes the label from the database, then requests member
	      	// info and order counts again.
	      	BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
	      		@Override
	      		public void onReceive(Context context, Intent intent) {
	      			// A "type" of "1" also shows UploadSelfDialog; any exception here, such as a
	      			// missing type extra, is caught so the refresh below still runs.
	      			try {
	      				if(intent.getStringExtra("type").equals("1")){
	      					final UploadSelfDialog selfDialog = new UploadSelfDialog(getActivity());
	      					selfDialog.setNoOnclickListener(new UploadSelfDialog.onNoOnclickListener() {//取消按钮
	      						@Override
	      						public void onNoClick() {
	      							selfDialog.dismiss();
	      						}
	      					});
	      					selfDialog.show();
	      				}
					} catch (Exception e) {
					}
	      			
	    			// Reads the login that was just stored; the same masking rule as at creation
	    			// applies.
	    			DatabaseHelper dbHelper = new DatabaseHelper(
	    					getActivity(), "xw_lxs");
	    			SQLiteDatabase db = dbHelper.getReadableDatabase();
	    			Cursor cursor = db.query("userkey", new String[] {
	    					"id", "username", "key" }, "id=?",
	    					new String[] { "1" }, null, null, null, null);
	    			String key = "";
	    			while (cursor.moveToNext()) {
	    				String name = cursor.getString(cursor
	    						.getColumnIndex("username"));
	    				key = cursor.getString(cursor.getColumnIndex("key"));

	    				if(name.length()==0){
	    					login_re.setText("登录/注册");
	    		 			my_icon.setImageResource(R.drawable.icon_person);
	    				}else{
	    					if(Utility.isMobileNO(name)){
	    						StringBuilder sb = new StringBuilder();  
	    					    for (int i = 0; i < name.length(); i++) {  
	    					        char c = name.charAt(i);  
	    					        if (i >= 3 && i <= 6) {  
	    					            sb.append('*');  
	    					        } else {  
	    					            sb.append(c);  
	    					        }  
	    					    }   
	    					    login_re.setText(sb.toString());
	    					}else{
	    						login_re.setText(name+"");
	    					}
	    				}
	    				
	    			}


	    			
	    			// The member info request is the same as at creation, except that ImageLoader
	    			// is configured again before the avatar is shown.
	    			AsyncHttpClient client =  new AsyncHttpClient();
	    			String url = WebAdd.webUrl+"?act=member_index&op=index&key="+key;
	    			RequestParams params = new RequestParams();
	    			params.put("key",key);
	    			client.get(url,params, new AsyncHttpResponseHandler() {

	    				@Override
	    				public void onSuccess(int statusCode, Header[] headers,
	    						byte[] responseBody) {
	    					try {
	    						JSONObject dataJson = new JSONObject(new String(responseBody));
	    						JSONObject listJson = dataJson.getJSONObject("datas");
	    						if(listJson.has("error")){
	    							if(listJson.getString("error").contains("请登录")){
	    								Intent intent = new Intent(Broadcast.broadcastLgout);
	    								LocalBroadcastManager.getInstance(getActivity())
	    								.sendBroadcast(intent);
	    							}else{
	    								Toast.makeText(getActivity(),
	    										listJson.getString("error"), Toast.LENGTH_SHORT).show();
	    							}

	    						}else if(listJson.has("member_info")){
	    							JSONObject listJson2 = listJson.getJSONObject("member_info");
	    							ContentValues values = new ContentValues();
	    							values.put("id", 1);
	    							values.put("user_name", listJson2.getString("user_name"));
	    							values.put("avator", listJson2.getString("avatar"));
	    							values.put("point", listJson2.getString("point"));
	    							values.put("truename", listJson2.getString("truename"));
	    							values.put("predepoit", listJson2.getString("predepoit"));

	    							DatabaseHelper dbHelper = new DatabaseHelper(
	    									getActivity(), "xw_lxs");
	    							SQLiteDatabase db = dbHelper.getWritableDatabase();
	    							db.delete("member_info", "id=?",
	    									new String[] { 1+"" });
	    							db.insert("member_info", null, values);

	    							String imageUrl=listJson2.getString("avatar");

	    							DisplayImageOptions options = new DisplayImageOptions.Builder()
	    					        .showStubImage(R.drawable.icon_person)  
	    					        .showImageForEmptyUri(R.drawable.icon_person) 
	    					        .showImageOnFail(R.drawable.icon_person) 
	    					        .cacheInMemory(true) 
	    					        .cacheOnDisc(true) 
	    					        .displayer(new CircleBitmapDisplayer()) 
	    					        .build();

	    					    	// The configuration uses the circular avatar options as
	    					    	// defaults, thread priority 3, one cached size per image and
	    					    	// last-in-first-out loading.
	    					    	ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext())   
	    					            .defaultDisplayImageOptions(options)   
	    					            .threadPriority(3)   
	    					            .denyCacheImageMultipleSizesInMemory()   
	    					            .discCacheFileNameGenerator(new Md5FileNameGenerator() { 
	    					                @Override
	    					                public String generate(String imageUri) {
	    										// The disk cache name is built from the URI cut at
	    										// "?e=": "x.jpg?e=5#123" is named from "x.jpg",
	    										// while a URI without "?e=" is used whole.
	    										String imageName = imageUri;
	    										try {
													imageName = imageUri.split("[?]e=")[0];
												} catch (Exception e) {
												}
	    					                    return super.generate(imageName);
	    					                }
	    					            })
	    					            .tasksProcessingOrder(QueueProcessingType.LIFO)   
	    					            .build();   
	    					    	ImageLoader imageLoader = ImageLoader.getInstance();
	    					    	// init is called on the shared ImageLoader singleton each time
	    					    	// a login broadcast is handled.
	    					    	imageLoader.init(configuration);
	    					    	imageLoader.displayImage(imageUrl+"#"+getTime(), my_icon,options);
	    					    	
	    							// This branch has no empty-user_name check: a missing real
	    							// name always leads to showing user_name.
	    							if(listJson2.getString("truename").length() !=0 &&listJson2.getString("truename")!=null&&!listJson2.getString("truename").equals("")&&!listJson2.getString("truename").equals("null")){
	    								login_re.setText(listJson2.getString("truename"));
	    							}else{
	    								if(Utility.isMobileNO(listJson2.getString("user_name"))){
	    									StringBuilder sb = new StringBuilder();  
	    									    for (int i = 0; i < listJson2.getString("user_name").length(); i++) {  
	    									        char c = listJson2.getString("user_name").charAt(i);  
	    									        if (i >= 3 && i <= 6) {  
	    									            sb.append('*');  
	    									        } else {  
	    									            sb.append(c);  
	    									        }  
	    									    }   
	    									login_re.setText(sb.toString());
	    								}else{
	    									login_re.setText(listJson2.getString("user_name")+"");
	    								}
	    							}

	    						}else{
	    							Toast.makeText(getActivity(),
	    									"解析失败,请重试", Toast.LENGTH_SHORT).show();
	    						}
	    					} catch (JSONException e) {
	    						Toast.makeText(getActivity(),
	    								"解析失败", Toast.LENGTH_SHORT).show();
	    					}
	    				}

	    				@Override
	    				public void onFailure(int statusCode, Header[] headers,
	    						byte[] responseBody, Throwable error) {
	    					error.printStackTrace();
	    					Toast.makeText(getActivity(),
	    							"网络异常", Toast.LENGTH_LONG).show();
	    				}
	    			});
	    			
					// Fetches the counts for the new login with the key just read; the reply
					// rebuilds badges and list as at creation.
					AsyncHttpClient client_touxiang2 =  new AsyncHttpClient();
					String url_touxiang2 = WebAdd.webUrl+"?act=member_index&op=msg_count&key="+key;
					RequestParams params_touxiang2 = new RequestParams();
					client_touxiang2.post(url_touxiang2,params_touxiang2, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject dataJson = new JSONObject(new String(responseBody));
								JSONObject listJson = dataJson.getJSONObject("datas");
								if(listJson.has("error")){
									if(listJson.getString("error").contains("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(getActivity())
										.sendBroadcast(intent);
									}else{
										Toast.makeText(getActivity(),
												listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}

								}else if(listJson.has("msg_count")){
									JSONObject listJson2 = listJson.getJSONObject("msg_count");
									String wait_pay = listJson2.getString("wait_pay");//待付款
									String wait_send = listJson2.getString("wait_send");//待发货
									String wait_receive = listJson2.getString("wait_receive");//待收货
									String wait_evaluate = listJson2.getString("wait_evaluate");//待评价
									cart_count = listJson2.getString("cart_count");
									voucher_count = listJson2.getString("voucher_count");
									groupbuy_count = listJson2.getString("groupbuy_count");

									if(wait_pay.equals("0")){
										daifukuannum.setVisibility(View.GONE);
									}else{
										daifukuannum.setVisibility(View.VISIBLE);
										daifukuannum.setText(wait_pay);
									}
									if(wait_send.equals("0")){
										daifahuonum.setVisibility(View.GONE);
									}else{
										daifahuonum.setVisibility(View.VISIBLE);
										daifahuonum.setText(wait_send);
									}
									if(wait_receive.equals("0")){
										daishouhuonum.setVisibility(View.GONE);
									}else{
										daishouhuonum.setVisibility(View.VISIBLE);
										daishouhuonum.setText(wait_receive);
									}
									if(wait_evaluate.equals("0")){
										daipingjianum.setVisibility(View.GONE);
									}else{
										daipingjianum.setVisibility(View.VISIBLE);
										daipingjianum.setText(wait_evaluate);
									}
									
									
									mylist = new ArrayList<Map<String,Object>>();
									splitList = new ArrayList<Map<String,Object>>();
									setMineData();
									MineAdapter adapter = new MineAdapter(getActivity(),mylist,splitList);
									list.setAdapter(adapter);

								}else{
									Toast.makeText(getActivity(),
											"解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(),
										"解析失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Toast.makeText(getActivity(),
									"网络异常", Toast.LENGTH_LONG).show();
						}
					});
					
	      		}//重写onReceive方法
	      	};
	      	//注册本地广播监听器
	      	broadcastManager.registerReceiver(mItemViewListClickReceiver,
	      			intentFilter);
	      	receivers.add(mItemViewListClickReceiver);
	      	
	      	LocalBroadcastManager broadcastManager2 = LocalBroadcastManager
		            .getInstance(getActivity());
		        IntentFilter intentFilter2 = new IntentFilter();
		        intentFilter2
		                .addAction(Broadcast.broadcastLgout);
		        // On logout, resets the label, avatar, badges and the three counts, then rebuilds
		        // the list so no counts show.
		        BroadcastReceiver mItemViewListClickReceiver2 = new BroadcastReceiver() {
		            @Override
		            public void onReceive(Context context, Intent intent) {
		            	login_re.setText("登录/注册");
	 					my_icon.setImageResource(R.drawable.icon_person);
	 					daipingjianum.setVisibility(View.GONE);
						tuikuannum.setVisibility(View.GONE);
						daishouhuonum.setVisibility(View.GONE);
						daifahuonum.setVisibility(View.GONE);
						daifukuannum.setVisibility(View.GONE);
						cart_count = "0";
						voucher_count = "0";
						groupbuy_count = "0";
	 					
                        mylist = new ArrayList<Map<String,Object>>();
                        splitList = new ArrayList<Map<String,Object>>();
                        setMineData();
                        MineAdapter adapter = new MineAdapter(getActivity(),mylist,splitList);
                        list.setAdapter(adapter);
		            }
		        };
		        broadcastManager2.registerReceiver(mItemViewListClickReceiver2,
		                intentFilter2);
		        receivers.add(mItemViewListClickReceiver2);
			
		}else if(getTitle().equals("购物车")){

            // 购物车 tab: loads the cart into mData, shows totals and wires delete, checkout and
            // select-all.
            view=inflater.inflate(R.layout.mine_shopping_car, null, false);
            ImageView back_text = (ImageView) view.findViewById(R.id.techan_back);
           	Button dele = (Button) view.findViewById(R.id.dele);
           	Button jiesun = (Button) view.findViewById(R.id.jiesun);
           	list = (ListView) view.findViewById(R.id.mine_shopping_car_listview);
           	total_price = (TextView) view.findViewById(R.id.total_price);
           	check_all = (CheckBox) view.findViewById(R.id.check_all);
           	tishi = (TextView) view.findViewById(R.id.tishi);
           	// The back button is hidden because the cart is shown here as a tab.
           	back_text.setVisibility(View.GONE);
           
    		// Reads the login key; it is also kept in key_gouwu for the fallback branch.
    		DatabaseHelper dbHelper5 = new DatabaseHelper(
    				getActivity(), "xw_lxs");
    		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
			Cursor cursor_key = db5.query("userkey",
					new String[] { "id", "username", "key" }, "id=?",
					new String[] { "1" }, null, null, null, null);
			String key = "";
			while (cursor_key.moveToNext()) {
				key = cursor_key.getString(cursor_key
						.getColumnIndex("key"));
				key_gouwu = cursor_key.getString(cursor_key
						.getColumnIndex("key"));
			}
			// Requests cart_list with the key found; this request is sent whether or not a key was
			// found.
			AsyncHttpClient clienttest = new AsyncHttpClient();
    		String urltest = WebAdd.webUrl+"?act=member_cart&op=cart_list&key="+key;
    		RequestParams paramstest = new RequestParams();
    		paramstest.put("key",key);
    		clienttest.get(urltest,paramstest, new AsyncHttpResponseHandler() {

    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				try {
    					JSONObject dataJson = new JSONObject(new String(responseBody));
    					JSONObject listJson = dataJson.getJSONObject("datas");
    					if(listJson.has("error")){
    						if(listJson.getString("error").contains("请登录")){
    							Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(getActivity())
    							.sendBroadcast(intent);
    						}else{
    							Toast.makeText(getActivity(),
    									listJson.getString("error"), Toast.LENGTH_SHORT).show();
    						}

    					}else if(listJson.has("cart_list")){
    						JSONArray jsonArray = listJson.getJSONArray("cart_list");
    						// Each reply builds a fresh adapter, sets it on the list and clears
    						// mData before filling it.
    						mAdapter = new MineShoppingCarAdapter(getActivity());
    						list.setAdapter(mAdapter);
    						mData.clear();
    						if(!mAdapter.isEmpty()){
    							mAdapter.notifyDataSetChanged();
    						}
    						// An empty cart shows the hint; otherwise the hint is hidden and one
    						// row is added per entry.
    						if(jsonArray.length()==0){
    							tishi.setVisibility(View.VISIBLE);
    						}else{
    							tishi.setVisibility(View.GONE);
    							for (int i = 0; i < jsonArray.length(); i++) {
    								JSONObject jsonObject = jsonArray
    										.getJSONObject(i);
    								String cart_id = jsonObject.getString("cart_id");
    								String buyer_id = jsonObject.getString("buyer_id");
    								String store_id = jsonObject.getString("store_id");
    								String store_name = jsonObject.getString("store_name");
    								String goods_id = jsonObject.getString("goods_id");
    								String goods_name = jsonObject.getString("goods_name");
    								String goods_price = jsonObject.getString("goods_price");
    								String goods_num = jsonObject.getString("goods_num");
    								String goods_image = jsonObject.getString("goods_image");
    								String bl_id = jsonObject.getString("bl_id");
    								String goods_storage = jsonObject.getString("goods_storage");
    								String goods_image_url = jsonObject.getString("goods_image_url");
    								String goods_sum = jsonObject.getString("goods_sum");

    								// Every row starts selected ("1"), so the total at first
    								// covers the whole cart.
    								Map<String, String> item = new HashMap<String, String>();
    								item.put("cart_id", cart_id);							
    								item.put("name", store_name);
    								item.put("detail", goods_name);
    								item.put("price", goods_price);
    								item.put("sum", goods_num);
    								item.put("goods_storage", goods_storage);
    								item.put("goods_image_url", goods_image_url);
    								item.put("check", "1");
    								mData.add(item);	
    							}

    						}
    						// The adapter receives the filled mData; initViewData then sets the
    						// total and the select-all box.
    						mAdapter.setData(mData);
    						mAdapter.notifyDataSetChanged();
    						initViewData();
    					}else{
    						Toast.makeText(getActivity(),
    								"解析失败,请重试", Toast.LENGTH_SHORT).show();
    					}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}

    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
    				Toast.makeText(getActivity(),
    						"网络异常", Toast.LENGTH_LONG).show();
    			}
    		});
    		
    		// With no key the hint shows and the list is hidden; with a key the cart list is
    		// requested.
    		if(key.equals("")){
    			tishi.setVisibility(View.VISIBLE);
        		list.setVisibility(View.GONE);
        		
    		}else{
    			
                AsyncHttpClient client = new AsyncHttpClient();
        		String url = WebAdd.webUrl+"?act=member_cart&op=cart_list&key="+key;
        		RequestParams params = new RequestParams();
        		params.put("key",key);
        		client.get(url,params, new AsyncHttpResponseHandler() {

        			@Override
        			public void onSuccess(int statusCode, Header[] headers,
        					byte[] responseBody) {
        				try {
        					JSONObject dataJson = new JSONObject(new String(responseBody));
        					JSONObject listJson = dataJson.getJSONObject("datas");
        					if(listJson.has("error")){
        						if(listJson.getString("error").contains("请登录")){
        							Intent intent = new Intent(Broadcast.broadcastLgout);
        							LocalBroadcastManager.getInstance(getActivity())
        							.sendBroadcast(intent);
        						}else{
        							Toast.makeText(getActivity(),
        									listJson.getString("error"), Toast.LENGTH_SHORT).show();
        						}

        					}else if(listJson.has("cart_list")){
        						JSONArray jsonArray = listJson.getJSONArray("cart_list");
        						mAdapter = new MineShoppingCarAdapter(getActivity());
        						list.setAdapter(mAdapter);
        						mData.clear();
        						if(!mAdapter.isEmpty()){
        							mAdapter.notifyDataSetChanged();
        						}
        						if(jsonArray.length()==0){
        							tishi.setVisibility(View.VISIBLE);
        						}else{
        							tishi.setVisibility(View.GONE);
        							for (int i = 0; i < jsonArray.length(); i++) {
        								JSONObject jsonObject = jsonArray
        										.getJSONObject(i);
        								String cart_id = jsonObject.getString("cart_id");
        								String buyer_id = jsonObject.getString("buyer_id");
        								String store_id = jsonObject.getString("store_id");
        								String store_name = jsonObject.getString("store_name");
        								String goods_id = jsonObject.getString("goods_id");
        								String goods_name = jsonObject.getString("goods_name");
        								String goods_price = jsonObject.getString("goods_price");
        								String goods_num = jsonObject.getString("goods_num");
        								String goods_image = jsonObject.getString("goods_image");
        								String bl_id = jsonObject.getString("bl_id");
        								String goods_storage = jsonObject.getString("goods_storage");
        								String goods_image_url = jsonObject.getString("goods_image_url");
        								String goods_sum = jsonObject.getString("goods_sum");

        								Map<String, String> item = new HashMap<String, String>();
        								item.put("cart_id", cart_id);							
        								item.put("name", store_name);
        								item.put("detail", goods_name);
        								item.put("price", goods_price);
        								item.put("sum", goods_num);
        								item.put("goods_storage", goods_storage);
        								item.put("goods_image_url", goods_image_url);
        								item.put("check", "1");
        								mData.add(item);	
        							}

        						}
        						mAdapter.setData(mData);
        						mAdapter.notifyDataSetChanged();
        						initViewData();
        					}else{
        						Toast.makeText(getActivity(),
        								"解析失败,请重试", Toast.LENGTH_SHORT).show();
        					}
        				} catch (JSONException e) {
        					Toast.makeText(getActivity(),
        							"解析失败", Toast.LENGTH_SHORT).show();
        				}
        			}

        			@Override
        			public void onFailure(int statusCode, Header[] headers,
        					byte[] responseBody, Throwable error) {
        				error.printStackTrace();
    					Toast.makeText(getActivity(),
    							"网络异常", Toast.LENGTH_LONG).show();
        			}
        		});
            
    		}
    		
    		// With no key a logout broadcast is sent and no button listeners are attached, so
    		// delete, checkout and select-all do nothing on this view.
    		if(key.equals("")||key.length() ==0 ){
    			Intent intent = new Intent(Broadcast.broadcastLgout);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    			
    		}else{
               	// Deletes every selected row: one cart_del POST per row, sent before the row is
               	// removed locally.
               	dele.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					// 删除购物车
    					DatabaseHelper dbHelper5 = new DatabaseHelper(
    				    		getActivity(), "xw_lxs");
    					// The key is read again at tap time, so a logout since the view was built
    					// gives "" and nothing is deleted.
    					SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
    					Cursor cursor = db5.query("userkey",
    							new String[] { "id", "username", "key" }, "id=?",
    							new String[] { "1" }, null, null, null, null);
    					String key = "";
    					while (cursor.moveToNext()) {
    						key = cursor.getString(cursor
    								.getColumnIndex("key"));
    					}
    					if(key.equals("")||key.length() ==0 ){
    					}else{
    						// After each removal j is set to 0 and the loop's j++ moves it to 1,
    						// so the scan goes on from the second row. Example with two selected
    						// rows A, B: A is removed and the loop ends with [B]; the second pass
    						// removes B.
    						for(j=0;j<mData.size();j++){
    							if(mData.get(j).get("check").equals("1")){

    								AsyncHttpClient client = new AsyncHttpClient();
    								String url = WebAdd.webUrl+"?act=member_cart&op=cart_del&key="+key;
    								RequestParams params = new RequestParams();
    								// cart_id is sent as an integer; a non-numeric id throws here.
    								params.put("cart_id",Integer.valueOf(mData.get(j).get("cart_id")));
    								client.post(url,params, new AsyncHttpResponseHandler() {

    									@Override
    									public void onSuccess(int statusCode, Header[] headers,
    											byte[] responseBody) {
    										try {
    											JSONObject dataJson = new JSONObject(new String(responseBody));
    											JSONObject listJson = dataJson.getJSONObject("datas");
    											if(listJson.has("error")){
    												if(listJson.getString("error").contains("请登录")){
    													Intent intent = new Intent(Broadcast.broadcastLgout);
    													LocalBroadcastManager.getInstance(getActivity())
    													.sendBroadcast(intent);
    												}else{
    													Toast.makeText(getActivity(),
    															listJson.getString("error"), Toast.LENGTH_SHORT).show();
    												}
    											}else if(listJson.has("msg")){

    											}else{
    												Toast.makeText(getActivity(),
    														"解析失败,请重试", Toast.LENGTH_SHORT).show();
    											}
    										} catch (JSONException e) {
    											Toast.makeText(getActivity(),
    													"解析失败", Toast.LENGTH_SHORT).show();
    										}
    									}

    									@Override
    									public void onFailure(int statusCode, Header[] headers,
    											byte[] responseBody, Throwable error) {
    										error.printStackTrace();
    										Toast.makeText(getActivity(),
    												"网络异常", Toast.LENGTH_LONG).show();
    									}
    								});
    								
    								// Removed at once, without waiting for the server reply; the
    								// total is then recalculated.
    								mData.remove(j);
    				    			j=0;
    								mAdapter.notifyDataSetChanged();
    								initViewData();
    							
    							}
    						}
    						// The second pass scans the list again from the start, the same way as
    						// the first.
    						j=0;
    						for(j=0;j<mData.size();j++){
    							if(mData.get(j).get("check").equals("1")){

    								AsyncHttpClient client = new AsyncHttpClient();
    								String url = WebAdd.webUrl+"?act=member_cart&op=cart_del&key="+key;
    								RequestParams params = new RequestParams();
    								params.put("cart_id",Integer.valueOf(mData.get(j).get("cart_id")));
    								client.post(url,params, new AsyncHttpResponseHandler() {

    									@Override
    									public void onSuccess(int statusCode, Header[] headers,
    											byte[] responseBody) {
    										try {
    											JSONObject dataJson = new JSONObject(new String(responseBody));
    											JSONObject listJson = dataJson.getJSONObject("datas");
    											if(listJson.has("error")){
    												if(listJson.getString("error").contains("请登录")){
    													Intent intent = new Intent(Broadcast.broadcastLgout);
    													LocalBroadcastManager.getInstance(getActivity())
    													.sendBroadcast(intent);
    												}else{
    													Toast.makeText(getActivity(),
    															listJson.getString("error"), Toast.LENGTH_SHORT).show();
    												}
    											}else if(listJson.has("msg")){

    											}else{
    												Toast.makeText(getActivity(),
    														"解析失败,请重试", Toast.LENGTH_SHORT).show();
    											}
    										} catch (JSONException e) {
    											Toast.makeText(getActivity(),
    													"解析失败", Toast.LENGTH_SHORT).show();
    										}
    									}

    									@Override
    									public void onFailure(int statusCode, Header[] headers,
    											byte[] responseBody, Throwable error) {
    										error.printStackTrace();
    										Toast.makeText(getActivity(),
    												"网络异常", Toast.LENGTH_LONG).show();
    									}
    								});
    								
    								mData.remove(j);
    				    			j=0;
    								mAdapter.notifyDataSetChanged();
    								initViewData();
    							
    							}
    						}

    					}
    				}
    			});
    			
    			// Checkout sends the selected rows to MineOrderPayActivity as "cart_id|quantity"
    			// pairs joined by commas, with ifcart "1".
    			jiesun.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					String cart_id="";
    					// A local counter, separate from the field j, counts the selected rows.
    					int j=0;
                		for(int i=0;i<mData.size();i++){
                			if(mData.get(i).get("check").equals("1")){
                				// Two selected rows, id 11 with quantity 2 and id 12 with quantity
                				// 1, build "11|2,12|1,".
                				cart_id+=mData.get(i).get("cart_id")+"|"+mData.get(i).get("sum")+",";
                				j++;
                			}
                		}
                		// With no selected row a toast asks for at least one item, and no screen
                		// opens.
                		if(j==0){
                			Toast.makeText(getActivity(), "请至少选择一款商品", Toast.LENGTH_SHORT).show();
                		}else{
							Intent intent = new Intent(getActivity(),MineOrderPayActivity.class);
							intent.putExtra("ifcart", "1");
							// Drops the trailing comma: "11|2,12|1," becomes "11|2,12|1".
							intent.putExtra("cart_id", cart_id.substring(0, cart_id.length()-1));
							startActivity(intent);
                		}
    				}
    			});
    			
    			// Select-all reloads the cart from the server with every row set to "1" or to "0",
    			// as the box now stands.
    			check_all.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					if(check_all.isChecked()){
    						// With an empty cart the box keeps the state just set and nothing is
    						// requested.
    						if(mData.isEmpty()){
    							check_all.setChecked(true);
    						}else{
    							// mData is cleared before the reload, so the list is empty until
    							// the reply arrives.
    							mData.clear();
    							initData("1");
    							mAdapter.notifyDataSetChanged();
    							initViewData();

    						}
    					}else{
    						if(mData.isEmpty()){
    							check_all.setChecked(false);
    						}else{
    							mData.clear();
    							initData("0");
    							mAdapter.notifyDataSetChanged();
    							initViewData();
    						}

    					}
    				}
    			});
    		
		      	LocalBroadcastManager broadcastManager = LocalBroadcastManager
		          .getInstance(getActivity());
		      	IntentFilter intentFilter = new IntentFilter();
		      	intentFilter.addAction(Broadcast.broadcastShopCar);
		      	// broadcastShopCar only recalculates the total and the select-all box from the
		      	// current mData.
		      	BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
		      		@Override
		      		public void onReceive(Context context, Intent intent) {
		      			initViewData();
		      		}//重写onReceive方法
		      	};
		      	//注册本地广播监听器
		      	broadcastManager.registerReceiver(mItemViewListClickReceiver,
		      			intentFilter);
		      	receivers.add(mItemViewListClickReceiver);

		      	LocalBroadcastManager broadcastManager2 = LocalBroadcastManager
			          .getInstance(getActivity());
			      	IntentFilter intentFilter2 = new IntentFilter();
			      	intentFilter2.addAction(Broadcast.broadcastPayToCar);
			      	// broadcastPayToCar reloads the cart with every row selected.
			      	BroadcastReceiver mItemViewListClickReceiver2 = new BroadcastReceiver() {
			      		@Override
			      		public void onReceive(Context context, Intent intent) {
			      			
			      			initData("1");
			      		}//重写onReceive方法
			      	};
			      	//注册本地广播监听器
			      	broadcastManager2.registerReceiver(mItemViewListClickReceiver2,
			      			intentFilter2);
			      	receivers.add(mItemViewListClickReceiver2);
    		} 
	      	
		}else{
			
    		// Any other title: this sends a cart request with key_gouwu and, on reply, uses the
    		// list, tishi and check_all fields set by an earlier 购物车 view; the view shown is the
    		// generic layout with the title.
    		AsyncHttpClient clienttest = new AsyncHttpClient();
    		String urltest = WebAdd.webUrl+"?act=member_cart&op=cart_list&key="+key_gouwu;
    		RequestParams paramstest = new RequestParams();
    		paramstest.put("key",key_gouwu);
    		clienttest.get(urltest,paramstest, new AsyncHttpResponseHandler() {

    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				try {
    					JSONObject dataJson = new JSONObject(new String(responseBody));
    					JSONObject listJson = dataJson.getJSONObject("datas");
    					if(listJson.has("error")){
    						if(listJson.getString("error").contains("请登录")){
    							Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(getActivity())
    							.sendBroadcast(intent);
    						}else{
    							Toast.makeText(getActivity(),
    									listJson.getString("error"), Toast.LENGTH_SHORT).show();
    						}

    					}else if(listJson.has("cart_list")){
    						JSONArray jsonArray = listJson.getJSONArray("cart_list");
    						mAdapter = new MineShoppingCarAdapter(getActivity());
    						list.setAdapter(mAdapter);
    						mData.clear();
    						if(!mAdapter.isEmpty()){
    							mAdapter.notifyDataSetChanged();
    						}
    						if(jsonArray.length()==0){
    							tishi.setVisibility(View.VISIBLE);
    						}else{
    							tishi.setVisibility(View.GONE);
    							for (int i = 0; i < jsonArray.length(); i++) {
    								JSONObject jsonObject = jsonArray
    										.getJSONObject(i);
    								String cart_id = jsonObject.getString("cart_id");
    								String buyer_id = jsonObject.getString("buyer_id");
    								String store_id = jsonObject.getString("store_id");
    								String store_name = jsonObject.getString("store_name");
    								String goods_id = jsonObject.getString("goods_id");
    								String goods_name = jsonObject.getString("goods_name");
    								String goods_price = jsonObject.getString("goods_price");
    								String goods_num = jsonObject.getString("goods_num");
    								String goods_image = jsonObject.getString("goods_image");
    								String bl_id = jsonObject.getString("bl_id");
    								String goods_storage = jsonObject.getString("goods_storage");
    								String goods_image_url = jsonObject.getString("goods_image_url");
    								String goods_sum = jsonObject.getString("goods_sum");

    								Map<String, String> item = new HashMap<String, String>();
    								item.put("cart_id", cart_id);							
    								item.put("name", store_name);
    								item.put("detail", goods_name);
    								item.put("price", goods_price);
    								item.put("sum", goods_num);
    								item.put("goods_storage", goods_storage);
    								item.put("goods_image_url", goods_image_url);
    								item.put("check", "1");
    								mData.add(item);	
    							}

    						}
    						mAdapter.setData(mData);
    						mAdapter.notifyDataSetChanged();
    						initViewData();
    					}else{
    						Toast.makeText(getActivity(),
    								"解析失败,请重试", Toast.LENGTH_SHORT).show();
    					}
    				} catch (JSONException e) {
    					Toast.makeText(getActivity(),
    							"解析失败", Toast.LENGTH_SHORT).show();
    				}
    			}

    			@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable error) {
    				error.printStackTrace();
    				Toast.makeText(getActivity(),
    						"网络异常", Toast.LENGTH_LONG).show();
    			}
    		});

            // The generic layout only shows the fragment's title in R.id.text2.
            view=inflater.inflate(R.layout.fragment, null, false);
    		TextView textView = (TextView) view.findViewById(R.id.text2);
    		textView.setText(getTitle());
		}
		// The view is returned before any request above has replied.
		return view;
	}
    /**
     * StatService page start and end are keyed by the title, so each tab is counted as its own
     * page; onPause closes what onResume opens.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(),getTitle());
        System.out.println("Fragmentdd-->onResume");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(),getTitle());
        System.out.println("Fragmentdd-->onPause");
    }
    /**
     * Sums price times quantity over the selected rows and sets select-all when every row is
     * selected. An empty cart gives 0 == 0, so the box is checked and the total reads "0.00".
     */
    private void initViewData() {
        Double total = 0.0;
        int num = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).get("check").equals("1")) {
                // price and sum must parse as numbers; a non-numeric value throws here.
                total += Double.valueOf(mData.get(i).get("price"))
                        * Integer.valueOf(mData.get(i).get("sum"));
                num++;
            }
        }
        if (num == mData.size())
            check_all.setChecked(true);
        else
            check_all.setChecked(false);
        // The double goes through its String form into BigDecimal and is rounded half up to two
        // places: selected rows 2.9 × 2 and 3.8 × 1 give about 9.6, shown as "9.60".
        String b = String.valueOf(total);
        BigDecimal d = new BigDecimal(b);
        total_price.setText(d.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * Reloads the cart from the server and marks every row with check, "1" or "0"; select-all and
     * the PayToCar receiver call it.
     */
    private void initData(final String check) {
        DatabaseHelper dbHelper5 = new DatabaseHelper(getActivity(), "xw_lxs");
        SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
        Cursor cursor5 = db5.query("userkey", new String[] {
                "id", "username", "key"
        }, "id=?",
                new String[] {
                    "1"
                }, null, null, null, null);
        String key = "";
        while (cursor5.moveToNext()) {
            key = cursor5.getString(cursor5.getColumnIndex("key"));
        }
        // With no stored key the hint is shown and the list hidden, and no request is made.
        if ("".equals(key)) {
            // 显示购物车提示
            tishi.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = WebAdd.webUrl + "?act=member_cart&op=cart_list&key=" + key;
            RequestParams params = new RequestParams();
            params.put("key", key);
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    error.printStackTrace();
                    Toast.makeText(getActivity(), "网络异常",
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(new String(responseBody));
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("datas");
                        if (jsonObject2.has("error")) {
                            if (jsonObject2.getString("error").contains("请登录")) {
                                Intent intent = new Intent(Broadcast.broadcastLgout);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                // After a "请登录" error only the logout broadcast is sent; the
                                // return skips the toast.
                                return;
                            }
                            Toast.makeText(getActivity(), jsonObject2.getString("error"), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject2.has("cart_list")) {
                            JSONArray jsonArray = jsonObject2.getJSONArray("cart_list");

                            mAdapter = new MineShoppingCarAdapter(getActivity());
                            list.setAdapter(mAdapter);
                            mData.clear();
                            if (!mAdapter.isEmpty())
                                mAdapter.notifyDataSetChanged();
                            if (jsonArray.length() == 0) {
                                // 显示购物车提示
                                tishi.setVisibility(View.VISIBLE);

                            } else {
                                tishi.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject3 = jsonArray
                                            .getJSONObject(i);
                                    String cart_id = jsonObject3
                                            .getString("cart_id");
                                    String buyer_id = jsonObject3
                                            .getString("buyer_id");
                                    String store_id = jsonObject3
                                            .getString("store_id");
                                    String store_name = jsonObject3
                                            .getString("store_name");
                                    String goods_id = jsonObject3
                                            .getString("goods_id");
                                    String goods_name = jsonObject3
                                            .getString("goods_name");
                                    String goods_price = jsonObject3
                                            .getString("goods_price");
                                    String goods_num = jsonObject3
                                            .getString("goods_num");
                                    String goods_image = jsonObject3
                                            .getString("goods_image");
                                    String bl_id = jsonObject3
                                            .getString("bl_id");
                                    String goods_storage = jsonObject3
                                            .getString("goods_storage");

                                    String goods_image_url = jsonObject3
                                            .getString("goods_image_url");
                                    String goods_sum = jsonObject3
                                            .getString("goods_sum");
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("cart_id", cart_id);
                                    map.put("name", store_name);
                                    map.put("detail", goods_name);
                                    map.put("price", goods_price);
                                    map.put("sum", goods_num);
                                    map.put("goods_storage", goods_storage);
                                    map.put("goods_image_url", goods_image_url);
                                    // Every row gets the same check value, so the reload selects
                                    // or clears all rows at once.
                                    map.put("check", check);
                                    mData.add(map);
                                }
                            }
                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            // 初始化价格
                            initViewData();
                        } else {
                            Toast.makeText(getActivity(), "解析失败,请重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            });
        }

    }
    // 设置我的数据
    private void setMineData() {
        // 列表头
        Map<String, Object> mp = new HashMap<String, Object>();
        // setMineData appends ten rows to mylist: a header, 购物车, 优惠券, 我的拼团, 我的礼品, a second header,
        // 我的积分, 收货地址, 我的收藏 and 设置. The header map objects also go into splitList. Click positions
        // in the 我的 list depend on this order.
        mp.put("itemTitle", "");
        mylist.add(mp);
        splitList.add(mp);
        // 第一组
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("image", R.drawable.s1);
        map1.put("itemTitle", "购物车");
        // "you3" holds the count shown on a row; "0" becomes "" so no number is shown.
        if (cart_count.equals("0")) {
            map1.put("you3", "");
        } else {
            map1.put("you3", cart_count);
        }
        map1.put("you", "");
        map1.put("you2", ">");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", R.drawable.s2);
        map.put("itemTitle", "优惠券");
        // 优惠卷数量
        if (voucher_count.equals("0")) {
            map.put("you3", "");
        } else {
            map.put("you3", voucher_count);
        }
        map.put("you", "");
        map.put("you2", ">");

        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("image", R.drawable.s3);
        map8.put("itemTitle", "我的拼团");
        // 拼团数量
        if (groupbuy_count.equals("0")) {
            map8.put("you3", "");
        } else {
            map8.put("you3", groupbuy_count);
        }
        map8.put("you", "");
        map8.put("you2", ">");

        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("image", R.drawable.s4);
        map9.put("itemTitle", "我的礼品");
        map9.put("you", "");
        map9.put("you3", "");
        map9.put("you2", ">");

        // The first group is added only after all four maps are built, keeping positions 1 to 4.
        mylist.add(map1);
        mylist.add(map);
        mylist.add(map8);
        mylist.add(map9);
        // 列表头
        Map<String, Object> mp1 = new HashMap<String, Object>();
        mp1.put("itemTitle", "");
        // The second header sits at position 5, between the two groups.
        mylist.add(mp1);
        splitList.add(mp1);

        // 第二组
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("image", R.drawable.s5);
        map2.put("itemTitle", "我的积分");
        map2.put("you", "");
        map2.put("you3", "");
        map2.put("you2", ">");

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("image", R.drawable.s6);
        map3.put("itemTitle", "收货地址");
        map3.put("you", "");
        map3.put("you3", "");
        map3.put("you2", ">");

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("image", R.drawable.s7);
        map4.put("itemTitle", "我的收藏");
        map4.put("you", "");
        map4.put("you3", "");
        map4.put("you2", ">");

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("image", R.drawable.s8);
        map5.put("itemTitle", "设置");
        map5.put("you", "");
        map5.put("you3", "");
        map5.put("you2", ">");


        // The second group takes positions 6 to 9.
        mylist.add(map2);
        mylist.add(map3);
        mylist.add(map4);
        mylist.add(map5);

    }

    /**
     * Appends one entry per icon, pairing icon[i] with iconName[i], to data_list and returns that
     * same list; calling it twice adds the eight entries twice.
     */
    public List<Map<String, Object>> getData() {
        Map<String, Object> map;
        for (int i = 0; i < icon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }
        return data_list;
    }

    /**
     * Appends youxiIcon/youxiIconName pairs to youxi_data_list and returns the same list, which
     * must already exist.
     */
    public List<Map<String, Object>> getYouxiData() {
        Map<String, Object> map;
        for (int i = 0; i < youxiIcon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", youxiIcon[i]);
            map.put("text", youxiIconName[i]);
            youxi_data_list.add(map);
        }
        return youxi_data_list;
    }

    /**
     * Appends yingyongIcon/yingyongIconName pairs to yingyong_data_list and returns it.
     */
    public List<Map<String, Object>> getYingyongData() {
        Map<String, Object> map;
        for (int i = 0; i < yingyongIcon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", yingyongIcon[i]);
            map.put("text", yingyongIconName[i]);
            yingyong_data_list.add(map);
        }
        return yingyong_data_list;
    }

    /**
     * Appends four travel entries with keys text, text2 and image; it appends without clearing, so
     * the city tabs clear the list first.
     */
    public List<Map<String, Object>> getLvyouData() {
        Map<String, Object> map;
        for (int i = 0; i < lvyouIcon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("text", lvyouIconName[i]);
            map.put("text2", lvyouContentIconName[i]);
            map.put("image", lvyouIcon[i]);
            lvyou_data_list.add(map);
        }
        return lvyou_data_list;
    }


    /**
     *
     * @return 返回现在的秒数
     */
    public String getTime() {
        // Integer division drops the milliseconds, so a clock reading of 1234567 ms gives "1234".
        long time = System.currentTimeMillis() / 1000;// 获取系统时间的10位的时间戳
		return String.valueOf(time);
    }
}
