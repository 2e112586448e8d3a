/*
 * Checks the withdrawal tab at index 1 for a signed-in user. The first test waits for four task
 * rows and one menu, then checks each row's type, status label and amount. It also follows a task,
 * the history link and the menu to their pages. The second test shows the empty view for a user
 * with no tasks, and for a session whose token has been replaced, which also sends the user to
 * login.
 */
package com.rensatix.huaiangjj.fragment;

import static com.rensatix.huaiangjj.TestSession.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestSession;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.databinding.FragmentTqBinding;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The withdrawal tab: its menus and the signed-in user's tasks with their status labels. */
@RunWith(RobolectricTestRunner.class)
public class TqFragmentTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    @Before
    public void signedOut() {
        App.cleanLoginState();
        // Emptying the cached menu list keeps menus from an earlier test out of this tab.
        AppUserInfo.getInstance().setAllMenuBeans(new ArrayList<>());
    }

    @Test
    public void signedInTabListsMenusAndTasksWithTheirStatus() {
        TestSession.signIn(gateway, TestSession.ONE_LOAN);
        FragmentTqBinding tq = TestSession.tab(1, TqFragment.class).mRootView;
        // Rows and menu load separately, so both counts are awaited before either is read.
        TestSession.until(() -> tq.xwxxRl.getChildCount() == 4 && tq.serviceRecycler.getChildCount() == 1);
        // These are the expected type, status and amount for each row, in list order. The
        // cancelled task shows "---" instead of an amount.
        String[][] rows = {{"租房提取", "撤回", "1500.00"}, {"还贷提取", "已办结", "20000.00"}, {"购房提取", "已撤销", "---"}, {"离职提取", "办理中", "8000.00"}};
        for (int i = 0; i < rows.length; i++) {
            View row = tq.xwxxRl.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.type_tv));
            assertEquals(rows[i][1], text(row, R.id.submit_tv));
            assertEquals(rows[i][2], text(row, R.id.money_tv));
        }
        // Only the withdrawn row's status colour is checked: red with alpha 0x90.
        assertEquals(Color.parseColor("#90ff0000"), ((TextView) tq.xwxxRl.getChildAt(0).findViewById(R.id.submit_tv)).getCurrentTextColor());
        assertEquals("租房提取", text(tq.serviceRecycler.getChildAt(0), R.id.text_title));
        tq.xwxxRl.getChildAt(1).performClick();
        // A task opens its detail page with its business sequence and process instance id.
        assertEquals("/index.html#myTaskQueryDetail?businessSeq=B202403020007&processInstanceId=P0987", TestSession.nextH5Page());
        tq.tqJlLl.performClick();
        // The history link opens the task list filtered by the withdrawal keyword.
        assertEquals("/index.html#myTask?keyword=提取", TestSession.nextH5Page());
        tq.serviceRecycler.getChildAt(0).performClick();
        assertEquals("/index.html#rentDraw", TestSession.nextH5Page());
    }

    @Test
    public void noTasksOrAnExpiredSessionShowTheEmptyView() {
        TestSession.signIn(gateway, TestSession.TWO_LOANS);
        FragmentTqBinding tq = TestSession.tab(1, TqFragment.class).mRootView;
        TestSession.until(() -> tq.noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tq.xwxxRl.getVisibility());
        // With a token the session does not hold, the task query fails; the tab then shows the
        // empty view and opens LoginActivity.
        AppUserInfo.getInstance().getAppUserBean().setAuthorization("expired");
        // The tab is built again so that its query runs with the changed token.
        FragmentTqBinding again = TestSession.tab(1, TqFragment.class).mRootView;
        TestSession.until(() -> again.noData.getVisibility() == View.VISIBLE);
        assertEquals(LoginActivity.class.getName(), TestSession.nextScreen());
    }
}
