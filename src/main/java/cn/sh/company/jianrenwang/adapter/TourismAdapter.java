/*
 * Renders a list of TourismMineBeen posts, each row with text fields, a star icon and an image
 * carousel. convert runs on every bind: it writes the text, picks the filled or outline star
 * through setTextDrawable, then splits the comma-separated image list into ImageViews held by a
 * private PagerAdapter. The carousel keeps a page-index label current, and a tap opens
 * PhotoViewActivity with the full image list and the tapped position. showMenuIcon is fixed at
 * construction and controls the menu view on every row.
 */
package cn.sh.company.jianrenwang.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.TourismMineBeen;
import cn.sh.company.jianrenwang.ui.activity.PhotoViewActivity;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TourismAdapter extends BaseQuickAdapter<TourismMineBeen, BaseViewHolder> {

    private boolean showMenuIcon;

    public TourismAdapter(boolean showMenuIcon) {
        // The null list means the adapter starts with no items.
        super(R.layout.item_mine_tourism, null);
        this.showMenuIcon = showMenuIcon;
    }


    @Override
    protected void convert(BaseViewHolder helper, TourismMineBeen item) {

        helper.setText(R.id.content, item.getContent())
                .setText(R.id.tourism_time, "旅游时间：" + item.getStart_time() + "/" + item.getEnd_time())
                .setText(R.id.destination, "目的地：" + item.getDestination())
                .setText(R.id.watch, "浏览 " + item.getWatch())
                .setText(R.id.star, item.getStar() + "")
                .setText(R.id.create_time, item.getCreate_time() + "发布")
                .setText(R.id.location, item.getLocation())
                .setVisible(R.id.menu, showMenuIcon);

        TextView starTextView = helper.getView(R.id.star);

        // Only an isStar value of 1 counts as starred; any other value shows the outline icon.
        if (item.getIsStar() == 1) {
            setTextDrawable(starTextView, R.drawable.icon_star, "left");
        }else{
            setTextDrawable(starTextView, R.drawable.icon_star_un, "left");

        }

        if (!TextUtils.isEmpty(item.getImage_list())) {
            // Each comma-separated entry becomes one page loaded from the small-image path.
            // String.split drops trailing empty strings, so "a.jpg,b.jpg," yields two pages.
            String[] images = item.getImage_list().split(",");
            List<ImageView> views = new ArrayList<>();
            for (int i = 0; i < images.length; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Glide.with(getContext()).load("https://media-bucket.example/small/" + images[i]).into(imageView);
                views.add(imageView);
            }

            // The pager adapter receives both the built views and the raw string, which it splits
            // again on tap to build the viewer's list.
            ImageViewPageAdapter adapter = new ImageViewPageAdapter(views, item.getImage_list());
            ViewPager viewPager = helper.getView(R.id.view_pager);
            viewPager.setAdapter(adapter);

            TextView mIndex = helper.getView(R.id.index);
            // Example: three images give "1/3" here, and selecting page index 1 below changes the
            // label to "2/3".
            mIndex.setText("1/"+views.size());
            //轮播图片监听页面变化

            viewPager.clearOnPageChangeListeners();
            // Listeners left on this recycled pager by an earlier bind were removed just above, so
            // only the current item's listener updates the label it captured.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }
                @Override
                public void onPageSelected(int i) {
                    mIndex.setText((i+1)+"/"+views.size());
                }
                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        } else {
            // A recycled row drops the previous item's pages, page listener and index.
            ViewPager viewPager = helper.getView(R.id.view_pager);
            viewPager.clearOnPageChangeListeners();
            viewPager.setAdapter(null);
            helper.setText(R.id.index, "");
        }


    }


    private class ImageViewPageAdapter extends PagerAdapter {
        private List<ImageView> mImageViews;
        private String images;

        public ImageViewPageAdapter(List<ImageView> imageViews,String images) {
            mImageViews = imageViews;
            this.images = images;
        }

        @Override
        public int getCount() {
            // The page count equals the number of ImageViews built in convert, one per
            // comma-separated entry.
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough to match them.
            return view == object;
        }

        @Override
        public void destroyItem(final ViewGroup container, int position, Object object) {
            // The view stays in the list, so a later instantiateItem for the same position can
            // attach it again.
            container.removeView(mImageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // position is captured per page. A tap passes the unprefixed file names and this
            // position to PhotoViewActivity; Arrays.asList returns a Serializable list, so the
            // cast holds.
            mImageViews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> imgUrlList = Arrays.asList(ImageViewPageAdapter.this.images.split(","));
                    Intent intent =new Intent(getContext(), PhotoViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataBean", (Serializable) imgUrlList);
                    intent.putExtra("currentPosition", position);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });

            container.addView(mImageViews.get(position));
            return mImageViews.get(position);
        }
    }

    /**
     * setCompoundDrawables needs explicit bounds, so the drawable is first sized to its minimum
     * width and height. "left" places it on the left, and any other type places it on the right.
     * In both cases the other three positions are cleared.
     */
    private void setTextDrawable(TextView starTextView, int drawableId, String type) {
        Drawable leftDrawable = getContext().getResources().getDrawable(drawableId);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        if (type.equals("left")){
            starTextView.setCompoundDrawables(leftDrawable, null, null, null);
        }else{
            starTextView.setCompoundDrawables(null, null, leftDrawable, null);

        }
    }
}
