package com.telrilio.dxwkj31;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {

	private int iconId;
	private String title;
	int j;
	/**
	 * Static, so every instance shares this one array, and any code can reassign its five
	 * elements.
	 */
	public static String[] array = { "首页,", "活动", "特产", "购物车", "我的" };
	/**
	 * Eight entries, matching the eight in iconName; keep both the same length and order if one is
	 * read by the other's index.
	 */
	private int[] icon = { R.drawable.icon_specialty, R.drawable.icon_supplier, R.drawable.icon_train, R.drawable.icon_hotel,
			R.drawable.icon_book, R.drawable.icon_game, R.drawable.icon_video, R.drawable.icon_news };
	private String[] iconName = { "特产", "跨境电商", "火车票", "酒店", "小说", "游戏", "影视", "新闻" };

	// 特惠推荐界面信息收集
	private String[] cuxiaoImageUrl = new String[4];
	private String[] cuxiaoTitle = new String[4];
	private String[] cuxiaoCon = new String[4];
	private String[] cuxiaoId = new String[4];

	// 特产界面信息收集
	private String[] techanImageUrl = new String[8];
	private String[] techanTitle = new String[8];
	private String[] techanCon = new String[8];
	private String[] techanId = new String[8];

	// 旅游界面信息收集
	private int[] lvyouIcon = { R.drawable.lvyou1, R.drawable.lvyou2, R.drawable.lvyou1, R.drawable.lvyou2, };
	private String[] lvyouIconName = { "海南游", "组合游", "家庭游", "蜜月游", };
	private String[] lvyouContentIconName = { "优选全球海岛", "优选全球海岛", "优选全球海岛", "优选全球海岛" };
	// 电影界面信息收集
	private String[] dianyingIcon = new String[4];
	private String[] dianyingTitle = new String[4];
	private String[] dianyingDaoyan = new String[4];
	private String[] dianyingYanyuan = new String[4];
	private String[] dianyingUrl = new String[4];
	// 游戏界面信息收集
	private String[] youxi2Icon = new String[4];
	private String[] youxi2Title = new String[4];
	private String[] youxi2Url = new String[4];
	// 游戏界面信息收集
	private int[] youxiIcon = { R.drawable.youxi1, R.drawable.youxi2, R.drawable.youxi1, R.drawable.youxi2, };
	private String[] youxiIconName = { "猫和老鼠", "疯狂飙车8", "猫和老鼠", "疯狂飙车8", };
	// 应用界面信息收集
	private int[] yingyongIcon = { R.drawable.yingyong1, R.drawable.yingyong2, R.drawable.yingyong1, R.drawable.yingyong2, };
	private String[] yingyongIconName = { "京东商城HD", "支付宝钱包", "京东商城HD", "支付宝钱包" };
	private int[] cuxiaoIcon = { R.drawable.cuxiao_a, R.drawable.cuxiao_b, R.drawable.cuxiao_a, R.drawable.cuxiao_b, };
	private String[] cuxiaoIconName = { "黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼", "饼饼饼饼饼饼" };
	/**
	 * Numbers are held as text, so they need parsing before any arithmetic.
	 */
	private String[] cuxiaoIconName2 = { "100", "200", "100", "200" };
	private String[] cuxiaoIconName3 = { "2.9", "3.8", "2.9", "3.8" };
	private String[] imageUrls = { "http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
			"http://pic18.nipic.com/20111215/577405_080531548148_2.jpg",
			"http://pic15.nipic.com/20110722/2912365_092519919000_2.jpg",
			"http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg" };
	// 购物车信息收集
	private List<Map<String, Object>> data_list;
	private SimpleAdapter sim_adapter;
	private MineShoppingCarAdapter mAdapter;
	// 首页界面信息收集
	String cart_count = "0";
	String voucher_count = "0";
	String groupbuy_count = "0";
	private List<Map<String, Object>> techan_data_list;
	private SimpleAdapter techan_adapter;
	private List<Map<String, Object>> techan_rexiao_data_list;
	private SimpleAdapter techan_rexiao_adapter;
	private List<Map<String, Object>> youxi_data_list;
	private SimpleAdapter youxi_adapter;
	private List<Map<String, Object>> yingyong_data_list;
	private SimpleAdapter yingyong_adapter;
	private List<Map<String, Object>> cuxiao_data_list;
	private SimpleAdapter cuxiao_adapter;
	private List<Map<String, Object>> lvyou_data_list;
	private SimpleAdapter lvyou_adapter;

	private int[] techanIcon = { R.drawable.techan_pro_a, R.drawable.techan_pro_b, R.drawable.techan_pro_b,
			R.drawable.techan_pro_a, };
	private String[] techanIconName = { "黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼", "饼饼饼饼饼饼" };
	private String[] techanIconName2 = { "100", "200", "100", "200" };
	private String[] techanIconName3 = { "2.9", "3.8", "2.9", "3.8" };

	private String[] xinpinImageUrl = new String[4];
	private String[] xinpinTitle = new String[4];
	private String[] xinpinCon = new String[4];
	private String[] xinpinId = new String[4];

	private int[] techanrexiaoIcon = { R.drawable.techan_pro_a, R.drawable.techan_pro_b, R.drawable.techan_pro_b,
			R.drawable.techan_pro_a, };
	private String[] techanrexiaoIconName = { "黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼", "饼饼饼饼饼饼" };
	private String[] techanrexiaoIconName2 = { "100", "200", "100", "200" };
	private String[] techanrexiaoIconName3 = { "2.9", "3.8", "2.9", "3.8" };
	private String[] rexiaoImageUrl = new String[4];
	private String[] rexiaoTitle = new String[4];
	private String[] rexiaoCon = new String[4];
	private String[] rexiaoId = new String[4];

	private String[] techancuxiaoImageUrl = new String[8];
	private String[] techancuxiaoTitle = new String[8];
	private String[] techancuxiaoCon = new String[8];
	private String[] techancuxiaoId = new String[8];

	/**
	 * Created up front, unlike the other lists here, which stay null until assigned.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	private List<Map<String, Object>> mylist;
	private List<Map<String, Object>> splitList;
	private TextView total_price;
	private CheckBox check_all;
	private ListView list;
	HuodongAdapter adapter;
	IndexAdapter indexAdapter;
	TextView tishi;
	private ImageView my_icon;
	/**
	 * Starts empty rather than null.
	 */
	String key_gouwu = "";

	/**
	 * Returns null until setTitle is called.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns 0 until setIconId is called; Android never issues 0 as a resource ID.
	 */
	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

}
