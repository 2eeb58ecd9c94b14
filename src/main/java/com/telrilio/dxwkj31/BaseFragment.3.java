package com.telrilio.dxwkj31;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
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

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same title, so each visible period is
        // paired in the statistics.
        StatService.onPageStart(getActivity(),getTitle());
        System.out.println("Fragmentdd-->onResume");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(),getTitle());
        System.out.println("Fragmentdd-->onPause");
    }
    private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
    private void initViewData() {
        Double total = 0.0;
        int num = 0;
        for (int i = 0; i < mData.size(); i++) {
            // Only the string "1" counts as selected. A non-numeric price or sum throws
            // NumberFormatException here.
            if (mData.get(i).get("check").equals("1")) {
                total += Double.valueOf(mData.get(i).get("price"))
                        * Integer.valueOf(mData.get(i).get("sum"));
                num++;
            }
        }
        // An empty list also counts as all checked, because num and size are both zero.
        if (num == mData.size())
            check_all.setChecked(true);
        else
            check_all.setChecked(false);
        String b = String.valueOf(total);
        // Going through String.valueOf keeps the double's short decimal text rather than its exact
        // binary value, so 0.1 * 3 (0.30000000000000004) becomes "0.30".
        BigDecimal d = new BigDecimal(b);
        d.setScale(2, 4);
        // Mode 4 is BigDecimal.ROUND_HALF_UP, so 12.345 shows as "12.35" and 12.344 shows as
        // "12.34".
        total_price.setText(d.setScale(2, 4).toString());
    }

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
        // Only the last row of the cursor sets the key. An empty result keeps the key empty.
        while (cursor5.moveToNext()) {
            key = cursor5.getString(cursor5.getColumnIndex("key"));
        }
        // With no stored key, no request is made and only the empty-cart hint is shown.
        if ("".equals(key)) {
            // 显示购物车提示
            tishi.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            // The cart request carries the stored key, and an error reply is reported from the
            // "datas" object.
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
                            // A login error sends the logout broadcast and returns before any
                            // toast or list change.
                            if (jsonObject2.getString("error").contains("请登录")) {
                                Intent intent = new Intent(Broadcast.broadcastLgout);
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                                        .getInstance(getActivity());

                                localBroadcastManager.sendBroadcast(intent);
                                return;
                            }
                            Toast.makeText(getActivity(), jsonObject2.getString("error"), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject2.has("cart_list")) {
                            JSONArray jsonArray = jsonObject2.getJSONArray("cart_list");

                            // A new adapter is built on every response, and mData is cleared
                            // before refilling, so rows from an earlier load never carry over.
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
                                // getString throws JSONException if any field is absent. That
                                // stops the whole parse, and the rows added before it stay in
                                // mData without reaching the adapter.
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
                                    // Every row gets the same check value from the caller, so the
                                    // whole cart starts either all selected or all cleared.
                                    map.put("check", check);
                                    mData.add(map);
                                }
                            }
                            // This also runs for an empty cart_list, so the adapter is emptied and
                            // the total resets to 0.00.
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

    private CheckBox check_all;// 全选按钮
    TextView tishi;
    private TextView total_price;// 总价
    private ListView list;
    private MineShoppingCarAdapter mAdapter;

    private List<Map<String, Object>> data_list;
    private List<Map<String, Object>> youxi_data_list;
    private List<Map<String, Object>> yingyong_data_list;
    private List<Map<String, Object>> lvyou_data_list;

    private int[] icon = { R.drawable.icon_specialty,
            R.drawable.icon_supplier, R.drawable.icon_train,
            R.drawable.icon_hotel, R.drawable.icon_book, R.drawable.icon_game,
            R.drawable.icon_video, R.drawable.icon_news };

    private String[] iconName = { "特产", "跨境电商", "火车票", "酒店", "小说", "游戏",
            "影视", "新闻" };
    private int[] lvyouIcon = { R.drawable.lvyou1, R.drawable.lvyou2,
            R.drawable.lvyou1, R.drawable.lvyou2 };
    private String[] lvyouIconName = { "海南游", "组合游", "家庭游", "蜜月游" };
    private String[] lvyouContentIconName = { "优选全球海岛", "优选全球海岛", "优选全球海岛",
            "优选全球海岛" };
    private int[] youxiIcon = { R.drawable.youxi1, R.drawable.youxi2,
            R.drawable.youxi1, R.drawable.youxi2 };
    private String[] youxiIconName = { "猫和老鼠", "疯狂飙车8", "猫和老鼠", "疯狂飙车8" };

    private int[] yingyongIcon = { R.drawable.yingyong1, R.drawable.yingyong2,
            R.drawable.yingyong1, R.drawable.yingyong2 };

    private String[] yingyongIconName = { "京东商城HD", "支付宝钱包", "京东商城HD", "支付宝钱包" };
    private List<Map<String, Object>> mylist ;
    private List<Map<String, Object>> splitList;
    String cart_count = "0";// 购物车数量
    String voucher_count = "0";// 优惠卷数量
    String groupbuy_count = "0";// 拼团卷数量

    // 设置我的数据
    private void setMineData() {
        // 列表头
        Map<String, Object> mp = new HashMap<String, Object>();
        // An empty itemTitle marks a section header row.
        mp.put("itemTitle", "");
        // mylist and splitList must be created before this runs. The same header map goes into
        // both lists, so splitList holds exactly the header rows of mylist.
        mylist.add(mp);
        splitList.add(mp);
        // 第一组
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("image", R.drawable.s1);
        map1.put("itemTitle", "购物车");
        // A count of "0" leaves the badge text empty instead of showing a zero.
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

        // Row order decides the layout: header, four entries, header, four entries, ten rows in
        // all.
        mylist.add(map1);
        mylist.add(map);
        mylist.add(map8);
        mylist.add(map9);
        // 列表头
        Map<String, Object> mp1 = new HashMap<String, Object>();
        mp1.put("itemTitle", "");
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


        mylist.add(map2);
        mylist.add(map3);
        mylist.add(map4);
        mylist.add(map5);

    }

    public List<Map<String, Object>> getData() {
        Map<String, Object> map;
        // icon drives the loop, so iconName must be at least as long as icon. Each call appends to
        // data_list without clearing it, so a second call duplicates every entry.
        for (int i = 0; i < icon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }
        return data_list;
    }

    public List<Map<String, Object>> getYouxiData() {
        Map<String, Object> map;
        // Same rules as getData: the name array must match the icon array, and repeated calls
        // append duplicates.
        for (int i = 0; i < youxiIcon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", youxiIcon[i]);
            map.put("text", youxiIconName[i]);
            youxi_data_list.add(map);
        }
        return youxi_data_list;
    }

    public List<Map<String, Object>> getYingyongData() {
        Map<String, Object> map;
        // Same rules as getData: the name array must match the icon array, and repeated calls
        // append duplicates.
        for (int i = 0; i < yingyongIcon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", yingyongIcon[i]);
            map.put("text", yingyongIconName[i]);
            yingyong_data_list.add(map);
        }
        return yingyong_data_list;
    }

    public List<Map<String, Object>> getLvyouData() {
        Map<String, Object> map;
        // Both name arrays must be at least as long as lvyouIcon, and repeated calls append
        // duplicates.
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
        // Integer division drops the milliseconds, so 1234567 ms gives "1234".
        long time = System.currentTimeMillis() / 1000;// 获取系统时间的10位的时间戳
		String str = String.valueOf(time);
		return str;
    }
}
