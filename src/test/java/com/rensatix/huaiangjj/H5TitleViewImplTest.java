package com.rensatix.huaiangjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.mpaas.nebula.adapter.api.H5Activity;
import com.mpaas.nebula.adapter.api.MPNebula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's title bar on an H5 page: its clicks reach the page. */
@RunWith(RobolectricTestRunner.class)
public class H5TitleViewImplTest {
    static final List<String> taps = new ArrayList<>();

    /** A page plugin that takes the title taps. */
    public static class TitlePlugin extends H5SimplePlugin {
        @Override
        public void onPrepare(H5EventFilter filter) {
            filter.addAction("titleClick");
            filter.addAction("subtitleClick");
        }

        @Override
        public boolean handleEvent(H5Event event, H5BridgeContext context) {
            return taps.add(event.getAction());
        }
    }

    @Test
    public void titleTapsReachThePageAndBackOrCloseLeaveIt() {
        MPNebula.registerH5Plugin(TitlePlugin.class.getName(), "", "page", new String[]{"titleClick", "subtitleClick"});
        Bundle params = new Bundle();
        params.putString("url", "/index.html#news");
        H5Activity page = Robolectric.buildActivity(H5Activity.class,
                new Intent().putExtra("appId", "00051700").putExtra("params", params)).setup().get();
        TextView title = page.findViewById(R.id.h5_tv_title);
        assertEquals("00051700/index.html#news", title.getText().toString());
        title.performClick();
        page.findViewById(R.id.h5_tv_subtitle).performClick();
        assertEquals("[titleClick, subtitleClick]", taps.toString());

        page.findViewById(R.id.h5_tv_nav_back).performClick();
        assertTrue(page.isFinishing());
        H5Activity other = Robolectric.buildActivity(H5Activity.class).setup().get();
        assertFalse(other.isFinishing());
        other.findViewById(R.id.h5_nav_close).performClick();
        assertTrue(other.isFinishing());
    }
}
