// Stand-in for the ADSuyi ad SDK (cn.admobiletop.adsuyi), not served by any registry.
package cn.admobiletop.adsuyi.util;

import android.app.Activity;

import cn.admobiletop.adsuyi.ad.data.ADSuyiRewardVodAdInfo;

public class ADSuyiAdUtil {
    public static void showRewardVodAdConvenient(Activity activity, ADSuyiRewardVodAdInfo info) {
        info.showRewardVod(activity);
    }
}
