/*
 * Checks SM2Utils against the keys in the gateway stub's data file. Text from encryptString
 * decrypts with the server private key, and text encrypted with the app public key decrypts with
 * decryptStr. decryptStr gives an empty string for input that is not hex or that was encrypted
 * toward the gateway.
 */
package com.rensatix.huaiangjj.utils.sm;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The app's SM2 keys pair with the gateway's: each side reads what the other encrypts. */
@RunWith(RobolectricTestRunner.class)
public class SM2UtilsTest {

    private static JsonObject gatewayKeys() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gateway/gateway-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void requestsAndRepliesRoundTripBetweenAppAndGateway() throws Exception {
        JsonObject keys = gatewayKeys();
        String request = "{\"cityId\":\"05170\",\"ybmapMessage\":\"{\\\"name\\\":\\\"张三\\\"}\"}";
        // Request direction: the app encrypts and the gateway side decrypts with serverPrivateKey.
        assertEquals(request, SM2Utils.decrypt(keys.get("serverPrivateKey").getAsString(), SM2Utils.encryptString(request)));
        String reply = "{\"recode\":\"000000\",\"msg\":\"成功\"}";
        assertEquals(reply, SM2Utils.decryptStr(SM2Utils.encrypt(keys.get("appPublicKey").getAsString(), reply)));
    }

    @Test
    public void undecryptableTextGivesEmptyString() {
        assertEquals("", SM2Utils.decryptStr("not hex"));
        // encryptString targets the gateway's key, so the app's own decryptStr cannot read it and
        // returns the empty fallback.
        assertEquals("", SM2Utils.decryptStr(SM2Utils.encryptString("meant for the gateway")));
    }
}
