/*
 * Gets the RollTextView from the home layout, gives it two entries and advances the main looper in
 * 3 s steps; the lines alternate between front and back views, and a click reports the shown
 * index. It also opens AUCustomMapSelectDialog with three map apps and one place, clicks each item
 * and checks the intent URIs. The Baidu URI uses coordinates converted by gcj02_To_Bd09.
 */
package com.rensatix.huaiangjj.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.MapListBean;
import com.rensatix.huaiangjj.utils.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Shared widgets: the ticker and the map chooser with its map-app intents. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void tickerShowsTheNextLineEveryThreeSecondsAndReportsTheOneShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating the home layout supplies the ticker together with its front and back text
        // views.
        RollTextView ticker = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null).findViewById(R.id.wxts_rt);
        ticker.putList(Arrays.asList(new RollTextEntity("第一条", "1", ""), new RollTextEntity("第二条", "2", "")));
        int[] tapped = {-1};
        ticker.setOnItemClickListener((view, position) -> tapped[0] = position);
        ticker.startRoll();
        TextView front = ticker.findViewById(R.id.adv_text_front), back = ticker.findViewById(R.id.adv_text_back);
        assertEquals("第一条", front.getText().toString());
        // Advancing 3000 ms runs one roll, which puts the second entry in the back view.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals("第二条", back.getText().toString());
        ticker.performClick();
        // Index 1, the second entry, is the one on screen at the click.
        assertEquals(1, tapped[0]);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // A second roll wraps back to the first entry, again in the front view.
        assertEquals("第一条", front.getText().toString());
    }

    @Test
    public void mapChooserOpensTheChosenMapAtThePlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AUCustomMapSelectDialog chooser = new AUCustomMapSelectDialog(activity);
        chooser.initData(Arrays.asList(new MapListBean("高德", R.mipmap.icon_gddt), new MapListBean("百度", R.mipmap.icon_bddt),
                new MapListBean("腾讯", R.mipmap.icon_txdt)), "33.61", "119.02").showAuListDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the RecyclerView lay out its items before getChildAt is used.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = dialog.findViewById(R.id.recycler_view);
        String[] opened = new String[3];
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.image).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened[i] = intent.getDataString();
        }
        // Besides opening a map, the clicks leave the dialog closed.
        assertFalse(dialog.isShowing());
        assertEquals("androidamap://viewMap?sourceApplication=榆林公积金&poiname=&lat=33.61&lon=119.02&dev=0", opened[0]);
        double[] bd = MapUtils.gcj02_To_Bd09("33.61", "119.02");
        assertEquals("baidumap://map/marker?location=" + bd[0] + "," + bd[1] + "&title=Marker&content=makeamarker&traffic=on&src=andr.baidu.openAPIdemo", opened[1]);
        assertEquals("qqmap://map/geocoder?coord=33.61,119.02&referer=YOUR_TENCENT_MAP_KEY", opened[2]);
        // Converting GCJ-02 to BD-09 moves latitude 33.61 to about 33.616.
        assertEquals(33.6163, bd[0], 1e-3);
    }
}
