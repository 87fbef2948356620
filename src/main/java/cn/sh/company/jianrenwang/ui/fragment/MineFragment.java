/*
 * Shows the signed-in user's own profile: avatar, badges, counters, currency, membership prompt
 * and a sideways gallery of their photos, with taps leading to follow lists, editing, membership,
 * recharge and settings screens. init reads the user's id from the cached "user" object, and
 * getCustomerInfo and getCustomerPhoto then load the profile and the gallery, both at start and on
 * each pull-to-refresh. Adding photos takes several steps: selectImage opens the picker, the
 * picked paths arrive as a MineActivityResult event, Event uploads the files, uploadCustomerPhoto
 * records the returned strings in the gallery, and the gallery is reloaded. The images field and
 * mAdapter's items are filled in the same order, so a tapped position points at the same photo in
 * both.
 */
package cn.sh.company.jianrenwang.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.espresso.core.internal.deps.guava.base.Joiner;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.ImagesAdapter;
import cn.sh.company.jianrenwang.module.event.MineActivityResult;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.CustomerImages;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.module.reponse.UserInfo;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerTourismActivity;
import cn.sh.company.jianrenwang.ui.activity.EditCustomerActivity;
import cn.sh.company.jianrenwang.ui.activity.FollowActivity;
import cn.sh.company.jianrenwang.ui.activity.PhotoViewActivity;
import cn.sh.company.jianrenwang.ui.activity.SettingActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.RechargeCurrencyActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.VipActivity;
import cn.sh.company.jianrenwang.utils.Glide4Engine;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.PermissionUtil;
import cn.sh.company.jianrenwang.widget.LoadingDialog;
import cn.sh.company.mylibrary.cache.ACache;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * rootView, gotoActivity and showToast are inherited from BaseFragment.
 */
public class MineFragment extends BaseFragment {

    /**
     * Request code handed to Matisse.forResult when the picker opens; the picker's result intent
     * is later read in Event through MineActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    @BindView(R.id.headerImage)
    ImageView headerImage;
    @BindView(R.id.verified_badge)
    ImageView verifiedBadge;
    @BindView(R.id.nickname)
    TextView nickname;
    @BindView(R.id.bio)
    TextView bio;
    @BindView(R.id.following)
    TextView following;
    @BindView(R.id.followers)
    TextView followers;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.wechat_no)
    TextView wechatNoTv;
    @BindView(R.id.jianno_tv)
    TextView jiannoTv;
    @BindView(R.id.vip_type_tv)
    TextView vipTypeTv;
    @BindView(R.id.open_vip_tv)
    TextView openVipTv;
    @BindView(R.id.ll_add_img)
    LinearLayout llAddImg;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_setting)
    TextView tvSetting;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;

    private ImagesAdapter mAdapter;

    /**
     * Cache holding the signed-in User under the key "user"; it is read in init and written again
     * after each successful profile load.
     */
    private ACache mACache;
    /**
     * Latest profile from getCustomerById; null until the first successful load.
     */
    private UserInfo mUserInfo;
    private User mUser;
    /**
     * Both hold the cached user's own id: cId is the first argument of every API call here, and
     * ccId is the second argument of getCustomerById and the "ccid" extra, so the profile shown is
     * the user's own.
     */
    private int cId, ccId;
    /**
     * Loading dialog passed to switchSchedulers only for the file upload in Event; created in
     * initData.
     */
    private ILoadingView mILoadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mACache = ACache.get(getActivity());
        // init requires a User to be cached under "user", because its id is read straight away on
        // the next line.
        mUser = (User) mACache.getAsObject("user");
        cId = mUser.getId();
        ccId = mUser.getId();
        PermissionUtil.init(getActivity());
        // Paired with the unregister in onDestroyView, so Event only receives picker results while
        // this view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener() {
        // Pull-to-refresh reloads both the profile and the gallery; load-more is turned off in
        // initData, so this is the only gesture.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getCustomerInfo();
                getCustomerPhoto();
            }
        });

        // FollowActivity serves both counters and tells them apart by the "type" extra: 1 from the
        // following counter here, 2 from the followers counter below, each with its own title.
        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "我的关注");
                bundle.putInt("type", 1);
                gotoActivity(FollowActivity.class, false, bundle);
            }
        });
        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "我的粉丝");
                bundle.putInt("type", 2);
                gotoActivity(FollowActivity.class, false, bundle);
            }
        });

        // Passes ccId as "ccid" so the detail screen opens the same profile this page shows.
        rootView.findViewById(R.id.customer_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
                intent.putExtra("ccid", ccId);
                startActivity(intent);
            }
        });

        // The avatar and the set_customer row both open the same edit screen.
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(EditCustomerActivity.class);
            }
        });
        rootView.findViewById(R.id.set_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(EditCustomerActivity.class);
            }
        });
        rootView.findViewById(R.id.jianren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(CustomerTourismActivity.class);
            }
        });
        openVipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(VipActivity.class);
            }
        });

        // Requires initData to have run first, since mAdapter is created there. The viewer gets
        // the whole images list plus the tapped index and that item's type and id; because images
        // is in adapter order, the index selects the same photo in both.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dataBean", (Serializable) images);
                intent.putExtra("currentPosition", position);
                intent.putExtra("imageType", mAdapter.getData().get(position).getType());
                intent.putExtra("imageId", mAdapter.getData().get(position).getId());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Only type 1 items may be deleted; for any other type a toast is shown and true
                // is returned, so the long press is consumed either way.
                if (mAdapter.getData().get(position).getType() != 1) {
                    showToast("帖子图片不能删除");
                    return true;
                }

                // Nothing is deleted until the positive button is pressed; the negative button
                // only closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("确定删除相册图片?")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by the image's own id, looking the item up again by
                                // position at the moment the button is pressed.
                                RxHttpUtils.createApi(JianRenApi.class)
                                        .delCustomerImage(mAdapter.getData().get(position).getId(), cId)
                                        .compose(Transformer.<BaseBeen>switchSchedulers())
                                        .subscribe(new MyDataObserver<BaseBeen>() {
                                            @Override
                                            protected void onError(String errorMsg) {

                                            }

                                            @Override
                                            protected void onSuccess(BaseBeen data) {
                                                showToast(data.getMsg());
                                                // The server message is shown whatever the outcome,
                                                // but the row leaves the list only on code 0.
                                                if (data.getCode() == 0) {
                                                    mAdapter.remove(mAdapter.getData().get(position));
                                                }
                                            }
                                        });

                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();

                return true;
            }
        });

        currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(RechargeCurrencyActivity.class);
            }
        });

        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(SettingActivity.class);
            }
        });
        llAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
    }

    private void selectImage() {
        // The picker opens only from onGranted, so both camera and storage permissions must be
        // granted first. Screens opened from here rebind PermissionUtil to themselves.
        PermissionUtil.init(getActivity());
        PermissionUtil.permission(new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                // Opens the picker for all media types, with camera capture saved through the
                // app's FileProvider authority, numbered selection of up to 9 items and portrait
                // orientation; the result returns under REQUEST_CODE_CHOOSE.
                Matisse.from(getActivity())
                        .choose(MimeType.ofAll())
                        .capture(true)
                        .captureStrategy(
                                new CaptureStrategy(true, "cn.sh.company.jianrenwang.fileprovider", "捡人app"))
                        .countable(true)
                        .maxSelectable(9)
                        .maxOriginalSize(10)
                        .thumbnailScale(0.85f)
                        .autoHideToolbarOnSingleTap(true)
                        .imageEngine(new Glide4Engine())
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        }, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    protected void initData() {
        // Created before any upload can start, because Event hands it to switchSchedulers.
        mILoadingView = new LoadingDialog(getActivity());
        // Only pull-to-refresh is offered; the gallery loads a single batch.
        mRefreshLayout.setEnableLoadMore(false);

        // Looks up the same view the ButterKnife binding already assigned to this field.
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // The gallery scrolls sideways as one row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);

        mAdapter = new ImagesAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Both loads start at once and finish independently, in whichever order the replies
        // arrive.
        getCustomerInfo();

        getCustomerPhoto();
    }

    /**
     * Loads the profile with getCustomerById(cId, ccId) and, when the reply code is 0, fills the
     * header views from it; other codes and errors leave the views as they were.
     */
    private void getCustomerInfo() {
        RxHttpUtils.createApi(JianRenApi.class)
                .getCustomerById(cId, ccId)
                .compose(Transformer.<BaseBeen<UserInfo>>switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<UserInfo>>() {
                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(BaseBeen<UserInfo> data) {
                        if (data.getCode() == 0) {
                            mUserInfo = data.getData();
                            ImageLoaderManager.loadCircleImage(getActivity(), mUserInfo.getHeaderImage(), headerImage);
                            // The badge is shown only for an isVerified value of 1, and no branch
                            // hides it again.
                            if (mUserInfo.getIsVerified() == 1) {
                                verifiedBadge.setVisibility(View.VISIBLE);
                            }
                            // getActivity is checked because setTextDrawable needs getResources,
                            // which fails once the fragment is detached, and the reply can arrive
                            // after that. Sex 1 puts the man icon right of the name, 2 the girl
                            // icon, and any other value adds none.
                            if (getActivity() != null) {
                                if (mUserInfo.getSex() == 1) {
                                    setTextDrawable(nickname, R.drawable.sex_man, "right");
                                } else if (mUserInfo.getSex() == 2) {
                                    setTextDrawable(nickname, R.drawable.sex_girl, "right");
                                }
                            }
                            nickname.setText(mUserInfo.getNickname());
                            // A null or empty bio shows placeholder text instead.
                            bio.setText(TextUtils.isEmpty(mUserInfo.getBio()) ? "还未填写个性签名" : mUserInfo.getBio());
                            if (TextUtils.isEmpty(mUserInfo.getWechatNo())) {
                                wechatNoTv.setText("未填写微信号");
                            } else {
                                wechatNoTv.setText(mUserInfo.getWechatNo());
                            }

                            // Level 1 or below gets the open prompt and anything higher the
                            // upgrade prompt, e.g. level 0 or 1 opens, level 2 upgrades.
                            if (mUserInfo.getLevel() <= 1) {
                                //未开启会员
                                openVipTv.setText("点击开通会员");
                            } else {
                                //已经是会员
                                openVipTv.setText("点击升级会员");
                            }

                            jiannoTv.setText("捡人号:" + mUserInfo.getJianNo());

                            vipTypeTv.setText(mUserInfo.getLevelName());
                            following.setText("关注 " + mUserInfo.getFollowing());
                            // Separators are built into the text, e.g. 12 followers gives "  |  粉丝
                            // 12  |  ".
                            followers.setText("  |  粉丝 " + mUserInfo.getFollowers() + "  |  ");
                            currency.setText("捡人币 " + mUserInfo.getJianCurrency());

                            // Writes the fresh currency and level back into the cached User, so
                            // later reads of "user" see the server's current values.
                            mUser.setJianCurrency(mUserInfo.getJianCurrency());
                            mUser.setLevel(mUserInfo.getLevel());
                            mACache.put("user", mUser);
                        }
                    }
                });

        // This check runs as soon as the request has been issued, so the refresh indicator closes
        // without waiting for either reply.
        if (mRefreshLayout.getState() == RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
        }
    }

    /**
     * Image paths in the same order as mAdapter's items, handed whole to the photo viewer; null
     * until the first gallery load succeeds.
     */
    private List<String> images;

    /**
     * Reloads cId's gallery with arguments 20 and 1 and, on code 0, replaces both images and the
     * adapter's items with the reply; other codes and errors keep the current list.
     */
    private void getCustomerPhoto() {
        RxHttpUtils.createApi(JianRenApi.class)
                .getCustomerGallery(cId, 20, 1)
                .compose(Transformer.<BaseBeen<List<CustomerImages>>>switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<CustomerImages>>>() {
                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(BaseBeen<List<CustomerImages>> data) {
                        if (data.getCode() == 0) {
                            // A new list each time, so paths from an earlier load never mix in;
                            // entry i is the path of reply item i.
                            images = new ArrayList<>();
                            for (int i = 0; i < data.getData().size(); i++) {
                                images.add(data.getData().get(i).getImagePath());
                            }
                            mAdapter.setNewData(data.getData());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in init; without it EventBus would keep a reference to this
        // fragment after its view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置textview drawable
     */
    private void setTextDrawable(TextView starTextView, int drawableId, String type) {
        // Bounds must be set by hand because setCompoundDrawables draws with the drawable's
        // current bounds; the minimum width and height give its natural size. "left" puts it on
        // the left, and any other string on the right.
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (type.equals("left")) {
            starTextView.setCompoundDrawables(drawable, null, null, null);
        } else {
            starTextView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Runs on the main thread for each posted MineActivityResult, whose intent must carry a
     * Matisse result; the picked file paths are uploaded as multipart parts while mILoadingView is
     * shown. A code-0 reply's strings go to uploadCustomerPhoto, other codes show the server
     * message, and errors are dropped.
     */
    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MineActivityResult result) {
        RxHttpUtils.createApi(JianRenApi.class)
                .imageFileUpload(getMultipartPart(Matisse.obtainPathResult(result.getIntent())))
                .compose(Transformer.<BaseBeen<List<String>>>switchSchedulers(mILoadingView))
                .subscribe(new MyDataObserver<BaseBeen<List<String>>>() {
                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(BaseBeen<List<String>> data) {
                        if (data.getCode() == 0) {
                            uploadCustomerPhoto(data.getData());
                        } else {
                            showToast(data.getMsg());
                        }
                    }
                });
    }

    /**
     * Records the uploaded strings in cId's gallery as one comma-joined value, e.g. ["a.jpg",
     * "b.jpg"] becomes "a.jpg,b.jpg", then reloads the gallery on code 0 so the new photos appear.
     */
    private void uploadCustomerPhoto(List<String> images) {
        RxHttpUtils.createApi(JianRenApi.class)
                .uploadCustomerGallery(cId, Joiner.on(",").join(images))
                .compose(Transformer.<BaseBeen>switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            getCustomerPhoto();
                        } else {
                            showToast(data.getMsg());
                        }
                    }
                });
    }

    /**
     * Turns each path into a form part named "file" that carries the file's name and contents, in
     * list order, so two paths give two "file" parts. OkHttp's builder refuses to build without
     * parts, so an empty path list throws IllegalStateException.
     */
    private List<MultipartBody.Part> getMultipartPart(List<String> filePaths) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("file", file.getName(), requestBody);
        }
        return builder.build().parts();
    }
}
