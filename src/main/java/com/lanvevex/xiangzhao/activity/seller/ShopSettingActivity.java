/*
 * Shows a seller's shop settings, lets the user edit them and posts the result back to the server.
 * onCreate reads shopId from the launching intent, builds the views and the hours wheel panel,
 * then requests the shop so its text fields, open/paused switch, service times and first image can
 * be filled. Name, description and phone come back from FormEditActivity through onActivityResult,
 * hours come from a wheel dialog, and images come from the camera or gallery through a popup. Save
 * asks for confirmation, then doUpdateShop builds the shop JSON, attaches the last picked image
 * when one is set, and finishes with result 100 on success.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.activity.FormEditActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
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
import java.util.List;

/**
 * 店铺设置
 */
public class ShopSettingActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener{
	private final static String LOG_TAG = "ShopSettingActivity";
	/**
	 * The request codes 1 to 6 must stay distinct, because onActivityResult tells the callers
	 * apart only by these values.
	 */
	private static int SHOPNAME_REQ_CODE = 1;
	private static int SHOPDESC_REQ_CODE = 2;
	private static int SHOPMOBILE_REQ_CODE = 3;
	private static int SHOPTIME_REQ_CODE = 4;
	
	private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 5;			//照片requestCode   
	private static int PICK_IMAGE_ACTIVITY_REQUEST_CODE    = 6;			//从相册选择requestCode   
    
	/**
	 * Comes from the "shopId" extra. It stays null when the intent has no extras, and it is then
	 * placed into both the GET path and the update parameters as null.
	 */
	private String shopId;
	private AlertDialog ad;
	private TextView tvBarTitle,tvBarSave;
    private ImageButton btnBack;
	private RelativeLayout shopsettingLayoutShophead,shopsettingLayoutCover,
		shopsettingLayoutShopname,shopsettingLayoutShopdesc,shopsettingLayoutShopmobile,
		shopsettingLayoutShoptime;
	private ImageView shopsettingShopvisitSwitch,shopsettingShoppauseSwitch;
	private TextView shopsettingTvShopname,shopsettingTvShopdesc,shopsettingTvShopmobile,shopsettingTvShoptime;
	/**
	 * Flipped only by its switch and drawn by initVisitSwitch. It is not filled from the server
	 * response and not put into the saved shop.
	 */
	private boolean isShopVisit = false;//店铺访问状态
	/**
	 * Sent as status 1 when true and 2 when false, and set from the loaded shop's status, where
	 * only the value 1 counts as open.
	 */
	private boolean isShopOK = true;//营业状态
	private ImageView shopsettingIvShophead,shopsettingIvShopcover;//店铺封面
	/**
	 * shopName, shopDesc and shopMobile keep the text shown when the edit screen was opened, so
	 * the returned value can be compared against it. shopCoverPath is the file path of the last
	 * picked image.
	 */
	private String shopName,shopDesc,shopMobile,shopTime,shopCoverPath; 
	private SelectPicPopWindow popWindow;
	/**
	 * This is set just before the picture popup opens and read when the result returns. Both
	 * branches write the same shopCoverPath, so only the last picked image is uploaded.
	 */
	private int flagHeadOrCover = 1; //1:头像；2：封面
	
	/**
	 * Any return through onActivityResult sets this to true, even a cancelled pick or edit, and
	 * from then on the title-bar back button asks before leaving.
	 */
	private boolean edit_status = false;//判断修改状态

	//wheelview
	private LinearLayout llContent;
	private WheelView startTimeWheel,endTimeWheel;
	private String[] startTimeDatas,endTimeDatas;
	/**
	 * These hold the hours that doUpdateShop sends. They start as wheel defaults, are overwritten
	 * by the server response, and then follow every wheel move.
	 */
	private String shopTimeStart,shopTimeEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopsetting);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				shopId = bundle.getString("shopId");
			}
		}
		// The bar and the views must be bound before getShopData, because its response handler
		// writes straight into these fields.
		initMainActivityBar();
		initView();
		// llContent and the wheels are built here once and reused each time the hours dialog
		// opens, so this must run before any click on the hours row.
		initShopTimeDialog();
        getShopData();
	}
	
	protected void initView(){
		shopsettingLayoutShophead = (RelativeLayout)findViewById(R.id.shopsetting_layout_shophead);
		shopsettingLayoutCover = (RelativeLayout)findViewById(R.id.shopsetting_layout_cover);
		shopsettingLayoutShopname = (RelativeLayout)findViewById(R.id.shopsetting_layout_shopname);
		shopsettingLayoutShopdesc = (RelativeLayout)findViewById(R.id.shopsetting_layout_shopdesc);
		shopsettingLayoutShopmobile = (RelativeLayout)findViewById(R.id.shopsetting_layout_shopmobile);
		shopsettingLayoutShoptime = (RelativeLayout)findViewById(R.id.shopsetting_layout_shoptime);
		shopsettingShopvisitSwitch = (ImageView)findViewById(R.id.shopsetting_shopvisit_switch);
		shopsettingShoppauseSwitch = (ImageView)findViewById(R.id.shopsetting_shoppause_switch);  
		shopsettingIvShophead = (ImageView)findViewById(R.id.shopsetting_iv_shophead);
		shopsettingIvShopcover = (ImageView)findViewById(R.id.shopsetting_iv_shopcover);
		shopsettingTvShopname = (TextView)findViewById(R.id.shopsetting_tv_shopname);
		shopsettingTvShopdesc = (TextView)findViewById(R.id.shopsetting_tv_shopdesc);
		shopsettingTvShopmobile = (TextView)findViewById(R.id.shopsetting_tv_shopmobile);
		shopsettingTvShoptime = (TextView)findViewById(R.id.shopsetting_tv_shoptime);
		
		// The switches are plain ImageViews, so clicks are enabled on them explicitly before they
		// are routed to onClick.
		shopsettingShopvisitSwitch.setClickable(true);
		shopsettingShoppauseSwitch.setClickable(true);
		shopsettingLayoutShophead.setOnClickListener(this);
		shopsettingLayoutCover.setOnClickListener(this);
		shopsettingLayoutShopname.setOnClickListener(this);
		shopsettingLayoutShopdesc.setOnClickListener(this);
		shopsettingLayoutShopmobile.setOnClickListener(this);
		shopsettingLayoutShoptime.setOnClickListener(this);
		shopsettingShopvisitSwitch.setOnClickListener(this);
		shopsettingShoppauseSwitch.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化开关
	 */
	protected void initVisitSwitch(){
		// Clearing the foreground bitmap lets the background resource chosen below show as the
		// switch state.
		shopsettingShopvisitSwitch.setImageBitmap(null);
		if (isShopVisit){
			shopsettingShopvisitSwitch.setBackgroundResource(R.mipmap.switch_yes_icon);
		}else {
			shopsettingShopvisitSwitch.setBackgroundResource(R.mipmap.switch_no_icon);
		}
	}
	
	protected void initPauseSwitch(){
		shopsettingShoppauseSwitch.setImageBitmap(null);
		if (isShopOK ){
			shopsettingShoppauseSwitch.setBackgroundResource(R.mipmap.switch_yes_icon);
		}else {
			shopsettingShoppauseSwitch.setBackgroundResource(R.mipmap.switch_no_icon);
		}
	}
	
	/**
	 * 初始化页头栏
	 */
	protected void initMainActivityBar() {
		// The title bar sits in the shared layout, and this screen turns on its back button and
		// its right-hand text, used as Save.
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack    = (ImageButton) findViewById(R.id.ib_main_bar_back);
		tvBarSave  = (TextView)findViewById(R.id.tv_title_right_text);
		tvBarSave.setText("保存");
		btnBack.setVisibility(View.VISIBLE);
		tvBarSave.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarSave.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("店铺管理");
	}
	
	/**
	 * 重写返回键，做退出提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first press of the hardware back key is handled, so key repeats do nothing. The
		// dialog appears whether or not anything was edited, unlike the title-bar back button.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			
			// The positive button only closes the dialog, and the negative one carries the confirm
			// action. Both handlers read the shared field ad, which holds the dialog built last.
			ad = new AlertDialog.Builder(this).setTitle("系统提示")
							.setMessage("是否放弃修改？").setPositiveButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ad.dismiss();
				}
			}).setNegativeButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ad.dismiss();
					finish();
				}
			}).show();
			// Returning true consumes the key so the activity is not closed before the user
			// answers.
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		   
		  //抬头栏保存键
		  case R.id.tv_title_right_text:
			  // Saving always asks first. Only the negative button calls doUpdateShop, which
			  // checks the fields and sends the request.
			  ad = new AlertDialog.Builder(this).setTitle("系统提示")
						.setMessage("信息已修改，是否确认保存？").setPositiveButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ad.dismiss();
							}
						}).setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.dismiss();
								doUpdateShop();
							}
						}).show();
			  break;
		  case R.id.ib_main_bar_back:
			  // The title-bar back button asks for confirmation only after some activity result
			  // has come back; otherwise it finishes at once.
			  if (edit_status){
					ad = new AlertDialog.Builder(this).setTitle("系统提示")
							.setMessage("是否放弃修改？").setPositiveButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									ad.dismiss();
								}
							}).setNegativeButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ad.dismiss();
									finish();
								}
							}).show();
			    }else
			    {
			    	finish();
			    } 
			  break;
			  
		  case R.id.shopsetting_layout_shophead:
			  	// The flag must be set before the popup opens, because onActivityResult reads it
			  	// later to choose which image view shows the picked picture.
			  	flagHeadOrCover = 1;
	    		//实例化SelectPicPopupWindow  
	    		popWindow = new SelectPicPopWindow(ShopSettingActivity.this, itemsOnClick);
	    		//显示窗口  
		        popWindow.showAtLocation(ShopSettingActivity.this.findViewById(R.id.shopsetting_layout_container), 
		        		Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置  
			  break;
		  case R.id.shopsetting_layout_cover:
				// Same popup as for the head image; a value of 2 routes the later result to the
				// cover view.
				flagHeadOrCover = 2;
	    		//实例化SelectPicPopupWindow  
	    		popWindow = new SelectPicPopWindow(ShopSettingActivity.this, itemsOnClick);
	    		//显示窗口  
		        popWindow.showAtLocation(ShopSettingActivity.this.findViewById(R.id.shopsetting_layout_container), 
		        		Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置  
			  break;
		  case R.id.shopsetting_layout_shopname:
			  	// The current text is saved first so onActivityResult can skip setting the view
			  	// when the returned text is the same.
			  	shopName = shopsettingTvShopname.getText().toString().trim();
				Intent intentShopName = new Intent(ShopSettingActivity.this,FormEditActivity.class);
				Bundle bundleShopName = new Bundle();
				// Type 20 is also used for the phone row and 21 for the description. The edit
				// screen reads these values; this class only passes them on.
				bundleShopName.putInt("textFromType", 20);
				bundleShopName.putString("textFromValue", shopName);
				intentShopName.putExtras(bundleShopName);
				startActivityForResult(intentShopName,SHOPNAME_REQ_CODE);
				overridePendingTransition(R.anim.open_from_bottom,0);
		    	break;
		  case R.id.shopsetting_layout_shopdesc:
			  	shopDesc = shopsettingTvShopdesc.getText().toString().trim();
				Intent intentShopDesc = new Intent(ShopSettingActivity.this,FormEditActivity.class);
				Bundle bundleShopDesc = new Bundle();
				bundleShopDesc.putInt("textFromType", 21);
				bundleShopDesc.putString("textFromValue", shopDesc);
				intentShopDesc.putExtras(bundleShopDesc);
				startActivityForResult(intentShopDesc,SHOPDESC_REQ_CODE);
				overridePendingTransition(R.anim.open_from_bottom,0);
		    	break;
		  case R.id.shopsetting_layout_shopmobile:
			  	shopMobile = shopsettingTvShopmobile.getText().toString().trim();
				Intent intentShopMobile = new Intent(ShopSettingActivity.this,FormEditActivity.class);
				Bundle bundleShopMobile = new Bundle();
				bundleShopMobile.putInt("textFromType", 20);
				bundleShopMobile.putString("textFromValue", shopMobile);
				// Only the phone row passes an input type, and it is plain text.
				bundleShopMobile.putInt("inputType", InputType.TYPE_CLASS_TEXT);
				intentShopMobile.putExtras(bundleShopMobile);
				startActivityForResult(intentShopMobile,SHOPMOBILE_REQ_CODE);
				overridePendingTransition(R.anim.open_from_bottom,0);
		    	break;
		  case R.id.shopsetting_layout_shoptime:
			  	// The title argument is not used by showSelectDialog; the dialog opens with a null
			  	// title.
			  	showSelectDialog("服务时间");
		    	break;
		  case R.id.shopsetting_shopvisit_switch:
			  // Each tap inverts the flag and redraws the switch. Nothing is sent until Save is
			  // confirmed.
			  if (isShopVisit){
				  isShopVisit = false;
			  }else {
				  isShopVisit = true;
			  }
			  initVisitSwitch();
			  break;
		  case R.id.shopsetting_shoppause_switch:
			  if (isShopOK){
				  isShopOK = false;
			  }else {
				  isShopOK = true;
			  }
			  initPauseSwitch();
			  break;
		}
	}
	
	/**
	 * 初始化时间选择框
	 */
	protected void initShopTimeDialog(){
		// Both wheels get their own array from the same source. Index 24 is read below, so the
		// array must have at least 25 entries or this throws.
		startTimeDatas = DicDataUtil.getShopTimesArray();
		endTimeDatas = DicDataUtil.getShopTimesArray();
		// Defaults are entry 0 for start and entry 24 for end until the server response or a wheel
		// move replaces them. Both wheels still start at item 0, so the end wheel does not show
		// its default.
		shopTimeStart = startTimeDatas[0];
		shopTimeEnd = endTimeDatas[24];
		
		llContent = new LinearLayout(this);
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		/**********************start********************/
		startTimeWheel = new WheelView(this);//starttime
		startTimeWheel.setVisibleItems(5); //设置可见条目
		startTimeWheel.setCyclic(false);// 不可循环滚动
		startTimeWheel.setAdapter(new ArrayWheelAdapter<String>(startTimeDatas));
		startTimeWheel.setCurrentItem(0);//初始化时显示的数据

		/**********************end*********************/
		endTimeWheel  = new WheelView(this);//endtime
		endTimeWheel.setVisibleItems(5); //设置可见条目
		endTimeWheel.setCyclic(false);// 不可循环滚动
		endTimeWheel.setAdapter(new ArrayWheelAdapter<String>(endTimeDatas));
		endTimeWheel.setCurrentItem(0);//初始化时显示的数据

		// Both wheels get weight 5 in the horizontal row, so they split the width evenly, start on
		// the left and end on the right.
		LinearLayout.LayoutParams paramsStartTime  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,5.0f);
		paramsStartTime.gravity = Gravity.LEFT;
		LinearLayout.LayoutParams paramsEndTime  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,5.0f);
		paramsEndTime.gravity = Gravity.RIGHT;
		llContent.addView(startTimeWheel, paramsStartTime);
		llContent.addView(endTimeWheel, paramsEndTime);
		
		//添加Changing监听  
		startTimeWheel.addChangingListener(this);
		// Registering this activity as listener routes every wheel scroll into onChanged, which
		// keeps the time fields in step.
		endTimeWheel.addChangingListener(this);
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The wheels are told apart by reference. The field changes as soon as a wheel moves, so
		// even after Cancel the new value stays and is what doUpdateShop sends, while the text
		// view changes only on Confirm.
		if (wheel == startTimeWheel) {
			int	pCurrent = startTimeWheel.getCurrentItem();
				shopTimeStart = startTimeDatas[pCurrent];  
		} else if (wheel == endTimeWheel) {
			int pCurrent = endTimeWheel.getCurrentItem();
				shopTimeEnd = endTimeDatas[pCurrent];  
		}
	}
	
	private void showSelectDialog(String title) {
		  // The builder comes from getInstance, and llContent is set as its view on every open.
		  // The isShowing check below keeps a second tap from showing it twice.
		  final MyDialogBuilder dialogBuilder = MyDialogBuilder.getInstance(this);
		   dialogBuilder
		    .withTitle(null)
		    .withMessage(null)
		    .withDuration(500)
		    .withButton1Text("确认")
		    .withButton2Text("取消")
		    .isCancelableOnTouchOutside(true)
		    .setCustomView(llContent,this)
		    .setButton1Click(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	// The row text is built from the fields that onChanged last set, e.g. "08:00" and
		    	// "20:00" give "08:00 - 20:00".
		    	shopsettingTvShoptime.setText(shopTimeStart+" - "+shopTimeEnd);
		      dialogBuilder.dismiss();
		   }
		   })
		    .setButton2Click(new View.OnClickListener() {

		     @Override
		     public void onClick(View v) {
		              dialogBuilder.dismiss();
		     }
		    });
		   if (!dialogBuilder.isShowing()) {
		    dialogBuilder.show();
		   }
		}
	
	/**
	 * 更新店铺信息 
	 */
	public void doUpdateShop(){
		// Checks run in order, and only the first failing one shows a message. The image check
		// looks at the head view, which has a drawable only if the layout set one or the user
		// picked a picture.
		if (shopsettingIvShophead.getDrawable() == null){
			Toast.makeText(ShopSettingActivity.this, "店铺封面必须上传", Toast.LENGTH_SHORT).show();
		}else if (null==shopsettingTvShopname.getText().toString().trim()||"".equals(shopsettingTvShopname.getText().toString().trim())){
			Toast.makeText(ShopSettingActivity.this, "店铺名称不能为空", Toast.LENGTH_SHORT).show();
		}else if (null==shopsettingTvShopdesc.getText().toString().trim()||"".equals(shopsettingTvShopdesc.getText().toString().trim())){
			Toast.makeText(ShopSettingActivity.this, "店铺简介不能为空", Toast.LENGTH_SHORT).show();
		}else if (null==shopsettingTvShopmobile.getText().toString().trim()||"".equals(shopsettingTvShopmobile.getText().toString().trim())){
			Toast.makeText(ShopSettingActivity.this, "服务电话不能为空", Toast.LENGTH_SHORT).show();
		}else if (null==shopTimeStart||"".equals(shopTimeStart)||null==shopTimeEnd||"".equals(shopTimeEnd)){
			Toast.makeText(ShopSettingActivity.this, "服务时间不能为空", Toast.LENGTH_SHORT).show();
		}else{
			RequestParams requestParams = new RequestParams();
			XzShop xs = new XzShop();
			xs.setShopname(shopsettingTvShopname.getText().toString().trim());
			xs.setShopdesc(shopsettingTvShopdesc.getText().toString().trim());
			xs.setShopservicemobile(shopsettingTvShopmobile.getText().toString().trim());
			xs.setShopservicestarttime(shopTimeStart);
			xs.setShopserviceendtime(shopTimeEnd);
			// Open maps to status 1 and paused to status 2, the reverse of the mapping used when
			// the shop is loaded.
			if (isShopOK){
				xs.setStatus(1);
			}else {
				xs.setStatus(2);
			}
			
			//图片传送 
			String url  = "shop/updateShop";
			// shopCoverPath is set only by a camera or gallery result, whichever of head or cover
			// was picked last.
			if (null!=shopCoverPath&&!"".equals(shopCoverPath)){
			  int degree = ImageUtil.getBitmapDegree(shopCoverPath);
		      // The image is rotated by its orientation degree. Upload uses 1024*16 = 16384 as the
		      // thumbnail argument, while previews use 120000.
		      Bitmap bitmap = ImageUtil.rotateBitmapByDegree(ImageUtil.createImageThumbnail(shopCoverPath, 1024*16),degree);
		      File file = ImageUtil.bitMapToFile(ShopSettingActivity.this, bitmap);
		      // The switch to the file endpoint happens only when the file exists and put
		      // succeeds. If put throws, the exception is logged and the plain endpoint is used
		      // without the file.
		      if (file != null) {
		    	  try {
						requestParams.put("file", file);
						url   = "shop/updateShopWithFile";
		    	  } catch (FileNotFoundException e) {
		    			Log.e("error==", "FileNotFoundException", e);
		    	    }
		      }

			}
			Log.i("shopJson--",JSON.toJSONString(xs));
			// shopId and the JSON string go with every update, whichever endpoint was chosen.
			requestParams.put("shopId", shopId);
			requestParams.put("shopJson", JSON.toJSONString(xs));
			// onStart shows the shared base dialog with a progress message, and onFinish dismisses
			// it, so it closes after success or failure.
			AsyncHttpClientUtil.post(url, requestParams, null, new TextHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					getBaseDialog().dismiss();
				}
				
				@Override
				public void onStart(){
					super.onStart();
					getBaseDialog().setMessage("更新中...");
					getBaseDialog().show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String res) {
					// An empty or blank body is ignored silently. Otherwise the body is parsed
					// into JsonBean and its status string decides the outcome.
					if (res != null && !"".equals(res.trim())) {
						JsonBean jb = JSON.parseObject(res,JsonBean.class);
						if (jb != null) {
							// This uses getStatus().equals without a null check, unlike
							// getShopData, so a response with no status field throws here.
							if (jb.getStatus().equals("1")) {
								Log.i("onSuccess==",jb.getMessage() );
								// Result code 100 reports a successful save to the caller before
								// this screen closes. Any other status shows the server's message
								// and keeps the screen open.
								setResult(100);
								finish();
							}else {
								Toast.makeText(ShopSettingActivity.this,jb.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				
			    @Override
				public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
			    	// A failed request only logs the HTTP status; the user sees just the progress
			    	// dialog closing.
			    	Log.i("onFailure==",""+statusCode);
				}

			});
			
		}
	}
	
	/**
	 * 获取店铺信息
	 */
	private void getShopData(){
		// Nothing is loaded when the user is not logged in, and the fields keep their layout and
		// default values.
		if (myApplication.isLogin()){
			RequestParams requestParams = new RequestParams();
			Log.i("getShopData---","开始获取数据");
			// The shop id is appended to the path, so a null id gives the path "shop/get/null".
			AsyncHttpClientUtil.get("shop/get/"+shopId, null, null, new TextHttpResponseHandler() {

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String res) {
					Log.i("getShopData--",res);
					if (res != null && !"".equals(res.trim())){
						JsonBean jb  = JSON.parseObject(res,JsonBean.class);
						// The content field holds a second JSON document, which is parsed again
						// into XzShop.
						if (jb.getStatus()!=null && jb.getStatus().equals("1")){
							XzShop xzShop = JSON.parseObject(jb.getContent(),XzShop.class);
							shopsettingTvShopname.setText(xzShop.getShopname());
							shopsettingTvShopdesc.setText(xzShop.getShopdesc());
							shopsettingTvShopmobile.setText(xzShop.getShopservicemobile());
							// Both the row text and the time fields are replaced, so a save made
							// without opening the wheel dialog sends the loaded hours.
							shopsettingTvShoptime.setText(xzShop.getShopservicestarttime()+" - "+xzShop.getShopserviceendtime());
							shopTimeStart = xzShop.getShopservicestarttime();
							shopTimeEnd   = xzShop.getShopserviceendtime();
							// Any status other than 1, for example 2, turns the open switch off,
							// and initPauseSwitch redraws it.
							int shopStatus = xzShop.getStatus(); 
							if (shopStatus == 1){
								isShopOK = true;
							}else {
								isShopOK = false;
							}
							initPauseSwitch();
							//加载店铺图片
							String imageUrl = "";
							List<ImageInfo> list = xzShop.getListImages();
							// Only the first image in the list is shown, and only in the cover
							// view. The head view is not filled from the server.
							if (list.size()>0){
								imageUrl = list.get(0).getUrl();
							}
							if (imageUrl!=null && !"".equals(imageUrl)){
								// The image address is built as Constants.SERVER, then the literal
								// "FILE", then the image's relative url.
								ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE"+imageUrl, shopsettingIvShopcover, Constants.imegeHeaderOptions);
							}
						}
					}					
				}
			    @Override
				public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				}
			});
		}
	}
	
	
	 //为弹出窗口popWindow实现监听类  
    private View.OnClickListener  itemsOnClick = new View.OnClickListener(){  
        public void onClick(View v) {  
        	// The popup is closed first on every tap, so an item with no match just closes it.
        	popWindow.dismiss();  
            switch (v.getId()) {  
                case R.id.btn_take_photo:  
    		        Intent intentCamera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );  
    		        // The camera writes its picture to fileUri, which is stored in a field so the
    		        // result handler can read the same path afterwards.
    		        fileUri = AppUtils.getOutputMediaFileUri(1);
    		        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

    		        startActivityForResult(intentCamera, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);  
                    break;  
                case R.id.btn_pick_photo:  
                	// The gallery returns a content URI in the result data, which onActivityResult
                	// turns into a file path.
                	Intent pickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);   
                	startActivityForResult(pickIntent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
                    break;  
                default:
                	break;
            }  
        }  
   }; 

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// This runs before any request code is checked, so every returning activity marks the page
		// as edited.
		edit_status = true;
		super.onActivityResult(requestCode, resultCode, data);
			// The three text requests accept only result code 100 and read the "textReturnValue"
			// extra. Any other code, such as a cancel, leaves the view unchanged.
			if (requestCode == SHOPNAME_REQ_CODE)
			{
				if (resultCode == 100) // 如果从明细界返回，更新界面数据
				{
					String shopRetName = data.getExtras().get("textReturnValue").toString();
					// The view is rewritten only when the returned text differs from what was
					// saved when the edit screen opened.
					if (!shopRetName.equals(shopName)){
						shopsettingTvShopname.setText(shopRetName);
					}
				}
			}else if (requestCode == SHOPDESC_REQ_CODE)
			{
				if (resultCode == 100) // 如果从明细界返回，更新界面数据
				{
					String shopRetDesc = data.getExtras().get("textReturnValue").toString();
					if (!shopRetDesc.equals(shopDesc)){
						shopsettingTvShopdesc.setText(shopRetDesc);
					}
				}
			}else if (requestCode == SHOPMOBILE_REQ_CODE)
			{
				if (resultCode == 100) // 如果从明细界返回，更新界面数据
				{
					String shopRetMobile = data.getExtras().get("textReturnValue").toString();
					if (!shopRetMobile.equals(shopMobile)){
						shopsettingTvShopmobile.setText(shopRetMobile);
					}
				}
			}else if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
				// Only RESULT_OK is handled, so a cancelled capture leaves the views and
				// shopCoverPath unchanged.
				if (RESULT_OK == resultCode) {
					// The flag set when the popup opened decides which view shows the image: 1 is
					// the head view and 2 is the cover view.
					if (flagHeadOrCover == 1){
						Log.d(LOG_TAG, "RESULT_OK");
						// With EXTRA_OUTPUT set, the camera result is read from fileUri, whether
						// or not data comes back.
						if (null != fileUri) {
							
							int degree = ImageUtil.getBitmapDegree(fileUri.getPath());
							  Bitmap bitmap = ImageUtil.rotateBitmapByDegree(ImageUtil.createImageThumbnail(fileUri.getPath(), 120000),degree);
							  shopsettingIvShophead.setImageBitmap(bitmap);
							  // Head and cover share shopCoverPath, so a later pick of either one
							  // overwrites it.
							  shopCoverPath  = fileUri.getPath(); 
						}
					}else if (flagHeadOrCover == 2){
						Log.d(LOG_TAG, "RESULT_OK");
						if (null != fileUri) {
							  int degree = ImageUtil.getBitmapDegree(fileUri.getPath());
							  Bitmap bitmap = ImageUtil.rotateBitmapByDegree(ImageUtil.createImageThumbnail(fileUri.getPath(), 120000),degree);
							  shopsettingIvShopcover.setImageBitmap(bitmap);
							  shopCoverPath  = fileUri.getPath(); 
						}
					}
					
				}
			}

			//相册选择目录
		    if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE && RESULT_OK == resultCode){
	            // RESULT_OK = -1
	            Uri          selectedImage = data.getData();  
	            // The "_data" column where the actual filename is stored  
	            String picturePath = ImageUtil.getPicturePath(this, selectedImage);
	            // No cursor, no row or no DATA column: the pick changes nothing.
	            if (picturePath == null) return;
	              
	            // The gallery result is handled in its own if statement after the chain above,
	            // with the same head or cover choice. The early return leaves shopCoverPath and
	            // the views unchanged.
	            if (flagHeadOrCover == 1){
	            	int degree = ImageUtil.getBitmapDegree(picturePath);
	            	Bitmap bitmap = ImageUtil.rotateBitmapByDegree(ImageUtil.createImageThumbnail(picturePath, 120000),degree);
	            	shopsettingIvShophead.setImageBitmap(bitmap);
	            	shopCoverPath  = picturePath;
	            }else if (flagHeadOrCover == 2){
	            	int degree = ImageUtil.getBitmapDegree(picturePath);
			        Bitmap bitmap = ImageUtil.rotateBitmapByDegree(ImageUtil.createImageThumbnail(picturePath, 120000),degree);
			        shopsettingIvShopcover.setImageBitmap(bitmap);
			        shopCoverPath  = picturePath;
	            }
		    }  
		
}}
