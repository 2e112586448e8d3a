/*
 * Shows a news page in a WebView under a title bar with back and share buttons. initView reads
 * newsUrl and newsTitle from the intent, sets up the title bar, builds a two-entry share list and
 * its ShareDialog, configures the WebView and loads the URL last. Tapping the share icon opens the
 * dialog, and the chosen entry's title goes with the URL and news title to ShareUtils. The
 * WebViewClient keeps every link inside this view, shows a loading dialog from page start to page
 * finish, and replaces failed main pages with about:blank.
 */
package com.rensatix.huaiangjj.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.databinding.ActivityNewsShareBinding;
import com.rensatix.huaiangjj.utils.share.ShareBean;
import com.rensatix.huaiangjj.utils.share.ShareDialog;
import com.rensatix.huaiangjj.utils.share.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsShareActivity extends BaseActivity<ActivityNewsShareBinding> {

    /**
     * Both come from the intent extras; title fills the title bar and is also sent as the share
     * text.
     */
    String title;
    String url;

    ShareDialog shareDialog;
    /**
     * Entry order decides the position that ShareDialog reports back, so the first entry is
     * position 0.
     */
    List<ShareBean> list;
    ShareUtils shareUtils;

    @Override
    protected int getContentView() {
        return R.layout.activity_news_share;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        mRootView.titleBar.setNormalTitle(View.VISIBLE);
        mRootView.titleBar.setBg(R.color.white);
        mRootView.titleBar.getNormalBack().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        url = getIntent().getStringExtra("newsUrl");
        title = getIntent().getStringExtra("newsTitle");

        mRootView.titleBar.setnormalHomeVis(View.INVISIBLE);
        mRootView.titleBar.getnormalTitleText().setText(title);
        mRootView.titleBar.setnormalHomeVis(View.VISIBLE);
        mRootView.titleBar.setnormalHomeImgRes(R.mipmap.icon_hj_fenxiang);
        // This listener is registered before list, shareDialog and shareUtils are created. It only
        // runs on a tap after initView has returned, when all three are set.
        mRootView.titleBar.getNormalHome().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                shareDialog.popShare(new ShareDialog.ItemListener(){
                    @Override
                    public void itemClick(int position) {
                        // The chosen entry's title selects the share target. For example, position
                        // 1 passes the second entry's title, the page URL and the news title.
                        shareUtils.share(list.get(position).getTitle(), url, title);
                    }
                });
            }
        });

        list = new ArrayList<>();
        list.add(new ShareBean("微信", R.mipmap.socialize_wechat));
        list.add(new ShareBean("微信朋友圈", R.mipmap.socialize_wxcircle));

        shareDialog = new ShareDialog(NewsShareActivity.this, list);
        shareUtils = new ShareUtils();

        // Makes the WebView fill its LinearLayout parent in both directions.
        mRootView.newWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mRootView.newWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 释放WebView占用的内存
        mRootView.newWebview.freeMemory();
        //支持Javascript
        mRootView.newWebview.getSettings().setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        mRootView.newWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mRootView.newWebview.getSettings().setDomStorageEnabled(true);
        //设置是否从网络加载图片资源
        mRootView.newWebview.getSettings().setLoadsImagesAutomatically(true);
        //允许H5使用DOM storage
        mRootView.newWebview.getSettings().setDomStorageEnabled(true);
        mRootView.newWebview.getSettings().setAllowFileAccess(false);
        //设置WebView内容读取
        mRootView.newWebview.getSettings().setAllowContentAccess(true);
        //设置WebView是否支援文件访问
        mRootView.newWebview.getSettings().setAllowFileAccess(true);
        //禁止缩放
        mRootView.newWebview.getSettings().setSupportZoom(false);
        //启用或禁止wekbiew访问文件数据
        mRootView.newWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        // 禁止file URL中的JS访问任意来源
        mRootView.newWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        //设置编码格式
        mRootView.newWebview.getSettings().setDefaultTextEncodingName("utf-8");

        // Gives the WebView input focus so the page can take key input at once.
        mRootView.newWebview.requestFocus();

        mRootView.newWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog opened here is closed in onPageFinished, so every page load shows the
                // loading indicator until it finishes.
                showLoadingBaseDialog();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadingBaseDialog();
                super.onPageFinished(view, url);
            }

            //对webview的异常页面做处理
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the platform's error page with an empty page.
                view.loadUrl("about:blank");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only main-frame 404 and 500 responses blank the page; errors on images or
                // scripts leave it shown. This callback exists from API 23, which the annotation
                // marks.
                if (request.isForMainFrame() && (errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 500)) {
                    view.loadUrl("about:blank");
                }
            }
        });
        initWebChromeClient();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes JavaScript interfaces that some system WebView versions register by
            // themselves, so page scripts cannot call them.
            mRootView.newWebview.removeJavascriptInterface("searchBoxJavaBridge_");
            mRootView.newWebview.removeJavascriptInterface("accessibility");
            mRootView.newWebview.removeJavascriptInterface("accessibilityTraversal");
        }

        // Loaded after every setting and client is in place, so the first page already uses them.
        mRootView.newWebview.loadUrl(url);
    }

    private void initWebChromeClient() {
        // Each override only calls the default implementation, so the page title and progress do
        // not change the title bar or the loading dialog.
        mRootView.newWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            @Override
            public Bitmap getDefaultVideoPoster() {

                return super.getDefaultVideoPoster();
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
    }

}
