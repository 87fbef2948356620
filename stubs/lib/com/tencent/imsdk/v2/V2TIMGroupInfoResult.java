// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, native-only): called members only.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
    private int resultCode;
    private V2TIMGroupInfo groupInfo;

    public int getResultCode() {
        return resultCode;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
