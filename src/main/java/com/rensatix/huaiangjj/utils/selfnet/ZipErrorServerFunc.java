/*
 * Returns true only when recode is exactly "000000"; a null or different code gives false.
 */
package com.rensatix.huaiangjj.utils.selfnet;

/**
 * 验证服务器返回数据是否有错误
 */

public class ZipErrorServerFunc<T extends HttpReslut> {
    public boolean zipServerFunc(T reslut) {
        if ("000000".equals(reslut.getRecode())) {
            return true;
        }
        return false;
    }
}
