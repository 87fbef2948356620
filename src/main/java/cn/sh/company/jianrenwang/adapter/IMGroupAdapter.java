/*
 * Binds each city group row: the group name as the title, its introduction as the subtitle, and
 * its header image loaded as a circle through ImageLoaderManager.
 */
package cn.sh.company.jianrenwang.adapter;

import android.widget.ImageView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.GroupCity;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class IMGroupAdapter extends BaseQuickAdapter<GroupCity, BaseViewHolder> {

    public IMGroupAdapter() {
        // Every row uses the same group layout, and the adapter starts without data.
        super(R.layout.item_im_group, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupCity item) {
        baseViewHolder
                .setText(R.id.tv_title, item.getName())
                .setText(R.id.tv_subtitle, item.getIntroduction());
        // The header image value is passed as given, with no base path added.
        ImageLoaderManager.loadCircleImage(getContext(), item.getHeaderImage(), (ImageView) baseViewHolder.getView(R.id.headerImage));
    }
}
