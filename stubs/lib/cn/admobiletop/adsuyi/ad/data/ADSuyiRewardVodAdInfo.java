// Stand-in for the ADSuyi ad SDK (cn.admobiletop.adsuyi), not served by any registry.
package cn.admobiletop.adsuyi.ad.data;

public interface ADSuyiRewardVodAdInfo {
}
