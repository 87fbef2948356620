// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, native-only): called members only.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
