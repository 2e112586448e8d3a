package com.rensatix.huaiangjj;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

/**
 * mPaaS 网关返回的外层，allmsg 是结果 JSON 的 SM2 密文
 */
public class BaseMpaasBean extends HttpReslut {
}
