/*
 * Runs MainActivity and checks the home tab, which is its first fragment, filled from gateway
 * replies or from bundled data when there is no network. The home helper builds the activity and
 * waits until the news and video lists have children, so each test starts with those loads done.
 * Signed-out tests check that protected taps lead to login while open ones reach their pages.
 * Signed-in tests check the header, which hides the amount until the eye is tapped and shows the
 * account or, for a user with only loans, the loan. Where each tap leads is read from
 * TestSession's record of the next screen or page.
 */
package com.rensatix.huaiangjj.fragment;

import static com.rensatix.huaiangjj.TestSession.text;
import static org.junit.Assert.assertEquals;


import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.MainActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestSession;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.activity.AllMenuActivity;
import com.rensatix.huaiangjj.activity.SearchListActivity;
import com.rensatix.huaiangjj.databinding.FragmentHomeBinding;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab against the gateway stand-in: menus, ticker, news, videos, the balance header and where each tap leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    @Before
    public void signedOut() {
        // Every test starts signed out; the signed-in tests sign in themselves before building the
        // tab.
        App.cleanLoginState();
    }

    /**
     * The home fragment is read as fragment 0 of the support fragment manager. Waiting on both
     * lists means the news and video replies have been rendered.
     */
    static FragmentHomeBinding home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentHomeBinding home = ((HomeFragment) main.getSupportFragmentManager().getFragments().get(0)).mRootView;
        TestSession.until(() -> home.spzlRl.getChildCount() > 0 && home.zxdtRl.getChildCount() > 0);
        return home;
    }

    @Test
    public void gatewayFillsMenusTickerFourNewsAndVideos() {
        FragmentHomeBinding home = home();
        // The adapter holds three entries, and the last one, at index 2, is the view-all item.
        assertEquals(3, home.menuRl.getAdapter().getCount());
        assertEquals("查看全部", text(home.menuRl.getAdapter().getView(2, null, home.menuRl), R.id.text_title));
        assertEquals("住房公积金业务办理时间：工作日 9:00-17:00", text(home.wxtsRt, R.id.adv_text_front));
        // Exactly four news entries are listed.
        assertEquals(4, home.zxdtRl.getChildCount());
        assertEquals("关于调整住房公积金缴存基数的通知", text(home.zxdtRl.getChildAt(0), R.id.home_title));
        assertEquals("2024-06-01", text(home.zxdtRl.getChildAt(0), R.id.home_time));
        assertEquals("视频：租房提取办理指南", text(home.spzlRl.getChildAt(0), R.id.home_title));
        // Signed out, the amount shows dashes rather than the masked stars.
        assertEquals("---", home.moneyTv.getText().toString());
    }

    @Test
    public void signedOutTapsLeadToLoginAllMenusSearchAndNewsPages() {
        FragmentHomeBinding home = home();
        // The first menu needs a login, so signed out it opens LoginActivity. The view-all entry
        // at index 2 opens the full menu list.
        home.menuRl.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), TestSession.nextScreen());
        home.menuRl.performItemClick(null, 2, 2);
        assertEquals(AllMenuActivity.class.getName(), TestSession.nextScreen());
        home.titleBar.getSearch_view().performClick();
        assertEquals(SearchListActivity.class.getName(), TestSession.nextScreen());
        home.eyeIv.performClick();
        assertEquals(LoginActivity.class.getName(), TestSession.nextScreen());
        // Signed out, tapping the ticker opens nothing; signed in, it opens the current notice's
        // detail page.
        home.wxtsRt.performClick();
        assertEquals(null, TestSession.nextScreen());
        home.rdzxLl.performClick();
        // The news shortcut passes its channel id and title in the page fragment.
        assertEquals("/index.html#dynamicNews?channelIds=234&title=中心动态", TestSession.nextH5Page());
        home.spzlRl.getChildAt(0).performClick();
        assertEquals("/index.html#dynamicNewsDetail?titleID=401", TestSession.nextH5Page());
    }

    @Test
    public void signedInHeaderHidesTheBalanceUntilTheEyeIsTapped() {
        TestSession.signIn(gateway, TestSession.ONE_LOAN);
        FragmentHomeBinding home = home();
        assertEquals("账户余额（元）", home.headerTitle.getText().toString());
        assertEquals("***", home.moneyTv.getText().toString());
        // the account reply (DPGRXXCX01) replaces the balance of the login reply, 35620.50
        TestSession.until(() -> "35620.5".equals(AppUserInfo.getInstance().getGrzhMoney()));
        home.eyeIv.performClick();
        assertEquals("35620.5", home.moneyTv.getText().toString());
        assertEquals("缴存状态\n正常", home.accountTv.getText().toString());
        // A second tap masks the amount again.
        TestSession.tap(home.eyeIv);
        assertEquals("***", home.moneyTv.getText().toString());
        // Signed in, the first menu opens the account overview page instead of login.
        home.menuRl.performItemClick(null, 0, 0);
        assertEquals("/index.html#accountOverview", TestSession.nextH5Page());
        home.wxtsRt.performClick();
        assertEquals("/index.html#dynamicNewsDetail?titleID=301", TestSession.nextH5Page());
        // The header itself also opens the account overview.
        home.headerLl.performClick();
        assertEquals("/index.html#accountOverview", TestSession.nextH5Page());
    }

    @Test
    public void signedInWithOnlyLoansTheHeaderShowsTheLoan() {
        // This session has loans and no deposit account, so the header switches to the loan
        // balance and loan status.
        TestSession.signIn(gateway, TestSession.TWO_LOANS);
        FragmentHomeBinding home = home();
        assertEquals("贷款余额（元）", home.headerTitle.getText().toString());
        assertEquals("贷款状态\n还款中", home.accountTv.getText().toString());
        home.eyeIv.performClick();
        assertEquals("180000.00", home.moneyTv.getText().toString());
    }

    @Test
    public void withoutNetworkTheBundledMenusAndTheWelcomeLineShow() {
        // With the network cleared, the menus and the ticker come from bundled data: eight menus
        // and a welcome line.
        TestSession.network(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentHomeBinding home = ((HomeFragment) main.getSupportFragmentManager().getFragments().get(0)).mRootView;
        TestSession.until(() -> home.menuRl.getAdapter().getCount() > 0);
        assertEquals(8, home.menuRl.getAdapter().getCount());
        assertEquals("欢迎使用淮安公积金app", text(home.wxtsRt, R.id.adv_text_front));
        // The eighth bundled entry, at index 7, is the view-all item.
        home.menuRl.performItemClick(null, 7, 7);
        assertEquals(AllMenuActivity.class.getName(), TestSession.nextScreen());
    }
}
