/*
 * Loads a reward video ad when the activity starts and shows it as soon as it arrives. initAd
 * creates the ad object, limits it to the platforms named in the constant and attaches a listener.
 * loadAd then requests the ad by position ID. On receipt the listener shows a toast and displays
 * the ad through the SDK's convenience method, while the other callbacks only write logs under the
 * tag "tobi".
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.os.Bundle;
import android.util.Log;

import cn.admobiletop.adsuyi.ad.ADSuyiRewardVodAd;
import cn.admobiletop.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.admobiletop.adsuyi.util.ADSuyiAdUtil;
import cn.admobiletop.adsuyi.util.ADSuyiToastUtil;
import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.constant.ADSuyiDemoConstant;

/**
 * @function : 激励视频广告
 */
public class RewardVodAdActivity extends BaseActivity {

    /**
     * Created in initAd and read by loadAd, so both work on the same ad object that carries the
     * listener.
     */
    private ADSuyiRewardVodAd rewardVodAd;

    @Override
    protected void init(Bundle savedInstanceState) {
        // initAd must run before loadAd, since loadAd calls rewardVodAd, which stays null until
        // initAd assigns it.
        initAd();
        loadAd();
    }

    private void initAd() {
        rewardVodAd = new ADSuyiRewardVodAd(this);
        //广告仅支持下列平台
        rewardVodAd.setOnlySupportPlatform(ADSuyiDemoConstant.REWARD_VOD_AD_ONLY_SUPPORT_PLATFORM);
        rewardVodAd.setListener(new ADSuyiRewardVodAdListener() {
            @Override
            public void onVideoCache(ADSuyiRewardVodAdInfo adSuyiRewardVodAdInfo) {
                Log.d("tobi", "onVideoCache...");
            }

            @Override
            public void onVideoComplete(ADSuyiRewardVodAdInfo adSuyiRewardVodAdInfo) {
                Log.d("tobi", "onVideoComplete...");
            }

            @Override
            public void onVideoError(ADSuyiRewardVodAdInfo adSuyiRewardVodAdInfo, ADSuyiError adSuyiError) {
                Log.d("tobi", "onVideoError..." + adSuyiError.toString());
            }

            @Override
            public void onReward(ADSuyiRewardVodAdInfo adSuyiRewardVodAdInfo) {
                Log.d("tobi", "onReward...");
            }

            // Displays the ad right after a successful load, passing this activity and the
            // received info to ADSuyiAdUtil, so no user action is needed between loading and
            // showing.
            @Override
            public void onAdReceive(ADSuyiRewardVodAdInfo adSuyiRewardVodAdInfo) {
                //广告加载成功
                ADSuyiToastUtil.show(getApplicationContext(), "激励视频广告获取成功");

                Log.d("tobi", "onAdReceive...");

                //调用ADSuyiAdUtil的便捷方法快速展示
                ADSuyiAdUtil.showRewardVodAdConvenient(RewardVodAdActivity.this, adSuyiRewardVodAdInfo);
            }

            @Override
            public void onAdExpose(ADSuyiRewardVodAdInfo adSuyiRewardVodAdInfo) {
                //广告展示
                Log.d("tobi", "onAdExpose...");
            }

            @Override
            public void onAdClick(ADSuyiRewardVodAdInfo adSuyiRewardVodAdInfo) {
                //广告点击
                Log.d("tobi", "onAdClick...");
            }

            @Override
            public void onAdClose(ADSuyiRewardVodAdInfo adSuyiRewardVodAdInfo) {
                //广告关闭
                Log.d("tobi", "onAdClose...");
            }

            // Logs only when an error object is given; for null nothing happens, and no new load
            // is attempted.
            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                //广告获取失败
                if (adSuyiError != null) {
                    Log.d("tobi", "onAdFailed..." + adSuyiError.toString());
                }
            }
        });
    }

    /**
     * Results of this request arrive only through the listener set in initAd.
     */
    private void loadAd() {
        //加载广告
        rewardVodAd.loadAd("YOUR_REWARD_VOD_AD_POS_ID");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reward_vod;
    }
}
