/*
 * Opens SearchReslutActivity with a term under the SearchListActivity simple-name extra, then
 * waits through shown until a condition holds and the refresh layout is idle. The first test
 * covers a term with menus and two news rows. The second covers a term with more news than a page
 * of ten, where a load-more fails offline and is asked for again once back online. The third
 * covers a term with no results, followed by a new offline search from the title bar and a retry.
 * Network loss is made by setting the active network to null, and the network info saved
 * beforehand restores it.
 */
package com.rensatix.huaiangjj.activity;

import static com.rensatix.huaiangjj.TestSession.network;
import static com.rensatix.huaiangjj.TestSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.TestSession;
import com.rensatix.huaiangjj.databinding.ActivitySearchResultBinding;
import com.rensatix.huaiangjj.utils.SpUtils;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Search results: menus and news of a term, ten at a time, the no-data state and the retry after a failure. */
@RunWith(RobolectricTestRunner.class)
public class SearchReslutActivityTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    @Before
    public void signedOut() {
        App.cleanLoginState();
    }

    private static ActivitySearchResultBinding results(String term) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchReslutActivity.class)
                .putExtra(SearchListActivity.class.getSimpleName(), term);
        return Robolectric.buildActivity(SearchReslutActivity.class, intent).setup().get().mRootView;
    }

    /** Waits until the results are shown and the pull indicator has settled. */
    private static void shown(ActivitySearchResultBinding screen, BooleanSupplier condition) {
        // Also requiring refresh state None keeps the checks from reading rows while a refresh or
        // load is still in progress.
        TestSession.until(() -> condition.getAsBoolean() && screen.smartRefresh.getState() == RefreshState.None);
    }

    @Test
    public void termFindsItsMenusAndNews() {
        ActivitySearchResultBinding screen = results("提取");
        shown(screen, () -> screen.xwxxRl.getChildCount() == 2 && screen.searchGn.getChildCount() == 1);
        assertEquals("租房提取", text(screen.searchGn.getChildAt(0), R.id.menu_tv));
        View row = screen.xwxxRl.getChildAt(0);
        assertEquals("公积金提取所需材料说明", text(row, R.id.title));
        assertEquals("03-01", text(row, R.id.time));
        // The divider line is hidden only on the last row, which with two rows is row 1.
        assertEquals(View.GONE, screen.xwxxRl.getChildAt(1).findViewById(R.id.line).getVisibility());
        // Two news rows are fewer than a page of ten, so no load-more is started.
        assertFalse(screen.smartRefresh.autoLoadMore());
        row.performClick();
        // The news row opens the detail H5 route with its title ID in it. The menu entry, tapped
        // while signed out, opens login.
        assertEquals("/index.html#dynamicNewsDetail?titleID=107", TestSession.nextH5Page());
        screen.searchGn.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), TestSession.nextScreen());
    }

    @Test
    public void newsComeTenAtATimeAndAFailedPageIsAskedForAgain() {
        ActivitySearchResultBinding screen = results("公积金");
        shown(screen, () -> screen.xwxxRl.getChildCount() == 10);
        // The current network info is saved so it can be restored after the offline step.
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        assertTrue(screen.smartRefresh.autoLoadMore());
        // Offline, the second page fails, and the no-data view shows the network-error message.
        shown(screen, () -> screen.noHaveData.getVisibility() == View.VISIBLE);
        assertEquals("网络异常，试试重新加载", screen.noHaveData.getNo_data_text().getText().toString());
        network(online);
        // Back online, load-more asks for the same second page again. It brings one row, 11 in
        // all, after which no further page is started.
        assertTrue(screen.smartRefresh.autoLoadMore());
        shown(screen, () -> screen.havaDataLl.getVisibility() == View.VISIBLE);
        assertEquals(11, screen.xwxxRl.getChildCount());
        assertFalse(screen.smartRefresh.autoLoadMore());
        assertEquals("公积金冲还贷业务上线", text(screen.xwxxRl.getChildAt(10), R.id.title));
        // With 11 rows the line shows on the first row and is hidden only on the last, index 10.
        assertEquals(View.VISIBLE, screen.xwxxRl.getChildAt(0).findViewById(R.id.line).getVisibility());
        assertEquals(View.GONE, screen.xwxxRl.getChildAt(10).findViewById(R.id.line).getVisibility());
    }

    @Test
    public void noResultsShowNoDataAndAFailedSearchOffersRetry() {
        ActivitySearchResultBinding screen = results("无此内容");
        shown(screen, () -> screen.noHaveData.getVisibility() == View.VISIBLE);
        assertEquals("对不起，暂无数据", screen.noHaveData.getNo_data_text().getText().toString());
        // An empty result hides the retry control; only the offline failure below shows it.
        assertEquals(View.GONE, screen.noHaveData.getRefresh_data().getVisibility());
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        screen.titleBar.getSearch_et().setText("公积金");
        screen.titleBar.getSearch_et().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shown(screen, () -> screen.noHaveData.getRefresh_data().getVisibility() == View.VISIBLE);
        // The new term is stored in the shared search history, as a one-item JSON array, even
        // though its search failed.
        assertEquals("[\"公积金\"]", SpUtils.getSpString(SearchListActivity.class.getSimpleName()));
        network(online);
        screen.noHaveData.getRefresh_data().performClick();
        shown(screen, () -> screen.xwxxRl.getChildCount() == 10 && screen.havaDataLl.getVisibility() == View.VISIBLE);
    }
}
