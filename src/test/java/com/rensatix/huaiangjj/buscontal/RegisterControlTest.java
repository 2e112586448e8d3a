/*
 * Calls the registration submit directly and turns its callback into a string. Success gives "ok:"
 * followed by the business message, and failure gives "fail:" followed by the return code. The
 * outcome is stored in an AtomicReference and awaited, so the callback may arrive on another
 * thread. Submitting the same bean twice shows that a new depositor is accepted only once.
 */
package com.rensatix.huaiangjj.buscontal;

import static org.junit.Assert.assertEquals;

import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.dao.RegisterFirstBean;
import com.rensatix.huaiangjj.dao.RegisterSubBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Registration submit: a new depositor is added once; a second submit is refused. */
@RunWith(RobolectricTestRunner.class)
public class RegisterControlTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    private static String submit(RegisterSubBean bean) throws InterruptedException {
        // The AtomicReference gives the callback thread a place to publish the outcome to the test
        // thread.
        final AtomicReference<String> outcome = new AtomicReference<>();
        new RegisterControl().registerSubmit(bean, "1", new RegisterControl.RegisterSubmitCb() {
            @Override
            public void registerSuccess(RegisterFirstBean result) {
                outcome.set("ok:" + result.getData().getBusiness().getRtnMessage());
            }

            @Override
            public void registerFail(RegisterFirstBean result) {
                outcome.set("fail:" + result.getRecode());
            }
        });
        return TestGateway.await(outcome);
    }

    @Test
    public void newDepositorRegistersOnce() throws Exception {
        RegisterSubBean bean = new RegisterSubBean("320803199207150048", "李四", "13987654321", "Xyz98765#", "");
        assertEquals("ok:注册成功", submit(bean));
        // The same identity submitted again is refused with return code GGZC0001.
        assertEquals("fail:GGZC0001", submit(bean));
    }
}
