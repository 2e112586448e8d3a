/*
 * Signs in with the two-loan profile, checks the loan tab of the main screen, then feeds the
 * intent its row click started into a fresh DkInfoActivity. The detail screen's title, balance and
 * single menu entry are checked. A pause and resume must then bring a changed balance and status,
 * which also land in the shared AppUserInfo loan list. The @Before step clears the login state and
 * the stored menu list, so the signed-in state comes only from signIn.
 */
package com.rensatix.huaiangjj.activity;

import static com.rensatix.huaiangjj.TestSession.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.TestSession;
import com.rensatix.huaiangjj.databinding.ActivityDkInfoBinding;
import com.rensatix.huaiangjj.databinding.FragmentDkBinding;
import com.rensatix.huaiangjj.fragment.DkFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Several loans: the loan tab lists them without menus, and a loan opens its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DkInfoActivityTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    @Before
    public void signedOut() {
        App.cleanLoginState();
        AppUserInfo.getInstance().setAllMenuBeans(new ArrayList<>());
    }

    @Test
    public void aLoanOfSeveralOpensItsDetailWhichRefreshesAfterAMenuPage() {
        TestSession.signIn(gateway, TestSession.TWO_LOANS);
        FragmentDkBinding dk = TestSession.tab(2, DkFragment.class).mRootView;
        // There is one row per loan, two here, and with more than one loan the tab hides its
        // service menu.
        assertEquals(2, dk.xwxxRl.getChildCount());
        assertEquals(View.GONE, dk.serviceRecycler.getVisibility());
        dk.xwxxRl.getChildAt(1).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DkInfoActivity.class.getName(), detail.getComponent().getClassName());

        // The started intent is reused unchanged, so the detail screen gets exactly the extras the
        // tab put on it for the second loan.
        ActivityController<DkInfoActivity> controller = Robolectric.buildActivity(DkInfoActivity.class, detail).setup();
        ActivityDkInfoBinding screen = controller.get().mRootView;
        assertEquals("借款编号HT20****0789", screen.titleBar.getnormalTitleText().getText().toString());
        TestSession.until(() -> screen.serviceRecycler.getChildCount() == 1);
        assertEquals("150000.00", text(screen.xwxxRl.getChildAt(0), R.id.dkye_tv));
        screen.serviceRecycler.getChildAt(0).performClick();
        assertEquals("/index.html#loanInfo", TestSession.nextH5Page());
        // The pause and resume is what triggers the refresh. The balance goes from 150000.00 to
        // 148200.0, and the shown text changes format as well, not only value.
        controller.pause().resume();
        TestSession.until(() -> "148200.0".equals(text(screen.xwxxRl.getChildAt(0), R.id.dkye_tv)));
        assertEquals("逾期", text(screen.xwxxRl.getChildAt(0), R.id.dk_state));
        assertEquals("逾期", AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList().get(1).getExamineStatusDes());
    }
}
