/*
 * Checks the AppCommonUtility helpers that read from the static ContextUtility context, and
 * PermissionFragment's screen-capture request. Permission checks and manifest meta-data reads give
 * false or null without a context, and they follow the shadow package manager once a context is
 * set. The fragment, once added, starts a request for result with code 1027 and hands the answer
 * to its IResult callback. tearDown clears the context so that one test cannot lend it to the
 * next.
 */
package com.alipay.mobile.artvc.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ContextUtility.setContext(null);
    }

    @Test
    public void permissionsAreCheckedAgainstTheContext() {
        assertFalse("no context, no permission", AppCommonUtility.hasPermission(Manifest.permission.CAMERA));
        ContextUtility.setContext(app);
        // With a context but no grant, the check still fails.
        assertFalse(AppCommonUtility.hasPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppCommonUtility.hasPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void metaDataIsReadFromTheApplicationInfo() {
        ContextUtility.setContext(app);
        assertNull(AppCommonUtility.getSeverAddress());
        Bundle metaData = new Bundle();
        metaData.putString("artvc_ws_addr", "ws://127.0.0.1:9000/artvc");
        metaData.putString("mobilegw.appid", "APP1");
        // Writes the bundle into the package manager's own record, so the helpers' next read of
        // the application info sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("ws://127.0.0.1:9000/artvc", AppCommonUtility.getSeverAddress());
        assertEquals("APP1", AppCommonUtility.getMpaasAppid());
        // Only two keys were put, so the workspace id lookup finds nothing.
        assertNull("an absent key reads as null", AppCommonUtility.getMpaasWorksapceId());
    }

    @Test
    public void theScreenCaptureFragmentAsksAndForwardsTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] result = new int[2];
        PermissionFragment fragment = PermissionFragment.newInstance();
        fragment.setResultCallback(new PermissionFragment.IResult() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                result[0] = requestCode;
                result[1] = resultCode;
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
        // executePendingTransactions applies the add at once, so the fragment has started its
        // request before the next line looks for it.
        activity.getFragmentManager().beginTransaction().add(fragment, "TAG_PERMISSION").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1027, asked.requestCode);
        // Delivering the result with the same intent routes it back to the fragment, which
        // forwards the request and result codes unchanged.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1027, result[0]);
        assertEquals(Activity.RESULT_OK, result[1]);
    }
}
