/*
 * Shows IM messages in two layouts: messages whose isSelf flag is set use the self layout, and all
 * others use the friend layout. Each row gets the send time, the text content and a circle-cropped
 * avatar loaded with Glide into the icon view of the layout in use. The adapter also implements
 * the list library's up-fetch module.
 */
package cn.sh.company.jianrenwang.adapter;

import android.widget.ImageView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.utils.SmartDateUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.module.UpFetchModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.jetbrains.annotations.NotNull;

import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseDelegateMultiAdapter<V2TIMMessage, BaseViewHolder> implements UpFetchModule {

    //如果是自己
    public static final int SELF = 1;
    //如果是好友
    public static final int FRIEND = 2;

    public ChatAdapter() {
        super();

        // The delegate picks a row's type from the message itself, so the layout follows the
        // sender flag and not the position.
        setMultiTypeDelegate(new BaseMultiTypeDelegate<V2TIMMessage>() {
            @Override
            public int getItemType(@NotNull List<? extends V2TIMMessage> data, int position) {
                V2TIMMessage messageBean = data.get(position);
                return messageBean.isSelf() ? SELF : FRIEND;
            }
        });

        getMultiTypeDelegate()
                .addItemType(SELF, R.layout.chat_adapter_text_self)
                .addItemType(FRIEND, R.layout.chat_adapter_text);
    }

    @Override
    protected void convert(BaseViewHolder holder, V2TIMMessage item) {
        // The timestamp is in seconds and Date takes milliseconds; 1000L keeps the product a long,
        // so 1,700,000,000 s becomes 1,700,000,000,000 ms.
        holder.setText(R.id.chat_time, SmartDateUtils.formatDateTime(new Date(item.getTimestamp() * 1000L)))
                .setText(R.id.tv_user_msg, item.getTextElem().getText());
        // The target icon id depends on the row type: FRIEND rows use the friend icon, and every
        // other row uses the self icon.
        Glide.with(getContext())
                .load(item.getFaceUrl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into((ImageView) holder.getView(holder.getItemViewType() == FRIEND ? R.id.iv_user_icon_friend : R.id.iv_user_icon_self));
    }
}
