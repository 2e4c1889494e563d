/*
 * Lets the user file a refund request for one order. The order id, amount and list position arrive
 * as intent extras, and the user enters a reason and description and may attach photos from the
 * camera or gallery. Attached photos are shown as thumbnails in refundImageContainer, and their
 * file paths are kept in imageUrlsMap under each view's tag, so removing a thumbnail also drops
 * its path. On submit the fields are checked, every stored path is turned into a fresh upload
 * file, and the form is posted as multipart data to orderRefund/createRefund. When the reply
 * status is "1", the activity returns result code 100 carrying the position and closes.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzOrdersRefund;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.ImageUtil;
import com.lanvevex.xiangzhao.view.SelectPicPopWindow;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundActivity extends BaseActivity implements OnClickListener {
	private ImageButton btnBack;
	private TextView tvBarTitle;
	private RelativeLayout refundLayoutType;
	private RelativeLayout refundLayoutReason;
	private ImageView refundImgaddBtn;
	private EditText refundEtContent;
	private LinearLayout refundImageContainer;
	private EditText refundEtReasonval;
	private TextView refundTvTypeval;
	private EditText refundTvMoneyval;
	/**
	 * Maps each thumbnail's tag (a millisecond timestamp string) to the local image path; its
	 * values are the only source of the files uploaded on submit.
	 */
	private Map imageUrlsMap = new HashMap();

	private SelectPicPopWindow popWindow;
	private ImageView imageView;

	/**
	 * Empty until onCreate reads the extras; submitting is refused while it is null or empty.
	 */
	public String orderId="";
	private List<String> serviceCoverUrlList;
	/**
	 * Seeded from the extras for display, then overwritten by whatever the amount field holds at
	 * submit time.
	 */
	private double mount = 0;
	/**
	 * Passed back unchanged in the result so the caller can tell which list entry was refunded.
	 */
	private int position;
	/**
	 * Wires the title bar and form views, then reads orderId, mount and position from the
	 * launching intent; any missing extras leave the defaults in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("申请退款");
		refundLayoutType = (RelativeLayout) findViewById(R.id.refund_layout_type);
		refundTvTypeval = (TextView) findViewById(R.id.refund_tv_typeval);
		refundLayoutReason = (RelativeLayout) findViewById(R.id.refund_layout_reason);
		refundEtReasonval = (EditText) findViewById(R.id.refund_et_reasonval);
		refundTvMoneyval = (EditText) findViewById(R.id.refund_tv_moneyval);
		refundImageContainer = (LinearLayout) findViewById(R.id.refund_image_container);
		refundImgaddBtn = (ImageView) findViewById(R.id.refund_imgadd_btn);
		refundEtContent = (EditText) findViewById(R.id.refund_et_content);

		findViewById(R.id.refund_submit_btn).setOnClickListener(this);
		refundImgaddBtn.setOnClickListener(this);
		
		refundLayoutType.setOnClickListener(this);
		refundLayoutReason.setOnClickListener(this);

		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				// Bundle.getString yields null when the key is absent, which is why submit checks
				// for null as well as empty.
				this.orderId = bundle.getString("orderId");
				this.mount = bundle.getDouble("mount");
				this.position = bundle.getInt("position");
			}
		}
		// The type row displays the order id rather than a refund type.
		this.refundTvTypeval.setText(this.orderId);
		// Concatenating a double gives its decimal form, so 12.5 shows as "12.5" and the default 0
		// shows as "0.0".
		this.refundTvMoneyval.setText(this.mount + "");
	}
	/**
	 * 提交退款
	 */
	private void doSubmitRefund() {
		
		// Checks run in order (order id, amount, reason) and stop at the first failure with a
		// toast; no request is built until all of them pass.
		if(this.orderId ==null || "".equals(this.orderId)){
			Toast.makeText(this, "退款订单错误", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The edited field wins over the extra: an order opened with 30.0 whose field is
			// changed to "25" submits 25.0.
			this.mount = Double.parseDouble(this.refundTvMoneyval.getText().toString().trim());
		} catch (NumberFormatException e) {
			// unparsable amount is reported like a zero amount
			this.mount = 0;
		}
		// Only an exact zero is rejected here, so an entry of "0.00" parses to 0.0 and is refused.
		if(this.mount == 0){
			Toast.makeText(this, "退款金额错误", Toast.LENGTH_SHORT).show();
			return;
		}
		// A reason made only of spaces trims to "" and is refused; the description field is
		// optional.
		if(this.refundEtReasonval.getText().toString().trim() ==null 
				|| "".equals(this.refundEtReasonval.getText().toString().trim())){
			Toast.makeText(this, "退款原因不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		XzOrdersRefund xzOrdersRefund = new XzOrdersRefund();
		xzOrdersRefund.setRefunduserid(myApplication.getUserId_2());
		xzOrdersRefund.setOrderid(this.orderId);
		xzOrdersRefund.setRefundmount(this.mount );
		// Creation time is the device clock in epoch milliseconds.
		xzOrdersRefund.setRefundcreatetime(System.currentTimeMillis());
		xzOrdersRefund.setRefundreason(this.refundEtReasonval.getText().toString().trim());
		xzOrdersRefund.setRefunddesc(this.refundEtContent.getText().toString().trim());
		
		// Copying the map values fixes the order for this loop; the upload holds one file per
		// attached image, or an empty array when none are attached.
		List<String> list = new ArrayList<String>(imageUrlsMap.values());
		File[] serviceCover = new File[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i);
			// Each image is re-read from its stored path, shrunk by createImageThumbnail, turned
			// by the degree getBitmapDegree reports and written out again by bitMapToFile, so the
			// upload sends these derived files rather than the originals.
			int degree = ImageUtil.getBitmapDegree(path);
			Bitmap bitmap = ImageUtil.createImageThumbnail(path,120000)  ;  
			bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree) ;  
			serviceCover[i] = ImageUtil.bitMapToFile(this, bitmap);
		}
		
		// The refund record travels as a fastjson string, with userId and orderId also sent as
		// separate fields.
		params.put("refundJson",JSON.toJSONString(xzOrdersRefund));
		params.put("userId", this.myApplication.getUserId_2());
		params.put("orderId", this.orderId);
		try {
			// If this put throws, the exception is only printed and the request still goes out.
			params.put("file", serviceCover);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The progress dialog is shown in onStart and dismissed in onFinish, so it closes after
		// both success and failure.
		AsyncHttpClientUtil.post("orderRefund/createRefund", params, null,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						getBaseDialog().setMessage("退款中...");
						getBaseDialog().show();
					}
					@Override
					public void onFinish() {
						super.onFinish();
						getBaseDialog().dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Toast.makeText(RefundActivity.this, "退款申请失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String res) {
						// A null or blank body does nothing: no toast is shown and the activity
						// stays open.
						if (res != null && !"".equals(res.trim())) {
							JsonBean jsonBean = JSON.parseObject(res,
									JsonBean.class);
							if (jsonBean != null) {
								// Status "1" means success; any other status shows the server's
								// message.
								if (jsonBean.getStatus().equals("1")) {
									/**
									*成功，返回状态
									**/
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("position", position);
									intent.putExtras(bundle);
									// The caller receives result code 100 together with the
									// position extra, and finish() hands control back to it.
									setResult(100,intent);
									finish();
								}else{
									Toast.makeText(RefundActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
	}
	

	@Override
	public void onClick(View v) {
		// Handles the back button, the add-image button and submit; the type and reason rows also
		// send clicks here but have no case, so those clicks do nothing.
		switch (v.getId()) {
		case R.id.ib_main_bar_back:
			this.finish();
			break;
		case R.id.refund_imgadd_btn:
			// A new popup is built on each click and stored in popWindow so that itemsOnClick can
			// dismiss it.
			popWindow = new SelectPicPopWindow(this,
					itemsOnClick);
			popWindow.showAtLocation(findViewById(R.id.refund_imgadd_btn),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.refund_submit_btn:
			doSubmitRefund();
			break;
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before the choice is handled, including for clicks that match
			// neither button.
			popWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo to fileUri rather than returning it, so the uri
				// stays in that field for onActivityResult to read under request code 5.
				fileUri = AppUtils.getOutputMediaFileUri(1); // create a file to save the image
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent, 5);
				break;
			case R.id.btn_pick_photo:
				Intent pick = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Gallery picks come back under request code 6, with the chosen image's uri in the
				// result data.
				startActivityForResult(pick, 6);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adds a tap-to-delete thumbnail for each returned image; results that are not RESULT_OK add
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (5 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				if (Activity.RESULT_OK == resultCode) {
					ImageView imageView = new ImageView(this);
					LayoutParams lParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(lParams);
					imageView.setPadding(4, 2, 4, 2);
					// The thumbnail is built from the path the camera wrote to and rotated the
					// same way as on upload.
					int degree = ImageUtil.getBitmapDegree(fileUri.getPath());
					Bitmap bitmap = ImageUtil.createImageThumbnail(
							fileUri.getPath(), 120000);
					bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
					imageView.setImageBitmap(bitmap);
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(final View view) {
							// Confirming removes both the thumbnail and its map entry, found
							// through the view's tag, so the photo is no longer uploaded;
							// cancelling leaves both in place.
							new AlertDialog.Builder(RefundActivity.this)
									.setTitle("删除此图片？")
									.setIcon(
											android.R.drawable.ic_dialog_info)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											refundImageContainer.removeView(view);
											imageUrlsMap.remove(view.getTag());
										}
									})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
						}
					});

					// Index 0 puts the newest image first in the container.
					refundImageContainer.addView(imageView, 0);
					// The millisecond timestamp serves as both the view tag and the map key that
					// the delete dialog uses to find this image's path.
					String imagename = "" + System.currentTimeMillis();
					imageView.setTag(imagename);
					imageUrlsMap.put(imagename, fileUri.getPath());
				}
			}
		} else if (requestCode == 6) {
			if (Activity.RESULT_OK == resultCode) {
				Uri selectedImage = data.getData();
				String picturePath = ImageUtil.getPicturePath(this, selectedImage);
				// If ImageUtil cannot resolve the uri to a file path, the pick is ignored and
				// nothing is added.
				if (picturePath == null) return;
				ImageView imageView = new ImageView(this);
				// Unlike the camera branch, gallery thumbnails use wrap_content width.
				LayoutParams lParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(lParams);
				imageView.setPadding(4, 2, 4, 2);
				int degree = ImageUtil.getBitmapDegree(picturePath);
				Bitmap bitmap = ImageUtil.createImageThumbnail(
						picturePath, 120000);
				bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);

				imageView.setImageBitmap(bitmap);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View view) {
						new AlertDialog.Builder(RefundActivity.this)
								.setTitle("删除此图片？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										
										refundImageContainer.removeView(view);
										imageUrlsMap.remove(view.getTag());
									}
								})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								}).show();
					}
				});
				refundImageContainer.addView(imageView, 0);
				String imagename = "" + System.currentTimeMillis();
				Log.i("time===", imagename);
				imageView.setTag(imagename);
				imageUrlsMap.put(imagename, picturePath);

			}
		}
	}
	
}
