/*
 * Copies the server-issued payment fields of a MchPayApp one-to-one into an OpenSDK PayReq and
 * sends it through the caller's IWXAPI.
 */
package cn.sh.company.jianrenwang.utils;

import cn.sh.company.jianrenwang.module.reponse.MchPayApp;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXPayUtils {
    public static void doPay(IWXAPI api, MchPayApp app) {
        PayReq request = new PayReq();
        request.appId = app.getAppid();
        request.partnerId = app.getPartnerid();
        request.prepayId = app.getPrepayid();
        request.packageValue = app.getPackage_();
        request.nonceStr = app.getNoncestr();
        request.timeStamp = app.getTimestamp();
        request.sign = app.getSign();
        // extData is carried back in the payment response, so the fixed value CURRENCY can be read
        // there.
        request.extData = "CURRENCY";
        api.sendReq(request);
    }
}
