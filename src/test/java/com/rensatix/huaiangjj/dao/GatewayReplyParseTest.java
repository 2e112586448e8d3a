/*
 * Parses and writes gateway reply beans through GsonUtils. One case reads a login reply into a
 * LoginBean template and checks both nested fields and fields with two leading underscores. Two
 * cases write a YzmBean and read it back as a map.
 */
package com.rensatix.huaiangjj.dao;

import static org.junit.Assert.assertEquals;

import com.rensatix.huaiangjj.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gateway reply beans parsed the way the program parses them: into the runtime class of a template bean. */
@RunWith(RobolectricTestRunner.class)
public class GatewayReplyParseTest {

    @Test
    public void loginReplyParsesIntoTheTemplatesClass() {
        String reply = "{\"recode\":\"000000\",\"msg\":\"\",\"__token\":\"t1\","
                + "\"data\":{\"business\":{\"name\":\"张三\",\"idCredNum\":\"320102199001011234\"}}}";
        LoginBean bean = GsonUtils.stringToObject(reply, new LoginBean());
        assertEquals("000000", bean.getRecode());
        // The JSON key __token maps to get__token, with the underscores kept in the accessor name.
        assertEquals("t1", bean.get__token());
        assertEquals("张三", bean.getData().getBusiness().getName());
    }

    @Test
    public void nullFieldsAreWrittenAsEmptyStrings() {
        YzmBean bean = new YzmBean();
        bean.setRecode("000000");
        String json = GsonUtils.objectToString(bean);
        // msg was never set, yet it is written as an empty string rather than as null or left out.
        assertEquals("", GsonUtils.jsonToMap(json).get("msg"));
    }

    @Test
    public void textHoldingColonNullIsWrittenAsIs() {
        YzmBean bean = new YzmBean();
        bean.set__errmsg("code:null");
        // Only null values become empty strings; text that merely contains ":null" keeps its form.
        assertEquals("code:null", GsonUtils.jsonToMap(GsonUtils.objectToString(bean)).get("__errmsg"));
    }
}
