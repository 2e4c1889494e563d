/*
 * Shows the logged-in user's portrait, nickname, mobile and sex, and lets the user change each one
 * or log out. Tapping a row opens either a photo popup or FormEditActivity for a result, and
 * onActivityResult routes the returned image path or text to doUploadHeader or doEditUserInfo.
 * Both post to the server and show the base progress dialog from onStart to onFinish. On a reply
 * with status "1" they write the new value to myApplication, to the user shared preferences and to
 * the screen, and they broadcast nickname or portrait changes on the "com.xiangzhao.userLogin"
 * action.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.base.BsUser;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.DicDataUtil;
import com.lanvevex.xiangzhao.util.ImageUtil;
import com.lanvevex.xiangzhao.view.SelectPicPopWindow;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves as the click listener for its own rows, the exit button and the bar's back button, so
 * every tap is dispatched by view id in onClick.
 */
public class PersonInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView settingHeader;
	private TextView settingHeaderTip;
	private SelectPicPopWindow popWindow;
	private RelativeLayout pinfoLayoutHead;
	private RelativeLayout pinfoLayoutNick;
	private RelativeLayout pinfoLayoutMobile;
	private RelativeLayout pinfoLayoutSex;

	private TextView pinfoNickName;
	private TextView pinfoMobile;
	private TextView pinfoSex;

	/**
	 * These request codes tell onActivityResult which FormEditActivity launch a result belongs to,
	 * so they must stay distinct from the photo codes 5 and 6.
	 */
	private static final int EDIT_NICKNAME_ACTIVITY_REQUEST_CODE = 1001;
	private static final int EDIT_MOBILE_ACTIVITY_REQUEST_CODE = 1002;
	private static final int EDIT_SEX_ACTIVITY_REQUEST_CODE = 1003;

	/**
	 * Passed to doEditUserInfo to choose which user field is sent and stored.
	 */
	private static final int TYPE_EDIT_NICKNAME = 1;
	private static final int TYPE_EDIT_MOBILE = 2;
	private static final int TYPE_EDIT_SEX = 3;

	// 退出按钮
	private ImageButton exit;

	private ImageButton btnBack;
	private TextView tvBarTitle;

	/**
	 * Handles the buttons of the photo popup; it dismisses the popup first, so the popup closes
	 * whichever button was pressed.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			popWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent takePhotoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// fileUri is kept in a field because the camera writes its image there and
				// onActivityResult reads the path back for request code 5.
				fileUri = AppUtils.getOutputMediaFileUri(1);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(takePhotoIntent, 5);
				break;
			case R.id.btn_pick_photo:
				Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The picker's result carries a content Uri, which onActivityResult turns into a
				// file path before uploading.
				startActivityForResult(pickPhotoIntent, 6);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);

		settingHeaderTip = (TextView) findViewById(R.id.setting_header_tip);
		settingHeader = (ImageView) findViewById(R.id.setting_header);
		pinfoLayoutHead = (RelativeLayout) findViewById(R.id.pinfo_layout_head);
		pinfoLayoutNick = (RelativeLayout) findViewById(R.id.pinfo_layout_nick);
		pinfoLayoutMobile = (RelativeLayout) findViewById(R.id.pinfo_layout_mobile);
		pinfoLayoutSex = (RelativeLayout) findViewById(R.id.pinfo_layout_sex);
		pinfoNickName = (TextView) findViewById(R.id.pinfo_nickname);
		pinfoMobile = (TextView) findViewById(R.id.pinfo_mobile);
		pinfoSex = (TextView) findViewById(R.id.pinfo_sex);

		exit = (ImageButton) findViewById(R.id.exit);

		pinfoLayoutHead.setOnClickListener(this);
		pinfoLayoutNick.setOnClickListener(this);
		pinfoLayoutMobile.setOnClickListener(this);
		pinfoLayoutSex.setOnClickListener(this);
		exit.setOnClickListener(this);
		initMainActivityBar();
		// Fields are filled only for a logged-in user; otherwise the views keep their layout
		// defaults.
		if (myApplication.isLogin()) {
			// The portrait URL is Constants.SERVER + "FILE" + the stored portrait URI, the same
			// form doUploadHeader uses, so both displays resolve the same way.
			ImageLoader.getInstance().displayImage(
					Constants.SERVER + "FILE"
							+ myApplication.getUserPortraitUri(), settingHeader,
					Constants.imegeHeaderRoundOptions);
			pinfoNickName.setText(myApplication.getUserName());
			pinfoMobile.setText(myApplication.getUserMobile());
			// Sex is stored as an integer and shown through getSexStr; doEditUserInfo maps the
			// chosen label back with getSexInteger.
			pinfoSex.setText(DicDataUtil.getSexStr(myApplication.getUserSex()));
		}
	}

	/**
	 * Makes the shared title bar's back button and title visible; the back button is wired to
	 * onClick, which finishes the activity.
	 */
	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("个人信息");
	}

	@Override
	public void onClick(View view) {
		Intent toIntent;
		Bundle bundle;
		switch (view.getId()) {
		case R.id.pinfo_layout_head:
			// A new popup is built on each tap and kept in popWindow so that itemsOnClick can
			// dismiss it.
			popWindow = new SelectPicPopWindow(this, itemsOnClick);
			popWindow.showAtLocation(this.findViewById(R.id.setting_header),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.pinfo_layout_nick:
			toIntent = new Intent(PersonInfoActivity.this, FormEditActivity.class);
			bundle = new Bundle();
			// Nickname and mobile both open the form with type 20 and the current trimmed text; on
			// return, only the request code tells the two edits apart.
			bundle.putInt("textFromType", 20);
			bundle.putString("textFromValue", pinfoNickName.getText().toString().trim());
			toIntent.putExtras(bundle);
			startActivityForResult(toIntent,
					EDIT_NICKNAME_ACTIVITY_REQUEST_CODE);
			overridePendingTransition(R.anim.open_from_bottom, 0);

			break;
		case R.id.pinfo_layout_mobile:
			toIntent = new Intent(PersonInfoActivity.this, FormEditActivity.class);
			bundle = new Bundle();
			bundle.putInt("textFromType", 20);
			bundle.putString("textFromValue", pinfoMobile.getText().toString().trim());
			toIntent.putExtras(bundle);
			startActivityForResult(toIntent, EDIT_MOBILE_ACTIVITY_REQUEST_CODE);
			overridePendingTransition(R.anim.open_from_bottom, 0);

			break;
		case R.id.pinfo_layout_sex:
			toIntent = new Intent(PersonInfoActivity.this, FormEditActivity.class);
			bundle = new Bundle();
			// Sex uses type 22 and passes the option list from getSexList instead of the current
			// value.
			bundle.putInt("textFromType", 22);
			bundle.putStringArrayList("selectList", DicDataUtil.getSexList());
			toIntent.putExtras(bundle);
			startActivityForResult(toIntent, EDIT_SEX_ACTIVITY_REQUEST_CODE);
			overridePendingTransition(R.anim.open_from_bottom, 0);
			break;
		case R.id.exit:

			// The dialog is kept in the field ad so the anonymous button listeners can dismiss it.
			// The positive button only dismisses it. The negative button clears the user
			// preferences and in-memory user info, broadcasts msgType 32 and finishes.
			ad = new AlertDialog.Builder(this)
					.setTitle("系统提示")
					.setMessage("是否退出登录？")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ad.dismiss();

								}
							})
					.setNegativeButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ad.dismiss();

									AppUtils.cleanUserSharedPreferences(getApplicationContext());
									MyApplication.getInstance().cleanUserInfo();

									Intent intentExit = new Intent(
											"com.xiangzhao.userLogin");
									Bundle bundleExit = new Bundle();
									bundleExit.putInt("msgType",
											32);
									intentExit.putExtras(bundleExit);
									sendBroadcast(intentExit);
									finish();

								}
							}).show();

			break;
		case R.id.ib_main_bar_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private AlertDialog ad;

	/**
	 * A null or empty path does nothing. Otherwise it reads the image's rotation, builds a
	 * thumbnail, rotates it by that amount, writes it to a file and posts it with the user id.
	 * headerView is refreshed only when the server replies with status "1".
	 */
	public void doUploadHeader(String filePath, final ImageView headerView) {
		if (filePath != null && !"".equals(filePath)) {
			int degree = ImageUtil.getBitmapDegree(filePath);
			Bitmap bitmap = ImageUtil.createImageThumbnail(filePath,
					16384);
			bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
			File file = ImageUtil.bitMapToFile(this, bitmap);

			RequestParams requestParams = new RequestParams();
			requestParams.put("Id", myApplication.getUserId_2());
			try {
				// If the file cannot be opened, the stack trace is printed and the request is
				// still sent, just without the "file" part.
				requestParams.put("file", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			AsyncHttpClientUtil.post(
					"user/uploadHeader",
					requestParams,
					null,
					new TextHttpResponseHandler() {

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish runs after either onSuccess or onFailure, so the dialog
							// shown in onStart is always closed.
							getBaseDialog().dismiss();
						}

						@Override
						public void onStart() {
							super.onStart();
							getBaseDialog().setMessage("上传中...");
							getBaseDialog().show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String res) {
							// The body is parsed as a JsonBean. Status "1" means the upload
							// succeeded, and content holds the new portrait URI. Any other status
							// shows the server's message, while an empty body or a null parse
							// result shows a generic toast.
							if (res != null && !"".equals(res.trim())) {
								JsonBean jb = JSON
										.parseObject(res, JsonBean.class);
								if (jb != null) {
									if (jb.getStatus().equals("1")) {
										myApplication.setUserPortraitUri(jb
												.getContent());
										// commit writes the preference synchronously on this
										// callback's thread before the view is refreshed.
										AppUtils.getUserSharedPreferences(PersonInfoActivity.this)
                                                .edit().putString("sp_user_config_portraturi", jb.getContent()).commit();

										ImageLoader.getInstance().displayImage(
												Constants.SERVER + "FILE"
														+ myApplication
																.getUserPortraitUri(),
                                                headerView,
												Constants.imegeHeaderRoundOptions);
										// The user name is passed as empty because only the
										// portrait changed.
										sendUserUpdateMessage("",jb.getContent());
									} else {
										Toast.makeText(
												PersonInfoActivity.this,
												jb.getMessage(),
                                                Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(PersonInfoActivity.this,
											"上传异常", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(PersonInfoActivity.this, "上传异常",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Toast.makeText(PersonInfoActivity.this, "上传头像错误",
									Toast.LENGTH_SHORT).show();
						}

					});
		}
	}
	
	/**
	 * Builds a BsUser holding the user id and only the edited field, then posts it as JSON under
	 * "userJson". An editType other than the three constants sends only the id. Local state
	 * changes only after a status "1" reply. For example, TYPE_EDIT_SEX with a label from
	 * getSexList sends and stores getSexInteger(label), while the view shows the label itself.
	 */
	public void doEditUserInfo(final int editType, final String textValue, final TextView view){
        BsUser bu = new BsUser();
        bu.setId(myApplication.getUserId_2());
        if(editType == TYPE_EDIT_NICKNAME){
            bu.setUserName(textValue);
        }else if(editType == TYPE_EDIT_MOBILE){
            bu.setTelephone(textValue);
        }else if(editType == TYPE_EDIT_SEX){
            bu.setSex(DicDataUtil.getSexInteger(textValue));
        }
		RequestParams requestParams = new RequestParams();
		requestParams.put("userJson", JSON.toJSONString(bu));

		AsyncHttpClientUtil.post(
				"user/updateUserInfo",
				requestParams,
				null,
				new TextHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						getBaseDialog().dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						getBaseDialog().setMessage("更新中...");
						getBaseDialog().show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String res) {
						// An empty reply body ends here without any toast, unlike the upload
						// handler.
						if (res != null && !"".equals(res.trim())) {
							JsonBean jb = JSON
									.parseObject(res, JsonBean.class);
							if (jb != null) {
								if (jb.getStatus().equals("1")) {
									if(editType == TYPE_EDIT_NICKNAME){
										myApplication.setUserName(textValue);
										AppUtils.getUserSharedPreferences(PersonInfoActivity.this)
                                                .edit().putString("sp_user_config_username", textValue).commit();
										// Only a nickname change is broadcast; mobile and sex
										// updates stay in myApplication and the preferences.
										sendUserUpdateMessage(textValue ,"");
									}else if(editType == TYPE_EDIT_MOBILE){
										myApplication.setUserMobile(textValue);
										AppUtils.getUserSharedPreferences(PersonInfoActivity.this)
                                                .edit().putString("sp_user_config_phone", textValue).commit();
									}else if(editType == TYPE_EDIT_SEX){
										myApplication.setUserSex(DicDataUtil.getSexInteger(textValue));
										AppUtils.getUserSharedPreferences(PersonInfoActivity.this)
                                                .edit().putInt("sp_user_config_usersex", DicDataUtil.getSexInteger(textValue)).commit();
									}
									// The view receives the raw text in every case, which for sex
									// is the label rather than the stored integer.
									view.setText(textValue);
								} else {
									Toast.makeText(
											PersonInfoActivity.this,
											jb.getMessage(),
                                            Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(PersonInfoActivity.this,
										"更新失败", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(PersonInfoActivity.this, "更新失败",
								Toast.LENGTH_SHORT).show();
					}

				});
	
	}
	
	/**
	 * Sends msgType 30 on the same action the logout uses with 32. Callers pass an empty string
	 * for the field that did not change.
	 */
	public void sendUserUpdateMessage(String userName,String userHeader){
		Intent intent = new Intent("com.xiangzhao.userLogin");
		Bundle bundle = new Bundle();
		bundle.putInt("msgType", 30);
		bundle.putString("userName", userName);
		bundle.putString("userHeader", userHeader);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Codes 5 and 6 are the photo flows, which act on RESULT_OK. The 100x codes come back from
	 * FormEditActivity, which reports an edit with result code 100 and the value under
	 * "textReturnValue".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		String textValue;
		// 5: photo taken with the camera, 6: photo picked from the gallery
		if (5 == requestCode) {
			// The camera was given EXTRA_OUTPUT, so after a successful shot the image sits at
			// fileUri, whatever data the result carries.
			if (RESULT_OK == resultCode) {
				// The camera was given EXTRA_OUTPUT, so the image is read from fileUri, whatever
				// data the result carries.
				doUploadHeader(fileUri.getPath(), settingHeader);
			}
		} else if (requestCode == 6) {
			if (RESULT_OK == resultCode) {
				// The picker's Uri is resolved to a file path; if no path can be found, the method
				// returns without uploading.
				Uri selectedImage = data.getData();
				String picturePath = ImageUtil.getPicturePath(this, selectedImage);
				if (picturePath == null) {
					return;
				}
				Log.i("picturePath=", picturePath);
				doUploadHeader(picturePath, settingHeader);
			}
		} else if (requestCode == EDIT_NICKNAME_ACTIVITY_REQUEST_CODE) {
			// The edit is applied only for result code 100 with data and extras present, so
			// cancelling the form leaves the field unchanged.
			if(100 == resultCode && data != null){
				bundle = data.getExtras();
				if(bundle != null){
					textValue = bundle.getString("textReturnValue");
					doEditUserInfo(TYPE_EDIT_NICKNAME,textValue,pinfoNickName);
				}
			}
		}else if(requestCode == EDIT_MOBILE_ACTIVITY_REQUEST_CODE){
			// Same handling as the nickname branch, but the value goes to the mobile field and
			// pinfoMobile.
			if(100 == resultCode && data != null){
				bundle = data.getExtras();
				if(bundle != null){
					textValue = bundle.getString("textReturnValue");
					doEditUserInfo(TYPE_EDIT_MOBILE,textValue,pinfoMobile);
				}
			}
		}else if(requestCode == EDIT_SEX_ACTIVITY_REQUEST_CODE){
			// Here textValue is the chosen sex label, which doEditUserInfo converts to its integer
			// before sending.
			if(100 == resultCode && data != null){
				bundle = data.getExtras();
				if(bundle != null){
					textValue = bundle.getString("textReturnValue");
					doEditUserInfo(TYPE_EDIT_SEX,textValue,pinfoSex);
				}
			}
		}
	}

}
