/*
 * Drives two screens from intents alone. The news test builds NewsShareActivity with a title and
 * URL, then calls the captured WebChromeClient and WebViewClient by hand to see which callbacks
 * change the loaded page. It then walks the share dialog first with the share target package
 * absent and then with it installed. The scan test checks that SacnResultActivity shows the text
 * passed under its own simple class name and closes on back.
 */
package com.rensatix.huaiangjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.GridView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

/** The news page an H5 page opens: shows the article and shares it to WeChat; the scan result page. */
@RunWith(RobolectricTestRunner.class)
public class NewsShareActivityTest {

    @Test
    public void newsPageLoadsTheArticleAndSharesItToMoments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsShareActivity.class)
                .putExtra("newsTitle", "公积金提取所需材料说明").putExtra("newsUrl", "http://127.0.0.1/news/107.html");
        NewsShareActivity screen = Robolectric.buildActivity(NewsShareActivity.class, intent).setup().get();
        WebView page = screen.mRootView.newWebview;
        assertEquals("公积金提取所需材料说明", screen.mRootView.titleBar.getnormalTitleText().getText().toString());
        assertEquals("http://127.0.0.1/news/107.html", shadowOf(page).getLastLoadedUrl());
        // A title reported by the page must not start a new load, so the last loaded URL is still
        // the article.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "500强企业缴存情况");
        assertEquals("http://127.0.0.1/news/107.html", shadowOf(page).getLastLoadedUrl());
        // A dynamic proxy implements the WebResourceRequest interface and answers isForMainFrame
        // with true, so the 404 below counts as a main-frame error.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> "isForMainFrame".equals(method.getName()));
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, mainFrame,
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        // A main-frame HTTP error replaces the article with about:blank.
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());

        // With checkActivities on, starting an intent that no registered activity matches throws
        // instead of being recorded, as it would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.mRootView.titleBar.getNormalHome().performClick();
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.page);
        assertEquals(2, targets.getAdapter().getCount());
        // The second target, index 1, first gives only the please-install toast, since its package
        // is not installed yet.
        targets.performItemClick(null, 1, 1);
        assertEquals("请先安装微信", TestSession.toast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        ComponentName moments = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addDataType("text/plain");
        // The same tap can start a share intent only after three steps: installing the package,
        // adding its timeline activity and giving that activity a text/plain SEND filter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(moments);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(moments, text);
        targets.performItemClick(null, 1, 1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        // The shared text is the article title, one space, then the URL.
        assertEquals("公积金提取所需材料说明 http://127.0.0.1/news/107.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scanResultPageShowsWhatWasScanned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SacnResultActivity.class)
                .putExtra(SacnResultActivity.class.getSimpleName(), "https://example.org/qr?id=1");
        SacnResultActivity screen = Robolectric.buildActivity(SacnResultActivity.class, intent).setup().get();
        assertEquals("扫描结果", screen.mRootView.title.getnormalTitleText().getText().toString());
        assertEquals("https://example.org/qr?id=1", screen.mRootView.resultTv.getText().toString());
        screen.mRootView.title.getNormalBack().performClick();
        assertTrue(screen.isFinishing());
    }
}
