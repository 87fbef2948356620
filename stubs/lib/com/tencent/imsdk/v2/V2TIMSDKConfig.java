// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, native-only): called members only.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_DEBUG = 3;

    public void setLogLevel(int level) {
    }
}
