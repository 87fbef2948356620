/*
 * Marks Tencent IM one-to-one or group messages as read, logging failures through a shared
 * callback, and deletes a group's conversation.
 */
package cn.sh.company.jianrenwang.utils;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

public class TIMMessageUtils {

    /**
     * One shared callback that ignores success and only logs errors.
     */
    private static final V2TIMCallback LOG_CALLBACK = new V2TIMCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String desc) {
            LoggerUtils.d("TIMMessageUtils", "mark read failed: " + code + " " + desc);
        }
    };

    public static void setC2CReadMessage(String userID) {
        // Marks every message in the conversation with userID as read.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, LOG_CALLBACK);
    }

    public static void setGroupReadMessage(String groupID) {
        V2TIMManager.getMessageManager().markGroupMessageAsRead(groupID, LOG_CALLBACK);
    }

    // IM conversation ids of groups are "group_" + groupID.
    public static void deleteConversation(String groupId, V2TIMCallback callback) {
        // The caller's callback receives the result of the delete.
        V2TIMManager.getConversationManager().deleteConversation("group_" + groupId, callback);
    }
}
