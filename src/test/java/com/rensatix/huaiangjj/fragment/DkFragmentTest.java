/*
 * Exercises the loan tab inside MainActivity with signed-in sessions from TestSession. The
 * signed-in case waits for the loan card and the single menu, and follows both to the loan page.
 * After a pause and resume it waits for the loan to be shown again with the new balance, checking
 * both the card and the stored account list. The second case checks the login row when signed out
 * and the empty view for a user without a loan.
 */
package com.rensatix.huaiangjj.fragment;

import static com.rensatix.huaiangjj.TestSession.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.MainActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.TestSession;
import com.rensatix.huaiangjj.databinding.FragmentDkBinding;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The loan tab: one loan with its menus and refresh after a menu page, the empty and signed-out states. */
@RunWith(RobolectricTestRunner.class)
public class DkFragmentTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    @Before
    public void signedOut() {
        // Clearing the login state and the cached menu list keeps one test's session and menus
        // from reaching the next.
        App.cleanLoginState();
        AppUserInfo.getInstance().setAllMenuBeans(new ArrayList<>());
    }

    @Test
    public void oneLoanShowsItsMenusAndIsQueriedAgainAfterAMenuPage() {
        TestSession.signIn(gateway, TestSession.ONE_LOAN);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        FragmentDkBinding dk = TestSession.tab(main, 2, DkFragment.class).mRootView;
        // The menu list fills after the gateway replies, so the card checks wait for it.
        TestSession.until(() -> dk.serviceRecycler.getChildCount() == 1);
        View card = dk.xwxxRl.getChildAt(0);
        // The contract number is shown masked in the card.
        assertEquals("借款编号:HT20****0123", text(card, R.id.jkbm_tv));
        assertEquals("312000.00", text(card, R.id.dkye_tv));
        assertEquals("贷款信息", text(dk.serviceRecycler.getChildAt(0), R.id.text_title));
        card.performClick();
        assertEquals("/index.html#loanInfo", TestSession.nextH5Page());
        dk.serviceRecycler.getChildAt(0).performClick();
        assertEquals("/index.html#loanInfo", TestSession.nextH5Page());
        main.pause().resume();
        // After the resume the balance changes from 312000.00 to 312000.0, so the card now shows a
        // later reply, and the stored loan list holds the same value.
        TestSession.until(() -> "312000.0".equals(text(dk.xwxxRl.getChildAt(0), R.id.dkye_tv)));
        assertEquals("正常", text(dk.xwxxRl.getChildAt(0), R.id.dk_state));
        assertEquals("312000.0", AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList().get(0).getLnBal());
    }

    @Test
    public void noLoanShowsTheEmptyViewAndSignedOutTheLoginRow() {
        FragmentDkBinding signedOut = TestSession.tab(2, DkFragment.class).mRootView;
        // Signed out, the first row of the list is a login entry rather than a loan card.
        signedOut.xwxxRl.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), TestSession.nextScreen());
        TestSession.signIn(gateway, TestSession.NO_LOAN);
        FragmentDkBinding dk = TestSession.tab(2, DkFragment.class).mRootView;
        // With no loan, the empty view shows and the data layout is hidden.
        assertEquals(View.VISIBLE, dk.noData.getVisibility());
        assertEquals(View.GONE, dk.havaDataLl.getVisibility());
    }
}
