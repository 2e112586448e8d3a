/*
 * Opens FaceCheckActivity with an ID number and a name as extras and checks what it sends to the
 * RecordingBridge, which is set as the waiting H5 bridge in AppUserInfo. On the success path the
 * result arrives as a new VIEW intent on a custom scheme after the loading dialog closes. On the
 * failure path, a system property set before opening makes the verify service report a failure by
 * itself. Both paths must end with the activity finishing.
 */
package com.rensatix.huaiangjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.RecordingBridge;
import com.rensatix.huaiangjj.TestGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The face check an H5 page asks for: the page gets the certify id, or a failure. */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckActivityTest {
    @Rule
    public TestGateway gateway = new TestGateway();
    private final RecordingBridge page = new RecordingBridge();

    @Before
    public void pageWaits() {
        AppUserInfo.getInstance().setCheckFaceH5BridegeContext(page);
    }

    /**
     * The result property is JVM-wide, so it is cleared after each test to keep a failure code
     * from reaching the next one.
     */
    @After
    public void faceVerifyBack() {
        System.clearProperty(ServiceFactory.RESULT_PROPERTY);
    }

    private static ActivityController<FaceCheckActivity> open(String id) {
        return Robolectric.buildActivity(FaceCheckActivity.class,
                new Intent().putExtra("certinum", id).putExtra("accname", "张三")).setup();
    }

    @Test
    public void verifiedFaceAnswersThePageWithTheCertifyId() throws Exception {
        ActivityController<FaceCheckActivity> controller = open("320802198503120029");
        assertTrue(TestGateway.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // queryResult=true in the callback URI is the success case, which the page gets as recode
        // 0 with a non-empty certifyId.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("face://result?queryResult=true")));
        assertTrue(TestGateway.until(() -> page.reply != null));
        assertEquals("0", page.reply.getString("recode"));
        assertFalse(page.reply.getString("certifyId").isEmpty());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void failedFaceCheckAnswersThePageWithRecode1() throws Exception {
        System.setProperty(ServiceFactory.RESULT_PROPERTY, "6001");
        ActivityController<FaceCheckActivity> controller = open("320802198503120029");
        assertTrue(TestGateway.until(() -> page.reply != null));
        assertEquals("1", page.reply.getString("recode"));
        assertTrue(controller.get().isFinishing());
    }
}
