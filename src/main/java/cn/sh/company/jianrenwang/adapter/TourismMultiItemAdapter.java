/*
 * Renders JianTourismBeen posts with author details: a circular avatar, a nickname with a sex
 * icon, an optional distance, verified and pinned markers, a star icon and an image carousel.
 * convert fills all of this on every bind. It uses ImageLoaderManager for the avatar and the
 * rounded carousel images, and setTextDrawable for the star and sex icons. The carousel's private
 * PagerAdapter keeps the built ImageViews, shows a page-index label and opens PhotoViewActivity on
 * tap with the full image list and the tapped position. isDistance is fixed at construction and
 * decides whether the distance view shows.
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
import cn.sh.company.jianrenwang.module.reponse.JianTourismBeen;
import cn.sh.company.jianrenwang.ui.activity.PhotoViewActivity;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.ScreenUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TourismMultiItemAdapter extends BaseQuickAdapter<JianTourismBeen, BaseViewHolder> {
    private boolean isDistance;
    public TourismMultiItemAdapter(boolean isDistance) {
        // No data list is passed, so the adapter starts empty until items are supplied through the
        // base adapter.
        super(R.layout.item_jian_tourism);
        this.isDistance = isDistance;
    }

    @Override
    protected void convert(BaseViewHolder helper, JianTourismBeen item) {

        ImageView headerImageView = helper.getView(R.id.headerImage);
        ImageLoaderManager.loadCircleImage(getContext(),item.getHeaderImage(),headerImageView);

        // The distance text is written even when the view is hidden. The verified badge and the
        // top marker show only when their flags equal exactly 1.
        helper.setText(R.id.content, item.getContent())
                .setVisible(R.id.distance, isDistance)
                .setText(R.id.distance, item.getDistance()+"千米")
                .setVisible(R.id.verified_badge, item.getIsVerified()==1)
                .setText(R.id.tourism_time, "旅游时间：" + item.getStartTime() + "/" + item.getEndTime())
                .setText(R.id.destination, "目的地：" + item.getDestination())
                .setText(R.id.watch, "浏览 " + item.getWatch())
                .setText(R.id.star, item.getStar() + "")
                .setText(R.id.create_time, "发布时间：" + item.getCreateTime())
                .setText(R.id.nickname, item.getNickname())
                .setText(R.id.location, item.getLocation())
                .setVisible(R.id.top_iv, item.getIsTop()==1)
        ;

        TextView starTextView = helper.getView(R.id.star);
        // Only an isStar of 1 shows the filled star; any other value falls back to the outline
        // icon.
        if (item.getIsStar() == 1) {
            setTextDrawable(starTextView, R.drawable.icon_star, "left");
        }else{
            setTextDrawable(starTextView, R.drawable.icon_star_un, "left");

        }

        TextView nickname = helper.getView(R.id.nickname);
        // Sex 1 and 2 set an icon on the right; any other value clears the nickname's drawables.
        if (item.getSex() == 1) {
            setTextDrawable(nickname, R.drawable.sex_man, "right");
        }else if (item.getSex() == 2){
            setTextDrawable(nickname, R.drawable.sex_girl, "right");
        } else {
            // Clearing is needed because a recycled row may still carry the previous item's sex
            // icon.
            nickname.setCompoundDrawables(null, null, null, null);
        }

        if (!TextUtils.isEmpty(item.getImageList())) {
            // Each comma-separated name becomes one page. String.split drops trailing empty
            // entries, so "a.jpg,b.jpg," yields two pages.
            String[] images = item.getImageList().split(",");
            List<ImageView> views = new ArrayList<>();
            for (int i = 0; i < images.length; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                views.add(imageView);
                // Images load from the small-image path with rounded corners, whose radius comes
                // from ScreenUtil.dp2px applied to 12.
                ImageLoaderManager.loadRoundImage(getContext(),
                        "https://media-bucket.example/small/" + images[i], imageView,
                        ScreenUtil.dp2px(getContext(), 12));
            }

            // Both the views and the raw string are passed in; the string is split again on tap to
            // build the viewer's list.
            ImageViewPageAdapter adapter = new ImageViewPageAdapter(views, item.getImageList());
            ViewPager viewPager = helper.getView(R.id.view_pager);
            viewPager.setAdapter(adapter);

            // Example: three names give "1/3" here, and selecting page index 2 later writes "3/3".
            helper.setText(R.id.index,"1/"+views.size());
            //轮播图片监听页面变化

            viewPager.clearOnPageChangeListeners();
            // Listeners from earlier binds of this recycled pager were cleared just above, so only
            // this item's listener writes to the holder's index view.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }
                @Override
                public void onPageSelected(int i) {
                    helper.setText(R.id.index, (i + 1) + "/" + views.size());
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
            // One page per ImageView built in convert, so the count matches the number of
            // comma-separated names.
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView returned from instantiateItem, so reference
            // equality identifies them.
            return view == object;
        }

        @Override
        public void destroyItem(final ViewGroup container, int position, Object object) {
            // The removed view is kept in the list and can be attached again when the pager
            // revisits that position.
            container.removeView(mImageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // The captured position becomes currentPosition for the viewer, alongside the
            // unprefixed names; the list from Arrays.asList is Serializable, so the cast succeeds.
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
     * The drawable must be sized before setCompoundDrawables will draw it, so its minimum width
     * and height become its bounds. "left" puts it on the left and any other type on the right,
     * and each call clears the remaining positions.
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
