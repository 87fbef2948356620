// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, native-only): called members only.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_PRIORITY_NORMAL = 2;

    long seq;
    private long timestamp;
    private boolean self;
    private String sender, userID, groupID, nickName, faceUrl, text;

    public boolean isSelf() {
        return self;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        // This stub always reports a text element, whatever the message holds; the SDK reports
        // each message's real element type, such as an image.
        return V2TIM_ELEM_TYPE_TEXT;
    }

    public V2TIMTextElem getTextElem() {
        return new V2TIMTextElem(text);
    }

    public String getSender() {
        return sender;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
