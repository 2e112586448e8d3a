/*
 * Drives AllMenuActivity under Robolectric against the TestGateway rule through two visits, the
 * second made with the network cut. The first visit must load three grid entries, and the test
 * checks where tapping each one leads. The second visit must still show three entries and close on
 * back. The @Before step clears the login state and the shared menu list in AppUserInfo, so each
 * run starts with no stored menus and the first grid can only come from the gateway.
 */
package com.rensatix.huaiangjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.TestSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** All menus: the home-page group from the gateway, kept for the next visit, and where each entry leads. */
@RunWith(RobolectricTestRunner.class)
public class AllMenuActivityTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    @Before
    public void signedOut() {
        App.cleanLoginState();
        AppUserInfo.getInstance().setAllMenuBeans(new ArrayList<>());
    }

    @Test
    public void homeGroupComesFromTheGatewayThenFromTheCache() {
        AllMenuActivity screen = Robolectric.buildActivity(AllMenuActivity.class).setup().get();
        GridView grid = screen.mRootView.page;
        TestSession.until(() -> grid.getAdapter().getCount() == 3);
        assertEquals("消息中心", TestSession.text(grid.getAdapter().getView(1, null, grid), R.id.text_title));
        // While signed out, the first entry leads to the login screen, the second opens an H5
        // route and the third only shows the no-user toast.
        grid.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), TestSession.nextScreen());
        grid.performItemClick(null, 1, 1);
        assertEquals("/index.html#msgCenter", TestSession.nextH5Page());
        grid.performItemClick(null, 2, 2);
        assertEquals(screen.getString(R.string.no_user), TestSession.toast());

        // With the active network set to null, the second screen can only get its three entries
        // from what the first visit stored.
        TestSession.network(null);
        AllMenuActivity again = Robolectric.buildActivity(AllMenuActivity.class).setup().get();
        assertEquals(3, again.mRootView.page.getAdapter().getCount());
        again.mRootView.titleBar.getNormalBack().performClick();
        assertTrue(again.isFinishing());
    }
}
