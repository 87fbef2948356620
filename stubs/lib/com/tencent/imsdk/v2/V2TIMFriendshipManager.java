// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, native-only): called members only.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendshipManager {
    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        V2TIMManager.req("friends", callback, V2TIMManager.list(V2TIMFriendInfoResult.class), "userIDs", userIDList);
    }
}
