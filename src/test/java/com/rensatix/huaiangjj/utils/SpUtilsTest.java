/*
 * Checks SpUtils under Robolectric: unset keys read as an empty string and as false, each put
 * returns true, and written values read back unchanged, including the authorization token.
 */
package com.rensatix.huaiangjj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Key-value storage of the app: stored values read back, missing keys read as "" and false. */
@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    @Test
    public void valuesAreStoredAndMissingKeysHaveDefaults() {
        // Read before any write, so these keys are surely absent.
        assertEquals("", SpUtils.getSpString("never.set"));
        assertFalse(SpUtils.getSpBoolean("never.set.flag"));
        assertTrue(SpUtils.putSpAuthorization("token-1"));
        assertTrue(SpUtils.putSpString("searchHistory", "公积金"));
        assertTrue(SpUtils.putSpBoolean("isFirst", true));
        assertEquals("token-1", SpUtils.getSpAuthorization());
        assertEquals("公积金", SpUtils.getSpString("searchHistory"));
        assertTrue(SpUtils.getSpBoolean("isFirst"));
    }
}
