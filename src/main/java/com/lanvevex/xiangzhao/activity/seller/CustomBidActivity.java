/*
 * Collects a seller's bid on a custom request (a price, a description and optional photos) and
 * posts the bid to the server. onCreate wires up the title bar, the add-image button and the
 * submit button, and reads customId from the launching Intent. doSubmitCustomBid checks both
 * fields, asks for confirmation and sends the bid as JSON through AsyncHttpClientUtil. The
 * add-image button opens SelectPicPopWindow, whose itemsOnClick starts the camera (request code 5)
 * or the gallery (request code 6). onActivityResult then decodes a downscaled thumbnail and puts
 * it in the image container.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustomBid;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.ImageUtil;
import com.lanvevex.xiangzhao.view.SelectPicPopWindow;

import cz.msebera.android.httpclient.Header;

public class CustomBidActivity extends BaseActivity implements OnClickListener
{
	private ImageButton btnBack;
	private TextView tvBarTitle;
	/**
	 * Id of the custom request being bid on, read from the "customId" extra in onCreate. It stays
	 * null when that extra is absent, and it is sent unchanged both inside the bid JSON and as its
	 * own request parameter.
	 */
	private String customId;
	private ImageView custombidImgaddBtn; // 报价添加
	private LinearLayout custombidImageContainer; // 报价图片
	private EditText custombidEtBidprice; // 竞标金额
	private EditText custombidEtContent; // 对需求的描述
	/**
	 * Holds whichever confirmation dialog was built last. Each dialog's button handlers dismiss
	 * through this field, which is assigned from the dialog that show() returns.
	 */
	private AlertDialog ad;
	/**
	 * Recreated on every tap of the add-image button; itemsOnClick dismisses it through this
	 * field.
	 */
	private SelectPicPopWindow popWindow;
	/**
	 * A fresh ImageView is assigned for each returned picture, so earlier thumbnails stay in the
	 * container while this field points only at the newest one.
	 */
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custombid);
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("定制报价");
		custombidImageContainer = (LinearLayout) findViewById(R.id.custombid_image_container);
		custombidImgaddBtn = (ImageView) findViewById(R.id.custombid_imgadd_btn);
		custombidImgaddBtn.setOnClickListener(this);
		custombidEtBidprice = (EditText) findViewById(R.id.custombid_et_bidprice);
		custombidEtContent = (EditText) findViewById(R.id.custombid_et_content);
		findViewById(R.id.custombid_submit_btn).setOnClickListener(this);
		
		// The bid target arrives as a String extra. A missing Intent or extras bundle leaves
		// customId null instead of failing here.
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				customId = bundle.getString("customId");
			}
		}
	}

	/**
	 * Handles the first back press itself and returns true for it, so the system never finishes
	 * the activity directly. The getRepeatCount() == 0 check keeps a held back key from opening
	 * more dialogs. Other keys fall through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			// Asks before leaving when either field has non-blank text after trimming; when both
			// are empty the activity simply finishes.
			if( (custombidEtBidprice.getText().toString().trim()!= null&&!"".equals(custombidEtBidprice.getText().toString().trim())) || 
					( custombidEtContent.getText().toString().trim()!= null&& !"".equals(custombidEtContent.getText().toString().trim())))
			{
				// The positive button is labelled cancel and only closes the dialog; the negative
				// button is labelled confirm and finishes the activity.
				ad = new AlertDialog.Builder(CustomBidActivity.this).setTitle("系统提示").setMessage("是否放弃报价？")
					.setPositiveButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							ad.dismiss();
						}
					}).setNegativeButton("确认", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							ad.dismiss();
							finish();
						}
					}).show();
			}else
			{
				finish();
			}
		} else
		{
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void onClick(View view)
	{	
		// One listener serves three views, told apart by id: the add-image button, the submit
		// button and the title-bar back button.
		switch (view.getId())
		{
			case R.id.custombid_imgadd_btn: // 添加图片
				// 初始化pickPopupWindow
				popWindow = new SelectPicPopWindow(this, itemsOnClick);
				// The popup is anchored at the bottom centre of the window, and its item taps go
				// to itemsOnClick.
				popWindow.showAtLocation(findViewById(R.id.custombid_imgadd_btn), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.custombid_submit_btn:
				doSubmitCustomBid();
				break;
			case R.id.ib_main_bar_back:
				// Follows the same rule as the hardware back key in onKeyDown, so both ways of
				// leaving behave alike.
				if( (custombidEtBidprice.getText().toString().trim()!= null&&!"".equals(custombidEtBidprice.getText().toString().trim())) ||
						(custombidEtContent.getText().toString().trim()!= null&&!"".equals(custombidEtContent.getText().toString().trim())))
				{
					ad = new AlertDialog.Builder(CustomBidActivity.this).setTitle("系统提示").setMessage("是否放弃报价？")
							.setPositiveButton("取消", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									ad.dismiss();
								}
							}).setNegativeButton("确认", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									ad.dismiss();
									finish();
								}
							}).show();
				}else
				{
					finish();
				}
				break;
		}
	}

	/**
	 * Checks the price first, then the description, and shows a toast for the first blank one.
	 * Only when both have text does it ask for confirmation, and the request is built only after
	 * the confirm button is pressed.
	 */
	public  void  doSubmitCustomBid()
	{
		if( custombidEtBidprice.getText().toString().trim()!= null&&!"".equals(custombidEtBidprice.getText().toString().trim()) )
		{
			if(custombidEtContent.getText().toString().trim()!= null && !"".equals(custombidEtContent.getText().toString().trim()))
			{
				ad = new AlertDialog.Builder(this).setTitle("系统提示").setMessage("是否确定出价？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								ad.dismiss();
							}
						}).setNegativeButton("确认", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								ad.dismiss();
								RequestParams requestParams = new RequestParams();
								XzCustomBid xcb = new XzCustomBid();
								// The current user's id is set as both creator and bidder, and
								// every new bid gets status 0.
								xcb.setCreatetime(System.currentTimeMillis());
								xcb.setCreateuserid(myApplication.getUserId_2());
								xcb.setBiddesc(custombidEtContent.getText().toString().trim());
								// Parsing happens after confirmation. Text that Double cannot
								// read, such as "12.5元", shows the toast and returns before any
								// request is sent, while "12.50" becomes 12.5.
								try
								{
									xcb.setBidprice(Double.parseDouble(custombidEtBidprice.getText().toString().trim()));
								} catch (NumberFormatException e)
								{
									Toast.makeText(CustomBidActivity.this, "报价不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
								xcb.setCustomid(customId);
								xcb.setBiduserid(myApplication.getUserId_2());
								xcb.setStatus(0);
								Log.i("json--", JSON.toJSONString(xcb));
								// The whole bid goes as one JSON string under customBidJson, with
								// customId and userId also sent as separate parameters.
								requestParams.put("customBidJson", JSON.toJSONString(xcb));
								requestParams.put("customId", customId);
								requestParams.put("userId", myApplication.getUserId_2());

								AsyncHttpClientUtil.post("seller/insertBid",requestParams, null, new TextHttpResponseHandler()
										{
											// onStart shows the shared base dialog as a progress
											// message and onFinish dismisses it, so the dialog
											// closes whether the request succeeds or fails.
											public void onStart()
											{
												super.onStart();
												getBaseDialog().setMessage("报价中...");
												getBaseDialog().show();
											};
	
											// Finishes the activity only when the body parses to a
											// JsonBean whose status is "1". Any other status shows
											// the server's message, and an empty body or a null
											// bean leaves the screen unchanged.
											public void onSuccess(int statusCode, Header[] headers, String res)
											{
												if (res != null && !"".equals(res.trim()))
												{
													Log.i("CustomBidActivity---", res);
													JsonBean jb = JSON.parseObject(res, JsonBean.class);
													if (jb != null)
													{
														if (jb.getStatus().equals("1"))
														{
															finish();
														} else
														{
															Toast.makeText(CustomBidActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
														}
													}
												}

											}
	
											// Any transport or HTTP error gives one generic toast.
											// The entered fields are kept, so the seller can
											// submit again.
											public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
											{
												Log.i("onFailure==", statusCode + "");
												Toast.makeText(CustomBidActivity.this, "数据传输异常", Toast.LENGTH_SHORT).show();
											}
	
											public void onFinish()
											{
												super.onFinish();
												getBaseDialog().dismiss();
											};
										});
							}
						}).show();
			}else
			{
				Toast.makeText(this, "描述不能为空", Toast.LENGTH_SHORT).show();
			}
		}else
		{
			Toast.makeText(this, "报价不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener()
	{
		// Dismisses the popup first, then starts the chosen source. Request codes 5 (camera) and 6
		// (gallery) are the values onActivityResult switches on.
		public void onClick(View v)
		{
			popWindow.dismiss();
			switch (v.getId())
			{
				case R.id.btn_take_photo:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// fileUri is stored before the camera launches so that onActivityResult can
					// later read the photo from that file.
					fileUri = AppUtils.getOutputMediaFileUri(1); // create a file to save the image
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
					// start the image capture Intent
					startActivityForResult(intent, 5);
					break;
				case R.id.btn_pick_photo:
					// A gallery result comes back as a content Uri in data, which onActivityResult
					// resolves to a file path.
					Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, 6);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Both branches build a thumbnail the same way: a padded ImageView, a downsampled bitmap, and
	 * a tap listener that offers deletion. A result other than RESULT_OK adds nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (5 == requestCode)
		{
			if (RESULT_OK == resultCode)
			{
				imageView = new ImageView(this);
				imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				imageView.setPadding(4, 2, 4, 2);
				// With EXTRA_OUTPUT set, the camera writes to fileUri, whether or not it returns
				// data. The photo is read back from the file at fileUri, chosen when the capture
				// was launched; the returned data is used only when no fileUri is known.
				if (data != null && fileUri == null)
				{
					// This path shows where the image went and uses only the small bitmap that the
					// camera may return in the "data" extra.
					Toast.makeText(this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();
					if (data.hasExtra("data"))
					{
						Bitmap thumbnail = data.getParcelableExtra("data");
						imageView.setImageBitmap(thumbnail);
					}
				}else
				{
					// Target size of the thumbnail
					int targetW = AppUtils.dip2px(this, 50);
					// Both sides target 50dp converted to pixels, so the thumbnail is decoded for
					// roughly a 50dp square.
					int targetH = AppUtils.dip2px(this, 50);

					// Get the dimensions of the bitmap
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// The first decode reads only the image's width and height into bmOptions,
					// without allocating pixels.
					bmOptions.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;

					// Determine how much to scale down the image
					int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

					// Decode the image file into a scaled-down Bitmap
					bmOptions.inJustDecodeBounds = false;
					// Integer division and min pick the smaller ratio, so neither side drops below
					// the target. For example, a 3000×2000 photo with a 150px target gives min(20,
					// 13) = 13; the decoder rounds that down to the power of two 8, giving
					// 375×250.
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true; // 可清除内容
					Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
					imageView.setImageBitmap(bitmap);
					// Tapping a thumbnail offers to delete it. Confirming removes that exact view
					// from the container, and cancel does nothing.
					imageView.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(final View view)
						{
							new AlertDialog.Builder(CustomBidActivity.this)
									.setTitle("删除此图片？").setIcon(android.R.drawable.ic_dialog_info)
									.setPositiveButton("确定", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											custombidImageContainer .removeView(view);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{

										}
									}).show();
						}
					});
					// Index 0 places the new thumbnail before the existing children, so the newest
					// picture appears first.
					custombidImageContainer.addView(imageView, 0);
				}
			}
		} else if (requestCode == 6)
		{
			if (RESULT_OK == resultCode)
			{
				imageView = new ImageView(this);
				imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				imageView.setPadding(4, 2, 4, 2);

				// The picked item's Uri is turned into a file path by ImageUtil.getPicturePath so
				// it can be decoded the same way as the camera file.
				Uri selectedImage = data.getData();
				String picturePath = ImageUtil.getPicturePath(this, selectedImage);
				// A provider without a file path for the pick (no cursor, no row, no DATA column)
				// adds no picture.
				if (picturePath == null) return;

				/** 根据图片的路径，动态显示图片 */
				// Target size of the thumbnail
				int targetW = AppUtils.dip2px(this, 50);
				int targetH = AppUtils.dip2px(this, 50);
				// Get the dimensions of the bitmap
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// Same two-pass decode as the camera branch: bounds first, then a downsampled
				// bitmap using the same ratio rule.
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath, bmOptions);
				int photoW = bmOptions.outWidth;
				int photoH = bmOptions.outHeight;

				// Determine how much to scale down the image
				int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

				// Decode the image file into a scaled-down Bitmap
				bmOptions.inJustDecodeBounds = false;
				bmOptions.inSampleSize = scaleFactor;
				bmOptions.inPurgeable = true; // 可清除内容

				Bitmap bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);

				imageView.setImageBitmap(bitmap);
				imageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(final View view)
					{
						new AlertDialog.Builder(CustomBidActivity.this)
								.setTitle("删除此图片？").setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										custombidImageContainer.removeView(view);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{

									}
								}).show();
					}
				});
				// Prepended like camera thumbnails, so pictures from both sources share one
				// newest-first order.
				custombidImageContainer.addView(imageView, 0);
			}
		}
	}
}
