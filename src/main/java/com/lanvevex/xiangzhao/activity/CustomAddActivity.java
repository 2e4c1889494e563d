/*
 * Lets the user create or edit a custom request (title, catalog, description, contact address and
 * photos) and posts it to the server as JSON together with image files. onCreate wires up the
 * views. When the intent carries customJson, it switches to edit mode and pre-fills the form from
 * the parsed XzCustom. Picker screens are started with startActivityForResult, and
 * onActivityResult copies their answers into catalogId, addressId and the views, while camera and
 * gallery results add a thumbnail plus an imageUrlsMap entry. doSubmitCustom validates the form,
 * builds a fresh XzCustom, shrinks the local images into files and posts them, finishing with
 * result 100 when the server reports status "1".
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.model.XzUserAddress;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.ImageUtil;
import com.lanvevex.xiangzhao.view.SelectPicPopWindow;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomAddActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the picker results apart; the camera and
	 * gallery use the literal codes 5 and 6 instead.
	 */
	private static int CUSTOMCLASS_REQ_CODE = 1, CUSTOMMOBILE_REQ_CODE = 2,
			CUSTOMADDRESS_REQ_CODE = 3;
	private TextView tvBarTitle;
	private ImageButton btnBack;

	private RelativeLayout customaddLayoutClass, customaddLayoutMobile,
			customaddLayoutAddress;
	private TextView customaddTvClassval, customaddTvMobileval;
	private ImageView customaddImgaddBtn;

	private LinearLayout customaddImageContainer;

	private EditText customaddEtContent, customaddEtName;

	private LinearLayout orderUserInfo;
	private TextView orderUsernameTv;
 	private TextView orderUsermobileTv;
	private TextView orderUseraddressValue;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private ImageView imageView;

	/**
	 * Stays null for a new request; set only when the intent carries customJson, and a non-blank
	 * id on it is what makes submit post an update.
	 */
	private XzCustom xzCustom;

	private ArrayList<String> classList = new ArrayList<String>(); // 类别
	private List<String> serviceCoverUrlList;
	/**
	 * Maps a key to an image path or URL. Keys are either a millisecond timestamp string that is
	 * also set as the thumbnail's view tag, so deleting the thumbnail can remove its entry, or the
	 * URL itself for images loaded in edit mode.
	 */
	private Map imageUrlsMap = new HashMap();

	private SelectPicPopWindow popWindow;

	String addressId; // 所选地址ID

	private String catalogId; // 分类ID

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customadd);

		tvBarTitle = (TextView) this.findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) this.findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		// 文字
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("定制发布");

		customaddLayoutClass = (RelativeLayout) this
				.findViewById(R.id.customadd_layout_class);
		customaddTvClassval = (TextView) this
				.findViewById(R.id.customadd_tv_classval);
		customaddImageContainer = (LinearLayout) this
				.findViewById(R.id.customadd_image_container);
		customaddImgaddBtn = (ImageView) this
				.findViewById(R.id.customadd_imgadd_btn);
 		customaddLayoutMobile = (RelativeLayout) this
				.findViewById(R.id.customadd_layout_mobile);
		customaddTvMobileval = (TextView) this
				.findViewById(R.id.customadd_tv_mobileval);
		customaddLayoutAddress = (RelativeLayout) this
				.findViewById(R.id.customadd_layout_address);
		customaddEtContent = (EditText) this.findViewById(R.id.customadd_et_content);
		customaddEtName = (EditText) this.findViewById(R.id.custom_name);

		customaddLayoutClass.setOnClickListener(this);
		customaddLayoutMobile.setOnClickListener(this);
		customaddTvMobileval.setOnClickListener(this);
		customaddLayoutAddress.setOnClickListener(this);
		customaddImgaddBtn.setOnClickListener(this);

		// 收货人信息
		orderUserInfo = (LinearLayout) this.findViewById(R.id.order_user_info);
		orderUsernameTv = (TextView) this.findViewById(R.id.order_username_tv);
		orderUsermobileTv = (TextView) this
				.findViewById(R.id.order_usermobile_tv);
		orderUseraddressValue = (TextView) this
				.findViewById(R.id.order_useraddress_value);

		orderUserInfo.setOnClickListener(this);

		this.findViewById(R.id.customadd_submit_btn).setOnClickListener(this);

		// The mobile field is pre-filled from the logged-in user; when not logged in it keeps
		// whatever the layout shows.
		if (myApplication.isLogin()) {

			customaddTvMobileval.setText(myApplication.getUserMobile());

		}

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("customJson")) {
			Log.i("com.xz",
					"customJson:" + intent.getExtras().getString("customJson"));
			// Parsing assumes the JSON carries an address and an image list, because the lines
			// below dereference getXzUserAddress() and getListImages() without null checks.
			xzCustom = JSON.parseObject(intent.getExtras()
					.getString("customJson"), XzCustom.class);

			tvBarTitle.setText("修改定制");

			// 详细信息
			addressId = xzCustom.getXzUserAddress().getId();
			customaddEtName.setText(xzCustom.getCustomname());
			catalogId = xzCustom.getCustomcatalogid();
			customaddEtContent.setText(xzCustom.getCustomdesc());
			customaddTvClassval.setText(AppUtils.getCatalogName(xzCustom
					.getCustomcatalogid()));

			// 地址信息
			XzUserAddress xzUserAddress = xzCustom.getXzUserAddress();
			orderUsernameTv.setText(xzUserAddress.getAddressusername());
			orderUsermobileTv.setText(xzUserAddress.getAddressmobile());
			orderUseraddressValue.setText(xzUserAddress.getAddressprovince()
					+ " " + xzUserAddress.getAddresscity() + " "
					+ xzUserAddress.getAddresscounty() + " "
					+ xzUserAddress.getAddressdetails());

			// 图片
			for (ImageInfo imageInfo : xzCustom.getListImages()) {
				// Existing image URLs go only into imageUrlsMap, keyed by the URL; no thumbnail view
				// is created for them. They stay on the server: submit uploads local files only.
				imageUrlsMap.put(imageInfo.getUrl(), imageInfo.getUrl());

			}
		}

	}

	// 提交定制信息
	public void doSubmitCustom() {

		// Checks run in this order: title, catalog, description, address. The first empty one
		// shows its toast and stops the submit, so nothing is sent. Input of only spaces counts as
		// empty, because of trim().
		if (customaddEtName.getText().toString().trim() == null
				|| "".equals(customaddEtName.getText().toString().trim())) {
			Toast.makeText(this, "定制标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (catalogId == null || "".equals(catalogId)) {
			Toast.makeText(this, "分类不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (customaddEtContent.getText().toString().trim() == null
				|| "".equals(customaddEtContent.getText().toString().trim())) {
			Toast.makeText(this, "需求描述不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

 		if (addressId == null || "".equals(addressId)) {
			Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams params = new RequestParams();

		// A new XzCustom is built from the form and application state instead of reusing xzCustom,
		// so for an edit only the id is carried over from the loaded object.
		XzCustom xc = new XzCustom();
		// 信息
		xc.setCitycode(myApplication.getCityCode());
		xc.setCityname(myApplication.getCityName());
		xc.setProvincename(myApplication.getProvinceName());
		// Location comes from the application's stored latitude and longitude, converted from
		// double to BigDecimal for the model.
		xc.setLat(new BigDecimal(myApplication.getLat().doubleValue()));
		xc.setLon(new BigDecimal(myApplication.getLon().doubleValue()));
		xc.setCreatetime(System.currentTimeMillis());
		xc.setCreateuserid(myApplication.getUserId_2());

		// 地址
		xc.setCustomaddress(addressId);
		xc.setCustommobile(myApplication.getUserMobile());

		// 内容
		xc.setCustomname(customaddEtName.getText().toString().trim());
		xc.setCustomcatalogid(catalogId);
		xc.setCustomdesc(customaddEtContent.getText().toString().trim());
		xc.setCreateuserid(myApplication.getUserId_2());

		// Keeps only values that name an existing local file. Server URLs from edit mode fail
		// File.exists(), so they are not uploaded again. The file order follows HashMap iteration,
		// not the order in which the images were added.
		List<String> lists = new ArrayList<String>();
		for (Object url : imageUrlsMap.values()) {
			if (new File((String) url).exists()) {
				lists.add((String) url);
			}
		}
		// 传图
		File[] files = new File[lists.size()];
		// Each local image is reloaded as a thumbnail, rotated by the degree read from the file,
		// and written to a new file through ImageUtil.bitMapToFile. The upload therefore sends
		// these processed copies, not the original files.
		for (int i = 0; i < lists.size(); i++) {
			String urli = lists.get(i);
			Log.i("url===", urli);
			int degree = ImageUtil.getBitmapDegree(urli);
			Bitmap b = ImageUtil.rotateBitmapByDegree(
					ImageUtil.createImageThumbnail(urli, 1000 * 120), degree);

			files[i] = ImageUtil.bitMapToFile(this, b);
		}

		Log.i("json--", JSON.toJSONString(xc));

		// A custom with a non-blank id is treated as an edit: it posts to custom/update and sends
		// the form, with that id, under "addressJson" instead of "customJson".
		String requesturl = "custom/insert";
		// 判断新增还是编辑
		if (xzCustom != null && xzCustom.getId() != null
				&& xzCustom.getId().trim().length() > 0) {
			requesturl = "custom/update";
			xc.setId(xzCustom.getId());
			params.put("addressJson", JSON.toJSONString(xc));
		} else { // 新增
			params.put("customJson", JSON.toJSONString(xc));
		}

		try {
			// All processed files go under one "file" parameter as an array. An empty array is
			// still put when there are no local images.
			params.put("file", files);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The progress dialog from BaseActivity is shown in onStart with the text "发布中..." and
		// dismissed in onFinish, so it closes after success and after failure alike.
		AsyncHttpClientUtil.post(requesturl, params, null,
				new TextHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						getBaseDialog().dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						getBaseDialog().setMessage("发布中...");
						getBaseDialog().show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String res) {

						// An empty or blank response body does nothing, so the screen stays open
						// with no message.
						if (res != null && !"".equals(res.trim())) {
							Log.i("CustomAddActivity---", res);
							JsonBean jb = JSON.parseObject(res,
									JsonBean.class);
							if (jb != null) {
								// Status "1" means success: result code 100 tells the caller to
								// refresh, and the activity closes. Any other status shows the
								// server's message and keeps the form for another try.
								if (jb.getStatus().equals("1")) {
									CustomAddActivity.this.setResult(100);
									CustomAddActivity.this.finish();
								} else {
									Toast.makeText(CustomAddActivity.this,
											jb.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Network or HTTP errors only log the status code and show a generic
						// toast; the form stays as it was.
						Log.i("onFailure==", statusCode + "");
						Toast.makeText(CustomAddActivity.this, "数据传输异常",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param view The view that was clicked.
	 */
	@Override
	public void onClick(View view) {

		((InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getWindow().getDecorView().getApplicationWindowToken(), 0);
		Intent intent = null;
		Bundle bundle = null;
		// The soft keyboard is hidden before every click is handled, so pickers and popups never
		// open with it showing.
		switch (view.getId()) {
		case R.id.customadd_submit_btn:
			doSubmitCustom();
			break;
		case R.id.customadd_layout_class:
			// FormEditActivity is reused for several fields. The textFromType code selects which
			// one, here the catalog picker. Its reply comes back as "id:name" under
			// textReturnValue with result code 100.
			intent = new Intent(this, FormEditActivity.class);
			bundle = new Bundle();
			bundle.putInt("textFromType", 23);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, CUSTOMCLASS_REQ_CODE);
			this.overridePendingTransition(R.anim.open_from_bottom, 0);
			break;
		case R.id.customadd_imgadd_btn:
			// 实例化SelectPicPopWindow
			popWindow = new SelectPicPopWindow(CustomAddActivity.this,
					itemsOnClick);
			// 显示窗口
			popWindow.showAtLocation(
					CustomAddActivity.this.findViewById(R.id.customadd_imgadd_btn),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.customadd_layout_mobile:
			// Same editor with textFromType 20 and plain text input, used for the mobile number.
			// Its reply is read as a plain string in onActivityResult.
			intent = new Intent(this, FormEditActivity.class);
			bundle = new Bundle();
			bundle.putInt("textFromType", 20);
			bundle.putInt("inputType", InputType.TYPE_CLASS_TEXT);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, CUSTOMMOBILE_REQ_CODE);
			this.overridePendingTransition(R.anim.open_from_bottom, 0);
			break;
		case R.id.order_user_info: // 选择联系人
			// isSelectFlag opens the address list in selection mode. It returns the chosen
			// XzUserAddress as a Serializable extra named selectAddress.
			Intent selectAddressIntent = new Intent(CustomAddActivity.this,
					CommonAddressListActivity.class);
			Bundle selectAddressBundle = new Bundle();
			selectAddressBundle.putBoolean("isSelectFlag", true);// 选择界面
			selectAddressIntent.putExtras(selectAddressBundle);
			startActivityForResult(selectAddressIntent, CUSTOMADDRESS_REQ_CODE);
			CustomAddActivity.this.overridePendingTransition(
					R.anim.open_from_bottom, 0);
			break;
		// Back closes the screen without setting a result, so the caller sees no 100 code.
		case R.id.ib_main_bar_back:
			this.finish();
			break;
		}

	}

	// 为弹出底部dialog窗口的button设置监听器
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Handles the two buttons of the photo popup. The popup is dismissed first so that it is
		// gone before the camera or gallery screen opens.
		public void onClick(View v) {

			((InputMethodManager) getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getWindow().getDecorView().getApplicationWindowToken(), 0);
			// 隐藏弹窗
			popWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent takePictureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The capture target Uri is kept in fileUri, because the camera writes the photo
				// there. The request 5 branch of onActivityResult reads the image from that path,
				// not from the returned intent.
				fileUri = AppUtils.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
				startActivityForResult(takePictureIntent, 5);
				break;
			case R.id.btn_pick_photo:
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The gallery returns a content Uri in data, which the request 6 branch turns into
				// a file path with ImageUtil.getPicturePath.
				startActivityForResult(photoPickerIntent, 6);

				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CUSTOMCLASS_REQ_CODE) {
			if (resultCode == 100 && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// 返回值===id:内容
					String[] catalogs = bundle.getString("textReturnValue")
							.split(":");
					// The reply must split into exactly two parts. For example, "12:Sofa" sets
					// catalogId to "12" and shows "Sofa", while a name that itself contains ':'
					// gives three parts and is ignored, leaving the old catalog.
					if (catalogs != null && catalogs.length == 2) {
						catalogId = catalogs[0];
						customaddTvClassval.setText(catalogs[1]);
					}
				}
			}
		} else if (requestCode == CUSTOMMOBILE_REQ_CODE) {
			if (resultCode == 100) {
				String mobile = data.getExtras().get("textReturnValue")
						.toString();
				customaddTvMobileval.setText(mobile);
			}
		} else if (requestCode == CUSTOMADDRESS_REQ_CODE) {
			if (resultCode == 100 && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					XzUserAddress xzUserAddress = (XzUserAddress) bundle
							.getSerializable("selectAddress");
					if (xzUserAddress != null) {
						// Only the address id is sent on submit; the name, mobile and the
						// province, city, county and details line are for display only.
						addressId = xzUserAddress.getId();
						orderUsernameTv.setText(xzUserAddress
								.getAddressusername());
						orderUsermobileTv.setText(xzUserAddress
								.getAddressmobile());
						orderUseraddressValue.setText(xzUserAddress
								.getAddressprovince()
								+ " "
								+ xzUserAddress.getAddresscity()
								+ " "
								+ xzUserAddress.getAddresscounty()
								+ " "
								+ xzUserAddress.getAddressdetails());
					}
				}
			}
		} else if (5 == requestCode) { // 拍照

			// Any result other than RESULT_OK, such as a cancelled capture, adds nothing to the
			// view or the map.
			if (RESULT_OK == resultCode) {

				imageView = new ImageView(CustomAddActivity.this);

				ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.width = 120;
				layout.height = 120;

				imageView.setLayoutParams(layout);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				// 照片已写入fileUri，data是否为空都一样
				if (fileUri != null) {

					ImageView imageView = new ImageView(CustomAddActivity.this);
					ViewGroup.LayoutParams layoutimg = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutimg.width = 120;
					layoutimg.height = 120;

					imageView.setLayoutParams(layoutimg);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);

					// The thumbnail is rotated by the degree read from the file, so a photo taken
					// in portrait shows upright. The same processing is repeated on submit.
					int degree = ImageUtil.getBitmapDegree(fileUri.getPath());

					Bitmap b = ImageUtil.rotateBitmapByDegree(
							ImageUtil.createImageThumbnail(fileUri.getPath(),
									1000 * 120), degree);

					imageView.setImageBitmap(b);

					imageView.setOnClickListener(new View.OnClickListener() {

						public void onClick(final View view) {

							new AlertDialog.Builder(CustomAddActivity.this)
									.setTitle("删除此图片？")
									.setIcon(
											android.R.drawable.ic_dialog_info)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Confirming deletion removes both the thumbnail and
													// its map entry through the view's tag. After that,
													// the image is no longer uploaded.
													customaddImageContainer
															.removeView(view);

													imageUrlsMap.remove(view
															.getTag());

												}

											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						}

					});


					// Index 0 puts the newest image first in the container, ahead of earlier
					// thumbnails and the add button.
					customaddImageContainer.addView(imageView, // 主图
							0);

					// The current time in milliseconds becomes both the view tag and the map key,
					// which links this thumbnail to its path for deletion and upload.
					String time = System.currentTimeMillis() + "";
					imageView.setTag(time);
					imageUrlsMap.put(time, fileUri.getPath());

				}

			}
		} else if (requestCode == 6) { // 相册选图片

			if (RESULT_OK == resultCode) {

				imageView = new ImageView(CustomAddActivity.this);

				ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.width = 120;
				layout.height = 120;
				imageView.setLayoutParams(layout);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				Uri selectedImage = data.getData();
				String picturePath = ImageUtil.getPicturePath(this, selectedImage);
				// If the Uri cannot be resolved to a file path, nothing is added and the method
				// returns early.
				if (picturePath == null)
					return;
				Bitmap b;
				ImageView imageView = new ImageView(CustomAddActivity.this);

				ViewGroup.LayoutParams layoutimg = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutimg.width = 120;
				layoutimg.height = 120;

				imageView.setLayoutParams(layoutimg);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				int degree = ImageUtil.getBitmapDegree(picturePath);
				b = ImageUtil
						.rotateBitmapByDegree(
								ImageUtil.createImageThumbnail(picturePath,
										1000 * 120), degree);


				imageView.setImageBitmap(b);

				imageView.setOnClickListener(new View.OnClickListener() {

					public void onClick(final View view) {
 						new AlertDialog.Builder(CustomAddActivity.this)
								.setTitle("删除此图片？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定",

								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										customaddImageContainer
												.removeView(view);

										imageUrlsMap.remove(view.getTag());

									}

								})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					}

				});

				customaddImageContainer.addView(imageView, // 缩略图
						0);

				String time = System.currentTimeMillis() + "";
				Log.i("time===", time);
				imageView.setTag(time);

				// The gallery path is stored like a camera path. On submit it passes the
				// File.exists() check and is uploaded as a processed copy.
				imageUrlsMap.put(time, picturePath);
 			}
		}
	}
}
