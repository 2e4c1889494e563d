/*
 * Robolectric tests that drive the buyer's address book, custom-request publishing, and
 * personal-info screens against the server store from AppTestBase. Each test checks both what the
 * views show and what the store holds afterwards. Every test starts logged in as user 1, then
 * types and clicks through the screens. When one screen launches another, the test takes the
 * started intent with nextStarted, starts the target itself, and hands the answer back with
 * returnResult or receiveResult. Two tests recreate the activity between launching the camera and
 * receiving its answer, so the photo path has to survive that recreation. Background work is
 * awaited with waitFor and waitForToast, not fixed delays.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.XzUserAddress;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AddressCustomPersonTest extends AppTestBase {

    /** Logged in as the seeded buyer, as LoginAccountActivity leaves it. */
    @Before
    public void login() {
        loginAs("1");
    }

    /** The intent as another screen receives it: its Serializable extras are copies. */
    private static Intent parceled(Intent i) {
        Parcel p = Parcel.obtain();
        // Writing the intent to a parcel and reading it back sends its Serializable extras through
        // serialization. The receiving screen then holds its own XzUserAddress and cannot mutate
        // the list row's object.
        i.writeToParcel(p, 0);
        // The parcel has to be rewound to the start before reading, or createFromParcel would read
        // from the end of what was written.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    @Test
    public void addressListSetsDefaultAndDeletesAfterConfirm() {
        // Adds a second, non-default address for user 1, copied from seeded address 1 under
        // another name. Its generated id is kept so later waits can look it up in the store.
        final String id2 = copy("addresses", "1", "addressusername", "李四", "isdefault", 0).getString("id");

        CommonAddressListActivity a = start(CommonAddressListActivity.class, null);
        final ListView list = refreshable(a, R.id.commonaddress_list);
        // The list loads asynchronously, so the test waits until both addresses have arrived: row
        // 0 is seeded address 1 and row 1 is the copy.
        waitFor(() -> rows(list) == 2);
        assertEquals("李四", text(row(list, 1), R.id.address_user_name));
        assertTrue(text(row(list, 0), R.id.address_content).startsWith("浙江省 杭州市 西湖区"));

        // Ticking the default box on the copy must set its flag on the server and clear address
        // 1's flag, so only one address stays default.
        click(row(list, 1), R.id.checkbox_default);
        waitFor(() -> server.store().get("addresses", id2).getIntValue("isdefault") == 1);
        assertEquals(0, server.store().get("addresses", "1").getIntValue("isdefault"));

        // Deleting goes through a confirmation dialog; the row and the store entry disappear only
        // after it is confirmed, leaving the copy as the single row.
        click(row(list, 0), R.id.address_del);
        confirm("确定删除地址信息？");
        waitFor(() -> rows(list) == 1);
        assertNull(server.store().get("addresses", "1"));
        assertEquals("李四", text(row(list, 0), R.id.address_user_name));

        // a reload that finds no address tells the list its rows are gone
        final boolean[] told = {false};
        // The observer records whether the adapter announces a change. Without one, an empty
        // reload would leave the last row on screen.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // The address is removed straight from the store, so only the pull-to-refresh reload can
        // learn of it.
        server.store().remove("addresses", id2);
        pullDown((PullToRefreshListView) a.findViewById(R.id.commonaddress_list));
        waitForToast("无数据");
        assertTrue(told[0]);
    }

    @Test
    public void addedAddressShowsInList() {
        CommonAddressListActivity a = start(CommonAddressListActivity.class, null);
        final ListView list = refreshable(a, R.id.commonaddress_list);
        waitFor(() -> rows(list) == 1);
        // The title-bar add button must launch CommonAddressAddActivity; the test starts that
        // screen itself from the captured intent.
        click(a, R.id.ib_title_bar_add);
        Intent started = nextStarted(a, CommonAddressAddActivity.class);
        CommonAddressAddActivity add = start(CommonAddressAddActivity.class, started);
        type(add, R.id.address_username_et, "王五");
        type(add, R.id.address_mobile_et, "13700000000");
        type(add, R.id.address_province_et, "浙江省");
        type(add, R.id.address_city_et, "杭州市");
        type(add, R.id.address_county_et, "上城区");
        type(add, R.id.address_details_et, "解放路2号");
        click(add, R.id.address_save_btn);
        // Hands the add screen's result back to the list, which must then reload; a successful
        // save answers with "1" in the result extra.
        returnResult(a, started, add);
        assertEquals("1", Shadows.shadowOf(add).getResultIntent().getStringExtra("result"));
        waitFor(() -> rows(list) == 2);
        // The content line joins the typed province, city, county and details with single spaces,
        // in that order.
        assertEquals("浙江省 杭州市 上城区 解放路2号", text(row(list, 1), R.id.address_content));
    }

    @Test
    public void addressWithoutDetailsIsRefused() {
        // Only contact and phone are filled in, so province, city, county and details stay empty.
        CommonAddressAddActivity add = start(CommonAddressAddActivity.class, null);
        type(add, R.id.address_username_et, "王五");
        type(add, R.id.address_mobile_et, "13700000000");
        click(add, R.id.address_save_btn);
        // The save is refused with a toast, the screen stays open, and the store still holds only
        // the seeded address.
        waitForToast("请填写联系人、电话和详细地址");
        assertFalse(add.isFinishing());
        assertEquals(1, server.store().all("addresses").size());
    }

    @Test
    public void editedAddressShowsChanged() {
        CommonAddressListActivity a = start(CommonAddressListActivity.class, null);
        final ListView list = refreshable(a, R.id.commonaddress_list);
        waitFor(() -> rows(list) == 1);
        click(row(list, 0), R.id.address_edit);
        Intent started = nextStarted(a, CommonAddressEditActivity.class);
        // The edit screen gets a parcelled copy, as a real launch would, so the list's new text
        // can only come from a reload after the result.
        CommonAddressEditActivity edit = start(CommonAddressEditActivity.class, parceled(started));
        assertEquals("张小明", text(edit, R.id.address_username_et));
        type(edit, R.id.address_details_et, "文三路200号");
        click(edit, R.id.address_save_btn);
        returnResult(a, started, edit);
        waitFor(() -> text(row(list, 0), R.id.address_content).endsWith("文三路200号"));
        assertEquals("文三路200号", server.store().get("addresses", "1").getString("addressdetails"));
        // Editing updates address 1 in place rather than adding another address.
        assertEquals(1, server.store().all("addresses").size());
    }

    @Test
    public void pickModeReturnsTappedAddress() {
        // With isSelectFlag set, a tap on a row must return that address to the caller instead of
        // opening it.
        CommonAddressListActivity a = start(CommonAddressListActivity.class, new Intent().putExtra("isSelectFlag", true));
        final ListView list = refreshable(a, R.id.commonaddress_list);
        waitFor(() -> rows(list) == 1);
        // ListView item positions include header views, so the first data row is at
        // getHeaderViewsCount().
        Shadows.shadowOf(list).performItemClick(list.getHeaderViewsCount());
        // The caller receives result code 100 and the tapped address in the selectAddress extra.
        assertEquals(100, Shadows.shadowOf(a).getResultCode());
        XzUserAddress picked = (XzUserAddress) Shadows.shadowOf(a).getResultIntent().getSerializableExtra("selectAddress");
        assertEquals("文三路100号1幢101室", picked.getAddressdetails());
    }

    @Test
    public void customIsPublishedWithCatalogAddressAndPhoto() throws Exception {
        // Counted first so the later check proves exactly one custom was added.
        final int before = server.store().all("customs").size();
        CustomAddActivity a = start(CustomAddActivity.class, null);
        type(a, R.id.custom_name, "修空调");
        type(a, R.id.customadd_et_content, "客厅空调不制冷");

        // The catalog is picked as id:name. The screen shows the name, and the saved custom stores
        // the id in customcatalogid.
        pickCatalog(a, R.id.customadd_layout_class, "1:家政");
        assertEquals("家政", text(a, R.id.customadd_tv_classval));
        // Picking address 1 fills the contact name from it, while the saved custom keeps only the
        // address id in customaddress.
        pickAddress(a, server.store().get("addresses", "1"));
        assertEquals("张小明", text(a, R.id.order_username_tv));

        pickPicture(a, R.id.customadd_imgadd_btn);
        click(a, R.id.customadd_submit_btn);
        // Submission is asynchronous; the activity finishes with result code 100 once the server
        // has stored the custom.
        waitFor(a::isFinishing);
        assertEquals(100, Shadows.shadowOf(a).getResultCode());
        assertEquals(before + 1, server.store().all("customs").size());
        JSONObject c = server.store().one("customs", "customname", "修空调");
        assertEquals("1", c.getString("customcatalogid"));
        assertEquals("1", c.getString("customaddress"));
        assertEquals("1", c.getString("createuserid"));
        // createuserid comes from the logged-in user 1, and the single picked photo becomes the
        // only listImages entry.
        assertEquals(1, c.getJSONArray("listImages").size());
    }

    @Test
    public void customWithoutTitleIsRefused() {
        CustomAddActivity a = start(CustomAddActivity.class, null);
        type(a, R.id.customadd_et_content, "客厅空调不制冷");
        click(a, R.id.customadd_submit_btn);
        // An empty title is refused with a toast and the screen stays open.
        waitForToast("定制标题不能为空");
        assertFalse(a.isFinishing());
    }

    @Test
    public void editedCustomKeepsItsPicturesAndAddsOne() throws Exception {
        JSONObject c = server.store().get("customs", "1");
        // Gives the store's custom 1 a second image, so it holds two before editing.
        c.getJSONArray("listImages").add(JSON.parseObject("{\"id\":\"8\",\"url\":\"/seed/custom2.png\"}"));
        JSONObject shown = JSON.parseObject(c.toJSONString());
        shown.put("xzUserAddress", server.store().get("addresses", "1"));
        // The screen receives a JSON copy with address 1 embedded under xzUserAddress. Passing the
        // customJson extra switches the title to edit mode.
        CustomAddActivity a = start(CustomAddActivity.class, new Intent().putExtra("customJson", shown.toJSONString()));
        assertEquals("修改定制", text(a, R.id.tv_title_bar_text));
        type(a, R.id.custom_name, "空调清洗加氟");
        pickPicture(a, R.id.customadd_imgadd_btn);
        click(a, R.id.customadd_submit_btn);
        waitFor(a::isFinishing);
        // c is the object held by the store, so the saved change shows through it. Two kept images
        // plus the new photo make three, and the rename did not create a second custom.
        assertEquals("空调清洗加氟", c.getString("customname"));
        assertEquals(3, c.getJSONArray("listImages").size());
        assertEquals(1, server.store().find("customs", "customname", "空调清洗加氟").size());
    }

    @Test
    public void cameraPhotoIsKeptAcrossRecreationAndAnUnreadablePickIsSkipped() throws Exception {
        // Built with a controller so the activity can be recreated while the camera is away.
        ActivityController<CustomAddActivity> c = Robolectric.buildActivity(CustomAddActivity.class).setup();
        click(c.get(), R.id.customadd_imgadd_btn);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_take_photo).performClick();
        Intent camera = nextStarted(c.get());
        // A picture file is written at the path the camera intent requested in EXTRA_OUTPUT, so it
        // exists when the answer arrives.
        picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Recreation replaces the activity instance; the new one can only find the photo if the
        // path survived.
        CustomAddActivity a = c.recreate().get();
        // Request code 5 with an empty intent is the camera answer; code 6 with a URI nothing
        // resolves is an unreadable gallery pick.
        a.onActivityResult(5, Activity.RESULT_OK, new Intent());
        a.onActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));
        // A child count of 2 holds only if the camera photo was added and the unreadable pick was
        // skipped.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.customadd_image_container)).getChildCount());
    }

    @Test
    public void personInfoShowsUserAndChangesNickAndSex() {
        PersonInfoActivity a = start(PersonInfoActivity.class, null);
        assertEquals("张小明", text(a, R.id.pinfo_nickname));
        assertEquals("13800000001", text(a, R.id.pinfo_mobile));
        assertEquals("男", text(a, R.id.pinfo_sex));

        click(a, R.id.pinfo_layout_nick);
        // Each row opens FormEditActivity with the current value in textFromValue; the test
        // answers as that screen would, with code 100 and textReturnValue.
        Intent nick = nextStarted(a, FormEditActivity.class);
        assertEquals("张小明", nick.getStringExtra("textFromValue"));
        Shadows.shadowOf(a).receiveResult(nick, 100, new Intent().putExtra("textReturnValue", "小明哥"));
        waitFor(() -> "小明哥".equals(text(a, R.id.pinfo_nickname)));

        click(a, R.id.pinfo_layout_sex);
        Intent sex = nextStarted(a, FormEditActivity.class);
        assertEquals(22, sex.getIntExtra("textFromType", 0));
        Shadows.shadowOf(a).receiveResult(sex, 100, new Intent().putExtra("textReturnValue", "女"));
        waitFor(() -> "女".equals(text(a, R.id.pinfo_sex)));

        JSONObject u = server.store().get("users", "1");
        assertEquals("小明哥", u.getString("userName"));
        // The returned sex text ends up as the number 2 both on the server and in the user
        // preferences. The telephone is untouched by the nick and sex edits.
        assertEquals(2, u.getIntValue("sex"));
        assertEquals("13800000001", u.getString("telephone"));
        assertEquals(2, AppUtils.getUserSharedPreferences(a).getInt("sp_user_config_usersex", 0));

        click(a, R.id.pinfo_layout_mobile);
        Intent mobile = nextStarted(a, FormEditActivity.class);
        assertEquals("13800000001", mobile.getStringExtra("textFromValue"));
        Shadows.shadowOf(a).receiveResult(mobile, 100, new Intent().putExtra("textReturnValue", "13900000009"));
        waitFor(() -> "13900000009".equals(text(a, R.id.pinfo_mobile)));
        // Changing the mobile updates the server's telephone field as well as the shown text.
        assertEquals("13900000009", server.store().get("users", "1").getString("telephone"));
    }

    @Test
    public void avatarIsUploadedThenShownFromServer() throws Exception {
        PersonInfoActivity a = start(PersonInfoActivity.class, null);
        // a pick the gallery can't resolve uploads nothing
        String before = a.myApplication.getUserPortraitUri();
        click(a, R.id.pinfo_layout_head);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Shadows.shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));
        assertEquals(before, a.myApplication.getUserPortraitUri());

        // With a real picture the upload succeeds: the server stores the file under /upload/, and
        // that path becomes the user's portraitUri both in the application and on the server.
        pickPicture(a, R.id.pinfo_layout_head);
        waitFor(() -> a.myApplication.getUserPortraitUri().startsWith("/upload/"));
        String url = a.myApplication.getUserPortraitUri();
        assertEquals(url, server.store().get("users", "1").getString("portraitUri"));
        assertTrue(server.store().file(url).length > 0);
        // The avatar is loaded from Constants.SERVER + "FILE" + path. A bitmap appearing in
        // ImageLoader's memory cache under that URI shows it was fetched from the server.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(Constants.SERVER + "FILE" + url,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }

    @Test
    public void cameraPhotoIsUploadedAfterTheScreenIsRecreated() throws Exception {
        ActivityController<PersonInfoActivity> c = Robolectric.buildActivity(PersonInfoActivity.class).setup();
        click(c.get(), R.id.pinfo_layout_head);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = nextStarted(c.get());
        picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera answer reaches a recreated screen, and the upload still happens, so the photo
        // path came through recreation.
        final PersonInfoActivity a = c.recreate().get();
        // the camera app answers with an intent of its own
        Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor(() -> a.myApplication.getUserPortraitUri().startsWith("/upload/"));
    }

    @Test
    public void logoutClearsStoredUser() {
        PersonInfoActivity a = start(PersonInfoActivity.class, null);
        click(a, R.id.exit);
        // Logout goes through a confirmation dialog.
        confirm("是否退出登录？");
        assertTrue(a.isFinishing());
        assertFalse(MyApplication.getInstance().isLogin());
        assertEquals("", MyApplication.getInstance().getUserId_2());
        // The stored user id key must be removed from preferences, not merely blanked.
        assertFalse(AppUtils.getUserSharedPreferences(a).contains("sp_user_config_userid"));
    }
}
