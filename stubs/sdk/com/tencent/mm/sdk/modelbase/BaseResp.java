// Stand-in for the WeChat open SDK: WeChat's answer.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    /**
     * The WeChat SDK keeps this code in the nested BaseResp.ErrCode interface, beside ERR_OK.
     */
    public static final int ERR_COMM = -1;

    public int errCode;
    public String errStr;
}
