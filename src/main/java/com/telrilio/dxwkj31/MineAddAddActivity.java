/*
 * Screen for adding a delivery address: it collects recipient name, mobile number, street address,
 * a default flag and a province/city/district choice, then posts them to the member_address
 * address_add endpoint. The region choice comes from three wheels filled by a chain of area_list
 * requests: the province list loads on startup, its response loads the first province's cities,
 * and each city load loads that city's districts. The chosen ids live in shared fields that wheel
 * changes and the confirm button both write and that the submit handler reads. A session key read
 * from the local database is appended to every request URL, and a login error from the server
 * broadcasts a logout.
 */
package com.telrilio.dxwkj31;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWheelChangedListener so the three region wheels report changes of their current
 * item to onChanged.
 */
public class MineAddAddActivity extends BaseActivity implements
        OnClickListener, OnWheelChangedListener {

    /**
     * Numeric area ids of the selected province, city and district. updateCities and updateAreas
     * post sheng and shi as the parent area_id when asking for child lists; 0 means that level has
     * no choice yet.
     */
    private int sheng = 0;
    private int shi = 0;
    private int qu = 0;
    /**
     * String forms of the same ids, and the values actually sent as province_id, city_id and
     * area_id on submit. While any of them is empty the submit handler refuses to post.
     */
    private String shengStr = "";
    private String shiStr = "";
    private String quStr = "";
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    /**
     * Panel holding the three wheels and the confirm button. It is hidden until the region row is
     * tapped.
     */
    LinearLayout xuanze;
    /**
     * Backing lists for the three wheels, kept index-aligned with each wheel's adapter. Wheel item
     * i shows dataX.get(i).get("area_name"), and its id is the "area_id" entry of the same map.
     * The lists are final, so they are only cleared and refilled in place.
     */
    final List<Map<String, String>> dataPro = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> dataShi = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> dataQu = new ArrayList<Map<String, String>>();
    /**
     * Session key from the userkey table, appended to each request URL. It stays empty when no row
     * with id 1 exists.
     */
    private String key;
    /**
     * These text views hold the region names shown to the user. The submit handler joins them into
     * area_info.
     */
    TextView mine_add_address_s;
    TextView mine_add_address_shi;
    TextView mine_add_address_qu;


    /**
     * Builds the views, the listeners and the first area request in initViews. initData runs
     * afterwards.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_add_add);


        initViews();
        initData();
    }

    private void initViews() {
        ImageView back_text = (ImageView) findViewById(R.id.techan_back);
        //添加地址
        TextView mine_add_add = (TextView) findViewById(R.id.mine_add_add);
        //用户名
        final EditText mine_add_name = (EditText) findViewById(R.id.mine_add_name);
        //收货人手机
        final EditText mine_add_phone = (EditText) findViewById(R.id.mine_add_phone);
        //快递地址
        final EditText add_info = (EditText) findViewById(R.id.add_info);
        //所在地区(省)
        mine_add_address_s = (TextView) findViewById(R.id.mine_add_address_s);
        //所在地区(市)
        mine_add_address_shi = (TextView) findViewById(R.id.mine_add_address_shi);
        //所在地区(区)
        mine_add_address_qu = (TextView) findViewById(R.id.mine_add_address_qu);
        //所在地区区域
        RelativeLayout diqu = (RelativeLayout) findViewById(R.id.diqu);
        //所在地区选择区域
        xuanze = (LinearLayout) findViewById(R.id.xuanze);
        //地址选择确定按钮
        final Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        //所在地区省选择
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        //所在地区市选择
        mViewCity = (WheelView) findViewById(R.id.id_city);
        //所在地区区选择
        mViewDistrict = (WheelView) findViewById(R.id.id_district);

        // The wheel panel starts hidden. Tapping the diqu row shows it and the confirm button
        // hides it again.
        xuanze.setVisibility(View.GONE);

        // These resets match the field initializers, so the region counts as incomplete at start.
        // quStr in particular is not filled by the loading chain in updateCities and updateAreas
        // themselves, only by the confirm button or a district wheel change.
        sheng = 0;
        shi = 0;
        qu = 0;
        shengStr = "";
        shiStr = "";
        quStr = "";


        //数据库查询key值
        DatabaseHelper dbHelper5 = new DatabaseHelper(this, "xw_lxs");
        // Reads the row with id 1 of userkey. The loop leaves key holding the last matching row's
        // value, or "" when the cursor is empty. The cursor and helper are closed before any
        // request uses key.
        SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
        Cursor cursor = db5.query("userkey", new String[]{"id", "username",
                        "key"}, "id=?", new String[]{"1"}, null,
                null, null, null);
        key = "";
        while (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndex("key"));
        }
        cursor.close();
        dbHelper5.close();

        // The same listener serves all three wheels, and onChanged tells them apart by reference.
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);

        // Confirm copies the current item of each wheel into both the int and the String id fields
        // and shows the matching names. It uses the same index for a wheel and its backing list.
        btn_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                xuanze.setVisibility(View.GONE);
                // While a list has not loaded (or its request failed) nothing is chosen. The Str
                // fields are what the submit sends. The int fields only feed the area_list
                // queries.
                if (dataPro.isEmpty() || dataShi.isEmpty() || dataQu.isEmpty()) {
                    return;
                }
                // Integer.valueOf throws if a server-sent area_id is not a decimal integer. Fields
                // assigned before the failing line keep their new values.
                sheng = Integer.valueOf(dataPro.get(mViewProvince.getCurrentItem()).get("area_id"));
                shi = Integer.valueOf(dataShi.get(mViewCity.getCurrentItem()).get("area_id"));
                qu = Integer.valueOf(dataQu.get(mViewDistrict.getCurrentItem()).get("area_id"));
                // Example: with the wheels on items 2, 0 and 3, the ids come from dataPro.get(2),
                // dataShi.get(0) and dataQu.get(3). The three text views show those same maps'
                // area_name values.
                shengStr = dataPro.get(mViewProvince.getCurrentItem()).get("area_id");
                shiStr = dataShi.get(mViewCity.getCurrentItem()).get("area_id");
                quStr = dataQu.get(mViewDistrict.getCurrentItem()).get("area_id");
                mine_add_address_s.setText(dataPro.get(mViewProvince.getCurrentItem()).get("area_name"));
                mine_add_address_shi.setText(dataShi.get(mViewCity.getCurrentItem()).get("area_name"));
                mine_add_address_qu.setText(dataQu.get(mViewDistrict.getCurrentItem()).get("area_name"));

            }
        });

        // Starts the asynchronous province request. The wheels are configured below before its
        // response is handled, because the reply arrives in a later callback, not inline.
        initdateProvinces();

        // 设置可见条目数量
        mViewProvince.setVisibleItems(6);
        mViewCity.setVisibleItems(6);
        mViewDistrict.setVisibleItems(6);


        // The region row only reveals the panel; it loads nothing by itself.
        diqu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                xuanze.setVisibility(View.VISIBLE);
            }
        });


        // Back closes the screen without sending anything.
        back_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //设为默认地址
        final CheckBox mine_add_choice = (CheckBox) findViewById(R.id.mine_add_choice);

        //添加地址
        mine_add_add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: first the phone format through Utility.isMobileNO, then
                // a non-empty name, street text and all three region id strings. Each failure
                // shows its own toast and sends no request.
                if (Utility.isMobileNO(mine_add_phone.getText().toString())) {
                    if (mine_add_name.getText().toString().length() > 0
                            && add_info.getText().toString().length() > 0 && shengStr.length() > 0 && shiStr.length() > 0 && quStr.length() > 0) {
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The key goes in the query string; everything else is sent as form
                        // parameters.
                        String url = WebAdd.webUrl + "?act=member_address" + "&op=address_add&key=" + key;
                        RequestParams params = new RequestParams();
                        params.put("true_name", mine_add_name.getText().toString());
                        params.put("mob_phone", mine_add_phone.getText().toString());
                        // The landline number is always posted empty.
                        params.put("tel_phone", "");
                        params.put("province_id", shengStr);
                        params.put("city_id", shiStr);
                        params.put("area_id", quStr);
                        // The checkbox maps to is_default 1 when ticked and 0 otherwise.
                        if (mine_add_choice.isChecked()) {
                            params.put("is_default", 1);
                        } else {
                            params.put("is_default", 0);
                        }
                        // area_info is the three displayed names joined with no separator, so "A",
                        // "B" and "C" become "ABC". These texts change only when confirm is
                        // pressed, while the id fields above are also rewritten by wheel changes.
                        params.put("area_info",
                                mine_add_address_s.getText().toString()
                                        + mine_add_address_shi.getText().toString()
                                        + mine_add_address_qu.getText()
                                        .toString());
                        params.put("address", add_info.getText().toString());

                        client.post(url, params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, byte[] responseBody) {
                                        // A non-200 status that reaches onSuccess falls through
                                        // with no message.
                                        if (statusCode == 200) {

                                            try {
                                                JSONObject jsonObject = new JSONObject(
                                                        new String(responseBody));
                                                JSONObject listJson = jsonObject
                                                        .getJSONObject("datas");
                                                // The reply's datas object decides the outcome. An
                                                // error equal to the login prompt broadcasts a
                                                // logout and opens MineLoginActivity, and any other
                                                // error is shown as a toast. An address_id means the
                                                // address was saved; anything else counts as a parse
                                                // failure.
                                                if (listJson.has("error")) {
                                                    if (listJson.getString("error")
                                                            .equals("请登录")) {
                                                        Intent intent2 = new Intent(
                                                                Broadcast.broadcastLgout);
                                                        LocalBroadcastManager.getInstance(MineAddAddActivity.this).sendBroadcast(intent2);
                                                        Intent intent = new Intent();
                                                        intent.setClass(
                                                                MineAddAddActivity.this,
                                                                MineLoginActivity.class);
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(
                                                                MineAddAddActivity.this,
                                                                listJson.getString("error"),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                } else if (listJson.has("address_id")) {
                                                    Toast.makeText(MineAddAddActivity.this, "添加成功",
                                                            Toast.LENGTH_SHORT).show();
                                                    // finish only schedules the activity's teardown, so
                                                    // the broadcastAddress broadcast below is still sent
                                                    // from this handler.
                                                    finish();
                                                    Intent intent = new Intent(Broadcast.broadcastAddress);
                                                    LocalBroadcastManager.getInstance(MineAddAddActivity.this).sendBroadcast(intent);
                                                } else {
                                                    Toast.makeText(MineAddAddActivity.this,
                                                            "解析失败,请重试", Toast.LENGTH_SHORT)
                                                            .show();
                                                }

                                            } catch (JSONException e) {
                                                // A malformed body or a reply without a datas object
                                                // ends here.
                                                Toast.makeText(MineAddAddActivity.this,
                                                        "解析失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, byte[] responseBody,
                                                          Throwable error) {
                                        // On a network failure only a toast is shown. Nothing is
                                        // retried and the form keeps its contents.
                                        error.printStackTrace();
                                        Toast.makeText(MineAddAddActivity.this, "网络异常",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });


                    } else {
                        Toast.makeText(MineAddAddActivity.this,
                                "请填写或者选择完整内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MineAddAddActivity.this,
                            "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * A province change reloads the cities, and through their callback the districts. A city
     * change reloads the districts. A district change only records the id, since no level lies
     * below it.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // Reads dataQu at the wheel's index, so dataQu must match the district wheel's current
            // adapter.
            int pCurrent = mViewDistrict.getCurrentItem();
            qu = Integer.valueOf(dataQu.get(pCurrent).get("area_id"));
            quStr = dataQu.get(pCurrent).get("area_id");

        }
    }

    /**
     * Fetches the top-level list. Unlike the other area_list calls it sends no area_id, only key,
     * which also appears in the URL. dataPro is appended to, never cleared, so it relies on this
     * running once per screen.
     */
    private void initdateProvinces() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = WebAdd.webUrl + "?act=member_address" + "&op=area_list&key=" + key;
        RequestParams params = new RequestParams();
        params.put("key", key);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (statusCode == 200) {

                    try {
                        JSONObject jsonObject = new JSONObject(new String(
                                responseBody));
                        JSONObject listJson = jsonObject
                                .getJSONObject("datas");
                        // Same reply handling as the submit handler. Here too the login error
                        // opens MineLoginActivity.
                        if (listJson.has("error")) {
                            if (listJson.getString("error").equals("请登录")) {
                                Intent intent2 = new Intent(
                                        Broadcast.broadcastLgout);
                                LocalBroadcastManager.getInstance(MineAddAddActivity.this).sendBroadcast(intent2);
                                Intent intent = new Intent();
                                intent.setClass(MineAddAddActivity.this,
                                        MineLoginActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(MineAddAddActivity.this,
                                        listJson.getString("error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (listJson.has("area_list")) {
                            JSONArray jsonArray = listJson
                                    .getJSONArray("area_list");

                            // mString holds the names in the same order as the dataPro entries, so
                            // wheel index i maps to dataPro index i.
                            String[] mString = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray
                                        .getJSONObject(i);
                                String area_id = jsonObject2
                                        .getString("area_id");
                                String area_name = jsonObject2
                                        .getString("area_name");
                                Map<String, String> item = new HashMap<String, String>();
                                item.put("area_id", area_id);
                                item.put("area_name", area_name);
                                dataPro.add(item);
                                mString[i] = area_name;

                            }
                            mViewProvince
                                    .setViewAdapter(new ArrayWheelAdapter<String>(
                                            MineAddAddActivity.this,
                                            mString));
                            // Selects the first province and calls updateCities directly, so
                            // cities load without waiting for a wheel change event.
                            mViewProvince.setCurrentItem(0);
                            updateCities();
                        } else {
                            Toast.makeText(MineAddAddActivity.this, "解析失败,请重试",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(MineAddAddActivity.this, "解析失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(MineAddAddActivity.this, "网络异常",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateAreas() {

        // Records the city at the city wheel's current index and clears qu. It leaves quStr
        // unchanged until a district is chosen. With an empty dataShi, get throws here.
        int pCurrent = mViewCity.getCurrentItem();
        shi = Integer.valueOf(dataShi.get(pCurrent).get("area_id"));
        qu = 0;
        shiStr = dataShi.get(pCurrent).get("area_id");

        AsyncHttpClient client = new AsyncHttpClient();
        String url = WebAdd.webUrl + "?act=member_address" + "&op=area_list&key=" + key;
        RequestParams params = new RequestParams();
        // The city id is posted as area_id, and the reply's area_list becomes the district list.
        params.put("area_id", shi);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (statusCode == 200) {

                    try {
                        JSONObject jsonObject = new JSONObject(new String(
                                responseBody));
                        JSONObject listJson = jsonObject
                                .getJSONObject("datas");
                        // In this callback a login error only broadcasts the logout. Unlike
                        // initdateProvinces and the submit handler, it opens no login screen.
                        if (listJson.has("error")) {
                            if (listJson.getString("error").equals("请登录")) {
                                Intent intent2 = new Intent(
                                        Broadcast.broadcastLgout);
                                LocalBroadcastManager.getInstance(MineAddAddActivity.this).sendBroadcast(intent2);
                            } else {
                                Toast.makeText(MineAddAddActivity.this,
                                        listJson.getString("error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (listJson.has("area_list")) {
                            JSONArray jsonArray = listJson
                                    .getJSONArray("area_list");
                            // dataQu is cleared just before the refill, so the list and the new
                            // adapter describe the same items. On the error branches the old list
                            // and adapter stay paired.
                            dataQu.clear();
                            String[] mString = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray
                                        .getJSONObject(i);
                                String area_id = jsonObject2
                                        .getString("area_id");
                                String area_name = jsonObject2
                                        .getString("area_name");
                                Map<String, String> item = new HashMap<String, String>();
                                item.put("area_id", area_id);
                                item.put("area_name", area_name);
                                dataQu.add(item);
                                mString[i] = area_name;

                            }
                            mViewDistrict
                                    .setViewAdapter(new ArrayWheelAdapter<String>(
                                            MineAddAddActivity.this,
                                            mString));
                            // Selecting item 0 after swapping the adapter keeps the wheel index
                            // within the new list.
                            mViewDistrict.setCurrentItem(0);
                        } else {
                            Toast.makeText(MineAddAddActivity.this, "解析失败,请重试",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(MineAddAddActivity.this, "解析失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(MineAddAddActivity.this, "网络异常",
                        Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Updates the city wheel
     */
    private void updateCities() {

        // A new province resets shi and qu to 0, because the old city and district no longer
        // belong to it. shiStr and quStr keep their previous values until updateAreas or a
        // district change replaces them.
        int pCurrent = mViewProvince.getCurrentItem();
        sheng = Integer.valueOf(dataPro.get(pCurrent).get("area_id"));
        shi = 0;
        qu = 0;
        shengStr = dataPro.get(pCurrent).get("area_id");

        AsyncHttpClient client = new AsyncHttpClient();
        String url = WebAdd.webUrl + "?act=member_address" + "&op=area_list&key=" + key;
        RequestParams params = new RequestParams();
        // The province id is posted as area_id, and the reply's area_list becomes the city list.
        params.put("area_id", sheng);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (statusCode == 200) {

                    try {
                        JSONObject jsonObject = new JSONObject(new String(
                                responseBody));
                        JSONObject listJson = jsonObject
                                .getJSONObject("datas");
                        if (listJson.has("error")) {
                            if (listJson.getString("error").equals("请登录")) {
                                Intent intent2 = new Intent(
                                        Broadcast.broadcastLgout);
                                LocalBroadcastManager.getInstance(MineAddAddActivity.this).sendBroadcast(intent2);
                            } else {
                                Toast.makeText(MineAddAddActivity.this,
                                        listJson.getString("error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (listJson.has("area_list")) {
                            JSONArray jsonArray = listJson
                                    .getJSONArray("area_list");

                            String[] mString = new String[jsonArray.length()];
                            // dataShi is cleared before the refill so that it stays aligned with
                            // the adapter built from mString.
                            dataShi.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray
                                        .getJSONObject(i);
                                String area_id = jsonObject2
                                        .getString("area_id");
                                String area_name = jsonObject2
                                        .getString("area_name");
                                Map<String, String> item = new HashMap<String, String>();
                                item.put("area_id", area_id);
                                item.put("area_name", area_name);
                                dataShi.add(item);
                                mString[i] = area_name;

                            }
                            mViewCity
                                    .setViewAdapter(new ArrayWheelAdapter<String>(
                                            MineAddAddActivity.this,
                                            mString));
                            // Selects the first city and chains straight into updateAreas. One
                            // province choice therefore runs two requests in sequence: its cities,
                            // then the first city's districts.
                            mViewCity.setCurrentItem(0);
                            updateAreas();
                        } else {
                            Toast.makeText(MineAddAddActivity.this, "解析失败,请重试",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(MineAddAddActivity.this, "解析失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(MineAddAddActivity.this, "网络异常",
                        Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * The body is empty. onCreate calls it after initViews, so no setup depends on it.
     */
    private void initData() {
    }


    @Override
    public void onClick(View v) {
        // The switch has only a default branch, so every view id falls through with no action.
        int id = v.getId();
        switch (id) {

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page to the Baidu statistics library. This call must stay paired with
        // StatService.onPause below.
        StatService.onResume(this);
    }

    /**
     * 页面失去焦点
     */
    @Override
    public void onPause() {
        super.onPause();
        // Ends the page record opened in onResume.
        StatService.onPause(this);
    }

}
