/*
 * Shows the signed-in user's profile tab. On activity creation it binds views, reads the cached
 * user from shared preferences, and fetches a merchant phone number and a coupon count from the
 * server; each request shows the shared loading dialog until its own callback dismisses it. Taps
 * open feature screens when logged in and the personal-center screen otherwise, and the header row
 * offers to call the fetched number. Tapping the avatar while logged in starts a pick-or-capture,
 * crop, save and upload chain that runs through onActivityResult request codes, with issetphone
 * telling onResume whether an avatar change is still in progress.
 */
package com.alralio.huiming.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.BreakfastCardActivity;
import com.alralio.huiming.activity.FeedBackActivity;
import com.alralio.huiming.activity.IntegralActivity;
import com.alralio.huiming.activity.OrderListActivity;
import com.alralio.huiming.activity.PersonAddressListTestActivity;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.alralio.huiming.activity.SettingActivity;
import com.alralio.huiming.custom.CircleImageView;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;
import com.alralio.huiming.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment {
	/**
	 * Cached login state, refreshed by getdatafromshare; onClick uses it to choose between a
	 * feature screen and the personal-center screen.
	 */
	private boolean islogin = false;

	/********************* 添加头像加入的变量 ***************************************/
	// 头像名称
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	// 请求识别码
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Request codes for the avatar chain: gallery pick (0) and camera capture (1) both lead to the
	 * crop screen, and crop (2) leads to save and upload; onActivityResult switches on these
	 * values.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final String TAG = "PersonalFragment";
	private SharePreferenceUtils share;
	private User user;

	/**
	 * Order matters: index 0 (gallery) and 1 (camera) match the which values handled in
	 * showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * File posted by updataphone; setImageToView replaces it with the saved PNG, which is null
	 * when saving fails, and the upload is then skipped.
	 */
	private File file_up = null;
	/********************* 添加头像加入的变量 ***************************************/

	private LinearLayout linear_personal_center;
	private CircleImageView mImage;
	private TextView mName;
	private ImageView mOrder;
	private ImageView mCoupons;
	private ImageView mIntegral;
	private Button mAddress;
	private Button mFeedback;
	private Button mScan;
	private Button mSetting;
	private LinearLayout mOrderLayout;
	private LinearLayout mCouponLayout;
	private LinearLayout mIntegralLayout;
	/**
	 * String form of the cached user id, sent as the coupon-count query parameter and as the
	 * upload body field.
	 */
	private String user_id;
	private String userpic;
	private WLDialog dialog;
	private RelativeLayout RelativeLayout1;
	private TextView textview_merchants_tel;
	/**
	 * Stays empty until the merchant request succeeds; the call dialog uses whatever value it
	 * holds at tap time.
	 */
	private String telphone = "";
	private TextView textview_mycards_num;
	/**
	 * True when idle. It is false from the moment a cropped avatar is shown until the upload
	 * callback finishes, so onResume does not reload the old cached head URL over the new bitmap.
	 */
	private boolean issetphone = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first, because getdatafromshare and both request callbacks write into the views
		// it binds; getView is non-null here because onCreateView has already returned the layout.
		initInfo();
		// Created before the two requests that show it; both share this one dialog, so the first
		// callback to finish dismisses it for both.
		dialog = new WLDialog(getActivity(), "加载中...");
		Log.d(TAG, "tool是否存在存储卡" + Tools.hasSDCard());
		// share must exist before getdatafromshare reads from it.
		share = new SharePreferenceUtils(getActivity());
		getdatafromshare();
		getmerchantsphonefrmnet();
		// Runs after getdatafromshare because it needs the user_id set there.
		getdataforcards();
	}

	// 从本地的sharep里面获取数据
	private void getdatafromshare() {
		islogin = share.getSucess();
		user = share.getuserUser();
		user_id = String.valueOf(user.getUserId());
		userpic = String.valueOf(user.getHeadUrl());
		// The stored head URL is a server-relative path, so it is appended to the server base to
		// form the image address.
		String user_uri = "http://203.0.113.10:8080" + userpic;
		System.out.println("user_uriuser_uriuser_uri===" + user_uri);
		ImageLoader.getInstance().displayImage(user_uri, mImage);
		// The logged-out branch clears the name and sets the default head drawable; the logged-in
		// branch shows the phone number as the name.
		if (islogin) {
			mName.setText(user.getTelphone());
		} else {
			mName.setText("");
			mImage.setImageResource(R.drawable.p_icon_head_normal);
		}
	}

	// 联网获取数据
	private void getmerchantsphonefrmnet() {
		dialog.show();
		HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8080/hm/welcome/sys_info.html", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Log.d(TAG, "失败原因==" + message.toString());
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取" + responseInfo.result);
				try {
					// The response nests a second JSON document as text under "data", so it is
					// parsed twice; getString throws if "data" is missing, and the catch below
					// handles that.
					String str_data = new JSONObject(responseInfo.result).getString("data");

					JSONObject obj_d = new JSONObject(str_data);
					// optString with a default leaves a blank number when the field is absent.
					telphone = obj_d.optString("telphone", "");
					textview_merchants_tel.setText(telphone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so a parse failure still closes the loading dialog.
				dialog.dismiss();

			}
		});
	}

	private void getdataforcards() {
		dialog.show();
		String url = "http://203.0.113.10:8080/hm/user/find_coupons_count.html" + "?userId=" + user_id;
		HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Log.d(TAG, "失败原因==" + message.toString());
				textview_mycards_num.setText("卡包");
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取" + responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// code 1 means success; a missing code or data field reads as 0.
					int code = obj.optInt("code", 0);
					int data = obj.optInt("data", 0);
					String message = obj.optString("message", "");

					if (code == 1) {
						// This compares the text of the number, which is the same as data != 0.
						// For example, data 3 shows "卡包3张", while 0 or any non-success code shows
						// just "卡包".
						if (!"0".equals(String.valueOf(data))) {
							textview_mycards_num.setText("卡包" + String.valueOf(data) + "张");
						} else {
							textview_mycards_num.setText("卡包");
						}

					} else {
						textview_mycards_num.setText("卡包");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();

			}
		});
	}

	private void initInfo() {
		RelativeLayout1 = (RelativeLayout) getView().findViewById(R.id.RelativeLayout1);
		linear_personal_center = (LinearLayout) getView().findViewById(R.id.linear_personal_center);
		mImage = (CircleImageView) getView().findViewById(R.id.personal_image);
		mName = (TextView) getView().findViewById(R.id.personal_name);
		mOrder = (ImageView) getView().findViewById(R.id.personal_btn_order);
		mCoupons = (ImageView) getView().findViewById(R.id.personal_btn_coupons);
		mIntegral = (ImageView) getView().findViewById(R.id.personal_btn_integral);
		mAddress = (Button) getView().findViewById(R.id.personal_btn_address);
		mFeedback = (Button) getView().findViewById(R.id.personal_btn_feedback);
		mScan = (Button) getView().findViewById(R.id.personal_btn_scan);
		mSetting = (Button) getView().findViewById(R.id.personal_btn_setting);
		textview_merchants_tel = (TextView) getView().findViewById(R.id.textview_merchants_tel);
		mOrderLayout = (LinearLayout) getView().findViewById(R.id.personal_order_layout_view);
		mCouponLayout = (LinearLayout) getView().findViewById(R.id.personal_coupon_layout_view);
		mIntegralLayout = (LinearLayout) getView().findViewById(R.id.personal_integral_layout_view);
		textview_mycards_num = (TextView) getView().findViewById(R.id.textview_mycards_num);

		// The fragment itself handles every click; onClick below tells them apart by view id.
		mOrderLayout.setOnClickListener(this);
		mCouponLayout.setOnClickListener(this);
		mIntegralLayout.setOnClickListener(this);
		RelativeLayout1.setOnClickListener(this);
		linear_personal_center.setOnClickListener(this);
		mImage.setOnClickListener(this);
		mAddress.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mScan.setOnClickListener(this);
		mSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.RelativeLayout1:
			// Passes the current number, which may still be empty if the merchant request has not
			// succeeded.
			Showdialogforquerenshouhuo(telphone);
			break;
		case R.id.linear_personal_center:
			// When logged in, this returns early, so this is the only tap that skips
			// super.onClick.
			if (!islogin) {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
				break;
			}
			return;
		case R.id.personal_image:
			System.out.println("是否登陆？" + islogin);
			// Only a logged-in user can change the avatar; others are sent to log in.
			if (islogin) {
				showDialog();
			} else {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
			}

			break;
		// Each feature case below follows one pattern: open the screen when logged in, otherwise
		// open the personal-center screen.
		case R.id.personal_order_layout_view:
			if (islogin) {
				intent.setClass(getActivity(), OrderListActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.personal_coupon_layout_view:
			if (islogin) {
				intent.setClass(getActivity(), BreakfastCardActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.personal_integral_layout_view:
			if (islogin) {
				intent.setClass(getActivity(), IntegralActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.personal_btn_address:
			if (islogin) {
				intent.setClass(getActivity(), PersonAddressListTestActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.personal_btn_scan:
			if (islogin) {
				intent.setClass(getActivity(), CaptureActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.personal_btn_feedback:
			if (islogin) {
				intent.setClass(getActivity(), FeedBackActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.personal_btn_setting:
			// Settings opens without any login check.
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		// Reached by every id except the logged-in personal-center tap, which returns earlier.
		super.onClick(v);
	}

	/***
	 * 
	 * 头像
	 * 
	 * **/
	private void showDialog() {
		new AlertDialog.Builder(getActivity()).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					if (Tools.hasSDCard()) {
						// The camera is told to write to the shared file only when a storage card
						// is present; onActivityResult reads that same path back.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
					}
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result returns here without reaching super.onActivityResult.
		if (resultCode != Activity.RESULT_OK) {
			if (data != null) {
				Log.d("==22222===", data.toString());
			}

			return;
		}
		Log.d("=====", resultCode + "");
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// This path is set here, but setImageToView later replaces file_up with the saved PNG
			// before any upload.
			file_up = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);

			Log.d(TAG, "选择图片的路径为===" + file_up.getPath());
			// The gallery's content Uri goes straight to the crop screen.
			startPhotoZoom(data.getData());

			break;
		case CAMERA_REQUEST_CODE:
			Log.d(TAG, "拍照===onActivityResult");
			if (Tools.hasSDCard()) {
				// Same path the capture intent was given as EXTRA_OUTPUT.
				File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				file_up = tempFile;
				Log.d(TAG, "拍照图片的路径为===" + tempFile.getPath());
				startPhotoZoom(Uri.fromFile(tempFile));

			} else {
				showToast("未找到存储卡，无法存储照片！");
			}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				// Crop result; the cropped bitmap travels in the intent extras.
				setImageToView(data);

			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 提示信息
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Log.d(TAG, "裁剪图片方法实现startPhotoZoom()");
		if (uri == null) {
			Log.i(TAG, "The uri is not exist.");
		}

		// Requests a square crop (aspectX and aspectY both 1) scaled to 320 by 320. Because
		// return-data is true, the bitmap comes back in the "data" extra that setImageToView
		// reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	/**
	 * 保存裁剪之后的图片
	 */
	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			Log.d(TAG, "开始设置照片");
			Log.d(TAG, String.valueOf(photo == null));
			if (photo == null) {
				return;
			}
			// 吧状态设置为不能返回到图片了
			issetphone = false;
			mImage.setImageBitmap(photo);
			// 把图片保存为文件
			file_up = saveMyBitmap(IMAGE_FILE_NAME, photo);
			Log.d(TAG, "设置照片完毕");
			updataphone();

		}
	}

	// 询问是否拨打电话
	protected void Showdialogforquerenshouhuo(String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// setCancelable(false) means only the two buttons can close the dialog.
		builder.setMessage("确定要拨打电话" + tel).setTitle("提示").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Intent intent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, using
				// whatever number was passed in.
				intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));
				startActivity(intent);

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	private void updataphone() {
		if (file_up == null) {
			Log.d(TAG, "无图片路径");
			issetphone = true;
		} else {
			Log.d(TAG, "图片路径" + file_up.getPath().toString());
			RequestParams params = new RequestParams();
			// Multipart POST with the user id and the PNG file.
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("file", file_up);
			HttpUtils util = new HttpUtils();
			util.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/hm/user/upload_pic.html", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String message) {
					Log.d(TAG, "失败" + message);
					issetphone = true;
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d(TAG, "成功" + responseInfo.result);

					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						int code = obj.optInt("code", 0);
						String data = obj.optString("data", "");
						String message = obj.optString("message", "");
						// On code 1, data holds the new head path. Saving it in the cached user
						// lets the next getdatafromshare build its URL; every callback path then
						// sets issetphone back to true.
						if (code == 1) {
							user.setHeadUrl(data);
							share.setUser(user);
						}

						issetphone = true;

					} catch (JSONException e) {
						e.printStackTrace();
						issetphone = true;
					}

				}
			});
		}
	}

	public File saveMyBitmap(String bitName, Bitmap mBitmap) {
		// The name gets ".png" appended, so IMAGE_FILE_NAME becomes "faceImage.jpg.png" in the
		// storage root.
		File f = new File("/sdcard/" + bitName + ".png");
		try {
			// A failure here is only logged; opening the FileOutputStream below creates or
			// truncates the file anyway and returns null if it cannot.
			f.createNewFile();
		} catch (IOException e) {
			Log.d(TAG, e.toString());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// PNG is lossless, so the quality argument of 100 does not change the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 避免其他页面都onresume的时候 回来设置也走了 所以是个设置头像的时候这句话就会是false
		if (issetphone) {
			getdatafromshare();
			getdataforcards();
		}

	}
}
