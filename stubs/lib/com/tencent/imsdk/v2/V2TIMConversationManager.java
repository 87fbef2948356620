// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, native-only): called members only.
package com.tencent.imsdk.v2;

public class V2TIMConversationManager {
    public void setConversationListener(V2TIMConversationListener listener) {
        V2TIMManager.getInstance().convListener = listener;
    }

    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager.req("convs", callback, V2TIMConversationResult.class, "next", nextSeq, "count", count);
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMManager.req("delConv", callback, null, "conv", conversationID);
    }
}
