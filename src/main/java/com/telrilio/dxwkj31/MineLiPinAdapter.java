/*
 * Binds gift-voucher rows for a ListView: each row shows title, state and time strings from one
 * map of the list given to setData. Rows reuse inflated views through a ViewHolder stored as the
 * view's tag. Every getView call also opens the local database and stores the key from row id 1 of
 * userkey in the key field.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 礼品券的ListView Adapter
 */
public class MineLiPinAdapter extends BaseAdapter {

	private String[] imageUrls = { 
			"http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
			"http://pic18.nipic.com/20111215/577405_080531548148_2.jpg", 
			"http://pic15.nipic.com/20110722/2912365_092519919000_2.jpg",
			"http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg" 
	};
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;

	private List<Map<String, String>> mDataInner;
	private SimpleAdapter adapter;
	private Context mContext;

	private Integer index = -1;

	public MineLiPinAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext  = context;
	}

	/**
	 * Keeps the caller's list reference; nothing here calls notifyDataSetChanged, so a list
	 * already showing rows is not redrawn by this call alone.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		// Null data counts as zero rows, so the adapter can be attached before setData is called.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	String key ;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("zhang", "position = " + position);

		// Runs on every row bind, so scrolling opens and closes the database once per row shown;
		// key stays empty when row id 1 is missing.
		DatabaseHelper dbHelper5 = new DatabaseHelper(mContext, "xw_lxs");
		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
		Cursor cursor = db5.query("userkey", new String[]{"id", "username", "key"}, "id=?", new String[]{"1"}, null, null, null, null);
		key = "";
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		cursor.close();
		dbHelper5.close();

		ViewHolder holder;

		// Inflates only when the ListView offers no recycled row; otherwise it reuses the tagged
		// holder, so findViewById runs once per inflated view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_lipin_listview_item, null);

			holder = new ViewHolder();
			holder.voucher_title = (TextView) convertView.findViewById(R.id.voucher_title);
			holder.voucher_state_text = (TextView) convertView.findViewById(R.id.voucher_state_text);
			holder.voucher_time = (TextView) convertView.findViewById(R.id.voucher_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each map needs non-null "voucher_title", "voucher_state" and "voucher_time" values, or
		// toString throws NullPointerException; "voucher_state" fills the voucher_state_text view.
		holder.voucher_title.setText(mData.get(position).get("voucher_title").toString());
		holder.voucher_state_text.setText(mData.get(position).get("voucher_state").toString());
		holder.voucher_time.setText(mData.get(position).get("voucher_time").toString());

		return convertView;
	}

	/**
	 * 类描述：ViewHolder
	 *
	 */
	public class ViewHolder {

		LinearLayout more;

		RelativeLayout more2;

		TextView voucher_title;

		TextView voucher_state_text;

		TextView voucher_time;

	}
}
