// Stand-in for the ADSuyi ad SDK (cn.admobiletop.adsuyi), not served by any registry.
package cn.admobiletop.adsuyi.ad.data;

import android.app.Activity;

public interface ADSuyiRewardVodAdInfo {
    void showRewardVod(Activity activity);
}
