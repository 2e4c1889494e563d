/*
 * Collects a new shop's cover image, category, name, description, service phone and service hours,
 * checks them, and posts them as a multipart request to "shop/openShop". The cover comes from the
 * camera (request 5) or the gallery (request 6). The category comes from FormEditActivity (request
 * 10) as an "id:name" string. onActivityResult stores each result in a field. Service hours come
 * from two wheels built once in initShopTimeDialog: onChanged updates shopTimeStart and
 * shopTimeEnd as they move, and the dialog's confirm button only copies them into the text view.
 * When the server answers with status "1", the user is marked as a seller, a broadcast is sent and
 * the activity finishes.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.activity.FormEditActivity;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCatalog;
import com.lanvevex.xiangzhao.model.XzShop;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.DicDataUtil;
import com.lanvevex.xiangzhao.util.ImageUtil;
import com.lanvevex.xiangzhao.view.SelectPicPopWindow;
import com.lanvevex.xiangzhao.view.mydialog.MyDialogBuilder;
import com.lanvevex.xiangzhao.view.wheelview.ArrayWheelAdapter;
import com.lanvevex.xiangzhao.view.wheelview.OnWheelChangedListener;
import com.lanvevex.xiangzhao.view.wheelview.WheelView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class OpenShopActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener {

	private ArrayList<XzCatalog> shopCatalogList = new ArrayList<XzCatalog>();
	/**
	 * Request code for FormEditActivity. onActivityResult matches on it to read the chosen
	 * category.
	 */
	private static final int EDIT_CATALOG_ACTIVITY_REQ_CODE = 10;
	
	/**
	 * Row holding both time wheels. It is built once and handed to the dialog as its custom view
	 * each time the dialog opens.
	 */
	private LinearLayout llContent;
	private WheelView startTimeWheel;
	private WheelView endTimeWheel;
	/**
	 * Both arrays come from DicDataUtil.getShopTimesArray(). A wheel's current item index reads
	 * straight into its array.
	 */
	private String[] startTimeDatas;
	private String[] endTimeDatas;

	private RelativeLayout openshopRlClass;
	private RelativeLayout openshopRlShoptime;
	private RelativeLayout openshopRlShopcover;

	private TextView tvBarTitle;
	private ImageButton btnBack;

	private TextView openshopTvClassval;

	private SelectPicPopWindow popWindow;

	// 选择封面图片弹窗中的拍照/相册按钮
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo to fileUri. The field keeps the path for
				// onActivityResult. Request codes 5 and 6 must match the branches there.
				fileUri = AppUtils.getOutputMediaFileUri(1);
				takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(takePhoto, 5);
				break;
			case R.id.btn_pick_photo:
				Intent pickPhoto = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickPhoto, 6);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * These getters look the view up on every call instead of caching it.
	 */
	private EditText getOpenshopEtShopname() {
		return (EditText) findViewById(R.id.openshop_et_shopname);
	}

	private EditText getOpenshopEtShopdesc() {
		return (EditText) findViewById(R.id.openshop_et_shopdesc);
	}

	private EditText getOpenshopEtShopmobile() {
		return (EditText) findViewById(R.id.openshop_et_shopmobile);
	}

	private CheckBox getOpenshopAgreeCheckbox() {
		return (CheckBox) findViewById(R.id.openshop_agree_checkbox);
	}

	/**
	 * Stays null until a picture is chosen. doOpenShop refuses to submit while it is null or
	 * empty.
	 */
	private String shopCoverPath;
	private String shopTimeStart;
	private String shopTimeEnd;

	/**
	 * The id half of the "id:name" value returned by FormEditActivity.
	 */
	private String catalogId;

	private TextView openshopTvShoptime;

	private ImageView openshopIvShopcover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openshop);
		initMainActivityBar();
		openshopTvClassval = (TextView) findViewById(R.id.openshop_tv_classval);
		openshopIvShopcover = (ImageView) findViewById(R.id.openshop_iv_shopcover);
		openshopTvShoptime = (TextView) findViewById(R.id.openshop_tv_shoptime);
		openshopRlClass = (RelativeLayout) findViewById(R.id.openshop_rl_class);
		openshopRlShoptime = (RelativeLayout) findViewById(R.id.openshop_rl_shoptime);
		openshopRlShopcover = (RelativeLayout) findViewById(R.id.openshop_rl_shopcover);
		findViewById(R.id.openshop_ib_submit).setOnClickListener(this);
		openshopRlClass.setOnClickListener(this);
		openshopRlShoptime.setOnClickListener(this);
		openshopRlShopcover.setOnClickListener(this);
		// 初始化服务时间的滚轮对话框
		initShopTimeDialog();
		// Prefills the service phone only for a logged-in user whose stored mobile is non-null and
		// non-empty.
		if (myApplication.isLogin() && myApplication.getUserMobile() != null && !"".equals(myApplication.getUserMobile())) {
			getOpenshopEtShopmobile().setText(myApplication.getUserMobile());
		}
	}

	// 初始化服务时间的滚轮对话框
	protected void initShopTimeDialog() {
		startTimeDatas = DicDataUtil.getShopTimesArray();
		endTimeDatas = DicDataUtil.getShopTimesArray();
		// Defaults apply even if the wheels are never moved. The end default reads entry 24, so
		// the times array must have at least 25 entries or this throws.
		shopTimeStart = startTimeDatas[0];
		shopTimeEnd = endTimeDatas[24];
		llContent = new LinearLayout(this);
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		startTimeWheel = new WheelView(this);
		startTimeWheel.setVisibleItems(5);
		startTimeWheel.setCyclic(false);
		startTimeWheel.setAdapter(new ArrayWheelAdapter<String>(startTimeDatas));
		startTimeWheel.setCurrentItem(0);
		endTimeWheel = new WheelView(this);
		endTimeWheel.setVisibleItems(5);
		endTimeWheel.setCyclic(false);
		endTimeWheel.setAdapter(new ArrayWheelAdapter<String>(endTimeDatas));
		endTimeWheel.setCurrentItem(0);
		// Both wheels get weight 5f, so they split the row equally.
		LinearLayout.LayoutParams paramsStartTime = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5f);
		paramsStartTime.gravity = Gravity.LEFT;
		LinearLayout.LayoutParams paramsEndTime = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5f);
		paramsEndTime.gravity = Gravity.RIGHT;
		llContent.addView(startTimeWheel, paramsStartTime);
		llContent.addView(endTimeWheel, paramsEndTime);
		// One listener serves both wheels. onChanged tells them apart by reference.
		startTimeWheel.addChangingListener(this);
		endTimeWheel.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the wheel's current item, not newValue. Example: the start wheel stopping at item
		// 3 sets shopTimeStart to startTimeDatas[3].
		if (wheel == startTimeWheel) {
			int pCurrent = startTimeWheel.getCurrentItem();
			shopTimeStart = startTimeDatas[pCurrent];
		} else if (wheel == endTimeWheel) {
			int pCurrent = endTimeWheel.getCurrentItem();
			shopTimeEnd = endTimeDatas[pCurrent];
		}
	}

	/**
	 * Confirm writes "start - end" into the time text view. Cancel only dismisses, and the fields
	 * keep whatever the wheels last selected, since onChanged already updated them. doOpenShop
	 * submits those fields, not the text view.
	 */
	private void showSelectDialog(String title) {
		final MyDialogBuilder dialogBuilder = MyDialogBuilder
				.getInstance(this)
				.withTitle(null).withMessage(null).withDuration(500)
				.withButton1Text("确认").withButton2Text("取消")
				.isCancelableOnTouchOutside(true).setCustomView(llContent, this);
		dialogBuilder.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openshopTvShoptime.setText(shopTimeStart+" - "+shopTimeEnd);
				dialogBuilder.dismiss();
			}
		});
		dialogBuilder.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		});
		// Shows the dialog only if it is not already on screen.
		if (!dialogBuilder.isShowing()) {
			dialogBuilder.show();
		}
	}

	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("开店");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.openshop_rl_class:
			// Opens FormEditActivity with textFromType 23. The chosen category returns under
			// EDIT_CATALOG_ACTIVITY_REQ_CODE.
			Intent editCatalogName = new Intent(this, FormEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("textFromType", 23);
			editCatalogName.putExtras(bundle);
			startActivityForResult(editCatalogName, EDIT_CATALOG_ACTIVITY_REQ_CODE);
			overridePendingTransition(R.anim.open_from_bottom, 0);
			break;
		case R.id.openshop_rl_shopcover:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getOpenshopEtShopname().getWindowToken(), 0);
			// A new popup is built on each tap. itemsOnClick dismisses it before starting the
			// camera or gallery.
			popWindow = new SelectPicPopWindow(this, itemsOnClick);
			popWindow.showAtLocation(findViewById(R.id.openshop_iv_shopcover),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.openshop_rl_shoptime:
			showSelectDialog("选择服务时间");
			break;
		case R.id.openshop_ib_submit:
			doOpenShop();
			break;
		case R.id.ib_main_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (5 == requestCode) {
			// The photo was written to fileUri, whether or not the result carries data.
			if (RESULT_OK == resultCode) {
				// The preview is a thumbnail built with the 120000 limit, then rotated by the
				// degree ImageUtil reports for the file. The same steps run again at submit time.
				int degree = ImageUtil.getBitmapDegree(fileUri.getPath());
				Bitmap bitmap = ImageUtil.createImageThumbnail(
						fileUri.getPath(), 120000);
				bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
				openshopIvShopcover.setImageBitmap(bitmap);
				// shopCoverPath holds a local file path, not a URL. doOpenShop decodes the image
				// from it again at submit time.
				shopCoverPath = fileUri.getPath();
			}
		} else if (requestCode == 6) {
			if (RESULT_OK == resultCode) {
				// The gallery returns a content Uri. ImageUtil converts it to a file path, because
				// the thumbnail and rotation helpers take paths.
				Uri selectedImage = data.getData();
				String picturePath = ImageUtil.getPicturePath(this, selectedImage);
				// No cursor, no row or no DATA column: the cover stays as it was.
				if (picturePath == null) return;
				int degree = ImageUtil.getBitmapDegree(picturePath);
				Bitmap bitmap = ImageUtil.createImageThumbnail(picturePath,
						120000);
				bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
				openshopIvShopcover.setImageBitmap(bitmap);
				shopCoverPath = picturePath;
			}
		}else if (requestCode == EDIT_CATALOG_ACTIVITY_REQ_CODE ) {
			// Only result code 100 carries a category. Any other result, such as a cancel, leaves
			// catalogId and its label unchanged.
			if(100==resultCode){
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Example: "12:Food" splits into ["12", "Food"], so catalogId becomes "12"
						// and the label shows "Food". A value with no colon, or with two colons,
						// gives a length other than 2 and is ignored.
						String [] catalogs = bundle.getString("textReturnValue").split(":");
						if(catalogs!=null && catalogs.length==2){
							catalogId=catalogs[0];
							openshopTvClassval.setText(catalogs[1]);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Broadcasts action "com.xiangzhao.userLogin" with msgType 31 so that receivers elsewhere can
	 * react to the new shop.
	 */
	public void sendOpenShopMessage() {
		Intent intent = new Intent("com.xiangzhao.userLogin");
		Bundle bundle = new Bundle();
		bundle.putInt("msgType", 31);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Checks run in order and the first one that fails shows its toast and stops. The request is
	 * built only when all of them pass: cover, category, name, description, phone, both times and
	 * the agreement checkbox.
	 */
	public void doOpenShop() {
		if (shopCoverPath == null || "".equals(shopCoverPath)) {
			Toast.makeText(this, "店铺封面必须上传", Toast.LENGTH_SHORT)
					.show();
		} else if (catalogId == null || "".equals(catalogId)) {
			Toast.makeText(this, "店铺分类必须选择", Toast.LENGTH_SHORT)
					.show();
		} else if (getOpenshopEtShopname().getText().toString().trim() == null
				|| "".equals(getOpenshopEtShopname().getText().toString()
						.trim())) {
			Toast.makeText(this, "店铺名称不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (getOpenshopEtShopdesc().getText().toString().trim() == null
				|| "".equals(getOpenshopEtShopdesc().getText().toString()
						.trim())) {
			Toast.makeText(this, "店铺简介不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (getOpenshopEtShopmobile().getText().toString().trim() == null
				|| "".equals(getOpenshopEtShopmobile().getText().toString()
						.trim())) {
			Toast.makeText(this, "服务电话不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if ((shopTimeStart==null || "".equals(shopTimeStart)) || (shopTimeEnd==null || "".equals(shopTimeEnd))) {
			Toast.makeText(this, "服务时间不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (!getOpenshopAgreeCheckbox().isChecked()) {
			Toast.makeText(this, "请先同意想找网服务协议", Toast.LENGTH_SHORT)
					.show();
		} else {
			RequestParams requestParams = new RequestParams();
			XzShop xs = new XzShop();
			xs.setShopcatalogid(catalogId);
			xs.setShopname(getOpenshopEtShopname().getText().toString().trim());
			xs.setShopdesc(getOpenshopEtShopdesc().getText().toString()
					.trim());
			xs.setShopservicemobile(getOpenshopEtShopmobile().getText()
					.toString().trim());
			xs.setShopservicestarttime(shopTimeStart);
			xs.setShopserviceendtime(shopTimeEnd);
			xs.setShopuserid(myApplication.getUserId_2());
			// The upload is not the original file. The cover is decoded from shopCoverPath again,
			// rotated, and written to a new file by bitMapToFile; that file is sent as the "file"
			// part.
			int degree = ImageUtil.getBitmapDegree(shopCoverPath);
			Bitmap bitmap = ImageUtil.createImageThumbnail(shopCoverPath,
					120000);
			bitmap = ImageUtil.rotateBitmapByDegree(bitmap,
					degree);
			File file = ImageUtil.bitMapToFile(OpenShopActivity.this,
					bitmap);
			Log.i("shopJson--", JSON.toJSONString(xs));
			// The shop is serialised with fastjson and sent as the "shopJson" form field alongside
			// the image.
			requestParams.put("shopJson", JSON.toJSONString(xs));
			try {
				requestParams.put("file", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AsyncHttpClientUtil.post("shop/openShop", requestParams, null,
					new TextHttpResponseHandler() {

						@Override
						public void onFinish() {
							super.onFinish();
							getBaseDialog().dismiss();
						}

						@Override
						public void onStart() {
							super.onStart();
							getBaseDialog().setMessage("开店中...");
							getBaseDialog().show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String res) {
							// An empty or blank body falls through with no toast. Only the
							// progress dialog closes.
							if (res!= null && !"".equals(res.trim())) {
								JsonBean jb = JSON.parseObject(res, JsonBean.class);
								if (jb != null) {
									// Status "1" means the shop was opened. Any other status shows
									// the server's message and keeps the form open for another
									// try.
									if (jb.getStatus().equals("1")) {
										Log.i("onSuccess==", jb.getMessage());
										// The seller flag is set before the broadcast, so
										// receivers see the updated state, and the activity
										// finishes last.
										myApplication.setIsSeller(true);
										sendOpenShopMessage();
										OpenShopActivity.this.finish();
									} else {
										Toast.makeText(OpenShopActivity.this,
												jb.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(OpenShopActivity.this,
											"数据传输异常", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Transport or HTTP failures only log the status code and show a
							// generic toast. The form keeps its values.
							Log.i("onFailure==", statusCode + "");
							Toast.makeText(OpenShopActivity.this, "数据传输异常",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
