/*
 * Full-screen pager over images passed in the intent, with a "current/total" counter and an
 * optional delete for one of the user's own album images. initView must run before initData, which
 * reads the intent and uses the delete icon, pager and counter. The activity's imagePaths list is
 * the same object the adapter reads, so removeItem shrinks both, and returning POSITION_NONE makes
 * the pager rebuild its pages. Deleting calls the server with imageId and the cached user id, then
 * removes the current page and hides the delete icon for good.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.widget.PhotoViewPager;
import cn.sh.company.mylibrary.cache.ACache;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class PhotoViewActivity extends BaseActivity {

    private PhotoViewPager mViewPager;
    private TextView mTvImageCount;
    private MyImageAdapter mPagerAdapter;
    /**
     * List from the "dataBean" extra, shared by reference with MyImageAdapter.imageUrls.
     */
    private List<String> imagePaths;
    private int currentPosition;
    /**
     * True means each entry is a full URL; false means each entry is a name appended to the fixed
     * image base.
     */
    private boolean isHeader;
    /**
     * Delete is possible only while this is 1; it becomes 0 after a successful delete.
     */
    private int imageType;
    /**
     * Server id of the image on the page the viewer opened on, the only image the delete can
     * remove.
     */
    private int imageId;
    private ImageView ivDelete;
    private int cId;
    private ACache mACache;

    @Override
    protected void init(Bundle savedInstanceState) {
        setStatusBarFullTransparent();
    }

    @Override
    protected void initData() {
        mACache = ACache.get(PhotoViewActivity.this);
        // Assumes a cached "user" entry: without one the cast yields null and getId throws.
        User user = (User) mACache.getAsObject("user");
        cId = user.getId();
        Intent intent = getIntent();
        // The extra is required, since the size call below fails on a null list.
        imagePaths = (List<String>) intent.getSerializableExtra("dataBean");
        currentPosition = intent.getIntExtra("currentPosition", 0);
        isHeader = intent.getBooleanExtra("isHeader", false);
        //1 自己的图片，可删除
        imageType = intent.getIntExtra("imageType", 0);
        // imageId is the tapped image's, so only its page offers the delete.
        imageId = intent.getIntExtra("imageId", 0);
        if (imageType == 1) {
            ivDelete.setVisibility(View.VISIBLE);
        }
        mPagerAdapter = new MyImageAdapter(imagePaths, PhotoViewActivity.this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentPosition, false);
        // The counter is 1-based: opening at position 2 of 5 images shows "3/5".
        mTvImageCount.setText(currentPosition + 1 + "/" + imagePaths.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                // Compares with the start position from the intent, not the field that changes
                // here, so the icon shows only on the page the viewer opened on.
                ivDelete.setVisibility(imageType == 1 && position == getIntent().getIntExtra("currentPosition", 0) ? View.VISIBLE : View.GONE);
                mTvImageCount.setText(currentPosition + 1 + "/" + imagePaths.size());
            }
        });
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.view_pager);
        mTvImageCount = findViewById(R.id.text_view);
        ivDelete = findViewById(R.id.iv_delete);
    }

    @Override
    protected void initListener() {
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; only the positive button sends the delete request.
                AlertDialog alertDialog1 = new AlertDialog.Builder(PhotoViewActivity.this)
                        .setTitle("提示")//标题
                        .setMessage("确定删除相册图片?")//内容
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                RxHttpUtils
                                        .createApi(JianRenApi.class)
                                        .delCustomerImage(imageId, cId)
                                        .compose(Transformer.switchSchedulers())
                                        .subscribe(new MyDataObserver<BaseBeen>() {

                                            @Override
                                            protected void onSuccess(BaseBeen data) {
                                                // The server message is shown whether the delete
                                                // succeeded or not.
                                                showToast(data.getMsg());
                                                if (data.getCode() == 0) {
                                                    // 移除
                                                    imageType = 0;
                                                    ivDelete.setVisibility(View.GONE);
                                                    // Removes the current page from the shared list; the
                                                    // pager then rebuilds every page, because
                                                    // getItemPosition always answers POSITION_NONE.
                                                    mPagerAdapter.removeItem(currentPosition);
                                                    // Reads the pager's item after the rebuild; e.g.
                                                    // deleting index 1 of 3 leaves item 1 and shows
                                                    // "2/2".
                                                    mTvImageCount.setText(mViewPager.getCurrentItem() + 1 + "/" + imagePaths.size());
                                                }
                                            }

                                            @Override
                                            protected void onError(String errorMsg) {
                                            }
                                        });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                alertDialog1.show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    private class MyImageAdapter extends PagerAdapter {
        private List<String> imageUrls;
        private AppCompatActivity activity;

        public MyImageAdapter(List<String> imageUrls, AppCompatActivity activity) {
            this.imageUrls = imageUrls;
            this.activity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a new PhotoView for the position, and destroyItem removes it again.
            String url = imageUrls.get(position);
            PhotoView photoView = new PhotoView(activity);
            Glide.with(activity).load(isHeader ?
                    url : "https://images.example/normal/" + url).into(photoView);
            container.addView(photoView);
            // A tap on the image closes the whole viewer.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
            return photoView;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 移除Item
         */
        public void removeItem(int position) {
            // Removes from the activity's imagePaths, the same list this adapter reads, so
            // getCount drops by one.
            imagePaths.remove(position);
            notifyDataSetChanged();
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE，这句代码就是让系统调用的该方法获取的position永远时POSITION_NONE，
            // 也就是需要重新加载该pager的item，使页面刷新
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself, so the page key and the view are the
            // same object.
            return view == object;
        }
    }

}
