/*
 * Exercises the friend-picker activity against a local HTTP server on loopback that answers API
 * calls from a JSON data file. The server's base URL is passed through a system property. Each
 * test opens the activity with or without an access token. It then calls settle so background
 * calls on threads named weibo-api finish and their posted results run on the main looper, and
 * only after that counts rows. Tests cover paging on scroll, returning a tapped name as the
 * result, search replacing the list, failed calls leaving the list as it was, and the title bar.
 */
package com.alipay.android.shareassist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.shareassist.api.WeiboApi;
import com.alipay.android.shareassist.misc.Oauth2AccessToken;
import com.alipay.android.shareassist.ui.widget.APSearchBar;
import com.alipay.android.shareassist.ui.widget.APTitleBar;
import com.alipay.mobile.share.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import weibo.WeiboServer;

/** The friend picker against the Weibo API stand-in on loopback (user 1001 has 25 friends). */
@RunWith(RobolectricTestRunner.class)
public class WeiboFrindListActivityTest {
    private WeiboServer server;
    private Activity activity;
    private ListView list;

    @Before
    public void startServer() throws Exception {
        server = new WeiboServer(new File("stubs/weibo/weibo-data.json"));
        // Port 0 lets start pick a free port, and the port it returns is written into the base
        // URL.
        System.setProperty(WeiboApi.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/2/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps a later test from pointing at this stopped server.
        System.clearProperty(WeiboApi.BASE_URL_PROPERTY);
    }

    private void open(Oauth2AccessToken token) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboFrindListActivity.class);
        // A null token leaves the extra out; the tests that do this see no rows load.
        if (token != null) {
            intent.putExtra("weibo_token", token);
        }
        // setup takes the activity through creation and resume, so its first friends request is
        // already under way when settle runs.
        activity = Robolectric.buildActivity(WeiboFrindListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.frind_list);
        settle();
    }

    /** Waits for the API calls under way, then runs what they posted to the screen. */
    private static void settle() throws InterruptedException {
        // The first idle runs queued main-thread work that may start API threads. The second runs
        // the results those threads posted back.
        ShadowLooper.idleMainLooper();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("weibo-api".equals(thread.getName())) {
                // Each join is capped at 10 seconds so a hung call cannot stall the test forever.
                thread.join(10000);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private int rows() {
        // The footer is present while more pages remain, as the paging test shows, so it is
        // subtracted to count friend rows only.
        return list.getCount() - list.getFooterViewsCount();
    }

    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.usename_tv)).getText().toString();
    }

    private void search(String text) throws InterruptedException {
        APSearchBar bar = activity.findViewById(R.id.at_urer_search_bar);
        bar.getmSearchBarInputBox().setText(text);
        bar.getmSearchBarButton().performClick();
        settle();
    }

    @Test
    public void friendsPageInOnScrollAndTapReturnsTheName() throws Exception {
        open(new Oauth2AccessToken("2.00hatoken1001", "1001"));
        // The first page holds 20 friends, and one footer signals that more can load.
        assertEquals(20, rows());
        assertEquals("王小雨", row(0));
        assertEquals(1, list.getFooterViewsCount());

        // Selecting row 19, the last of the first page, loads the next page. After settling, all
        // 25 rows are present and the footer is gone.
        list.setSelection(19);
        settle();
        assertEquals(25, rows());
        assertEquals(0, list.getFooterViewsCount());

        // Tapping row 22 finishes the activity with RESULT_OK and that row's name in the user_name
        // extra.
        shadowOf(list).performItemClick(22);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("郑思远", shadowOf(activity).getResultIntent().getStringExtra("user_name"));
    }

    @Test
    public void searchReplacesTheListAndEndsPaging() throws Exception {
        open(new Oauth2AccessToken("2.00hatoken1001", "1001"));
        search("思远");
        // Search results replace the paged list, giving 3 rows, and remove the footer so no
        // further page loads.
        assertEquals(3, rows());
        assertEquals("张思远", row(0));
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void failedCallsLeaveTheList() throws Exception {
        open(new Oauth2AccessToken("2.00hatoken1001", "1001"));
        // An empty search leaves the first page's 20 rows untouched.
        search("");
        assertEquals(20, rows());

        // Without a token the first load yields no rows, a later search adds none, and the
        // activity stays open.
        open(null);
        assertEquals(0, rows());
        search("思远");
        assertEquals(0, rows());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void titleBarShowsTitleScalesIconsAndGoesBack() throws Exception {
        open(null);
        // The title bar is reached as the parent view of its back button.
        APTitleBar bar = (APTitleBar) activity.findViewById(R.id.title_bar_back_button).getParent();
        assertEquals(activity.getString(R.string.weibo_at_friend_title), bar.getTitleTextView().getText().toString());

        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(96);
        icon.setIntrinsicHeight(48);
        // A 96 by 48 icon is fitted to the slot width with its 2:1 ratio kept, so its height
        // becomes half the slot.
        bar.setRightButtonIcon(icon);
        ViewGroup.LayoutParams params = bar.getContainerRightButton().getLayoutParams();
        int slot = activity.getResources().getDimensionPixelSize(R.dimen.title_bar_icon_width);
        assertEquals(slot, params.width);
        assertEquals(slot / 2, params.height);

        bar.getBackButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
