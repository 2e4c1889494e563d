/*
 * Drives the small shared screens under Robolectric against the test server that AppTestBase
 * exposes as server: feedback, about, the web view, the form editor and a service's evaluation
 * list. Each test starts one activity and acts on its views. It then checks the toast, the next
 * started intent, the activity result or the records in the server store. Expected counts are read
 * from the store before the screen loads, so the assertions follow whatever the seed data holds.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CommonScreensTest extends AppTestBase {

    @Test
    public void feedbackIsStoredAndScreenCloses() {
        FeedBackActivity a = start(FeedBackActivity.class, null);
        type(a, R.id.feedback_content, "希望增加夜间服务");
        click(a, R.id.feedback_submit_btn);
        waitForToast("反馈成功");
        // The screen finishes itself after the success toast, and the typed text is stored as a
        // feedbacks record on the server.
        assertTrue(a.isFinishing());
        assertNotNull(server.store().one("feedbacks", "content", "希望增加夜间服务"));
    }

    @Test
    public void aboutChecksUpdateAndOpensAgreement() {
        AboutActivity a = start(AboutActivity.class, null);
        click(a, R.id.checkupdate);
        waitForToast("当前是最新版本");
        click(a, R.id.protocal);
        Intent next = nextStarted(a, WebViewActivity.class);
        // The agreement link opens WebViewActivity with a fixed title and the server base URL plus
        // protocal.html. webViewShowsTitleAndLoadsUrl feeds in the same extras by hand.
        assertEquals("想找服务协议", next.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "protocal.html", next.getStringExtra("url"));
    }

    @Test
    public void webViewShowsTitleAndLoadsUrl() {
        Intent i = new Intent().putExtra("title", "帮助").putExtra("url", server.getBaseUrl() + "protocal.html");
        WebViewActivity a = start(WebViewActivity.class, i);
        assertEquals("帮助", text(a, R.id.tv_title_bar_text));
        // The shadow web view's last loaded URL shows that the url extra is what the page loads.
        ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_base));
        assertEquals(server.getBaseUrl() + "protocal.html", web.getLastLoadedUrl());
    }

    @Test
    public void formEditReturnsTypedPickedAndCatalogValues() {
        // With textFromType 20 the screen edits free text, and the typed " 张三 " comes back trimmed
        // to "张三" with result code 100.
        FormEditActivity text = start(FormEditActivity.class, new Intent().putExtra("textFromType", 20).putExtra("textFromValue", "张"));
        type(text, R.id.formedit_text, " 张三 ");
        click(text, R.id.formedit_save);
        ShadowActivity st = Shadows.shadowOf(text);
        assertEquals(100, st.getResultCode());
        assertEquals("张三", st.getResultIntent().getStringExtra("textReturnValue"));

        // With textFromType 22 and a selectList, tapping position 1 returns that entry, "女",
        // without pressing save.
        FormEditActivity pick = start(FormEditActivity.class, new Intent().putExtra("textFromType", 22)
                .putStringArrayListExtra("selectList", new ArrayList<>(Arrays.asList("男", "女"))));
        ListView list = (ListView) pick.findViewById(R.id.formedit_select_listview);
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals("女", Shadows.shadowOf(pick).getResultIntent().getStringExtra("textReturnValue"));

        // With textFromType 23 the list is filled from the server's catalogs. The test waits for
        // the adapter, compares its count with the store, and expects the tapped row back as id
        // and name joined by a colon.
        final FormEditActivity catalog = start(FormEditActivity.class, new Intent().putExtra("textFromType", 23));
        final ListView catalogs = (ListView) catalog.findViewById(R.id.formedit_select_listview);
        waitFor(() -> catalogs.getAdapter() != null);
        assertEquals(server.store().all("catalogs").size(), catalogs.getAdapter().getCount());
        Shadows.shadowOf(catalogs).populateItems();
        Shadows.shadowOf(catalogs).performItemClick(1);
        assertEquals(100, Shadows.shadowOf(catalog).getResultCode());
        assertEquals("2:按摩", Shadows.shadowOf(catalog).getResultIntent().getStringExtra("textReturnValue"));
    }

    @Test
    public void evaluationsListAndRefresh() {
        final String serviceId = "1";
        // The expected row count comes from the store before the screen starts, so the check holds
        // for any seed.
        final int count = server.store().find("evaluations", "serviceId", serviceId).size();
        ServiceEvaluationListActivity a = start(ServiceEvaluationListActivity.class, new Intent().putExtra("serviceId", serviceId));
        PullToRefreshListView refresh = (PullToRefreshListView) a.findViewById(R.id.eva_list);
        final ListView list = refresh.getRefreshableView();
        waitFor(() -> rows(list) == count);
        View row = row(list, 0);
        // The buyer name is masked as one character followed by one to three asterisks, and the
        // date shows as yyyy-MM-dd HH:mm.
        assertTrue(text(row, R.id.eva_tv_buyer).matches(".\\*{1,3}"));
        assertTrue(((RatingBar) row.findViewById(R.id.eva_evaluation_1)).getRating() > 0);
        assertTrue(text(row, R.id.eva_tv__evadate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(text(row, R.id.eva_tv_content).length() > 0);

        // A new evaluation copied from record 1 for the same service shows up only after pull to
        // refresh, as exactly one row more.
        copy("evaluations", "1", "remark", "新的评价", "createTime", System.currentTimeMillis());
        pullDown(refresh);
        waitFor(() -> rows(list) == count + 1);
    }
}
