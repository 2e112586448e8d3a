/*
 * Builds by hand what woven code passes for an onClick(View) call: a static join point, a join
 * point and an AroundClosure. These go into SingleClickAspect's around advice, and the test counts
 * how often the closure body runs. One view is clicked twice and another once, so two runs are
 * expected; after waiting past a second, the first view's click gets through again.
 */
package com.rensatix.huaiangjj.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A click woven as the listeners are (join point, closure, aspect) runs at most once a second per view. */
@RunWith(RobolectricTestRunner.class)
public class SingleClickAspectTest {
    private int clicks;

    private void click(View v) throws Throwable {
        Factory factory = new Factory("SingleClickAspectTest.java", SingleClickAspectTest.class);
        JoinPoint.StaticPart part = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("1", "onClick", "SingleClickAspectTest", "android.view.View", "v", "", "void"), 1);
        // The state array holds the target, then the clicked view, then the join point last.
        Object[] state = {this, v, Factory.makeJP(part, this, this, v)};
        SingleClickAspect.aspectOf().aroundJoinPoint(new AroundClosure(state) {
            @Override
            public Object run(Object[] args) {
                // Each run of the closure stands for one click that the advice let through.
                clicks++;
                return null;
            }
        }.linkClosureAndJoinPoint(69648));
    }

    @Test
    public void secondClickWithinOneSecondIsDropped() throws Throwable {
        View button = new View(RuntimeEnvironment.getApplication());
        View other = new View(RuntimeEnvironment.getApplication());
        click(button);
        click(button);
        click(other);
        assertEquals(2, clicks);
        // 1100 ms is just past the one-second window, so the next click on the same view counts.
        Thread.sleep(1100);
        click(button);
        assertEquals(3, clicks);
    }
}
