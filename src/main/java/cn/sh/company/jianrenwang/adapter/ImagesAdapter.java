/*
 * Shows customer images with Glide. Each stored image path is loaded from the configured image
 * base path plus "small/", so a path "a.jpg" loads the base path followed by "small/a.jpg".
 */
package cn.sh.company.jianrenwang.adapter;

import android.widget.ImageView;

import cn.sh.company.jianrenwang.BuildConfig;
import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.CustomerImages;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class ImagesAdapter extends BaseQuickAdapter<CustomerImages, BaseViewHolder> {

    public ImagesAdapter() {
        super(R.layout.item_customer_image, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CustomerImages item) {
        // The image view is loaded without a placeholder or transform.
        Glide.with(getContext())
                .load(BuildConfig.BASE_IMAGE_PATH + "small/" + item.getImagePath())
                .into((ImageView) baseViewHolder.getView(R.id.image_view));
    }
}
