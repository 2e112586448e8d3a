/*
 * Rx mapping step that validates a server response. An empty allmsg fails at once with the outer
 * recode and message. Otherwise allmsg is decrypted with SM2Utils.decryptStr, logged, and parsed
 * by GsonUtils into the same type. The parsed object is returned only when its recode is "000000";
 * otherwise a ServerException carries its inner code and message.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import android.text.TextUtils;

import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.LogUtils;
import com.rensatix.huaiangjj.utils.sm.SM2Utils;

import io.reactivex.functions.Function;

/**
 * 验证服务器返回数据是否有错误
 */
public class ServerResponseFunc<T extends HttpReslut> implements Function<T, T> {

    @Override
    public T apply(T reslut) {
        if (TextUtils.isEmpty(reslut.getAllmsg())) {
            throw new ServerException(reslut.getRecode(), reslut.getErrorMsg());
        }
        String decryptstr = SM2Utils.decryptStr(reslut.getAllmsg());
        LogUtils.getInstance().e(decryptstr);
        if (!TextUtils.isEmpty(decryptstr)) {
            HttpReslut object = GsonUtils.stringToObject(decryptstr, reslut);
            String retCode = object.getRecode();
            // "000000" is the only success code, the same one ZipErrorServerFunc accepts; a null
            // inner recode also throws.
            if (!"000000".equals(retCode)) {
                throw new ServerException(object.getRecode(), object.getErrorMsg());
            }
            return (T) object;
        } else {
            // A decryption that yields an empty or null string falls back to the outer recode and
            // message.
            throw new ServerException(reslut.getRecode(), reslut.getErrorMsg());
        }
    }
}
