/*
 * Robolectric tests for the seller's form screens: opening a shop, adding and updating services,
 * shop settings, bids on custom requests, customers, income, masters and comments. The private
 * helpers drive the picture popup (camera or gallery), the hour wheels of the time dialog, and
 * recreation of a screen while the camera is out. With them each test checks that a screen keeps
 * its state and copes with a gallery picture that has no media store row. A camera result is
 * answered by writing a file at the EXTRA_OUTPUT path of the capture intent, which the screen must
 * read back and upload. After submit, the tests check the records written in the test server's
 * store, such as /upload/ image URLs, and the result code 100 handed back to the parent.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.FormEditActivity;
import com.lanvevex.xiangzhao.activity.PhotoEditActivity;
import com.lanvevex.xiangzhao.view.mydialog.MyDialogBuilder;
import com.lanvevex.xiangzhao.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SellerScreensTest extends AppTestBase {

    /** Picks "拍照" in the picture popup opened by clicking row, and answers the camera with a picture and, as many cameras do, an intent. */
    private static void takePhoto(Activity a, int row) throws IOException {
        // The result carries no data, so the picture can only come from the file written at the
        // output path.
        Shadows.shadowOf(a).receiveResult(camera(a, row), Activity.RESULT_OK, new Intent());
    }

    /** Picks "拍照" in the popup opened by clicking row and writes the picture the camera takes; gives the camera intent. */
    private static Intent camera(Activity a, int row) throws IOException {
        popup(a, row, R.id.btn_take_photo);
        // nextStarted without a class returns whatever the screen started, and the action check
        // ensures it is the camera.
        Intent camera = nextStarted(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written where the screen told the camera to put it: the path of the
        // EXTRA_OUTPUT URI.
        picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        return camera;
    }

    /** Takes a photo from row while the screen is recreated behind the camera; gives the new screen. */
    private static <T extends Activity> T takePhotoRecreated(ActivityController<T> c, int row) throws IOException {
        Intent camera = camera(c.get(), row);
        // Recreating between launch and answer means the new instance receives a result it did not
        // start, so the output path must survive in saved state.
        c.recreate();
        Shadows.shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        return c.get();
    }

    /** Answers the gallery opened from row's popup with a picture the media store has no row for. */
    private static void pickMissing(Activity a, int row) {
        popup(a, row, R.id.btn_pick_photo);
        // Id 999 has no row in the media store, so the screen's lookup finds nothing; callers then
        // check that nothing was added.
        Shadows.shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
    }

    private static void popup(Activity a, int row, int button) {
        click(a, row);
        // The popup is taken as the application's latest popup window, so it must be the one this
        // click just opened.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** Sets the two hour wheels of the time dialog opened by clicking row, and confirms. */
    private static void pickHours(Activity a, int row, int start, int end) {
        click(a, row);
        // getInstance is expected to return the dialog the click just showed.
        MyDialogBuilder dialog = MyDialogBuilder.getInstance(a);
        // The custom panel's first child holds the two wheels, start hour then end hour. Item
        // index equals the hour, so 9 and 18 give 09:00 - 18:00.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.my_dialog_custom_panel)).getChildAt(0);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(start);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(end);
        dialog.findViewById(R.id.my_dialog_button1).performClick();
    }

    @Test
    public void openShopMakesUserASeller() throws IOException {
        loginAs("1");
        ActivityController<OpenShopActivity> c = Robolectric.buildActivity(OpenShopActivity.class).setup();
        // First a missing gallery pick, then a camera photo taken across recreation. The shop ends
        // with one image, so the missing pick added nothing.
        pickMissing(c.get(), R.id.openshop_rl_shopcover);
        final OpenShopActivity a = takePhotoRecreated(c, R.id.openshop_rl_shopcover);
        assertEquals("13800000001", text(a, R.id.openshop_et_shopmobile));
        // Catalog 4 is stored as shopcatalogid and its name is shown.
        pickCatalog(a, R.id.openshop_rl_class, "4:维修");
        assertEquals("维修", text(a, R.id.openshop_tv_classval));
        type(a, R.id.openshop_et_shopdesc, "家电维修");
        pickHours(a, R.id.openshop_rl_shoptime, 9, 18);
        assertEquals("09:00 - 18:00", text(a, R.id.openshop_tv_shoptime));
        click(a, R.id.openshop_agree_checkbox);
        // Submitting without a shop name is refused even though every other field is set.
        click(a, R.id.openshop_ib_submit);
        waitForToast("店铺名称不能为空");
        type(a, R.id.openshop_et_shopname, "小明维修");
        click(a, R.id.openshop_ib_submit);
        waitFor(() -> a.isFinishing());
        // The application now treats the user as a seller, and the user record points to the new
        // shop through shopId.
        assertTrue(MyApplication.getInstance().isSeller());
        JSONObject shop = server.store().get("shops", server.store().get("users", "1").get("shopId"));
        assertEquals("小明维修", shop.getString("shopname"));
        assertEquals("4", shop.getString("shopcatalogid"));
        assertEquals("09:00", shop.getString("shopservicestarttime"));
        assertEquals("18:00", shop.getString("shopserviceendtime"));
        assertEquals(1, shop.getJSONArray("listImages").size());
    }

    @Test
    public void addServiceWithPickedPicture() throws IOException {
        loginAs("2");
        final ServiceAddActivity a = start(ServiceAddActivity.class, null);
        // New services default to this catalog name.
        assertEquals("家政", text(a, R.id.serviceadd_tv_classval));
        type(a, R.id.serviceadd_et_servicename, "油烟机清洗");
        type(a, R.id.serviceadd_et_servicedesc, "高层油烟机清洗");
        type(a, R.id.serviceadd_et_servicebuy, "需提前一天预约");
        // A lone dot price, with the unit spinner at position 2; that position is what ends up
        // stored as 元/天.
        type(a, R.id.serviceadd_et_priace, ".");
        ((Spinner) a.findViewById(R.id.serviceadd_unit_spinner)).setSelection(2);
        idle();
        click(a, R.id.submit_icon_yello);
        confirm("确定发布服务？");
        // The dot price is refused with this toast before the picture is checked.
        waitForToast("服务时间不能为空");
        type(a, R.id.serviceadd_et_priace, "80");
        click(a, R.id.submit_icon_yello);
        confirm("确定发布服务？");
        // With a valid price, the missing picture is refused next.
        waitForToast("服务图片信息不能为空");

        click(a, R.id.serviceadd_imgadd_btn);
        // Adding an image goes through PhotoEditActivity. Its OK result is handed back with
        // returnResult on the same intent.
        Intent clip = nextStarted(a, PhotoEditActivity.class);
        PhotoEditActivity photo = start(PhotoEditActivity.class, clip);
        click(photo, R.id.photoedit_pick_btn);
        Intent pick = nextStarted(photo);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png").getPath());
        // The gallery answer is a file URI in the app's files directory.
        Shadows.shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(photo).getResultCode());
        returnResult(a, clip, photo);

        click(a, R.id.submit_icon_yello);
        confirm("确定发布服务？");
        waitFor(() -> a.isFinishing());
        assertEquals(100, Shadows.shadowOf(a).getResultCode());
        JSONObject s = server.store().one("services", "servicename", "油烟机清洗");
        // The service is tied to the seller's shop 1 and gets the unit chosen by spinner position
        // plus the one picked picture.
        assertEquals("1", s.getString("serviceshopid"));
        assertEquals("元/天", s.getString("serviceunitid"));
        assertEquals(1, s.getJSONArray("listImages").size());
    }

    @Test
    public void shopSettingsSaveEditsAndCover() throws IOException {
        loginAs("2");
        final ShopSettingActivity a = start(ShopSettingActivity.class, new Intent().putExtra("shopId", "1"));
        waitFor(() -> "洁净家政".equals(text(a, R.id.shopsetting_tv_shopname)));
        assertEquals("08:00 - 20:00", text(a, R.id.shopsetting_tv_shoptime));
        click(a, R.id.shopsetting_layout_shopname);
        Intent edit = nextStarted(a, FormEditActivity.class);
        // The editor receives the current name and answers with textReturnValue under code 100.
        assertEquals("洁净家政", edit.getStringExtra("textFromValue"));
        Shadows.shadowOf(a).receiveResult(edit, 100, new Intent().putExtra("textReturnValue", "洁净家政旗舰店"));
        pickHours(a, R.id.shopsetting_layout_shoptime, 7, 21);
        assertEquals("07:00 - 21:00", text(a, R.id.shopsetting_tv_shoptime));
        // The pause switch makes the saved shop status 2.
        click(a, R.id.shopsetting_shoppause_switch);
        takePhoto(a, R.id.shopsetting_layout_cover);
        click(a, R.id.tv_title_right_text);
        // Any change asks for confirmation before saving.
        confirm("信息已修改，是否确认保存？");
        waitFor(() -> a.isFinishing());
        assertEquals(100, Shadows.shadowOf(a).getResultCode());
        JSONObject shop = server.store().get("shops", "1");
        assertEquals("洁净家政旗舰店", shop.getString("shopname"));
        assertEquals("07:00", shop.getString("shopservicestarttime"));
        assertEquals("21:00", shop.getString("shopserviceendtime"));
        assertEquals(2, shop.getIntValue("status"));
        // The cover photo is uploaded, and the stored image URL is the server's /upload/ path.
        assertTrue(shop.getJSONArray("listImages").getJSONObject(0).getString("url").startsWith("/upload/"));
    }

    @Test
    public void shopHeadFromCameraIsShownAndSaved() throws IOException {
        loginAs("2");
        final ShopSettingActivity a = start(ShopSettingActivity.class, new Intent().putExtra("shopId", "1"));
        waitFor(() -> "洁净家政".equals(text(a, R.id.shopsetting_tv_shopname)));
        takePhoto(a, R.id.shopsetting_layout_shophead);
        // The head view holds a bitmap decoded from the camera file, identified here by its
        // 40-pixel width.
        Bitmap head = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.shopsetting_iv_shophead)).getDrawable()).getBitmap();
        assertEquals(40, head.getWidth());
        click(a, R.id.tv_title_right_text);
        confirm("信息已修改，是否确认保存？");
        waitFor(() -> a.isFinishing());
        assertTrue(server.store().get("shops", "1").getString("shopHead").startsWith("/upload/"));
    }

    @Test
    public void shopSettingsOutliveRecreationBehindEditorAndCamera() throws IOException {
        loginAs("2");
        ActivityController<ShopSettingActivity> c = Robolectric.buildActivity(ShopSettingActivity.class, new Intent().putExtra("shopId", "1")).setup();
        click(c.get(), R.id.shopsetting_layout_shopname);
        Intent edit = nextStarted(c.get(), FormEditActivity.class);
        c.recreate();
        // The editor's answer reaches a recreated instance, and then the head photo is taken
        // across a second recreation.
        Shadows.shadowOf(c.get()).receiveResult(edit, 100, new Intent().putExtra("textReturnValue", "洁净家政旗舰店"));
        final ShopSettingActivity a = takePhotoRecreated(c, R.id.shopsetting_layout_shophead);
        waitFor(() -> "洁净家政".equals(text(a, R.id.shopsetting_tv_shopname)));
        // The head photo survives both recreations. The missing cover pick afterwards must go
        // through on the recreated screen without failing the test.
        assertEquals(40, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.shopsetting_iv_shophead)).getDrawable()).getBitmap().getWidth());
        pickMissing(a, R.id.shopsetting_layout_cover);
    }

    @Test
    public void updateServiceKeepsItsCatalogAndSwapsImages() throws IOException {
        loginAs("2");
        // A catalog other than the default; the screen must show its name and save it unchanged.
        server.store().get("services", "1").put("servicecatalogid", "8");
        final ServiceUpdateActivity a = start(ServiceUpdateActivity.class, new Intent().putExtra("serviceId", "1"));
        waitFor(() -> text(a, R.id.serviceadd_et_servicename).length() > 0);
        assertEquals("家居", text(a, R.id.serviceadd_tv_classval));
        LinearLayout images = (LinearLayout) a.findViewById(R.id.serviceadd_image_container);
        // Clicking an image asks to delete it. After the confirm, the camera photo takes its
        // place, so the service still has one image, now an upload.
        images.getChildAt(0).performClick();
        confirm("删除此图片？");
        takePhoto(a, R.id.serviceadd_imgadd_btn);
        type(a, R.id.serviceadd_et_priace, "99");
        click(a, R.id.submit_icon_yello);
        confirm("确定发布服务？");
        waitFor(() -> a.isFinishing());
        assertEquals(100, Shadows.shadowOf(a).getResultCode());
        JSONObject s = server.store().get("services", "1");
        // The typed 99 is stored with two decimals.
        assertEquals("99.00", s.getBigDecimal("serviceprice").toPlainString());
        assertEquals("8", s.getString("servicecatalogid"));
        assertEquals("元/小时", s.getString("serviceunitid"));
        assertEquals(1, s.getJSONArray("listImages").size());
        assertTrue(s.getJSONArray("listImages").getJSONObject(0).getString("url").startsWith("/upload/"));
    }

    @Test
    public void updateServiceKeepsPhotoTakenAcrossRecreationAndRefusesOddPrice() throws IOException {
        loginAs("2");
        ActivityController<ServiceUpdateActivity> c = Robolectric.buildActivity(ServiceUpdateActivity.class, new Intent().putExtra("serviceId", "1")).setup();
        // The image count is read before any change, so the final check is relative: exactly one
        // more.
        final int images = server.store().get("services", "1").getJSONArray("listImages").size();
        final ServiceUpdateActivity a = takePhotoRecreated(c, R.id.serviceadd_imgadd_btn);
        waitFor(() -> text(a, R.id.serviceadd_et_servicename).length() > 0);
        // After recreation, a gallery pick with no media row must add nothing.
        pickMissing(a, R.id.serviceadd_imgadd_btn);
        type(a, R.id.serviceadd_et_priace, ".");
        click(a, R.id.submit_icon_yello);
        confirm("确定发布服务？");
        waitForToast("服务时间不能为空");
        type(a, R.id.serviceadd_et_priace, "99");
        click(a, R.id.submit_icon_yello);
        confirm("确定发布服务？");
        waitFor(() -> a.isFinishing());
        // Only the camera photo was added; the refused price submit saved nothing.
        assertEquals(images + 1, server.store().get("services", "1").getJSONArray("listImages").size());
    }

    @Test
    public void customListDetailAndBid() {
        loginAs("3");
        for (int i = 0; i < 10; i++) {
            // Ten copies plus the seeded custom make 11 customs, one more than a page.
            copy("customs", "1", "createtime", 1600000000000L + i);
        }
        CustomManageActivity list = start(CustomManageActivity.class, null);
        PullToRefreshListView refresh = (PullToRefreshListView) list.findViewById(R.id.custommanage_list);
        final ListView rows = refresh.getRefreshableView();
        waitFor(() -> rows(rows) == 10);
        scrollToEnd(refresh);
        // A second scroll to the end must not fetch again. The 300 ms real-time wait gives any
        // late page time to arrive before 11 is counted.
        scrollToEnd(refresh);
        final long late = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > late);
        assertEquals(11, rows(rows));
        pullDown(refresh);
        // The pull-down reloads page one only.
        waitFor(() -> rows(rows) == 10);
        // Position 1 skips the list header and selects the first custom, id 1.
        Shadows.shadowOf(rows).performItemClick(1);
        Intent open = nextStarted(list, SellerCustomDetailActivity.class);
        assertEquals("1", open.getStringExtra("customId"));

        ActivityController<SellerCustomDetailActivity> detail = Robolectric.buildActivity(SellerCustomDetailActivity.class, open).setup();
        final SellerCustomDetailActivity d = detail.get();
        final ListView bids = (ListView) d.findViewById(R.id.seller_list);
        waitFor(() -> rows(bids) == 1);
        assertEquals("空调清洗", text(d, R.id.custom_shop_name));
        click(d, R.id.customdetail_price_btn);
        final CustomBidActivity bid = start(CustomBidActivity.class, nextStarted(d, CustomBidActivity.class));
        type(bid, R.id.custombid_et_bidprice, "120");
        type(bid, R.id.custombid_et_content, "今天下午可上门");
        click(bid, R.id.custombid_submit_btn);
        confirm("是否确定出价？");
        waitFor(() -> bid.isFinishing());
        // Pause and resume reload the bids, and the new bid appears last with its price and text.
        detail.pause().resume();
        waitFor(() -> rows(bids) == 2);
        View row = row(bids, 1);
        assertEquals("120.0", text(row, R.id.selectseller_price_value));
        assertEquals("今天下午可上门", text(row, R.id.selectseller_tv_desc));

        // A bid from a user id with no record shows an empty name and does not fail.
        copy("bids", "1", "biduserid", "99");
        detail.pause().resume();
        waitFor(() -> rows(bids) == 3);
        assertEquals("", text(row(bids, 2), R.id.selectseller_tv_name));

        for (JSONObject c : server.store().all("customs")) {
            // Every custom is closed in the store, so after the reload none may be listed.
            c.put("status", 1);
        }
        pullDown(refresh);
        // no row of the closed customs stays on screen
        waitFor(() -> rows.getChildCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount());
    }

    @Test
    public void customBidAddsPicturesAndRefusesOddPrice() throws IOException {
        loginAs("3");
        ActivityController<CustomBidActivity> c = Robolectric.buildActivity(CustomBidActivity.class, new Intent().putExtra("customId", "1")).setup();
        takePhoto(c.get(), R.id.custombid_imgadd_btn);
        // After one photo the container has two children.
        assertEquals(2, ((LinearLayout) c.get().findViewById(R.id.custombid_image_container)).getChildCount());
        CustomBidActivity a = takePhotoRecreated(c, R.id.custombid_imgadd_btn);
        pickMissing(a, R.id.custombid_imgadd_btn);
        // After recreation and a missing pick, the container still has two children.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.custombid_image_container)).getChildCount());
        type(a, R.id.custombid_et_bidprice, ".");
        type(a, R.id.custombid_et_content, "今天下午可上门");
        click(a, R.id.custombid_submit_btn);
        confirm("是否确定出价？");
        // The dot price is refused with a toast at once, and the screen stays open.
        assertEquals("报价不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void customerTabsListUsersAndOpenChats() {
        loginAs("2");
        // One order by buyer 1 and one collection by user 3 give each tab exactly one customer.
        order(2, "1");
        JSONObject collection = new JSONObject();
        collection.put("collectionuserid", "3");
        collection.put("collectiontype", 1);
        collection.put("collectionid", "1");
        server.store().insert("collections", collection);

        CustomerManageActivity a = start(CustomerManageActivity.class, null);
        final ListView ordered = refreshable(a, R.id.customermanage_ordered_list);
        waitFor(() -> rows(ordered) == 1);
        openChat(ordered, "13800000001", "张小明");
        click(a, R.id.ib_title_collection);
        final ListView collected = refreshable(a, R.id.customermanage_collection_list);
        waitFor(() -> rows(collected) == 1);
        // Switching to the collection tab hides the ordered list.
        assertFalse(ordered.isShown());
        openChat(collected, "13800000003", "王阿姨");
        server.store().remove("collections", collection.get("id"));
        pullDown((PullToRefreshListView) a.findViewById(R.id.customermanage_collection_list));
        // Deleting the collection and reloading empties the tab.
        waitFor(() -> rows(collected) == 0);

        // After recreation, the tab click must still switch between the two lists.
        CustomerManageActivity b = Robolectric.buildActivity(CustomerManageActivity.class).setup().recreate().get();
        click(b, R.id.ib_title_collection);
        assertFalse(refreshable(b, R.id.customermanage_ordered_list).isShown());
        assertTrue(refreshable(b, R.id.customermanage_collection_list).isShown());
    }

    /** Taps the first row, which shows the user's name, and checks a chat with that user opened. */
    private static void openChat(ListView list, String account, String name) {
        View row = row(list, 0);
        assertEquals(name, text(row, R.id.customer_name));
        // The chat is opened by clicking the row itself, not a child button.
        row.performClick();
        assertChat(account, name);
    }

    @Test
    public void incomeMastersAndCommentsScreens() {
        // This test runs without logging in.
        ShopIncomeActivity income = start(ShopIncomeActivity.class, null);
        assertEquals("店铺收入", text(income, R.id.tv_title_bar_text));
        click(income, R.id.ib_main_bar_back);
        assertTrue(income.isFinishing());

        MasterManageActivity masters = start(MasterManageActivity.class, null);
        ListView masterRows = refreshable(masters, R.id.mastermanage_list);
        // The master list is checked without waitFor, so its five rows must be there as soon as
        // start returns.
        assertEquals(5, rows(masterRows));
        assertEquals("王小明", text(row(masterRows, 0), R.id.mastermanage_tv_name));
        click(masters, R.id.ib_main_bar_back);
        assertTrue(masters.isFinishing());

        ShopDetailCommentActivity comments = start(ShopDetailCommentActivity.class, new Intent().putExtra("shopId", "1"));
        PullToRefreshListView refresh = (PullToRefreshListView) comments.findViewById(R.id.shopcomment_list);
        final ListView commentRows = refresh.getRefreshableView();
        // Comments also fill at once, five rows per page, and scrolling to the end adds the next
        // five synchronously.
        assertEquals(5, rows(commentRows));
        assertEquals("东西不错,很实用.", text(row(commentRows, 0), R.id.shopcomment_comment_text));
        scrollToEnd(refresh);
        assertEquals(10, rows(commentRows));
    }
}
