// Stand-in for the ADSuyi ad SDK (cn.admobiletop.adsuyi), not served by any registry: fills every load, plays the whole video when shown; fails for a finished activity.
package cn.admobiletop.adsuyi.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.admobiletop.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiRewardVodAdListener;

public class ADSuyiRewardVodAd {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADSuyiRewardVodAdListener listener;

    public ADSuyiRewardVodAd(Activity activity) {
        this.activity = activity;
    }

    public void setOnlySupportPlatform(String platform) {
    }

    public void setListener(ADSuyiRewardVodAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load fills here with no ad fetched; the real SDK requests one over the network and may
     * call onAdFailed when none is available.
     */
    public void loadAd(String posId) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                listener.onAdFailed(new ADSuyiError(-1, "activity finished before the ad for " + posId + " loaded"));
                return;
            }
            ADSuyiRewardVodAdInfo info = new ADSuyiRewardVodAdInfo() {
                @Override
                public void showRewardVod(Activity activity) {
                    handler.post(() -> {
                        listener.onAdExpose(this);
                        listener.onVideoComplete(this);
                        listener.onReward(this);
                        listener.onAdClose(this);
                    });
                }
            };
            listener.onAdReceive(info);
            listener.onVideoCache(info);
        });
    }
}
