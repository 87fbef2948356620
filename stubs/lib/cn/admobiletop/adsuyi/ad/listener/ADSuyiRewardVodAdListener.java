// Stand-in for the ADSuyi ad SDK (cn.admobiletop.adsuyi), not served by any registry: the callbacks the app implements.
package cn.admobiletop.adsuyi.ad.listener;

import cn.admobiletop.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiRewardVodAdListener {
    void onVideoCache(ADSuyiRewardVodAdInfo info);

    void onVideoComplete(ADSuyiRewardVodAdInfo info);

    void onVideoError(ADSuyiRewardVodAdInfo info, ADSuyiError error);

    void onReward(ADSuyiRewardVodAdInfo info);

    void onAdReceive(ADSuyiRewardVodAdInfo info);

    void onAdExpose(ADSuyiRewardVodAdInfo info);

    void onAdClick(ADSuyiRewardVodAdInfo info);

    void onAdClose(ADSuyiRewardVodAdInfo info);

    void onAdFailed(ADSuyiError error);
}
