/*
 * Shows a list of saved addresses, each a map of string fields, and keeps one row flagged as the
 * default through its add_check value of "1". setData stores the list, and init flags row 0 when
 * no row is flagged. getView binds each row and wires three controls. The delete button reads a
 * stored key from a local SQLite table, posts the row's address_id to the server, and on a success
 * message removes the row and moves the default flag if needed. The edit button opens
 * MineAddEditActivity with the row's fields, and the checkbox moves the default flag in this list
 * only. Every change replaces row maps in the shared mData list and then calls
 * notifyDataSetChanged.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineAddListEditorAdapter extends BaseAdapter {
    private Context mContext;
    private Integer index = -1;
    private LayoutInflater mInflater;
    private List<Map<String, String>> mData;
    /**
     * Holds one false entry per row index and is rebuilt by each setData; being static, it is
     * shared by every instance of this adapter.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private boolean result;
    public MineAddListEditorAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext=context;
    }
    /**
     * Keeps the caller's list by reference, so the row edits made below also change the caller's
     * list; init then flags a default row if none is flagged.
     */
    public void setData(List<Map<String, String>> data) {
        this.mData = data;
        init();
    }
    /**
     * Runs only on a non-null list, and an empty list is left as it is.
     */
    private void init(){
        isSelected = new HashMap<Integer, Boolean>();
        int sum=0;
        if(mData!=null) {
            for (int i = 0; i < mData.size(); i++) {
                // Counts the rows flagged as default. For example, flags 0,0,0 give sum 0, and
                // with size 3 row 0 is flagged below; flags 0,1,0 give sum 1 and nothing changes.
                if(mData.get(i).get("add_check").equals("1")){
                    sum=sum+1;
                }
                isSelected.put(i, false);
            }
            if(sum==0&&mData.size()>0){
                // no default address yet: mark the first one as default
                HashMap<String, String> map = new HashMap<String, String>();
                // The copy holds only these fourteen keys, so any other key in row 0 is dropped;
                // is_default is copied unchanged, and only add_check is set.
                map.put("add_con",mData.get(0).get("add_con"));
                map.put("add_phone",mData.get(0).get("add_phone"));
                map.put("add_name",mData.get(0).get("add_name"));
                map.put("address_id",mData.get(0).get("address_id"));
                map.put("add_check","1");
                map.put("true_name",mData.get(0).get("true_name"));
                map.put("mob_phone",mData.get(0).get("mob_phone"));
                map.put("area_id",mData.get(0).get("area_id"));
                map.put("city_id",mData.get(0).get("city_id"));
                map.put("area_info",mData.get(0).get("area_info"));
                map.put("address",mData.get(0).get("address"));
                map.put("is_default",mData.get(0).get("is_default"));
                map.put("tel_phone",mData.get(0).get("tel_phone"));
                map.put("province_id",mData.get(0).get("province_id"));
                mData.set(0, map);
            }
        }
    }
    @Override
    public int getCount() {
        // Reports no rows until setData has been given a non-null list.
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("zhang","position = "+position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.mine_add_listview_item, null);
            holder = new ViewHolder();
            // A final alias, so the listeners created below can reach the holder whose position
            // field each later bind updates.
            final ViewHolder row = holder;
            holder.add_check = (CheckBox) convertView
                    .findViewById(R.id.add_check);
            holder.add_moren = (TextView) convertView
                    .findViewById(R.id.add_moren);
            holder.add_con = (TextView) convertView
                    .findViewById(R.id.add_con);
            holder.add_phone = (TextView) convertView
                    .findViewById(R.id.add_phone);

            holder.add_name = (TextView) convertView
                    .findViewById(R.id.add_name);

            holder.shanchu = (Button) convertView.findViewById(R.id.shanchu);
            // Buttons inside a list row are made non-focusable so they don't take focus away from
            // the row itself.
            holder.shanchu
                    .setFocusable(false);
            holder.shanchu.setFocusableInTouchMode(false);
            holder.shanchu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Uses the position bound now, not the one at inflation, since this view may
                    // since have been recycled for another row.
                    int position = row.position;
                    Log.d("zhang","删除 = "+position);
                    // Reads the key column of the userkey row with id 1 and sends it with the
                    // request; the helper is closed right after the read.
                    DatabaseHelper dbHelper5 = new DatabaseHelper(mContext, "xw_lxs");
                    SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
                    Cursor cursor = db5.query("userkey", new String[] {"id", "username",
                            "key"}, "id=?", new String[] {"1" }, null, null, null, null);
                    String key_value="";
                    // If several rows matched, the last one would win; with no row, key_value
                    // keeps its initial value.
                    while (cursor.moveToNext()) {
                        key_value=cursor.getString(cursor.getColumnIndex("key"));
                    }
                    cursor.close();
                    dbHelper5.close();
                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = WebAdd.webUrl + "?act=member_address&op=address_del&key="+key_value;
                    RequestParams params = new RequestParams();
                    // Captured as a final value so the reply handler below can look the row up
                    // again by id.
                    final String address_id = mData.get(position).get("address_id");
                    params.put("address_id", address_id);
                    // The reply arrives later through the library's callbacks; the list is not
                    // touched until then.
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // called when response HTTP status is "200 OK"
                            if(statusCode==200){
                                try {
                                    // Reads the "datas" object of the reply; a body that is not
                                    // JSON or has no such object throws JSONException and ends in
                                    // the catch below.
                                    JSONObject null_data = new JSONObject(new String(responseBody)).getJSONObject("datas");
                                    // An error reply never changes the list: one particular error
                                    // text sends the logout broadcast through
                                    // LocalBroadcastManager, and any other text is shown as a
                                    // toast.
                                    if(null_data.has("error")){
                                        if(null_data.getString("error").equals("请登录")){
                                            Intent loginIntent=new Intent(Broadcast.broadcastLgout);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(loginIntent);
                                        }else{
                                            Toast.makeText(mContext,null_data.getString("error"),Toast.LENGTH_SHORT).show();
                                        }
                                    }else if(null_data.has("msg")){
                                        // Only a reply that has a msg and no error changes the
                                        // list.
                                        Toast.makeText(mContext,null_data.getString("msg"),Toast.LENGTH_SHORT).show();
                                        // The row is found again by its address_id: a delete
                                        // answered meanwhile may have moved it, and a reload may
                                        // have left it out.
                                        int position = 0;
                                        // For example, with ids 7, 9, 4 a search for 9 stops at
                                        // index 1, while a search for 5 runs to 3, which equals
                                        // the size, so the handler returns.
                                        while (position < mData.size() && !mData.get(position).get("address_id").equals(address_id)) {
                                            position++;
                                        }
                                        if (position == mData.size()) {
                                            return;
                                        }
                                        // When the deleted row held the default flag, the flag
                                        // moves so that a row is still flagged; a lone row is
                                        // simply removed, which leaves an empty list.
                                        if(mData.get(position).get("add_check").equals("1")){
                                            if(mData.size()==1){
                                                mData.remove(position);
                                            }else{
                                                // Rows 0 and 1 are both copied with the flag set
                                                // before anything is removed, because which of them
                                                // becomes the default depends on where the deleted
                                                // row sits.
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("add_con",mData.get(0).get("add_con"));
                                                map.put("add_phone",mData.get(0).get("add_phone"));
                                                map.put("add_name",mData.get(0).get("add_name"));
                                                map.put("address_id",mData.get(0).get("address_id"));
                                                map.put("add_check","1");
                                                map.put("true_name",mData.get(0).get("true_name"));
                                                map.put("mob_phone",mData.get(0).get("mob_phone"));
                                                map.put("area_id",mData.get(0).get("area_id"));
                                                map.put("city_id",mData.get(0).get("city_id"));
                                                map.put("area_info",mData.get(0).get("area_info"));
                                                map.put("address",mData.get(0).get("address"));
                                                map.put("is_default",mData.get(0).get("is_default"));
                                                map.put("tel_phone",mData.get(0).get("tel_phone"));
                                                map.put("province_id",mData.get(0).get("province_id"));

                                                HashMap<String, String> map2 = new HashMap<String, String>();
                                                map2.put("add_con",mData.get(1).get("add_con"));
                                                map2.put("add_phone",mData.get(1).get("add_phone"));
                                                map2.put("add_name",mData.get(1).get("add_name"));
                                                map2.put("address_id",mData.get(1).get("address_id"));
                                                map2.put("add_check","1");
                                                map2.put("true_name",mData.get(1).get("true_name"));
                                                map2.put("mob_phone",mData.get(1).get("mob_phone"));
                                                map2.put("area_id",mData.get(1).get("area_id"));
                                                map2.put("city_id",mData.get(1).get("city_id"));
                                                map2.put("area_info",mData.get(1).get("area_info"));
                                                map2.put("address",mData.get(1).get("address"));
                                                map2.put("is_default",mData.get(1).get("is_default"));
                                                map2.put("tel_phone",mData.get(1).get("tel_phone"));
                                                map2.put("province_id",mData.get(1).get("province_id"));
                                                // For example, with rows A*, B, C, deleting A leaves
                                                // B, C and row 0 becomes the flagged copy of B. With
                                                // rows A, B, C*, deleting C leaves A, B and row 0
                                                // becomes the flagged copy of A.
                                                if(position==0){
                                                    mData.remove(position);
                                                    mData.set(0,map2);
                                                }else{
                                                    mData.remove(position);
                                                    mData.set(0,map);
                                                }
                                            }
                                        }else{
                                            // A row without the flag is just removed, and the
                                            // flags of the other rows stay as they were.
                                            mData.remove(position);
                                        }
                                        // Redraws the list so recycled rows rebind to the shifted
                                        // positions.
                                        MineAddListEditorAdapter.this.notifyDataSetChanged();
                                    }else{
                                        // A reply with neither error nor msg is shown as a
                                        // failure, and the list stays unchanged.
                                        Toast.makeText(mContext, "解析失败,请重试", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(mContext,"解析失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Network or HTTP failures only print the stack trace and show a
                            // toast; the row stays in the list.
                            error.printStackTrace();
                            Toast.makeText(mContext,"网络异常",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            holder.bianji = (Button) convertView
                    .findViewById(R.id.bianji);
            holder.bianji
                    .setFocusable(false);
            holder.bianji.setFocusableInTouchMode(false);
            holder.bianji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int position = row.position;
                    // Sends the row's address fields as extras; the display fields add_con,
                    // add_phone and add_name and the local add_check flag are not sent.
                    Intent intent=new Intent(mContext,MineAddEditActivity.class);
                    intent.putExtra("address_id",mData.get(position).get("address_id"));
                    intent.putExtra("true_name",mData.get(position).get("true_name"));
                    intent.putExtra("mob_phone",mData.get(position).get("mob_phone"));
                    intent.putExtra("area_id",mData.get(position).get("area_id"));
                    intent.putExtra("city_id",mData.get(position).get("city_id"));
                    intent.putExtra("area_info",mData.get(position).get("area_info"));
                    intent.putExtra("address",mData.get(position).get("address"));
                    intent.putExtra("is_default",mData.get(position).get("is_default"));
                    intent.putExtra("tel_phone",mData.get(position).get("tel_phone"));
                    intent.putExtra("province_id",mData.get(position).get("province_id"));
                    mContext.startActivity(intent);
                }
            });
            // The holder is stored on the view so that a recycled view takes the else branch and
            // skips the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.add_phone.setTag(position);
        }
        // Updated on every bind, so the listeners attached at inflation act on the row now shown.
        holder.position = position;
        holder.add_con
                .setText(mData.get(position).get("add_con"));
        holder.add_phone
                .setText(mData.get(position).get("add_phone"));
        holder.add_name
                .setText(mData.get(position).get("add_name"));
        // The add_check value drives both the checkbox state and the label text of the row.
        if(mData.get(position).get("add_check").equals("1")){
            holder.add_check
                    .setChecked(true);
            holder.add_moren .setText("默认地址");
        }else{
            holder.add_check
                    .setChecked(false);
            holder.add_moren .setText("设为默认");
        }
        final ViewHolder rowHolder = holder;
        // Set again on each bind, replacing the previous listener, so it captures this bind's
        // position directly.
        holder.add_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked gives the state after the tap: true means an unflagged row was tapped,
                // and false means the user tried to uncheck the current default.
                if(rowHolder.add_check.isChecked()){
                    rowHolder.add_check
                            .setChecked(true);
                    rowHolder.add_moren .setText("默认地址");
                    // clear the previous default
                    for (int i1 = 0; i1 < mData.size(); i1++) {
                        // Each flagged row is replaced by a copy with add_check "0"; since init
                        // flags a default only when none is flagged, usually one row matches here.
                        if(mData.get(i1).get("add_check").equals("1")){
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("add_con",mData.get(i1).get("add_con"));
                            map.put("add_phone",mData.get(i1).get("add_phone"));
                            map.put("add_name",mData.get(i1).get("add_name"));
                            map.put("address_id",mData.get(i1).get("address_id"));
                            map.put("add_check","0");
                            map.put("true_name",mData.get(i1).get("true_name"));
                            map.put("mob_phone",mData.get(i1).get("mob_phone"));
                            map.put("area_id",mData.get(i1).get("area_id"));
                            map.put("city_id",mData.get(i1).get("city_id"));
                            map.put("area_info",mData.get(i1).get("area_info"));
                            map.put("address",mData.get(i1).get("address"));
                            map.put("is_default",mData.get(i1).get("is_default"));
                            map.put("tel_phone",mData.get(i1).get("tel_phone"));
                            map.put("province_id",mData.get(i1).get("province_id"));
                            mData.set(i1,map);
                            MineAddListEditorAdapter.this.notifyDataSetChanged();
                        }

                    }
                    // mark this row as the new default
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("add_con",mData.get(position).get("add_con"));
                    map.put("add_phone",mData.get(position).get("add_phone"));
                    map.put("add_name",mData.get(position).get("add_name"));
                    map.put("address_id",mData.get(position).get("address_id"));
                    map.put("add_check","1");
                    map.put("true_name",mData.get(position).get("true_name"));
                    map.put("mob_phone",mData.get(position).get("mob_phone"));
                    map.put("area_id",mData.get(position).get("area_id"));
                    map.put("city_id",mData.get(position).get("city_id"));
                    map.put("area_info",mData.get(position).get("area_info"));
                    map.put("address",mData.get(position).get("address"));
                    map.put("is_default",mData.get(position).get("is_default"));
                    map.put("tel_phone",mData.get(position).get("tel_phone"));
                    map.put("province_id",mData.get(position).get("province_id"));
                    // The tapped row is replaced by a copy flagged "1", and the redraw then
                    // relabels every row from the updated flags.
                    mData.set(position, map);
                    MineAddListEditorAdapter.this.notifyDataSetChanged();
                }else{
                    // The default can't be cleared by tapping it; the box is checked again, and
                    // only choosing another row moves the flag.
                    rowHolder.add_check
                            .setChecked(true);
                    rowHolder.add_moren .setText("默认地址");
                }
            }
        });
        holder.add_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views so recycled rows skip the view lookups; position is the only field that
     * changes after inflation.
     */
    public class ViewHolder {
        CheckBox add_check;
        TextView add_moren;
        TextView add_con;
        TextView add_phone;
        TextView add_name;
        Button shanchu;
        Button bianji;
        /**
         * Index of the row this view currently shows, set by getView and read by the delete and
         * edit listeners.
         */
        int position;
    }
}
