/*
 * payParams is a JSON string, not an object, so PayParamsDTO is parsed from it separately;
 * packageX is renamed because package is a Java keyword.
 */
package com.quaviren.cesyd.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 页面发起的支付：provider 为支付渠道（"wxpay"），payParams 为渠道参数的 JSON 字符串
 */
public class PayBean {
    public String provider;
    public String payParams;

    public static class PayParamsDTO {
        public String appId;
        public String partnerId;
        public String prepayId;
        @SerializedName("package")
        public String packageX;
        public String nonceStr;
        public String timeStamp;
        public String sign;
    }
}
