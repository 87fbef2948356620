// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, native-only): called members only.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMManager.req("groupsInfo", callback, V2TIMManager.list(V2TIMGroupInfoResult.class), "groupIDs", groupIDList);
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        V2TIMManager.req("members", callback, V2TIMManager.list(V2TIMGroupMemberFullInfo.class), "groupID", groupID, "userIDs", memberList);
    }
}
