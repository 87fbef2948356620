/*
 * Lists IM conversations with an unread badge, an avatar, the last message time, the display name
 * and a short preview. For one-to-one conversations it also asks the SDK for the friend's profile.
 * When the answer arrives, a verified badge and a gender icon next to the nickname are set. Each
 * row is tagged with the user ID it shows, so an answer that comes back after the row was reused
 * is dropped. setTextDrawable sets a drawable's bounds before it is attached, because
 * setCompoundDrawables shows nothing without them.
 */
package cn.sh.company.jianrenwang.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.LoggerUtils;
import cn.sh.company.jianrenwang.utils.SmartDateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConversationAdapter extends BaseQuickAdapter<V2TIMConversation, BaseViewHolder> {

    public ConversationAdapter() {
        super(R.layout.item_conversation, null);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, V2TIMConversation item) {
        // Counts above 99 are capped: 150 shows "99+", 5 shows "5", and 0 hides the badge.
        long count = item.getUnreadCount();
        if (count > 0) {
            baseViewHolder
                    .setText(R.id.badge, count > 99 ? "99+" : "" + count)
                    .setVisible(R.id.badge, true);
        } else {
            baseViewHolder.setVisible(R.id.badge, false);
        }
        // The avatar is loaded for every conversation type, before the type check.
        ImageLoaderManager.loadCircleImage(getContext(), item.getFaceUrl(), (ImageView) baseViewHolder.getView(R.id.headerImage));
        // The row remembers whose profile it now shows, so a lookup answered after a reuse is dropped.
        baseViewHolder.itemView.setTag(item.getUserID());
        // Only one-to-one conversations get the extra profile lookup; other types clear what a
        // reused row showed.
        switch (item.getType()) {
            case V2TIMConversation.V2TIM_C2C:
                initC2C(baseViewHolder, item.getUserID());
                break;
            default:
                baseViewHolder.setVisible(R.id.verified_badge, false);
                ((TextView) baseViewHolder.getView(R.id.nickname)).setCompoundDrawables(null, null, null, null);
                break;
        }
        // Time, nickname and preview are set only when a last message exists; with none, this pass
        // leaves those views untouched.
        V2TIMMessage msg = item.getLastMessage();
        if (msg != null) {
            baseViewHolder
                    .setText(R.id.time, SmartDateUtils.formatDateTime(new Date(msg.getTimestamp() * 1000L)))
                    .setText(R.id.nickname, item.getShowName());
            // Text messages show their text, image messages show a fixed label, and every other
            // element type shows a fallback label.
            switch (msg.getElemType()) {
                case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                    baseViewHolder.setText(R.id.message, msg.getTextElem().getText());
                    break;
                case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                    baseViewHolder.setText(R.id.message, "图片");
                    break;
                default:
                    baseViewHolder.setText(R.id.message, "未知消息类型");
            }
        }
    }

    private void initC2C(BaseViewHolder baseViewHolder, String userID) {
        // Fetches the profile for this single user; the holder is updated inside the callback,
        // after convert has returned, unless the row shows another conversation by then.
        V2TIMManager.getFriendshipManager().getFriendsInfo(Collections.singletonList(userID), new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                // The tag was set to this user's ID in convert; any other value means the row has
                // since been bound to another conversation.
                if (!userID.equals(baseViewHolder.itemView.getTag())) {
                    return;
                }
                for (V2TIMFriendInfoResult result : v2TIMFriendInfoResults) {
                    // Role 1 shows the verified badge, and any other role hides it; each result
                    // overwrites the last, and one ID is requested.
                    baseViewHolder.setVisible(R.id.verified_badge, result.getFriendInfo().getUserProfile().getRole() == 1);
                    TextView tv = (TextView) baseViewHolder.getView(R.id.nickname);
                    //设置性别
                    int gender = result.getFriendInfo().getUserProfile().getGender();
                    // Gender 1 gets the man icon and 2 the girl icon. Any other value clears the
                    // nickname drawable, so a reused row keeps no other user's icon.
                    if (gender == V2TIMUserFullInfo.V2TIM_GENDER_MALE) {
                        setTextDrawable(tv, R.drawable.sex_man, "right");
                    } else if (gender == V2TIMUserFullInfo.V2TIM_GENDER_FEMALE) {
                        setTextDrawable(tv, R.drawable.sex_girl, "right");
                    } else {
                        tv.setCompoundDrawables(null, null, null, null);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                // On failure the call is only logged, so the badge and the nickname drawable keep
                // their current state.
                LoggerUtils.d("chat", "onError: " + s);
            }
        });
    }

    /**
     * 设置textView图片
     *
     * @param starTextView textView
     * @param drawableId   drawable图片id
     * @param type         图片位置 [left，right]
     */
    private void setTextDrawable(TextView starTextView, int drawableId, String type) {
        // The drawable is loaded from the adapter's context resources on each call.
        Drawable starPic = getContext().getResources().getDrawable(drawableId);
        //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        //第一 0：左间距，第二参数 0：上间距
        //第三个参数：图标宽度+左边间距，第四个参数：图标高度+上边间距
        starPic.setBounds(0, 0, starPic.getMinimumWidth(), starPic.getMinimumHeight());
        // Only "left" puts the icon on the left; any other value, including the "right" used here,
        // puts it on the right. Each call replaces all four compound drawables.
        if (type.equals("left")) {
            starTextView.setCompoundDrawables(starPic, null, null, null);
        } else {
            starTextView.setCompoundDrawables(null, null, starPic, null);
        }
    }
}
