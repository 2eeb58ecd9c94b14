/*
 * Builds the order confirmation and payment screen for a group-buy purchase. initViews reads the
 * intent extras and the stored login key, then posts start_a_team and fills the address, item
 * list, freight, voucher choice and self-pickup switch from the reply. The hashes, team_id,
 * address id, voucher and pickup flag are kept in fields so the submit button can post them to
 * groupbuy_buy_step2. That call returns a pay_sn, which is handed, with the chosen payment index,
 * to PintuanMineOrderPayWebActivity. A local broadcast carrying a chosen address updates the
 * address and re-quotes freight through change_address, and every shown total is freight plus the
 * leader price text.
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
import android.widget.Button;
import android.widget.CompoundButton;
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

public class PintuanMineOrderPayActivity extends Activity {
    /**
     * Adapter for the cart-line list; it is created only inside the start_a_team success handler,
     * so it stays null until a usable reply arrives.
     */
    private MineOrderPayListEditorAdapter mAdapter;
    private ListView mine_order_pay_listview;
    TextView total_pricetext;
    /**
     * Rows for the adapter, one map per goods_list entry holding cart_id, name, detail, price, sum
     * and goods_image_url; rows are only ever appended, never cleared.
     */
    private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
    TextView yunfei;
    private AlertDialog.Builder builder;
    TextView zongjia;
    TextView tuanzhang;
    /**
     * Address id from the start_a_team reply or the address broadcast. An empty value blocks a
     * delivery submit, and for delivery it must parse as an int because it goes through
     * Integer.valueOf.
     */
    String address_id_id="";
    /**
     * The *_hash_hash fields copy server-supplied hashes from the start_a_team reply. The vat and
     * offpay ones are echoed back on submit, and freight_hash is sent with change_address; each
     * stays empty until that reply is parsed.
     */
    String vat_hash_hash="";
    /**
     * Login key read from the local userkey table in initViews and appended to every request URL;
     * it stays empty if no row with id 1 exists.
     */
    String key="";
    String freight_hash_hash="";
    String offpay_hash_hash="";
    String offpay_hash_batch_batch="";
    /**
     * Chosen voucher encoded as voucher_t_id|voucher_store_id|voucher_price, for example
     * 12|3|10.00. Empty means none: the pickup submit then omits the key, and the delivery submit
     * sends it empty.
     */
    String voucher="";
    String is_pick="";
    String pick_address="";
    /**
     * Set to 1 while the self-pickup switch is on and 0 otherwise; it selects the submit branch
     * and is sent as is_pick.
     */
    int is_is_pick=0;
    /**
     * Last known freight as a decimal string, restored into the freight field when pickup is
     * turned off and refreshed by change_address replies.
     */
    String yunfeis="";
    BroadcastReceiver mItemViewListClickReceiver;//地址选择广播，onDestroy时注销
    Switch ziti;
    String groupbuy_lead_price;//开团金额
    String groupbuy_member_price;//入团金额
    String group_num;//成团人数
    String team_id;//参团编号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pintuan_mine_order_pay);
        // All view wiring and the first request happen in initViews, which finds views by id, so
        // the layout must be set before it runs.
        initViews();
    }

    private void initViews() {
        Intent intent=getIntent();
        // Extras from the launching screen: the three ids feed the start_a_team request, and the
        // price and size extras are shown as-is without parsing.
        final String gc_id = intent.getStringExtra("gc_id");
        final String groupbuy_id = intent.getStringExtra("groupbuy_id");
        final String cart_id = intent.getStringExtra("cart_id");
        groupbuy_lead_price =  intent.getStringExtra("groupbuy_lead_price");
        groupbuy_member_price =  intent.getStringExtra("groupbuy_member_price");
        group_num =  intent.getStringExtra("group_num");
        ImageView back_text=(ImageView)findViewById(R.id.techan_back);
        final TextView nametext=(TextView)findViewById(R.id.name);
        final TextView addresstext=(TextView)findViewById(R.id.address);
        TextView num=(TextView)findViewById(R.id.num);
        total_pricetext=(TextView)findViewById(R.id.total_price);
        yunfei=(TextView)findViewById(R.id.yunfei);
        zongjia=(TextView)findViewById(R.id.zongjia);
        tuanzhang=(TextView)findViewById(R.id.tuanzhang);
        TextView youhui=(TextView)findViewById(R.id.youhui);
        final TextView youhuiquan=(TextView)findViewById(R.id.youhuiquan);
        TextView zengpin=(TextView)findViewById(R.id.zengpin);
        ziti=(Switch)findViewById(R.id.ziti);
        // The leader price placed in tuanzhang is parsed with Double.valueOf for every total, so
        // it must be numeric text; zongjia only displays the member price.
        zongjia.setText(groupbuy_member_price);
        tuanzhang.setText(groupbuy_lead_price);
        num.setText(group_num);
        Button tijiao=(Button)findViewById(R.id.tijiao);
        mine_order_pay_listview=(ListView)findViewById(R.id.mine_order_pay_listview);
        final LinearLayout order_add=(LinearLayout)findViewById(R.id.order_add);
        final LinearLayout order_add_ziti=(LinearLayout)findViewById(R.id.order_add_ziti);
        final TextView zitidizhi=(TextView)findViewById(R.id.zitidizhi);
        // Opens the address list with type 1. A choice there comes back through the
        // broadcastAddressToBuy receiver registered at the end of initViews, not as an activity
        // result.
        order_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PintuanMineOrderPayActivity.this,MineAddActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        // The discount and gift rows get empty handlers; youhuiquan's empty handler is replaced
        // once the reply lists vouchers.
        youhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        youhuiquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        zengpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The key is read synchronously before the first request because the start_a_team URL
        // embeds it; if several rows matched, the loop would keep the last one.
        SQLiteDatabase db5 = new DatabaseHelper(this, "xw_lxs").getReadableDatabase();
        Cursor cursor = db5.query("userkey", new String[]{"id", "username", "key"}, "id=?", new String[]{"1"}, null, null, null, null);
        while (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndex("key"));
        }
        // Cursor and database are closed straight away since the key now lives in a field.
        cursor.close();
        db5.close();
        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //获取购物车信息和默认地址
        AsyncHttpClient client = new AsyncHttpClient();
        // start_a_team returns the address, cart lines, freight, vouchers, hashes, team_id and
        // pickup data that the rest of the screen depends on.
        String aurl = WebAdd.webUrl + "?act=member_buy&op=start_a_team&key=" + key;
        RequestParams params=new RequestParams();
        params.put("goods_id", gc_id);
        params.put("cart_id", cart_id);
        params.put("groupbuy_id", groupbuy_id);
        client.post(aurl,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Each reply must be a JSON object holding a datas object; a malformed body or
                    // missing datas ends in the JSONException handler with a parse-failure toast.
                    JSONObject dataJson=new JSONObject(new String(responseBody));
                    JSONObject listJson=dataJson.getJSONObject("datas");
                    // An error equal to the login error text sends broadcastLgout locally. Any
                    // other error is shown as a toast, and nothing on the screen is filled.
                    if(listJson.has("error")){
                        if(listJson.getString("error").equals("请登录")){
                            Intent intent = new Intent(Broadcast.broadcastLgout);
                            LocalBroadcastManager.getInstance(PintuanMineOrderPayActivity.this).sendBroadcast(intent);
                        }else{
                            Toast.makeText(PintuanMineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Without store_cart_list the screen stays unfilled and a retry toast is
                        // shown.
                        if(listJson.has("store_cart_list")){
                                /*获取地址信息*/
                            if(listJson.has("address_info")){
                                // Address parsing has its own catch, so a malformed address_info
                                // only shows the placeholder and does not stop the cart parsing
                                // below.
                                try {
                                    JSONObject jsonObject2=listJson.getJSONObject("address_info");
                                    if (jsonObject2.has("address_id")) {
                                        // Every field is read with getString, so any missing one
                                        // throws and falls to the placeholder, although only
                                        // address_id, true_name, area_info and address are used.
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
                                        // Storing the id here is what lets a delivery order be
                                        // submitted without opening the address list.
                                        address_id_id=address_id;
                                        nametext.setText(true_name);
                                        addresstext.setText(area_info+address);
                                    } else {
                                        addresstext.setText("请添加或选择地址");
                                    }
                                }catch(Exception e){
                                    addresstext.setText("请添加或选择地址");
                                }
                            }else{
                                addresstext.setText("请添加或选择地址");
                            }
                                /*获取购物车信息*/
                            JSONObject jsonObject=listJson.getJSONObject("store_cart_list");
                            // Only the store keyed 1 is read. A reply keyed differently throws and
                            // ends in the parse-failure toast.
                            JSONObject jsonObject1=jsonObject.getJSONObject("1");
                            JSONArray jsonArray=jsonObject1.getJSONArray("goods_list");
                            String store_goods_total=jsonObject1.getString("store_goods_total");//共计
                            String store_name=jsonObject1.getString("store_name");
                            String store_mansong_rule_list=jsonObject1.getString("store_mansong_rule_list");
                            double freight_total_t=0;
                            // The adapter is attached first and then given mData once all rows
                            // have been collected.
                            mAdapter = new MineOrderPayListEditorAdapter(PintuanMineOrderPayActivity.this);
                            mine_order_pay_listview.setAdapter(mAdapter);

                            if(jsonArray.length()!=0){
                                // Each goods_list entry must carry every key read below or
                                // getString throws. The row's name is the store-level store_name,
                                // not the per-line one.
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject6=jsonArray.getJSONObject(i);
                                    String goods_num=jsonObject6.getString("goods_num");
                                    String goods_id=jsonObject6.getString("goods_id");
                                    String goods_commonid=jsonObject6.getString("goods_commonid");
                                    // These gc_id and cart_id locals shadow the outer finals only
                                    // inside the loop; the submit handler still posts the cart_id
                                    // extra.
                                    String gc_id=jsonObject6.getString("gc_id");
                                    String store_id=jsonObject6.getString("store_id");
                                    String goods_name=jsonObject6.getString("goods_name");
                                    String goods_price=jsonObject6.getString("goods_price");
                                    String store_name1=jsonObject6.getString("store_name");
                                    String goods_image=jsonObject6.getString("goods_image");
                                    String transport_id=jsonObject6.getString("transport_id");
                                    String goods_freight=jsonObject6.getString("goods_freight");
                                    double goods_freight_t=Double.valueOf(goods_freight);
                                    freight_total_t+=goods_freight_t;
                                    String goods_vat=jsonObject6.getString("goods_vat");
                                    String goods_storage=jsonObject6.getString("goods_storage");
                                    String goods_storage_alarm=jsonObject6.getString("goods_storage_alarm");
                                    String is_fcode=jsonObject6.getString("is_fcode");
                                    String have_gift=jsonObject6.getString("have_gift");
                                    String cart_id=jsonObject6.getString("cart_id");
                                    String bl_id=jsonObject6.getString("bl_id");
                                    String goods_total=jsonObject6.getString("goods_total");
                                    String goods_image_url=jsonObject6.getString("goods_image_url");
                                    Map<String, String> item = new HashMap<String, String>();
                                    item.put("cart_id",cart_id);
                                    item.put("name", store_name);
                                    item.put("detail",goods_name);
                                    item.put("price", goods_price);
                                    item.put("sum", goods_num);
                                    item.put("goods_image_url",goods_image_url);
                                    mData.add(item);
                                }
                            }

                            mAdapter.setData(mData);
                            // freight_total is an object keyed by store. If reading key 1 fails it
                            // quietly becomes 0, so a missing object shows 0.00 freight.
                            String freight_total="0";
                            try{
                                JSONObject jsonObjectfreight=listJson.getJSONObject("freight_total");
                                freight_total=jsonObjectfreight.getString("1");
                            }catch(Exception e){
                                freight_total="0";
                            }
                            // Copied into yunfeis so the pickup switch can restore it when turned
                            // off.
                            yunfeis = freight_total;
                            // v_t_id is a comma-separated list of voucher ids, such as 5,7; each
                            // id becomes a key into store_voucher_list when the dialog is built.
                            String v_t_id=listJson.getString("v_t_id");
                            if(jsonObject1.has("store_voucher_list")) {
                                try {
                                    final JSONObject jsonObject2=jsonObject1.getJSONObject("store_voucher_list");
                                    final String []v_ids=v_t_id.split(",");
                                    // An empty v_t_id means there are no vouchers, and the empty
                                    // handler stays in place.
                                    if(v_t_id.length()==0){
                                        youhuiquan.setText("暂无优惠券");
                                    }else{
                                        // Replaces the earlier empty handler. The dialog is
                                        // rebuilt on each tap from the captured voucher object and
                                        // id array.
                                        youhuiquan.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                builder = new AlertDialog.Builder(
                                                        PintuanMineOrderPayActivity.this);
                                                builder.setTitle("请选择代金券");
                                                // Three parallel strings are built with zxy as
                                                // separator: descriptions, encoded voucher values
                                                // and titles.
                                                String testStr = "";
                                                String testStr2 = "";
                                                String testStr3 = "";
                                                for(int i=0;i<v_ids.length;i++){
                                                    // A voucher whose fields can't be read is skipped.
                                                    // testStr2 and testStr3 are appended only after all
                                                    // their reads succeed, so their split arrays stay
                                                    // index-aligned.
                                                    try {
                                                        JSONObject jsonObject3 = jsonObject2.getJSONObject(v_ids[i]);
                                                        String test = jsonObject3.getString("voucher_desc");
                                                        testStr = testStr + test + "zxy";
                                                        String test2 = jsonObject3.getString("voucher_t_id") + "|" + jsonObject3.getString("voucher_store_id") + "|" + jsonObject3.getString("voucher_price");
                                                        String test3 = jsonObject3.getString("voucher_title");
                                                        testStr2 = testStr2 + test2 + "zxy";
                                                        testStr3 = testStr3 + test3 + "zxy";
                                                    }catch(Exception e){

                                                    }
                                                }
                                                // split drops trailing empty parts, so the final
                                                // separator adds no blank entry; if nothing was
                                                // appended, each split gives a single empty string.
                                                String []temp=testStr.split("zxy");
                                                final String []temp1=testStr2.split("zxy");
                                                final String []temp2=testStr3.split("zxy");
                                                // Titles are the visible choices, with item 1
                                                // checked at start. The tapped index picks both the
                                                // shown title and the voucher value from the aligned
                                                // arrays.
                                                builder.setSingleChoiceItems(temp2, 1,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // If the index is outside temp1 the catch keeps the
                                                                // previous voucher; the dialog is dismissed either
                                                                // way.
                                                                try {
                                                                    String test = temp2[which];
                                                                    youhuiquan.setText(test);
                                                                    voucher = temp1[which];
                                                                }catch(Exception e){

                                                                }
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                );
                                                builder.setCancelable(true);
                                                AlertDialog dialog = builder.create();
                                                dialog.show();
                                            }
                                        });
                                    }
                                }catch(Exception e){
                                    youhuiquan.setText("暂无优惠券");
                                }
                            }else{
                                youhuiquan.setText("暂无优惠券");
                            }
                            // These hashes and team_id are required keys. If any is missing, the
                            // whole reply fails after the list and address were already filled.
                            String freight_hash=listJson.getString("freight_hash");
                            String vat_hash=listJson.getString("vat_hash");
                            String offpay_hash=listJson.getString("offpay_hash");
                            String offpay_hash_batch=listJson.getString("offpay_hash_batch");
                            team_id=listJson.getString("team_id");
                            // is_pick arrives as text, and only the exact value true enables the
                            // switch; otherwise it stays disabled and is_is_pick stays 0.
                            is_pick=listJson.getString("is_pick");
                            if(is_pick.equals("true")){
                                pick_address=listJson.getString("pick_address");
                                ziti.setEnabled(true);
                                ziti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                        // Pickup swaps the address block for the pickup address
                                        // and sets freight to zero. With a leader price of 99.5
                                        // the total shows 99.50.
                                        if (isChecked) {
                                            is_is_pick=1;
                                            order_add.setVisibility(View.GONE);
                                            order_add_ziti.setVisibility(View.VISIBLE);
                                            zitidizhi.setText(pick_address);
                                            String temp="0";
                                            BigDecimal   bigDecimal   =   new   BigDecimal(temp);
                                            yunfei.setText(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                            double heji=Double.valueOf(temp)+Double.valueOf(tuanzhang.getText().toString());
                                            String temp1=String.valueOf(heji);
                                            BigDecimal   bigDecimal1   =   new   BigDecimal(temp1);
                                            total_pricetext.setText(bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                        } else {
                                            // Turning pickup off restores yunfeis. For example,
                                            // freight 8 with leader price 99.5 gives 107.5, shown
                                            // as 107.50.
                                            is_is_pick=0;
                                            order_add.setVisibility(View.VISIBLE);
                                            order_add_ziti.setVisibility(View.GONE);
                                            String temp=yunfeis;
                                            BigDecimal   bigDecimal   =   new   BigDecimal(temp);
                                            yunfei.setText(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                            double heji=Double.valueOf(temp)+Double.valueOf(tuanzhang.getText().toString());
                                            String temp1=String.valueOf(heji);
                                            BigDecimal   bigDecimal1   =   new   BigDecimal(temp1);
                                            total_pricetext.setText(bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                        }
                                    }
                                });
                            }else{
                                ziti.setEnabled(false);
                            }
                            // Hash copies are kept for the submit and change_address requests.
                            vat_hash_hash=vat_hash;
                            offpay_hash_hash=offpay_hash;
                            offpay_hash_batch_batch=offpay_hash_batch;
                            freight_hash_hash=freight_hash;

                            // Freight is rounded half-up to two places. The sum goes through a
                            // double and String.valueOf before rounding, so 8 + 99.5 becomes 107.5
                            // and then 107.50.
                            String temp=freight_total;
                            BigDecimal   bigDecimal   =   new   BigDecimal(temp);
                            yunfei.setText(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                            String particular=tuanzhang.getText().toString();
                            double heji=Double.valueOf(freight_total).doubleValue()+Double.valueOf(particular).doubleValue();
                            String temp1=String.valueOf(heji);
                            BigDecimal   bigDecimal1   =   new   BigDecimal(temp1);
                            total_pricetext.setText(bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        }else{
                            Toast.makeText(PintuanMineOrderPayActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch(JSONException e){
                    Toast.makeText(PintuanMineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only shows a toast. The screen keeps its placeholders, and the hash
                // fields keep whatever they held.
                error.printStackTrace();
                Toast.makeText(PintuanMineOrderPayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        });
       // Submit posts groupbuy_buy_step2 and branches on is_is_pick. Both branches send the
       // cart_id extra, the stored hashes, team_id and the leader price text as goods_group_price.
       tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_buy&op=groupbuy_buy_step2&key=" + key;
                // Self-pickup sends fixed text as address_id instead of an id, so no address check
                // is made.
                if(is_is_pick==1){
                    final RequestParams params=new RequestParams();
                    params.put("cart_id",cart_id);
                    params.put("address_id","自提");
                    params.put("vat_hash",vat_hash_hash);
                    params.put("offpay_hash",offpay_hash_hash);
                    params.put("offpay_hash_batch",offpay_hash_batch_batch);
                    params.put("pay_name","online");
                    params.put("is_pick",is_is_pick);
                    params.put("team_id",team_id);
                    params.put("goods_group_price",tuanzhang.getText().toString());
                    // The voucher key is left out entirely when none was chosen.
                    if(voucher.length()!=0){
                        params.put("voucher",voucher);
                    }
                    client.post(url,params,new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // A pay_sn in the reply means the order was created, and it opens
                                // the payment choice dialog.
                                JSONObject dataJson=new JSONObject(new String(responseBody));
                                JSONObject listJson=dataJson.getJSONObject("datas");
                                if(listJson.has("error")){
                                    if(listJson.getString("error").equals("请登录")){
                                        Intent intent = new Intent(Broadcast.broadcastLgout);
                                        LocalBroadcastManager.getInstance(PintuanMineOrderPayActivity.this).sendBroadcast(intent);
                                    }else{
                                        Toast.makeText(PintuanMineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                    }
                                }else if(listJson.has("pay_sn")){
                                    final String pay_sn_str=listJson.getString("pay_sn");
                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PintuanMineOrderPayActivity.this);
                                    builder.setTitle("请选择支付方式");
                                    // The chosen index is passed on as the type extra, so the
                                    // order of this array is what the payment screen receives.
                                    final String[] items = { "微信支付", "支付宝支付","银联支付"};
                                    builder.setSingleChoiceItems(items, -1, new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Index 0 first checks for the installed package
                                            // through isWeixinAvilible and only shows a toast when
                                            // it is absent; other indexes go straight on.
                                            if(which==0){
                                                if(isWeixinAvilible(PintuanMineOrderPayActivity.this)){
                                                    Intent intent=new Intent();
                                                    intent.putExtra("type",String.valueOf(which));
                                                    intent.putExtra("key", key);
                                                    intent.putExtra("pay_sn", pay_sn_str);
                                                    intent.putExtra("team_id",team_id);
                                                    intent.putExtra("goods_group_price",tuanzhang.getText().toString());
                                                    // After the payment screen starts, this one
                                                    // finishes, which runs onDestroy and its broadcasts.
                                                    intent.setClass(PintuanMineOrderPayActivity.this, PintuanMineOrderPayWebActivity.class);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                    finish();
                                                }else{
                                                    Toast.makeText(PintuanMineOrderPayActivity.this,"需要安装微信才能使用该功能",Toast.LENGTH_LONG).show();
                                                }
                                            }else{
                                                Intent intent=new Intent();
                                                intent.putExtra("type",String.valueOf(which));
                                                intent.putExtra("key", key);
                                                intent.putExtra("pay_sn", pay_sn_str);
                                                intent.putExtra("team_id",team_id);
                                                intent.putExtra("goods_group_price",tuanzhang.getText().toString());
                                                intent.setClass(PintuanMineOrderPayActivity.this, PintuanMineOrderPayWebActivity.class);
                                                startActivity(intent);
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }
                                    });
                                    // The cancel handler is empty; the dialog closes and no
                                    // payment screen is opened.
                                    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.show();
                                }else{
                                    Toast.makeText(PintuanMineOrderPayActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            }catch(JSONException e){
                                Toast.makeText(PintuanMineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            error.printStackTrace();
                            Toast.makeText(PintuanMineOrderPayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    // Delivery needs an address id from start_a_team or the address broadcast;
                    // without one only a toast is shown and nothing is posted.
                    if(address_id_id.length()==0){
                        Toast.makeText(PintuanMineOrderPayActivity.this,"请添加或者选择收货地址",Toast.LENGTH_LONG).show();
                    }else{
                        RequestParams params=new RequestParams();
                        // Delivery sends ifcart 0, several fixed empty fields, and address_id as
                        // an int, so a non-numeric id throws NumberFormatException from
                        // Integer.valueOf.
                        params.put("ifcart",0);
                        params.put("cart_id",cart_id);
                        params.put("address_id",Integer.valueOf(address_id_id));
                        params.put("vat_hash",vat_hash_hash);
                        params.put("pay_name","online");
                        params.put("offpay_hash",offpay_hash_hash);
                        params.put("offpay_hash_batch",offpay_hash_batch_batch);
                        params.put("invoice_id","");
                        params.put("pd_pay","");
                        params.put("password","");
                        params.put("rcb_pay","");
                        params.put("fcode","");
                        params.put("pay_message","");
                        params.put("is_pick",is_is_pick);
                        params.put("team_id",team_id);
                        params.put("goods_group_price",tuanzhang.getText().toString());
                        // Unlike the pickup branch, the voucher key is always present and is empty
                        // when none was chosen.
                        if(voucher.length()==0){
                            params.put("voucher","");
                        }else{
                            params.put("voucher",voucher);
                        }
                        client.post(url,params,new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    JSONObject dataJson=new JSONObject(new String(responseBody));
                                    JSONObject listJson=dataJson.getJSONObject("datas");
                                    if(listJson.has("error")){
                                        if(listJson.getString("error").equals("请登录")){
                                            Intent intent = new Intent(Broadcast.broadcastLgout);
                                            LocalBroadcastManager.getInstance(PintuanMineOrderPayActivity.this).sendBroadcast(intent);
                                        }else{
                                            Toast.makeText(PintuanMineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                        }
                                    }else if(listJson.has("pay_sn")){
                                        final String pay_sn_str=listJson.getString("pay_sn");
                                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PintuanMineOrderPayActivity.this);
                                        builder.setTitle("请选择支付方式");
                                        // Delivery offers a fourth option, whose index 3 is sent
                                        // as type like the others.
                                        final String[] items = { "微信支付", "支付宝支付","银联支付","翼支付"};
                                        builder.setSingleChoiceItems(items, -1, new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Same handling as the pickup dialog: only index 0
                                                // is gated on the installed-package check.
                                                if(which==0){
                                                    if(isWeixinAvilible(PintuanMineOrderPayActivity.this)){
                                                        Intent intent=new Intent();
                                                        intent.putExtra("type",String.valueOf(which));
                                                        intent.putExtra("key", key);
                                                        intent.putExtra("pay_sn", pay_sn_str);
                                                        intent.putExtra("team_id",team_id);
                                                        intent.putExtra("goods_group_price",tuanzhang.getText().toString());
                                                        intent.setClass(PintuanMineOrderPayActivity.this, PintuanMineOrderPayWebActivity.class);
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                        finish();
                                                    }else{
                                                        Toast.makeText(PintuanMineOrderPayActivity.this,"需要安装微信才能使用该功能",Toast.LENGTH_LONG).show();
                                                    }
                                                }else{
                                                    Intent intent=new Intent();
                                                    intent.putExtra("type",String.valueOf(which));
                                                    intent.putExtra("key", key);
                                                    intent.putExtra("pay_sn", pay_sn_str);
                                                    intent.putExtra("team_id",team_id);
                                                    intent.putExtra("goods_group_price",tuanzhang.getText().toString());
                                                    intent.setClass(PintuanMineOrderPayActivity.this, PintuanMineOrderPayWebActivity.class);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }
                                        });
                                        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        builder.show();
                                    }else{
                                        Toast.makeText(PintuanMineOrderPayActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }catch(JSONException e){
                                    Toast.makeText(PintuanMineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                error.printStackTrace();
                                Toast.makeText(PintuanMineOrderPayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            }
        });
        // The receiver is registered after the submit wiring and stays registered until onDestroy
        // removes it.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        //添加地址列表信息广播的过滤器
        intentFilter.addAction(Broadcast.broadcastAddressToBuy);
        // Handles an address-chosen broadcast. Name, text and id come from its extras, and freight
        // is then re-quoted for the new area and city.
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                nametext.setText(intent.getStringExtra("add_name"));
                addresstext.setText(intent.getStringExtra("add_con"));
                // Replacing address_id_id makes the delivery submit use the chosen address.
                address_id_id=intent.getStringExtra("address_id");
                AsyncHttpClient client = new AsyncHttpClient();
                String url = WebAdd.webUrl + "?act=member_buy&op=change_address&key=" + key;
                RequestParams params=new RequestParams();
                params.put("area_id", intent.getStringExtra("area_id"));
                params.put("city_id", intent.getStringExtra("city_id"));
                // freight_hash comes from the start_a_team reply; if this broadcast arrives before
                // that reply, an empty hash is posted.
                params.put("freight_hash",freight_hash_hash);
                client.post(url,params,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject dataJson=new JSONObject(new String(responseBody));
                            JSONObject listJson=dataJson.getJSONObject("datas");
                            if(listJson.has("error")){
                                if(listJson.getString("error").equals("请登录")){
                                    Intent intent = new Intent(Broadcast.broadcastLgout);
                                    LocalBroadcastManager.getInstance(PintuanMineOrderPayActivity.this).sendBroadcast(intent);
                                }else{
                                    Toast.makeText(PintuanMineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                            }else if(listJson.has("content")){
                                JSONObject content=listJson.getJSONObject("content");
                                String yunfeinum=content.getString("1");
                                yunfeis=yunfeinum;
                                String temp=yunfeinum;
                                BigDecimal   bigDecimal   =   new   BigDecimal(temp);
                                yunfei.setText(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                String particular=tuanzhang.getText().toString();
                                double heji=Double.valueOf(yunfeinum)+Double.valueOf(particular);
                                String temp1=String.valueOf(heji);
                                BigDecimal   bigDecimal1   =   new   BigDecimal(temp1);
                                total_pricetext.setText(bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                            }
                        }catch(JSONException e){
                            Toast.makeText(PintuanMineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        error.printStackTrace();
                        Toast.makeText(PintuanMineOrderPayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }
    /**
     * Walks every installed package and returns true on the first exact name match; a null list or
     * no match gives false.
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
     * Calls member_payment pay by GET with pay_sn and key in the URL and key again as a parameter.
     * Only error replies are acted on, and a successful reply changes nothing on screen.
     */
    private void pay(final String key,String pay_sn)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = WebAdd.webUrl + "?act=member_payment&op=pay&pay_sn=" + pay_sn + "&key=" + key;
        RequestParams params=new RequestParams();
        params.put("key", key);
        client.get(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject dataJson=new JSONObject(new String(responseBody));
                    JSONObject listJson=dataJson.getJSONObject("datas");
                    if(listJson.has("error")){
                        if(listJson.getString("error").equals("请登录")){
                            Intent intent = new Intent(Broadcast.broadcastLgout);
                            LocalBroadcastManager.getInstance(PintuanMineOrderPayActivity.this).sendBroadcast(intent);
                        }else{
                            Toast.makeText(PintuanMineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch(JSONException e){
                    Toast.makeText(PintuanMineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(PintuanMineOrderPayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Fills the list with four identical fixed rows whose keys differ from those that start_a_team
     * rows use.
     */
    private void initData() {
        mAdapter=new MineOrderPayListEditorAdapter(this);
        mine_order_pay_listview.setAdapter(mAdapter);
        for (int i = 0; i < 4; i++) {
            Map<String,String> item=new HashMap<String, String>();
            item.put("name", "小吃\n零食");
            item.put("price","10\n20");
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
        // Unregistering pairs with the registration in initViews. broadcastPayToCar is then sent
        // on every destroy, whether or not an order was placed.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
        Intent intent = new Intent(Broadcast.broadcastPayToCar);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService is told of each resume and pause so its page statistics cover this screen.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
