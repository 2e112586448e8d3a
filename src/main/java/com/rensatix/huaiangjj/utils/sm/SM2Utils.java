/*
 * SM2 encryption and decryption on the sm2p256v1 curve through Bouncy Castle, with keys and
 * ciphertext as hex strings. Both key fields are read from resources when the class loads, so the
 * launcher's application context must exist by then. encryptString and decryptStr pair encrypt and
 * decrypt with those two keys.
 */
package com.rensatix.huaiangjj.utils.sm;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.rensatix.huaiangjj.R;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * 国密 SM2 加解密（C1C3C2，十六进制密文）。请求用网关公钥加密，返回用本应用私钥解密；
 * 同一对密钥交给 H5 页面。密钥取自资源 sm2_server_public_key / sm2_app_private_key。
 */
public class SM2Utils {
    /**
     * Curve and domain are built once and shared by all calls; engines are not, because each call
     * makes its own.
     */
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    /** 本应用私钥（解密网关返回） */
    public static String H5SECRETKEY = LauncherApplicationAgent.getInstance().getApplicationContext().getString(R.string.sm2_app_private_key);
    /** 网关公钥（加密请求） */
    public static String H5PUBKEY = LauncherApplicationAgent.getInstance().getApplicationContext().getString(R.string.sm2_server_public_key);

    public static String encryptString(String plainText) {
        return encrypt(H5PUBKEY, plainText);
    }

    /** 解密失败返回空串 */
    public static String decryptStr(String cipherText) {
        return decrypt(H5SECRETKEY, cipherText);
    }

    public static String encrypt(String publicKeyHex, String plainText) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // A fresh SecureRandom feeds the ephemeral key, so the same text encrypts to different
            // hex each time.
            engine.init(true, new ParametersWithRandom(
                    new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Hex.decode(publicKeyHex)), DOMAIN), new SecureRandom()));
            byte[] in = plainText.getBytes(StandardCharsets.UTF_8);
            // Output is C1, an uncompressed point of 65 bytes, then C3, a 32-byte hash, then C2,
            // as long as the input. So "hello" (5 bytes) gives 102 bytes, or 204 hex characters.
            return Hex.toHexString(engine.processBlock(in, 0, in.length));
        } catch (Exception e) {
            // Any failure, such as a public key that is not a hex-encoded curve point, returns the
            // empty string.
            return "";
        }
    }

    public static String decrypt(String privateKeyHex, String cipherText) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // The private key is read as a base-16 integer; bad hex, an odd-length ciphertext or a
            // key that does not match all end in the catch below.
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(privateKeyHex, 16), DOMAIN));
            byte[] in = Hex.decode(cipherText);
            return new String(engine.processBlock(in, 0, in.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
