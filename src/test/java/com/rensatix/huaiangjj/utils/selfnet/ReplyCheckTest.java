/*
 * Feeds YzmBean replies through ServerResponseFunc and maps the ServerException it throws, or raw
 * transport exceptions, through ExceptionEngine to ApiException codes. A reply has an outer recode
 * and an allmsg field, SM2-encrypted with the app public key from the gateway stub's data file.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.rensatix.huaiangjj.dao.YzmBean;
import com.rensatix.huaiangjj.utils.sm.SM2Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** Gateway replies checked by ServerResponseFunc, and errors mapped by ExceptionEngine. */
@RunWith(RobolectricTestRunner.class)
public class ReplyCheckTest {

    /**
     * Builds a reply with the given outer recode. When innerJson is not null, it is encrypted so
     * that ServerResponseFunc can decrypt it back.
     */
    private static YzmBean reply(String recode, String innerJson) throws Exception {
        YzmBean bean = new YzmBean();
        bean.setRecode(recode);
        bean.setMsg("outer");
        if (innerJson != null) {
            String appPublicKey = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gateway/gateway-data.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject().get("appPublicKey").getAsString();
            bean.setAllmsg(SM2Utils.encrypt(appPublicKey, innerJson));
        }
        return bean;
    }

    /**
     * Runs the check and returns the mapped error; a bean that passes the check fails the test.
     */
    private static ApiException failure(YzmBean bean) {
        try {
            new ServerResponseFunc<YzmBean>().apply(bean);
        } catch (ServerException e) {
            return ExceptionEngine.handleException(e);
        }
        fail("no ServerException");
        return null;
    }

    @Test
    public void successfulReplyIsDecryptedIntoTheSameBean() throws Exception {
        // imgbase64 exists only in the encrypted inner JSON, so reading it back shows that
        // decryption filled the result.
        YzmBean result = new ServerResponseFunc<YzmBean>().apply(reply("000000", "{\"recode\":\"000000\",\"imgbase64\":\"iVBO\"}"));
        assertEquals("iVBO", result.getImgbase64());
    }

    @Test
    public void failedRepliesBecomeServerErrorsWithTheirCode() throws Exception {
        // The outer recode says success but the inner one is GGDL0001, and the inner code and
        // message are what surface.
        ApiException inner = failure(reply("000000", "{\"recode\":\"GGDL0001\",\"msg\":\"证件号码或密码错误\"}"));
        assertEquals("GGDL0001", inner.code);
        assertEquals("证件号码或密码错误", inner.message);
        assertEquals("999998", failure(reply("999998", null)).code);
        YzmBean garbled = reply("000001", null);
        // Short hex that cannot be decrypted, so the outer code 000001 is reported.
        garbled.setAllmsg("00ff");
        assertEquals("000001", failure(garbled).code);
    }

    @Test
    public void transportErrorsMapToTheirCodes() {
        // HTTP 502 maps to 1003, JSON parsing to 1001, a refused connection to 1002, an unknown
        // host and a timeout both to 408, and anything else to 1000.
        HttpException http = new HttpException(Response.error(502, ResponseBody.create(MediaType.parse("text/plain"), "")));
        assertEquals("1003", ExceptionEngine.handleException(http).code);
        assertEquals("1001", ExceptionEngine.handleException(new JsonParseException("bad")).code);
        assertEquals("1002", ExceptionEngine.handleException(new ConnectException()).code);
        assertEquals("408", ExceptionEngine.handleException(new UnknownHostException()).code);
        assertEquals("408", ExceptionEngine.handleException(new SocketTimeoutException()).code);
        assertEquals("1000", ExceptionEngine.handleException(new IllegalStateException()).code);
    }
}
