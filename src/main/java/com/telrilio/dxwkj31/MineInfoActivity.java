/*
 * Shows the user's profile settings screen: a three-item list that picks and uploads an avatar,
 * opens a password-change screen, or sends a new nickname. Each server call first reads the
 * session key from row id 1 of the local userkey table. It then posts to WebAdd.webUrl with that
 * key in the query string and parses the "datas" object of the JSON reply. A login-required error
 * sends a local logout broadcast, a "msg" reply sends a login broadcast plus a toast, and other
 * errors are shown as toasts. The avatar flow runs setImage, then onActivityResult, which previews
 * the picked picture and uploads the file the picker wrote to external storage.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoActivity extends Activity{

	/**
	 * Order matters: positions 0, 1 and 2 of this array are matched by the switch in the item
	 * click listener, so reordering the labels would wire them to the wrong actions.
	 */
	private static final String [] menuItems = new String[]{"头像修改","密码修改","昵称修改"};

	/**
	 * 头像图片的存储位置
	 */
	private static final String IMAGE_FILE_LOCATION = Environment
			.getExternalStorageDirectory().toString()
			+ "/touxiang.jpg";
	/**
	 * Built in initViews from the same external-storage path as IMAGE_FILE_LOCATION; passed to the
	 * picker as its "output" extra and later uploaded by onActivityResult.
	 */
	private File sdcardTempFile;
	private ImageView imageView;
	private TextView textView;
	private final String IMAGE_TYPE ="image/*";
	/**
	 * Request code passed to startActivityForResult in setImage and compared in onActivityResult.
	 */
	private final int IMAGE_CODE = 0;
	/**
	 * Names the same file as sdcardTempFile and is set when the activity object is constructed; it
	 * serves as the picker's EXTRA_OUTPUT and as the source decoded for the preview.
	 */
	Uri imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_info);
		initViews();
	}

	private void initViews() {
		sdcardTempFile =new File(Environment.getExternalStorageDirectory().toString()+"/", "touxiang.jpg");

		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		ListView list = (ListView) findViewById(R.id.mine_set_listview);
		imageView = (ImageView) findViewById(R.id.image);
		textView = (TextView) findViewById(R.id.text);

		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MineInfoActivity.this.finish();
			}
		});
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, menuItems));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position){
					case 0:
						setImage();
						break;
					case 1:
						Intent intent = new Intent();
						intent.setClass(MineInfoActivity.this, MinePSWChangeActivity.class);
						startActivity(intent);
						break;
					case 2:
						// Declared final so the positive-button listener can read the typed
						// nickname after the user confirms.
						final EditText inputServer = new EditText(MineInfoActivity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(MineInfoActivity.this);
						// A null negative listener makes the cancel button simply dismiss the
						// dialog.
						builder.setTitle("请输入昵称").setIcon(
								android.R.drawable.ic_dialog_info).setView(
								inputServer).setNegativeButton("取消", null);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {

								// Empty input only shows a toast; the dialog has already closed on
								// the button press, so the user must reopen it from the list.
								if(inputServer.getText().toString().length() == 0){
									Toast.makeText(MineInfoActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
								}else{
									DatabaseHelper dbHelper5 = new DatabaseHelper(MineInfoActivity.this, "xw_lxs");
									SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
									// If no row has id 1 the loop never runs and key stays the
									// empty string, yet the request is still sent; if several rows
									// matched, the last one would win.
									Cursor cursor = db5.query("userkey", new String[]{"id", "username", "key"}, "id=?", new String[]{"1"}, null, null, null, null);
									String key = "";
									while (cursor.moveToNext()) {
										key = cursor.getString(cursor.getColumnIndex("key"));
									}
									cursor.close();
									dbHelper5.close();
									AsyncHttpClient client = new AsyncHttpClient();
									// The key goes both into the URL query and into the form body,
									// next to the nickname sent as "truename".
									String url = WebAdd.webUrl + "?act=member_index&op=modify_nickname&key=" + key;
									RequestParams params = new RequestParams();
									params.put("key", key);
									params.put("truename", inputServer.getText().toString());

									client.post(url, params, new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
											try {
												// The body must be a JSON object holding a "datas"
												// object; anything else throws JSONException and
												// shows the short parse-failure toast.
												JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
												// "error" is tested before "msg", so a reply
												// carrying both is handled as an error.
												if(listJson.has("error")){
													// The login-required error raises the logout
													// broadcast instead of a toast, letting local
													// receivers react; any other error text is shown as
													// is.
													if(listJson.getString("error").equals("请登录")){
														Intent intent = new Intent(Broadcast.broadcastLgout);
														LocalBroadcastManager.getInstance(MineInfoActivity.this).sendBroadcast(intent);
													}else {
														Toast.makeText(MineInfoActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
													}
												}else if(listJson.has("msg")){
													Intent intent = new Intent(Broadcast.broadcastLogin);
													LocalBroadcastManager.getInstance(MineInfoActivity.this).sendBroadcast(intent);
													Toast.makeText(MineInfoActivity.this,listJson.getString("msg"), Toast.LENGTH_SHORT).show();
												}else {
													Toast.makeText(MineInfoActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
												}

											} catch (JSONException e) {
												Toast.makeText(MineInfoActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
											}
										}
										@Override
										public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
											error.printStackTrace();
											Toast.makeText(MineInfoActivity.this, "网络异常", Toast.LENGTH_LONG).show();
										}
									});
								}
							}

						});

						builder.show();
						break;
				}
			}
		});
	}

	private void setImage() {
		// Both branches send the same crop extras: aspect 2:2 gives a square, output is 600 by 600
		// pixels, and return-data false asks for the result to be written to the output file
		// rather than returned in the result intent. KITKAT and later use ACTION_PICK; older
		// releases use ACTION_GET_CONTENT with CATEGORY_OPENABLE.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent getAlbum = new Intent(Intent.ACTION_PICK);
			getAlbum.setType(IMAGE_TYPE);
			getAlbum.putExtra("crop", "true");
			getAlbum.putExtra("aspectX", 2);
			getAlbum.putExtra("aspectY", 2);
			getAlbum.putExtra("outputX", 600);
			getAlbum.putExtra("outputY", 600);
			getAlbum.putExtra("scale", true);
			getAlbum.putExtra("return-data", false);
			// EXTRA_OUTPUT and "output" both name the touxiang.jpg file, so whichever key the
			// picker honors points at the file that onActivityResult decodes and uploads.
			getAlbum.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			getAlbum.putExtra("output", Uri.fromFile(sdcardTempFile));
			getAlbum.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			getAlbum.putExtra("noFaceDetection", true);
			startActivityForResult(getAlbum, IMAGE_CODE);

		} else {
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
			getAlbum.setType(IMAGE_TYPE);
			getAlbum.putExtra("crop", "true");
			getAlbum.putExtra("aspectX", 2);
			getAlbum.putExtra("aspectY", 2);
			getAlbum.putExtra("outputX", 600);
			getAlbum.putExtra("outputY", 600);
			getAlbum.putExtra("scale", true);
			getAlbum.putExtra("return-data", false);
			getAlbum.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			getAlbum.putExtra("output", Uri.fromFile(sdcardTempFile));
			getAlbum.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			getAlbum.putExtra("noFaceDetection", true);
			startActivityForResult(getAlbum, IMAGE_CODE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is checked before the request code, so any non-OK result, including a
		// cancel, shows the avatar-failure toast and returns.
		if (resultCode != RESULT_OK) {
			Toast.makeText(MineInfoActivity.this,"头像获取失败", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if (requestCode == IMAGE_CODE) {// 如果是直接从相册获取
				try {
					// The preview is decoded through the content resolver; if decoding fails,
					// decodeUriAsBitmap returns null and setImageBitmap(null) leaves the view
					// empty.
					if(imageUri != null){
						ImageView imageView = (ImageView)findViewById(R.id.image);
						imageView.setVisibility(View.VISIBLE);
						Bitmap bitmap = decodeUriAsBitmap(imageUri);
						imageView.setImageBitmap(bitmap);
					}

					try {
						// The upload is attempted even when the preview failed; uploadAvatar
						// itself sends nothing when the file is missing or empty, and a
						// synchronous exception shows the path-error toast.
						uploadAvatar(sdcardTempFile);
					} catch (Exception e) {
						Toast.makeText(MineInfoActivity.this, "图片路径错误", Toast.LENGTH_SHORT).show();
					}
					// Runs right after the post is queued, not after it completes, because the
					// HTTP call is asynchronous.
					textView.setText(IMAGE_FILE_LOCATION);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 将Uri转换为Bitmap
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null both when the URI cannot be opened (FileNotFoundException) and when
		// BitmapFactory cannot decode the stream.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * 使用AsyncHttpClient.post()上传头像文件
	 * @param file 头像文件
	 * @throws Exception
	 */
	public void uploadAvatar(File file) throws Exception {
		// Looks up the session key exactly as the nickname handler does, with the empty-string
		// result when row id 1 is absent.
		DatabaseHelper dbHelper5 = new DatabaseHelper(this, "xw_lxs");
		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
		Cursor cursor = db5.query("userkey", new String[]{"id", "username", "key"}, "id=?", new String[]{"1"}, null, null, null, null);
		String key = "";
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		cursor.close();
		dbHelper5.close();

        // A missing or zero-length file ends the method without any request or toast.
        if(file.exists() && file.length()>0) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = WebAdd.webUrl + "?act=member_index&op=avatar_upload&key="+key;
			RequestParams params = new RequestParams();
			// The file is sent as a multipart form field named "avatar".
			params.put("avatar", file);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only status 200 is parsed; any other success status produces no feedback.
					if (statusCode == 200) {
						try {
							JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
							if(listJson.has("error")){
								if(listJson.getString("error").equals("请登录")){
									Intent intent = new Intent(Broadcast.broadcastLgout);
									LocalBroadcastManager.getInstance(MineInfoActivity.this).sendBroadcast(intent);
								}else {
									Toast.makeText(MineInfoActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
								}
							}else if(listJson.has("msg")){
								// Unlike the nickname handler, the toast is shown before the login
								// broadcast is sent.
								Toast.makeText(MineInfoActivity.this,listJson.getString("msg"), Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(Broadcast.broadcastLogin);
								LocalBroadcastManager.getInstance(MineInfoActivity.this).sendBroadcast(intent);
							}else {
								Toast.makeText(MineInfoActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(MineInfoActivity.this, "解析失败", Toast.LENGTH_SHORT).show();

						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					error.printStackTrace();
					Toast.makeText(MineInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * 使用AsyncHttpClient.post()上传头像文件
	 * @param path 文件路径
	 * @throws Exception
	 */
	public void uploadAvatar(String path) throws Exception{
		// Behaves like the File overload, except that it first builds the File from the given
		// path.
		DatabaseHelper dbHelper5 = new DatabaseHelper(MineInfoActivity.this, "xw_lxs");
		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
		Cursor cursor = db5.query("userkey", new String[]{"id", "username", "key"}, "id=?", new String[]{"1"}, null, null, null, null);
		String key = "";
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		cursor.close();
		dbHelper5.close();

		File file = new File(path);
		if(file.exists() && file.length()>0) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = WebAdd.webUrl + "?act=member_index&op=avatar_upload&key="+key;
			RequestParams params = new RequestParams();
			params.put("avatar", file);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						try {
							JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
							if(listJson.has("error")){
								if(listJson.getString("error").equals("请登录")){
									Intent intent = new Intent(Broadcast.broadcastLgout);
									LocalBroadcastManager.getInstance(MineInfoActivity.this).sendBroadcast(intent);
								}else {
									Toast.makeText(MineInfoActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
								}
							}else if(listJson.has("msg")){
								Toast.makeText(MineInfoActivity.this,listJson.getString("msg"), Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(Broadcast.broadcastLogin);
								LocalBroadcastManager.getInstance(MineInfoActivity.this).sendBroadcast(intent);
							}else {
								Toast.makeText(MineInfoActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(MineInfoActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					error.printStackTrace();
					Toast.makeText(MineInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//用于baidu统计
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
	   super.onPause();
	    //用于baidu统计
	   StatService.onPause(this);
	}

}
