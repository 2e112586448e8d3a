/*
 * Drives SearchListActivity through the keyboard's search action. search types a term and reads
 * the term the results screen was started with; shown idles the main looper and then reads the
 * history rows. One test fills the history past its limit and repeats a term. It checks order and
 * count on the resumed screen and on a newly built one, then clears the history. The other test
 * covers a blank term and cancel.
 */
package com.rensatix.huaiangjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Search history: each search opens the results and is kept, unique, newest first, at most nine, across restarts. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

    private static SearchListActivity open() {
        return Robolectric.buildActivity(SearchListActivity.class).setup().get();
    }

    /** Types the term and presses the keyboard's search key; returns the term the results screen was opened with. */
    private static String search(SearchListActivity screen, String term) {
        EditText field = screen.mRootView.titleBar.getSearch_et();
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // null means no results screen was started, as happens for a blank term.
        return results == null ? null : results.getStringExtra(SearchListActivity.class.getSimpleName());
    }

    private static List<String> shown(SearchListActivity screen) {
        // Idling first lets list updates posted to the main thread reach the rows before they are
        // read.
        ShadowLooper.idleMainLooper();
        List<String> terms = new ArrayList<>();
        for (int i = 0; i < screen.mRootView.historyList.getChildCount(); i++) {
            terms.add(TestSession.text(screen.mRootView.historyList.getChildAt(i), R.id.name_value));
        }
        return terms;
    }

    @Test
    public void searchesAreKeptUniqueNewestFirstAtMostNineAcrossRestarts() {
        ActivityController<SearchListActivity> controller = Robolectric.buildActivity(SearchListActivity.class).setup();
        SearchListActivity screen = controller.get();
        for (int i = 1; i <= 10; i++) {
            // The spaces around each term are trimmed before the term is passed on.
            assertEquals("词" + i, search(screen, " 词" + i + " "));
        }
        // Searching 词5 again still opens its results but adds no second entry and leaves its place
        // unchanged. Of the ten distinct terms only the newest nine are kept, so 词1 is dropped.
        assertEquals("词5", search(screen, "词5"));
        controller.pause().resume();
        assertEquals(List.of("词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2"), shown(screen));

        SearchListActivity again = open();
        assertEquals(9, shown(again).size());
        // Row 2 of 词10, 词9, 词8 is 词8.
        again.mRootView.historyList.getChildAt(2).performClick();
        assertEquals("词8", shadowOf(again).getNextStartedActivity().getStringExtra(SearchListActivity.class.getSimpleName()));
        again.mRootView.deleteIv.performClick();
        assertEquals(0, shown(again).size());
        // A newly built screen also shows no rows, so clearing empties the stored history, not
        // only the list on screen.
        assertEquals(0, shown(open()).size());
    }

    @Test
    public void emptyTermAsksForInputAndCancelCloses() {
        SearchListActivity screen = open();
        assertEquals(null, search(screen, "  "));
        assertEquals("请输入您要搜索的内容", TestSession.toast());
        screen.mRootView.titleBar.getCancle_tv().performClick();
        assertTrue(screen.isFinishing());
    }
}
