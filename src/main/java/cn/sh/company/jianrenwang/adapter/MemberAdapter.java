/*
 * Binds each group member row with the member's nickname and a circle-cropped header image loaded
 * through ImageLoaderManager, using one fixed row layout for every member.
 */
package cn.sh.company.jianrenwang.adapter;

import android.widget.ImageView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.GroupMember;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class MemberAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {

    public MemberAdapter() {
        // The adapter starts with no data and uses the group member layout for every row.
        super(R.layout.item_group_member, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupMember item) {
        baseViewHolder
                .setText(R.id.nickname, item.getNickname());
        // The header image value is handed to the loader as given, with no base path added.
        ImageLoaderManager.loadCircleImage(getContext(), item.getHeaderImage(), (ImageView) baseViewHolder.getView(R.id.headerImage));
    }
}
