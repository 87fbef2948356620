/*
 * Shows IM messages with the same split as a plain chat list: a message sent by the current user
 * uses the self layout, and any other message uses the friend layout. convert sends each row to
 * initSelf or initFriend by its view type. Both set the send time, the circle avatar through
 * ImageLoaderManager and the text body. They differ only in which avatar view they fill, which
 * must match the inflated layout. The adapter implements the list library's up-fetch module.
 */
package cn.sh.company.jianrenwang.adapter;

import android.widget.ImageView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.SmartDateUtils;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.module.UpFetchModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.jetbrains.annotations.NotNull;

import java.util.Date;
import java.util.List;

public class ChatGroupAdapter extends BaseDelegateMultiAdapter<V2TIMMessage, BaseViewHolder> implements UpFetchModule {

    //如果是自己
    public static final int SELF = 1;
    //如果是好友
    public static final int FRIEND = 2;

    public ChatGroupAdapter() {
        // The adapter starts with no data; rows appear only after a list is given to it.
        super(null);


        setMultiTypeDelegate(new BaseMultiTypeDelegate<V2TIMMessage>() {
            @Override
            public int getItemType(@NotNull List<? extends V2TIMMessage> list, int i) {
                // The type comes from the message's isSelf flag, so a message sent by the current
                // user always maps to SELF.
                V2TIMMessage messageBean = list.get(i);
                return messageBean.isSelf() ? SELF : FRIEND;
            }
        });

        getMultiTypeDelegate()
                .addItemType(SELF, R.layout.chat_adapter_text_self)
                .addItemType(FRIEND, R.layout.chat_adapter_text);
    }


    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, V2TIMMessage msg) {

        // The delegate only returns SELF or FRIEND, so the default branch binds nothing and never
        // receives a row.
        switch (baseViewHolder.getItemViewType()) {
            case SELF:
                initSelf(baseViewHolder, msg);
                break;
            case FRIEND:
                initFriend(baseViewHolder, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Fills a row sent by the current user; the self layout holds the avatar under the self icon
     * id.
     */
    private void initSelf(BaseViewHolder baseViewHolder, V2TIMMessage msg) {
        // Seconds from the SDK are turned into milliseconds before formatting, so 60 s becomes
        // 60000 ms.
        baseViewHolder.setText(R.id.chat_time, SmartDateUtils.formatDateTime(new Date(msg.getTimestamp() * 1000L)));
        setHeaderImage(msg, (ImageView) baseViewHolder.getView(R.id.iv_user_icon_self));
        setMemberMessageInfo(baseViewHolder, msg);
    }

    /**
     * Fills a row from someone else; the friend layout holds the avatar under the friend icon id.
     */
    private void initFriend(@NotNull BaseViewHolder baseViewHolder, V2TIMMessage msg) {
        baseViewHolder.setText(R.id.chat_time, SmartDateUtils.formatDateTime(new Date(msg.getTimestamp() * 1000L)));
        //设置头像
        setHeaderImage(msg, (ImageView) baseViewHolder.getView(R.id.iv_user_icon_friend));
        setMemberMessageInfo(baseViewHolder, msg);
    }

    /**
     * The face URL is passed as given, with no base path added.
     */
    private void setHeaderImage(V2TIMMessage msg, ImageView imageView) {
        ImageLoaderManager.loadCircleImage(getContext(), msg.getFaceUrl(), imageView);
    }

    /**
     * The body is read from the message's text element.
     */
    private void setMemberMessageInfo(BaseViewHolder baseViewHolder, @NotNull V2TIMMessage msg) {
        //message
        baseViewHolder.setText(R.id.tv_user_msg, msg.getTextElem().getText());
    }
}
