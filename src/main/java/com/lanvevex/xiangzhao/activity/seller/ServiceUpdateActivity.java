/*
 * Loads one existing service by the ID passed in the starting intent, fills the edit form with its
 * fields and pictures, and sends the edited form back together with added and removed pictures.
 * onCreate binds the views and the unit spinner, then getServiceData fetches the service and
 * replaces catalogId, the unit selection and the picture strip. New pictures come from the camera
 * or the gallery through onActivityResult and are kept in imageUrlsMap under a timestamp key,
 * while server pictures the user removes are collected as IDs in removeImages. The catalog editor
 * returns a new catalogId through the same onActivityResult. doSubmitService checks the fields,
 * asks for confirmation, then posts the service JSON, the compressed new pictures and the removed
 * IDs in one request.
 */
package com.lanvevex.xiangzhao.activity.seller;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.activity.FormEditActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.ImageUtil;
import com.lanvevex.xiangzhao.view.SelectPicPopWindow;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务更新界面
 *
 */
public class ServiceUpdateActivity extends BaseActivity implements OnClickListener {
    //编辑目录活动请求码
    private static final int EDIT_CATALOG_ACTIVITY_REQ_CODE = 10;
    private TextView tvBarTitle;
    private ImageButton btnBack;
	private RelativeLayout serviceaddRlClass;
	private TextView serviceaddTvClassval;
	private LinearLayout serviceaddImageContainer;
	private ImageView serviceaddImgaddBtn;
	private EditText serviceaddEtServicename;
	private EditText serviceaddEtServicedesc;
	private EditText serviceaddEtServicebuy;
	private EditText serviceaddEtPriace;
	private Spinner unitSpinner;
	private TextView serviceaddTvPriace;
	private TextView serviceaddTvServicebuy;
	private TextView serviceaddTvServicedesc;
	private TextView serviceaddTvServicename;
	private String catalogId;
	private String shopId;
    private AlertDialog ad;
    private String[] unitArray;
    /**
     * Assigned only by the spinner's selection listener, so the unit that is submitted is whatever
     * the spinner last reported.
     */
    private String currentServiceUnit;
    /**
     * ID of the service being edited, read from the starting intent's extras. It is used both to
     * fetch the service and as the ID of the object sent on submit.
     */
    private String serviceId;
    
    
    private ImageView serviceaddClassGoto;
	private SelectPicPopWindow popWindow;
	/**
	 * Maps a timestamp string, which is also the tag of the picture's view, to the local file path
	 * of a picture added on this screen. Only these entries are compressed and uploaded on submit;
	 * pictures loaded from the server are never put here.
	 */
	private Map imageUrlsMap=new HashMap();
	/**
	 * 服务器返回的服务图片URL地址集合
	 */
	private List<String> serviceCoverUrlList;
	
	//删除的图片集合
	private List<String> removeImages=new ArrayList<String>();
	
	/**
	 * 弹出图片选择菜单的OnClickListener
	 */
    private OnClickListener  itemsOnClick = new OnClickListener(){
        // The popup is dismissed first. The camera branch stores its output URI in fileUri before
        // launching, because the result handler for request 5 reads the photo from that path and
        // not from the returned intent. Request 6 is the gallery pick.
        public void onClick(View v) {
            popWindow.dismiss();
            Intent intent;
            switch (v.getId()) {
            case R.id.btn_take_photo:
            	intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	    //指定图片的保存地址
        	    fileUri = AppUtils.getOutputMediaFileUri(1);
        	    intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
        	    startActivityForResult(intent, 5);
                break;
            case R.id.btn_pick_photo:
        	    intent = new Intent(Intent.ACTION_PICK,    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        	    startActivityForResult(intent, 6);
                break;
            default:
                break;
            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// serviceId is taken from the extras before the views are bound. If there are no extras it
		// stays null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serviceadd);	
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				serviceId = bundle.getString("serviceId");
			}
		}
		initMainActivityBar();
		serviceaddRlClass = (RelativeLayout) findViewById(R.id.serviceadd_rl_class);
		serviceaddTvClassval = (TextView) findViewById(R.id.serviceadd_tv_classval);
		serviceaddImageContainer = (LinearLayout) findViewById(R.id.serviceadd_image_container);
		serviceaddImgaddBtn = (ImageView) findViewById(R.id.serviceadd_imgadd_btn);	
		serviceaddEtServicename = (EditText) findViewById(R.id.serviceadd_et_servicename);
		serviceaddEtServicedesc = (EditText) findViewById(R.id.serviceadd_et_servicedesc);
		serviceaddEtServicebuy = (EditText) findViewById(R.id.serviceadd_et_servicebuy);
		serviceaddEtPriace = (EditText) findViewById(R.id.serviceadd_et_priace);
		
		serviceaddRlClass.setOnClickListener(this);
		serviceaddImgaddBtn.setOnClickListener(this);
		findViewById(R.id.submit_icon_yello).setOnClickListener(this);
		//初始化单位选择下拉列表
		unitSpinner = (Spinner) findViewById(R.id.serviceadd_unit_spinner);
		//将可选内容与ArrayAdapter连接起来
		unitArray = getResources().getStringArray(R.array.serviceUnitArray);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServiceUpdateActivity.this, android.R.layout.simple_spinner_item, unitArray);
		//设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//将adapter添加到spinner中
		unitSpinner.setAdapter(adapter);
		// The listener is the only place currentServiceUnit is set, including when getServiceData
		// later calls setSelection.
		unitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos,
		            long id) {
		    	currentServiceUnit = unitArray[pos];
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		// catalogId starts from the shop's catalog. Loading the service replaces it with the
		// service's own catalog, and the catalog editor may replace it again.
		shopId=myApplication.getShopId();
		catalogId=myApplication.getShopCatalogId();
		
		//查询详情
		getServiceData(serviceId);
	}
	
	//初始化服务编辑面板
	private void getServiceData(String serviceId) {
		RequestParams rp= new RequestParams();   
		// Fetches the service with a GET to "service/get/" followed by the ID. The shared progress
		// dialog is shown in onStart and dismissed in onFinish, so it closes on success and on
		// failure alike.
		AsyncHttpClientUtil.get("service/get/"+serviceId, rp,null, new TextHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				getBaseDialog().dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				getBaseDialog().setMessage("加载中...");
				getBaseDialog().show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String res) {
					if (res != null && !"".equals(res.trim())) {
						// Any exception thrown while parsing or filling the form is caught and
						// dropped, so the form can end up partly filled and no message is shown. A
						// failed request likewise does nothing.
						try {
							JsonBean jb = JSON.parseObject(res, JsonBean.class);
							if (jb != null) {
								// Only a status of "1" fills the form; any other status leaves the
								// fields empty and shows no message.
								if (jb.getStatus().equals("1")) {
									Log.i("customList---", jb.getContent());
									XzService xzService=JSON.parseObject(jb.getContent(), XzService.class);
									
									if(xzService!=null){
										serviceaddEtServicename.setText(xzService.getServicename());
										serviceaddEtServicedesc.setText(xzService.getServicedesc());
										serviceaddEtServicebuy.setText(xzService.getServicebuydesc());
										serviceaddEtPriace.setText(""+xzService.getServiceprice());
										serviceaddTvClassval.setText(AppUtils.getCatalogName(xzService.getServicecatalogid()));
										// Overwrites the shop catalog set in onCreate, so a submit
										// without opening the catalog editor sends the service's
										// own catalog.
										catalogId=xzService.getServicecatalogid();
										//默认服务单位
										int index=Arrays.asList(unitArray).indexOf(xzService.getServiceunitid());
										if(index>=0){
											unitSpinner.setSelection(index);
										}
										final List<ImageInfo> imageUrlList = xzService.getListImages();
										for(int i=0;i<imageUrlList.size();i++){
											ImageView im = new ImageView(ServiceUpdateActivity.this);
											im.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
											im.setPadding(4, 2, 4, 2);
											//存入图片ID
											im.setTag(imageUrlList.get(i).getId());
											//监听删除服务
											im.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(final View view) {												
													new AlertDialog.Builder(ServiceUpdateActivity.this)
													.setTitle("删除此图片？")
													.setIcon(android.R.drawable.ic_dialog_info)
													.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {	
																serviceaddImageContainer.removeView(view);
																removeImages.add(view.getTag() + "");
															}
														}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {	
															}
														}).show();
													}});
											//加载图片
											ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE"+imageUrlList.get(i).getUrl(), im,
													Constants.imegeServiceOptions);
											// Inserting at index i keeps the server's order at the
											// front of the strip. Pictures added later go to index
											// 0, so they appear ahead of these.
											serviceaddImageContainer.addView(im,i);//从前开始添加图片
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		});
	}
	
	//初始化导航栏
	protected void initMainActivityBar() {
		// The back button goes through this activity's onClick, which only finishes without
		// saving.
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("服务更新");
	}	
	//按钮点击监听事件
	@Override
	public void onClick(View view) {
		// One handler serves the back button, the catalog row, the add-picture button and the
		// submit icon, told apart by view ID.
		switch (view.getId()) {
		case R.id.ib_main_bar_back:
			finish();
			break;
		case R.id.serviceadd_rl_class:
			//启动目录类型编辑页面
			Intent intentCatalog = new Intent(ServiceUpdateActivity.this, FormEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("textFromType", 23);
			// The current catalog label is passed as the editor's default text. The answer comes
			// back through onActivityResult with EDIT_CATALOG_ACTIVITY_REQ_CODE.
			bundle.putString("defaultText", serviceaddTvClassval.getText().toString());
			intentCatalog.putExtras(bundle);
			startActivityForResult(intentCatalog, EDIT_CATALOG_ACTIVITY_REQ_CODE);
			//动态显示动画
			overridePendingTransition(R.anim.open_from_bottom, 0);
			break;

		case R.id.serviceadd_imgadd_btn:
			//创建popWindow对象
			popWindow = new SelectPicPopWindow(ServiceUpdateActivity.this, itemsOnClick);
			//显示窗口
			popWindow.showAtLocation(this.findViewById(R.id.serviceadd_imgadd_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.submit_icon_yello:
			doSubmitService();
			break;

		default:
			break;
		}			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Three request codes arrive here: 5 from the camera, 6 from the gallery and
		// EDIT_CATALOG_ACTIVITY_REQ_CODE from the catalog editor. A cancelled camera or gallery
		// result adds nothing.
		if(5==requestCode){ //相机请求代码
			// The photo is read from fileUri, which was set before the camera was launched,
			// whether or not the camera returns intent data.
			if(RESULT_OK ==resultCode){                //如果返回取得照片	
                  ImageView imageView = new ImageView(ServiceUpdateActivity.this);
            	  imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            	  imageView.setPadding(4, 2, 4, 2);
                  //先得到图片旋转角度
                  int degree = ImageUtil.getBitmapDegree(fileUri.getPath());				
                  Bitmap bitmap = ImageUtil.rotateBitmapByDegree(ImageUtil.createImageThumbnail(fileUri.getPath(),160000), degree);           
                  imageView.setImageBitmap(bitmap);
                  //监听删除服务
                  imageView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(final View view) {						
							new AlertDialog.Builder(ServiceUpdateActivity.this)
							.setTitle("删除此图片？")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										serviceaddImageContainer.removeView(view);
										// The map entry is found through the view's tag. The tag
										// is set a few lines below, after the listener is
										// attached, but it is already in place before any click
										// can happen.
										imageUrlsMap.remove(view.getTag());
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {	
									}
								}).show();
							}});
                  serviceaddImageContainer.addView(imageView, 0);//从前开始添加图片
                  //加入图片URL地址集合
                  String time=""+System.currentTimeMillis();
                  imageView.setTag(time);
                  imageUrlsMap.put(time,fileUri.getPath());
			}
		}else if(requestCode == 6){ //相册请求代码
			if(RESULT_OK ==resultCode){                //如果返回取得照片	
	              // A gallery pick returns a content URI, which is turned into a file path because
	              // the thumbnail, rotation and upload code all work on paths.
	              Uri selectedImage = data.getData();  
	              String picturePath = ImageUtil.getPicturePath(this, selectedImage);
	              // No cursor, no row or no DATA column: the pick adds no picture.
	              if (picturePath == null) return;
	              ImageView imageView = new ImageView(ServiceUpdateActivity.this);
            	  imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            	  imageView.setPadding(4, 2, 4, 2);
                  //先得到图片旋转角度
                  int degree = ImageUtil.getBitmapDegree(picturePath);
                  Bitmap bitmap = ImageUtil.rotateBitmapByDegree(ImageUtil.createImageThumbnail(picturePath,160000), degree);           
                  imageView.setImageBitmap(bitmap);
                //监听删除服务
                  imageView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(final View view) {						
							new AlertDialog.Builder(ServiceUpdateActivity.this)
							.setTitle("删除此图片？")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										serviceaddImageContainer.removeView(view);
										imageUrlsMap.remove(view.getTag());
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {	
									}
								}).show();
							}});
                  serviceaddImageContainer.addView(imageView, 0);//从前开始添加图片               
                  //加入图片URL地址集合
                  String time=""+System.currentTimeMillis();
                  Log.i("time===", time);
                  imageView.setTag(time);
                  // The map keeps the original path. On submit the file is read again and
                  // compressed a second time, separately from this preview.
                  imageUrlsMap.put(time,picturePath);
          	}
		}else if(requestCode == EDIT_CATALOG_ACTIVITY_REQ_CODE){
			//目录编辑
			if(EDIT_CATALOG_ACTIVITY_REQ_CODE== requestCode &&100 == resultCode && data != null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					// The editor returns "id:name", for example "12:Cleaning", which gives
					// catalogId "12" and the label "Cleaning". A value that splits into any other
					// count, such as "12:A:B", is ignored.
					String[] catalogs = bundle.getString("textReturnValue").split(":");
					if(catalogs != null && catalogs.length == 2){
						catalogId=catalogs[0];
						serviceaddTvClassval.setText(catalogs[1]);
					}
				}
			}
		}
	}
	
	/**
	 * Fields are checked in this order: catalog, name, description, purchase description, price.
	 * The first empty one, after trimming, shows its message and stops; the service is sent only
	 * after the user confirms.
	 */
	public void doSubmitService() {
		if(catalogId==null||"".equals(catalogId)){
			Toast.makeText(ServiceUpdateActivity.this, "服务分类不能为空", Toast.LENGTH_SHORT).show();
			return;
		}if(serviceaddEtServicename.getText().toString().trim()==null||"".equals(serviceaddEtServicename.getText().toString().trim())){
			Toast.makeText(ServiceUpdateActivity.this, "服务名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}if(serviceaddEtServicedesc.getText().toString().trim()==null||"".equals(serviceaddEtServicedesc.getText().toString().trim())){
			Toast.makeText(ServiceUpdateActivity.this, "服务描述不能为空", Toast.LENGTH_SHORT).show();
			return;
		}if(serviceaddEtServicebuy.getText().toString().trim()==null||"".equals(serviceaddEtServicebuy.getText().toString().trim())){
			Toast.makeText(ServiceUpdateActivity.this, "购买描述不能为空", Toast.LENGTH_SHORT).show();
			return;
		}if(serviceaddEtPriace.getText().toString().trim()==null||"".equals(serviceaddEtPriace.getText().toString().trim())){
			Toast.makeText(ServiceUpdateActivity.this, "服务时间不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
					
		// ad is kept in a field so the button handlers can dismiss it. The positive button carries
		// the cancel label and only closes the dialog; the negative button carries the confirm
		// label and runs the upload.
		ad = new AlertDialog.Builder(ServiceUpdateActivity.this)
				.setTitle("系统提示")
				.setMessage("确定发布服务？")
				.setPositiveButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ad.dismiss();
					}
				})
				.setNegativeButton("确认",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					ad.dismiss();
					RequestParams rp = new RequestParams(); // 上传参数
					XzService xs=new XzService();
				    // Setting the ID of the loaded service makes the request name this service
				    // instead of creating a new one.
				    xs.setId(serviceId);
					xs.setCreateuserid(MyApplication.getInstance().getUserId_2());
					xs.setServicecatalogid(catalogId);
					xs.setServiceunitid(currentServiceUnit);
					xs.setServicename(serviceaddEtServicename.getText().toString().trim());
					xs.setServicedesc(serviceaddEtServicedesc.getText().toString().trim());
					// The price text must parse as a decimal, for example "12.50". Text that does
					// not gets the same message as an empty price, and nothing is sent.
					try {
						xs.setServiceprice(new BigDecimal(serviceaddEtPriace.getText().toString().trim()));
					} catch (NumberFormatException e) {
						Toast.makeText(ServiceUpdateActivity.this, "服务时间不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					xs.setServicebuydesc(serviceaddEtServicebuy.getText().toString().trim());
					xs.setServiceshopid(shopId);
					
					// The upload array follows the map's value order. Each new picture is read
					// from its path, turned by its stored angle, compressed and written to a new
					// file; pictures loaded from the server are not sent again.
					List<String> lists=new ArrayList<String>(imageUrlsMap.values());
					File[] files=new File[lists.size()];
					for(int i=0;i<lists.size();i++){
						String url=lists.get(i);
						Log.i("url===", url);
						//先得到图片旋转角度
						int degree = ImageUtil.getBitmapDegree(url);
						//压缩并旋转图片后转为文件
						Bitmap bitmap=ImageUtil.rotateBitmapByDegree(ImageUtil.createImageThumbnail(url,120000), degree);
						files[i]=ImageUtil.bitMapToFile(ServiceUpdateActivity.this, bitmap);
					}
					// IDs are joined with a comma after each one, so "a" and "b" give "a,b,". With
					// no removals an empty string is sent.
					String delFiles = "";
					for(int i=0;i<removeImages.size();i++){
						delFiles += removeImages.get(i) + ",";
					}
					Log.i("json--", JSON.toJSONString(xs));
					rp.put("json", JSON.toJSONString(xs));
					rp.put("delImages", delFiles);
					Log.i("delImages--", "" + delFiles);
					rp.put("account", MyApplication.getInstance().getUserAccount());
					// If a file cannot be found, the error is only logged and the request is still
					// posted.
					try {
						//上传图片
						rp.put("file", files);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Posts everything in one request to "service/updateServiceAndImage", with the
					// same progress dialog handling as the load.
					AsyncHttpClientUtil.post("service/updateServiceAndImage", rp,null, new TextHttpResponseHandler(){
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
								// A blank response body ends here with no message and the screen
								// stays open.
								if (res != null && !"".equals(res.trim())) {
									JsonBean jb = JSON.parseObject(res, JsonBean.class);
									if (jb != null) {
										// Status "1" sets result code 100 for the caller and
										// closes the screen. Any other status shows the server's
										// message and keeps the edits so the user can try again.
										if (jb.getStatus().equals("1")) {
											Log.i("onSuccess==", jb.getMessage());
											ServiceUpdateActivity.this.setResult(100);
											ServiceUpdateActivity.this.finish();
										} else {
											Toast.makeText(ServiceUpdateActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(ServiceUpdateActivity.this, "数据传输异常", Toast.LENGTH_SHORT).show();
									}
								}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// On a transport failure the status code is logged and a generic
							// message is shown, and the form stays as it was.
							Log.i("onFailure==", "" + statusCode);
							Toast.makeText(ServiceUpdateActivity.this, "数据传输异常", Toast.LENGTH_SHORT).show();
						}
					});	
				}}).show();

	}
}
