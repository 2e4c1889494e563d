/*
 * Runs the screen where a seller fills in a service offer (catalog, name, description, purchase
 * notes, price, unit and photos) and posts it to the "service/insert" endpoint. Photos come back
 * through onActivityResult from camera, gallery or crop screens, and each is shown as a thumbnail
 * in the image container while its local path is kept in imageUrlsMap under the thumbnail's tag.
 * doSubmitService checks the text fields, asks for confirmation, then re-encodes every stored path
 * into a file and sends them with the service as JSON. On a success status the activity returns
 * result code 100 and closes.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.activity.FormEditActivity;
import com.lanvevex.xiangzhao.activity.PhotoEditActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务信息发布
 */
public class ServiceAddActivity extends BaseActivity implements OnClickListener {

    private TextView tvBarTitle;
    private ImageButton btnBack;
    private RelativeLayout serviceaddRlClass;
    private TextView serviceaddTvClassval;
    private ImageView serviceaddClassGoto;
    private LinearLayout serviceaddImageContainer;
    private ImageView serviceaddImgaddBtn;
    private EditText serviceaddEtServicename;
    private EditText serviceaddEtServicedesc;
    private EditText serviceaddEtServicebuy;
    private TextView serviceaddTvPriace;
    private EditText serviceaddEtPriace;
    private TextView serviceaddTvServicename;
    private TextView serviceaddTvServicedesc;
    private TextView serviceaddTvServicebuy;
    private List<String> serviceCoverUrlList;
    /**
     * Request code for the catalog picker; onActivityResult matches it and then expects result
     * code 100 from FormEditActivity.
     */
    private static final int EDIT_CATALOG_ACTIVITY_REQ_CODE = 10;
    private String catalogId;
    private String shopId;
    private AlertDialog ad;
    private Spinner unitSpinner;
    private String[] unitArray;
    /**
     * Text of the chosen unit, taken straight from unitArray; it stays null until the spinner
     * reports a selection and is sent as the service unit id.
     */
    private String currentServiceUnit;

    private String serviceUnitId;

    /**
     * Maps each thumbnail's tag (the millisecond time when it was added, as text) to the local
     * file path of its image, so deleting a thumbnail can drop the matching path; submit reads
     * only the values.
     */
    private Map imageUrlsMap = new HashMap();

    /**
     * 上传服务图片
     */
    private SelectPicPopWindow popWindow;

    /**
     * Binds the form views, wires clicks to this activity's onClick, fills the unit spinner from
     * the serviceUnitArray resource and presets the catalog from the application state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serviceadd);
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


        // The spinner shows unitArray in resource order, so a position from the listener indexes
        // that same array.
        unitSpinner = (Spinner) findViewById(R.id.serviceadd_unit_spinner);
        unitArray = getResources().getStringArray(R.array.serviceUnitArray);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, unitArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(adapter);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                currentServiceUnit = unitArray[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //从myApplication中获取当前的shopid,catalogid
        shopId = myApplication.getShopId();
        // The catalog id and its shown name both come from the application, so a catalog already
        // counts as chosen until the picker returns a different one.
        catalogId = myApplication.getShopCatalogId();
        serviceaddTvClassval.setText(myApplication.getShopCatalogName());
    }


    /**
     * Shows the back button and the title bar text; back clicks go to onClick, which closes the
     * screen.
     */
    protected void initMainActivityBar() {
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("服务发布");
    }

    @Override
    public void onClick(View view) {
        //关闭键盘
        InputMethodManager imm= (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before every click is handled, so neither the picker screens nor
        // the confirm dialog open over an open keyboard.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);

        // Catalog row opens the picker, the add-image button opens the crop screen (request 777),
        // the submit icon starts validation, and back finishes the activity.
        switch (view.getId()) {
            case R.id.serviceadd_rl_class://服务分类
                Intent intentCatalog = new Intent(this, FormEditActivity.class);
                Bundle b = new Bundle();
                // The type value and the current catalog name are passed as extras; the picker
                // answers with "id:name" text under "textReturnValue".
                b.putInt("textFromType", 23);
                b.putString("defaultText", myApplication.getShopCatalogName());
                intentCatalog.putExtras(b);
                startActivityForResult(intentCatalog, EDIT_CATALOG_ACTIVITY_REQ_CODE);
                //跳转动画设置
                this.overridePendingTransition(R.anim.open_from_bottom, 0);
                break;
            case R.id.serviceadd_imgadd_btn://服务图片上传
                Intent clipIntent = new Intent(this, PhotoEditActivity.class);
                startActivityForResult(clipIntent, 777);
                break;
            case R.id.submit_icon_yello://发布服务信息
                doSubmitService();
                break;
            case R.id.ib_main_bar_back://返回
                this.finish();
                break;
        }

    }


    /**
     * Handles four request codes: 5 for a camera shot written to fileUri, 6 for a gallery pick,
     * the catalog code for the picker, and 777 for a cropped file. The three image branches build
     * the same 120 by 120 thumbnail view, each with a delete-on-confirm listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the camera, data is null on success because the photo was written to fileUri given
        // as EXTRA_OUTPUT; the path is read from fileUri instead.
        if (5 == requestCode) {
            if (Activity.RESULT_OK == resultCode && data == null) {

                ImageView iv = new ImageView(this);
                LayoutParams params = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Width and height are fixed in pixels after the WRAP_CONTENT constructor, so
                // every thumbnail is 120 by 120 and FIT_XY stretches the bitmap to fill it.
                params.width = 120;
                params.height = 120;
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);

                // The rotation degree is read from the original file and applied to the thumbnail,
                // so a photo stored sideways is shown upright.
                int degree = ImageUtil.getBitmapDegree(fileUri.getPath());
                Bitmap bitmap = ImageUtil.createImageThumbnail(fileUri.getPath(), 160 * 1000);
                //根据显示旋转bitmap
                bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
                iv.setImageBitmap(bitmap);
                // Tapping a thumbnail asks to delete it; confirming removes the view and the map
                // entry found by the view's tag, so that image is no longer uploaded.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new AlertDialog.Builder(ServiceAddActivity.this)
                                .setTitle("删除此图片？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击确定按钮移除该view
                                serviceaddImageContainer.removeView(v);
                                imageUrlsMap.remove(v.getTag());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });
                // Index 0 places the new thumbnail first in the container, ahead of the add button
                // and earlier images.
                serviceaddImageContainer.addView(iv, 0);
                // The tag is set after the listener is attached but before any tap can happen, and
                // the same text is used as the map key so removal finds the path.
                String time = System.currentTimeMillis() + "";
                iv.setTag(time);
                imageUrlsMap.put(time, fileUri.getPath());
            }
        } else if (requestCode == 6) {
            // A gallery pick returns a content Uri, so the file path is looked up in its DATA
            // column.
            if (Activity.RESULT_OK == resultCode) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Only the first row is read, since a single picked image yields one row; the
                // cursor is closed before the path is used.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                ImageView iv = new ImageView(this);
                LayoutParams params = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = 120;
                params.height = 120;
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                int degree = ImageUtil.getBitmapDegree(picturePath);
                Bitmap bitmap = ImageUtil.createImageThumbnail(picturePath, 160 * 1000);
                //根据显示旋转bitmap
                bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
                iv.setImageBitmap(bitmap);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new AlertDialog.Builder(ServiceAddActivity.this)
                                .setTitle("删除此图片？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击确定按钮移除该view
                                serviceaddImageContainer.removeView(v);
                                imageUrlsMap.remove(v.getTag());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });
                serviceaddImageContainer.addView(iv, 0);
                String time = System.currentTimeMillis() + "";
                Log.i("time===", time);
                iv.setTag(time);

                imageUrlsMap.put(time, picturePath);
            }
        } else if (requestCode == EDIT_CATALOG_ACTIVITY_REQ_CODE) {
            // The picker signals a chosen value with result code 100, not RESULT_OK.
            if (100 == resultCode) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String textFull = bundle.getString("textReturnValue");
                        // The value must split into exactly two parts, for example "12:Cleaning"
                        // gives catalogId "12" and label "Cleaning"; text with no colon or more
                        // than one colon is ignored and the old catalog stays.
                        String[] textResults = textFull.split(":");
                        if (textResults != null && textResults.length == 2) {
                            catalogId = textResults[0];
                            serviceaddTvClassval.setText(textResults[1]);
                        }
                    }
                }
            }
        } else if (requestCode == 777 && resultCode == RESULT_OK) {//图片剪切返回
            // The crop screen returns the saved file's path as the "ClipFilePath" extra; an empty
            // or missing path adds no thumbnail.
            String filepath = data.getStringExtra("ClipFilePath");
            Log.d("xx", "filepaht:::" + filepath);
            if (!"".equals(filepath) && filepath != null) {
                ImageView iv = new ImageView(this);
                LayoutParams params = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = 120;
                params.height = 120;
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                int degree = ImageUtil.getBitmapDegree(filepath);
                Bitmap bitmap = ImageUtil.createImageThumbnail(filepath, 160 * 1000);
                //根据显示旋转bitmap
                bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
                iv.setImageBitmap(bitmap);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new AlertDialog.Builder(ServiceAddActivity.this)
                                .setTitle("删除此图片？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击确定按钮移除该view
                                serviceaddImageContainer.removeView(v);
                                imageUrlsMap.remove(v.getTag());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });
                serviceaddImageContainer.addView(iv, 0);
                String time = System.currentTimeMillis() + "";
                Log.i("time===", time);
                iv.setTag(time);

                imageUrlsMap.put(time, filepath);
            }


        }
    }

    //选择图片窗口监听
    private OnClickListener itemsOnClick = new OnClickListener() {
        // Handles the photo source menu: it closes the popup, then starts either the camera
        // (request 5) or the gallery (request 6), whose results arrive in onActivityResult.
        @Override
        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    //拍照后得到图片
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    //将拍照后返回的图片保存在这个路径
                    fileUri = AppUtils.getOutputMediaFileUri(1);
                    // fileUri is set before the camera starts because the request 5 branch reads
                    // the photo from that same Uri.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, 5);
                    break;

                case R.id.btn_pick_photo:
                    //打开手机本地相册，选择图片
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, 6);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * 提交用户添加的服务
     */
    public void doSubmitService() {

        // Checks run in order and stop at the first empty field, showing only that field's
        // message; the price field is the one reported as the service time.
        if (catalogId == null || "".equals(catalogId)) {
            Toast.makeText(this, "服务分类不能为空", Toast.LENGTH_SHORT).show();
        }else if (serviceaddEtServicename.getText().toString().trim() == null || "".equals(serviceaddEtServicename.getText().toString().trim())) {
            Toast.makeText(this, "服务名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (serviceaddEtServicedesc.getText().toString().trim() == null || "".equals(serviceaddEtServicedesc.getText().toString().trim())) {
            Toast.makeText(this, "服务描述不能为空", Toast.LENGTH_SHORT).show();
        } else if (serviceaddEtServicebuy.getText().toString().trim() == null || "".equals(serviceaddEtServicebuy.getText().toString().trim())) {
            Toast.makeText(this, "购买描述不能为空", Toast.LENGTH_SHORT).show();
        } else if (serviceaddEtPriace.getText().toString().trim() == null || "".equals(serviceaddEtPriace.getText().toString().trim())) {
            Toast.makeText(this, "服务时间不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The button labelled cancel is set as the positive button and only dismisses; the one
            // labelled confirm is the negative button and does the upload.
            ad = new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确定发布服务？").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ad.dismiss();
                }
            }).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ad.dismiss();
                    RequestParams requestParams = new RequestParams();

                    XzService xs = new XzService();

                    // Location, city, province and the creator id are copied from the application
                    // state at the moment of confirming, not when the screen opened.
                    xs.setLat(new BigDecimal(myApplication.getLat())); //设置服务纬度
                    xs.setLon(new BigDecimal(myApplication.getLon()));  //设置服务经度
                    xs.setCitycode(myApplication.getCityCode());//设置服务所在城市编码
                    xs.setCityname(myApplication.getCityName());//设置服务所在城市名称
                    xs.setProvincename(myApplication.getProvinceName());//设置服务所在省名称
                    xs.setCreateuserid(MyApplication.getInstance().getUserId_2());//设置服务发布者ID
                    xs.setServicecatalogid(catalogId);//设置服务分类
                    // The unit text from the spinner is sent as the unit id, and the current time
                    // in milliseconds as the creation time.
                    xs.setServiceunitid(currentServiceUnit);//设置服务单位
                    xs.setCreatetime(System.currentTimeMillis());
                    xs.setServicename(serviceaddEtServicename.getText().toString().trim());//设置服务名称
                    xs.setServicedesc(serviceaddEtServicedesc.getText().toString().trim());//设置服务描述
                    // The trimmed price text goes straight into BigDecimal, so it must be a plain
                    // decimal such as "50" or "12.5"; other text gets the empty-price message.
                    try {
                        xs.setServiceprice(new BigDecimal(serviceaddEtPriace.getText().toString().trim()));//设置服务时间
                    } catch (NumberFormatException e) {
                        Toast.makeText(ServiceAddActivity.this, "服务时间不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    xs.setServicebuydesc(serviceaddEtServicebuy.getText().toString().trim());//设置购买描述
                    xs.setServiceshopid(shopId);//设置服务所属店铺ID

                    // HashMap values come in no defined order, so the upload order of the images
                    // need not match the order they were added or shown.
                    List<String> lists = new ArrayList<String>(imageUrlsMap.values());

                    // The array size equals the number of images still kept; with none the upload
                    // is skipped and the missing-image message is shown instead.
                    File[] files = new File[lists.size()];
                    if (files.length > 0) {
                        for (int i = 0; i < lists.size(); i++) {
                            String url = lists.get(i);
                            Log.i("url===",url);
                            // Each image is re-read from its path, shrunk to a thumbnail, rotated
                            // upright and written to a new file, so the upload carries those files
                            // rather than the originals.
                            int degree = ImageUtil.getBitmapDegree(url);
                            Bitmap bitmap = ImageUtil.createImageThumbnail(url);
                            //根据显示旋转bitmap
                            bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
                            files[i] = ImageUtil.bitMapToFile(ServiceAddActivity.this, bitmap);
                        }
                        Log.i("json--", JSON.toJSONString(xs));
                        // The service goes as one JSON text field, with the user's account and the
                        // file array as separate parts.
                        requestParams.put("json", JSON.toJSONString(xs));
                        requestParams.put("account", MyApplication.getInstance().getUserAccount());
                        try {
                            Log.i("com.xz","files size:"+files.length);
                            for(int i=0;i<files.length;i++){
                                File file=files[i];
                                Log.i("com.xz","files size:"+file.length()+",file name:"+file.getName());
                            }

                            // Adding files can throw FileNotFoundException; it is only printed,
                            // and the request is still posted.
                            requestParams.put("file", files);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The post runs asynchronously; the shared base dialog is shown in onStart
                        // and dismissed in onFinish, which runs after success or failure alike.
                        AsyncHttpClientUtil.post("service/insert", requestParams, null, new TextHttpResponseHandler() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                getBaseDialog().dismiss();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // The message is set before show so the dialog opens with the
                                // publishing text.
                                getBaseDialog().setMessage("发布中...");
                                getBaseDialog().show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String res) {
                                // An empty or blank body shows nothing and leaves the screen open.
                                if (res != null && !"".equals(res.trim())) {
                                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                    if (jb != null) {
                                        // Status "1" means the service was stored; any other
                                        // status shows the server's message and keeps the form for
                                        // another try.
                                        if (jb.getStatus().equals("1")) {
                                            Log.i("onSuccess==", jb.getMessage());
                                            // The response content is saved under the shop id
                                            // preference key with commit, so it is written before
                                            // the activity finishes.
                                            AppUtils.getUserSharedPreferences(ServiceAddActivity.this).edit().putString("sp_user_config_shopid",jb.getContent()).commit();
                                            // Result code 100 tells the caller a service was
                                            // published, matching the code the catalog picker also
                                            // uses for a chosen value.
                                            ServiceAddActivity.this.setResult(100);
                                            ServiceAddActivity.this.finish();
                                        } else {
                                            Toast.makeText(ServiceAddActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // A body that parses to null gets the same transfer-error
                                        // message used for network failures.
                                        Toast.makeText(ServiceAddActivity.this, "数据传输异常", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString,
                                                  Throwable throwable) {
                                // Only the status code is logged; the user sees the general
                                // transfer-error message whatever the cause.
                                Log.i("onFailure==", statusCode + "");
                                Toast.makeText(ServiceAddActivity.this, "数据传输异常", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                    else {
                        // The upload needs at least one image; by this point the confirm dialog
                        // has closed, so the user must tap submit again after adding one.
                        Toast.makeText(ServiceAddActivity.this, "服务图片信息不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }).show();
        }
    }
}
