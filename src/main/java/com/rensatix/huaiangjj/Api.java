/*
 * Declares the app's remote calls in two styles. The first two methods are Retrofit endpoints:
 * each sends a POST to a full URL given per call and returns an RxJava Observable that maps the
 * JSON reply to a bean. The rest are mPaaS RPC methods. Each has an OperationType code naming the
 * gateway operation and is marked SignCheck for signature checking. Each takes one request bean
 * and returns the reply as a raw String. The string constants are plain keys with Chinese labels.
 */
package com.rensatix.huaiangjj;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.rensatix.huaiangjj.dao.UpLoadFileBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.JsonRootBean;
import com.rensatix.huaiangjj.utils.request.Dpgrxxcx01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggdl011NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggdl04NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggdlmmxg01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggnrgl01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggqrqm01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggrlsb01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggrlsb02NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggwdyw01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggwjmm01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggzc01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggzc02NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Lnjbxxcx01NewmpaasgatewayPostReq;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Url;

public interface Api {
    /**
     * Interface fields are implicitly public static final, so each of these keys is a compile-time
     * constant that callers can use directly, including as switch case labels.
     */
    String MEG_CENTER = "msgCenter";//消息
    String MY_TASK = "myTask";//我的任务

    String MY_TASK_QUERY_DETAIL = "myTaskQueryDetail";//基金查询的查询按钮

    String REG_BOOK_API = "dynamicAgreementDetail";//开通code
    String PERSON_INFO = "accountOverview";//账户信息
    String DK_INFO = "loanInfo";//贷款信息

    String MODY_PWD = "loginPwdModify";//修改密码
    String FORGET_PWD = "pwdReset";//忘记密码

    String FUNDRESULTQUERY = "fundResultQuery";


    String NEWS_DT = "dynamicNews";//动态新闻-首页

    String NEWS_DETAIL = "dynamicNewsDetail";//动态新闻详情

    @POST
    Observable<JsonRootBean> uploadQrqm(
            @Url String url
    );

    /**
     * Same shape as uploadQrqm; only the bean that the reply is parsed into differs.
     */
    @POST
    Observable<UpLoadFileBean> uploadFile(
            @Url String url
    );

    //-------------------------------------MpaaS接口
    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("LNJBXXCX01")
    String lnjbxxcx01NewmpaasgatewayPost(Lnjbxxcx01NewmpaasgatewayPostReq req);

    /**
     * Unlike the Retrofit methods, these gateway methods return the reply itself rather than an
     * Observable. A call can only return once the reply exists, so the calling thread waits for
     * the network round trip.
     */
    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGWDYW01")
    String ggwdyw01NewmpaasgatewayPost(Ggwdyw01NewmpaasgatewayPostReq req);

    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGDL011")
    String ggdl011NewmpaasgatewayPost(Ggdl011NewmpaasgatewayPostReq req);

    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGWJMM01")
    String ggwjmm01NewmpaasgatewayPost(Ggwjmm01NewmpaasgatewayPostReq req);

    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGRLSB01")
    String ggrlsb01NewmpaasgatewayPost(Ggrlsb01NewmpaasgatewayPostReq req);


    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGZC01")
    String ggzc01NewmpaasgatewayPost(Ggzc01NewmpaasgatewayPostReq req);

    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGDLMMXG01")
    String ggdlmmxg01NewmpaasgatewayPost(Ggdlmmxg01NewmpaasgatewayPostReq req);

    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGQRQM01")
    String ggqrqm01NewmpaasgatewayPost(Ggqrqm01NewmpaasgatewayPostReq req);


    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("DPGRXXCX01")
    String dpgrxxcx01NewmpaasgatewayPost(Dpgrxxcx01NewmpaasgatewayPostReq req);


    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGNRGL01")
    String ggnrgl01NewmpaasgatewayPost(Ggnrgl01NewmpaasgatewayPostReq req);

    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGZC02")
    String ggzc02NewmpaasgatewayPost(Ggzc02NewmpaasgatewayPostReq req);

    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGDL04")
    String ggdl04NewmpaasgatewayPost(Ggdl04NewmpaasgatewayPostReq req);

    @SignCheck
    @com.alipay.mobile.framework.service.annotation.OperationType("GGRLSB02")
    String ggrlsb02NewmpaasgatewayPost(Ggrlsb02NewmpaasgatewayPostReq req);

}
