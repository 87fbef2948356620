/*
 * Shows a user profile chosen by the "ccid" intent extra, with extra controls when it belongs to
 * someone other than the cached logged-in user. init reads the two ids, initView binds views and
 * sets up a vertical list of tourism posts and a horizontal photo strip, and initData sends three
 * independent requests (profile, gallery, posts). Their callbacks fill the views and the shared
 * fields mUserInfo, result and images, which the click handlers from initListener later read. init
 * must run before initView, since the visibility choices there depend on cId and ccId.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.ImagesAdapter;
import cn.sh.company.jianrenwang.adapter.TourismAdapter;
import cn.sh.company.jianrenwang.decoration.SpaceItemDecoration;
import cn.sh.company.jianrenwang.module.event.EventReport;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.CustomerImages;
import cn.sh.company.jianrenwang.module.reponse.TourismMineBeen;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.module.reponse.UserInfo;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.im.ChatActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.VipActivity;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户信息
 */
public class CustomerInfoActivity extends BaseActivity {

    private TextView wechat, bio, nickname, ageTv, jianrennoTv,
            residentialCityTv, nativePlaceTv, tourismExperienceTv, tourismPlanTv,
            backTv, reportTv;
    private ImageView headerImage, verifiedBadge;
    private RecyclerView mRecyclerView, imageRecyclerView;
    private ImagesAdapter mAdapter;
    private TourismAdapter mTourismAdapter;
    private Button messageBtn, followBtn;
    /**
     * cId is the cached id of the logged-in user and ccId the id of the profile on screen; when
     * they are equal the page shows the user's own profile.
     */
    private int cId, ccId;
    /**
     * True only when viewing someone else; it decides whether the message/follow row shows and
     * whether tapping the WeChat field does anything, and it is cleared once the number has been
     * revealed.
     */
    private boolean isWatchWechar = false;
    /**
     * Mirrors the server follow state, where 0 means not followed and any other value means
     * followed; it is set from the profile and flipped locally by follow().
     */
    private int isFollow = 0;
    /**
     * Gallery image paths in the same order as the photo adapter's data, so a tapped position maps
     * directly to a path; stays null until the gallery loads with code 0.
     */
    private List<String> images;
    private UserInfo mUserInfo;
    /**
     * One-element list holding the header image URL, passed to the photo viewer when the avatar is
     * tapped; null until the profile loads.
     */
    private List<String> result;
    /**
     * Block/report chooser, created on the first tap of the report button and reused afterwards.
     */
    private AlertDialog mAlertDialog;
    /**
     * Cached logged-in user, read once in init; requestWechat checks its level.
     */
    private User user;
    private LinearLayout llMsgFollow, llTourismExperience, llTourismPlan;

    /**
     * Runs on the main thread for any EventReport posted while this activity is registered, which
     * lasts from init until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventReport msg) {
        showToast("举报成功！");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Paired with the guarded unregister in onDestroy so the bus stops delivering to this
        // screen after it is destroyed.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        user = mACacheUtil.getCacheUser();
        cId = mACacheUtil.getCacheUserId();
        // The launching intent must carry extras with an int under "ccid"; if only the key is
        // missing, getInt gives 0.
        ccId = bundle.getInt("ccid");
        // Example: cached id 12 and ccid 30 differ, so isWatchWechar becomes true and the
        // message/follow row and WeChat reveal are enabled.
        if (cId != ccId) {
            isWatchWechar = true;
        }

    }

    @Override
    protected void initView() {
        reportTv = findViewById(R.id.tv_report);
        // On one's own profile the block/report entry is removed.
        if (cId == ccId) {
            reportTv.setVisibility(View.GONE);
        }
        backTv = findViewById(R.id.tv_back);
        messageBtn = findViewById(R.id.message);
        followBtn = findViewById(R.id.follow);
        llMsgFollow = findViewById(R.id.ll_msg_follow);
        llMsgFollow.setVisibility(isWatchWechar ? View.VISIBLE : View.GONE);
        llTourismExperience = findViewById(R.id.ll_tourism_experience);
        llTourismPlan = findViewById(R.id.ll_tourism_plan);
        headerImage = findViewById(R.id.headerImage);
        verifiedBadge = findViewById(R.id.verified_badge);
        nickname = findViewById(R.id.nickname);
        bio = findViewById(R.id.bio);
        wechat = findViewById(R.id.wechat_no);
        ageTv = findViewById(R.id.age_tv);
        jianrennoTv = findViewById(R.id.jianno_tv);
        residentialCityTv = findViewById(R.id.residential_city_tv);
        nativePlaceTv = findViewById(R.id.native_place_tv);
        tourismExperienceTv = findViewById(R.id.tourism_experience_tv);
        tourismPlanTv = findViewById(R.id.tourism_plan_tv);

        mRecyclerView = findViewById(R.id.recycler_view);
        // Nested scrolling is turned off so this list scrolls with its enclosing page rather than
        // on its own.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10, 10, 0, 0));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        mTourismAdapter = new TourismAdapter(false);
        mRecyclerView.setAdapter(mTourismAdapter);
        // A zero change duration makes the notifyItemChanged in starJian redraw the star count
        // immediately, without a cross-fade.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        imageRecyclerView = findViewById(R.id.recycler_view_image);
        // The gallery scrolls sideways through a horizontal LinearLayoutManager.
        imageRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(manager);
        mAdapter = new ImagesAdapter();
        imageRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // The three requests are not chained, so their callbacks can arrive in any order; each one
        // fills only its own views and fields, and listeners that need this data check for it or
        // find an empty list.
        RxHttpUtils
                .createApi(JianRenApi.class)
                .getCustomerById(cId, ccId)
                .compose(Transformer.<BaseBeen<UserInfo>>switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<UserInfo>>() {
                    @Override
                    protected void onSuccess(BaseBeen<UserInfo> data) {
                        // On a non-zero code the server message is shown and mUserInfo and result
                        // stay null, so the message button and WeChat reveal return early.
                        if (data.getCode() != 0) {
                            showToast(data.getMsg());
                            return;
                        }
                        mUserInfo = data.getData();
                        // Built here so the avatar click can open the viewer on this single URL.
                        result = new ArrayList<>();
                        result.add(mUserInfo.getHeaderImage());
                        Glide.with(CustomerInfoActivity.this).load(mUserInfo.getHeaderImage()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headerImage);
                        // The badge is only ever made visible; otherwise it keeps the visibility
                        // set in the layout.
                        if (mUserInfo.getIsVerified() == 1) {
                            verifiedBadge.setVisibility(View.VISIBLE);
                        }
                        // Sex 1 puts the male icon to the right of the nickname and 2 the female
                        // icon; any other value adds no icon.
                        if (mUserInfo.getSex() == 1) {
                            setTextDrawable(nickname, R.drawable.sex_man,"right");
                        } else if (mUserInfo.getSex() == 2) {
                            setTextDrawable(nickname, R.drawable.sex_girl,"right");
                        }
                        nickname.setText(mUserInfo.getNickname());
                        bio.setText(TextUtils.isEmpty(mUserInfo.getBio()) ? "还未填写个性签名" : mUserInfo.getBio());
                        String weChatNo = mUserInfo.getWechatNo();
                        // The owner sees their own WeChat number, or a placeholder when it is
                        // empty; for other users the field keeps its layout text until
                        // requestWechat fills it.
                        if (cId == ccId) {
                            if (TextUtils.isEmpty(weChatNo)) {
                                wechat.setText("未填写微信号");
                            } else {
                                wechat.setText(mUserInfo.getWechatNo());
                            }
                        }
                        jianrennoTv.setText(mUserInfo.getJianNo());
                        // Empty age, city and hometown values show a dash instead of blank text.
                        ageTv.setText(TextUtils.isEmpty(mUserInfo.getAge()) ? "—" : mUserInfo.getAge());
                        residentialCityTv.setText(TextUtils.isEmpty(mUserInfo.getResidentialCity()) ? "—" : mUserInfo.getResidentialCity());
                        nativePlaceTv.setText(TextUtils.isEmpty(mUserInfo.getNativePlace()) ? "—" : mUserInfo.getNativePlace());
                        tourismExperienceTv.setText(TextUtils.isEmpty(mUserInfo.getTourismExperience()) ? "还没有填写" : mUserInfo.getTourismExperience());
                        tourismPlanTv.setText(TextUtils.isEmpty(mUserInfo.getTourismPlan()) ? "还没有填写" : mUserInfo.getTourismPlan());
                        // The button label comes from the server value: 0 shows follow, any other
                        // value shows unfollow.
                        isFollow = mUserInfo.getIsFollow();
                        followBtn.setText(isFollow == 0 ? "关注" : "取消关注");
                        // These rows are hidden when their text is empty, so the placeholder text
                        // set a few lines above is only set, never visible.
                        llTourismExperience.setVisibility(TextUtils.isEmpty(mUserInfo.getTourismExperience()) ? View.GONE : View.VISIBLE);
                        llTourismPlan.setVisibility(TextUtils.isEmpty(mUserInfo.getTourismPlan()) ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });

        // The gallery only fills the adapter on code 0; otherwise the strip stays empty and its
        // click handler, which reads images, has nothing to fire on.
        RxHttpUtils
                .createApi(JianRenApi.class)
                .getCustomerGallery(ccId, 20, 1)
                .compose(Transformer.<BaseBeen<List<CustomerImages>>>switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<CustomerImages>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<CustomerImages>> data) {
                        if (data.getCode() == 0) {
                            images = new ArrayList<>();
                            // Copies each item's path in adapter order, so images.get(i) matches
                            // adapter position i.
                            for (int i = 0; i < data.getData().size(); i++) {
                                images.add(data.getData().get(i).getImagePath());
                            }
                            mAdapter.setNewData(data.getData());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
        // Each returned post carries its own isStar flag and star count, which starJian later
        // toggles locally.
        RxHttpUtils
                .createApi(JianRenApi.class)
                .getTourismByCId(cId, ccId, 10, 1)
                .compose(Transformer.<BaseBeen<List<TourismMineBeen>>>switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<TourismMineBeen>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<TourismMineBeen>> data) {
                        if (data.getCode() == 0) {
                            mTourismAdapter.setNewData(data.getData());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }


    @Override
    protected void initListener() {
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });

        // Opens the photo viewer at position 0 of the one-element result list, with isHeader set
        // to true.
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerInfoActivity.this, PhotoViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dataBean", (Serializable) result);
                intent.putExtra("currentPosition", 0);
                intent.putExtra("isHeader", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The star view must be registered as a child click id, or the listener below never
        // receives its taps.
        mTourismAdapter.addChildClickViewIds(R.id.star);
        mTourismAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.star) {
                    starJian(position);
                }
            }
        });

        // Passes the whole path list plus the tapped position so the viewer opens on that photo.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent(CustomerInfoActivity.this, PhotoViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dataBean", (Serializable) images);
                intent.putExtra("currentPosition", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat needs the nickname, so the button waits for the profile.
                if (mUserInfo == null) {
                    return;
                }
                // The detect call decides the path: code 0 asks for confirmation with the
                // remaining quota and then calls doPrivateMessage before opening chat, code 1
                // opens chat directly, and any other code shows the server message with an option
                // to buy membership.
                RxHttpUtils
                        .createApi(JianRenApi.class)
                        .privateMessageWithDetect(cId, ccId)
                        .compose(Transformer.switchSchedulers())
                        .subscribe(new MyDataObserver<BaseBeen>() {
                            @Override
                            protected void onSuccess(BaseBeen data) {
                                if (data.getCode() == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomerInfoActivity.this);
                                    builder.setTitle("提示");
                                    // The quota arrives as a generic object and may be a decimal
                                    // number, so it is parsed as a double and truncated: "3.0" is
                                    // shown as 3.
                                    builder.setMessage("您今天还剩" + (int) Double.parseDouble(data.getData().toString()) + "次私信机会");
                                    builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            RxHttpUtils
                                                    .createApi(JianRenApi.class)
                                                    .doPrivateMessage(cId, ccId)
                                                    .compose(Transformer.switchSchedulers())
                                                    .subscribe(new MyDataObserver<BaseBeen>() {
                                                        @Override
                                                        protected void onSuccess(BaseBeen data) {
                                                            // Chat opens only after the server accepts the
                                                            // message; otherwise its message is shown as a
                                                            // toast.
                                                            if (data.getCode() == 0) {
                                                                Bundle bundle = new Bundle();
                                                                // The chat screen gets the peer id as a string, so
                                                                // ccId 30 becomes "30", along with the loaded
                                                                // nickname.
                                                                bundle.putString("peer", String.valueOf(ccId));
                                                                bundle.putString("userName", mUserInfo.getNickname());
                                                                goActivity(ChatActivity.class, bundle);
                                                            } else {
                                                                showToast(data.getMsg());
                                                            }
                                                        }

                                                        @Override
                                                        protected void onError(String errorMsg) {

                                                        }
                                                    });

                                        }
                                    }).setNegativeButton("取消", null);
                                    builder.create().show();
                                } else if (data.getCode() == 1) {
                                    // Code 1 opens chat straight away, with no confirmation and no
                                    // doPrivateMessage call.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("peer", String.valueOf(ccId));
                                    bundle.putString("userName", mUserInfo.getNickname());
                                    goActivity(ChatActivity.class, bundle);
                                } else {
                                    // Any other code shows the server's text, and its positive
                                    // button leads to the membership purchase screen.
                                    new AlertDialog.Builder(CustomerInfoActivity.this)
                                            .setTitle("提示")
                                            .setMessage(data.getMsg())
                                            .setPositiveButton("充值会员", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    goActivity(VipActivity.class);
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .create()
                                            .show();
                                }
                            }

                            @Override
                            protected void onError(String errorMsg) {

                            }
                        });
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on one's own profile or after the number has already been revealed.
                if (isWatchWechar) {
                    requestWechat();
                }
            }
        });

        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Item order matters: the dialog's which index 0 means block and 1 means report.
        final String[] dialogArr = {"拉黑", "举报"};
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(CustomerInfoActivity.this)
                        .setTitle("操作")
                        .setItems(dialogArr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        blacklist();
                                        break;
                                    case 1:
                                        Bundle bundle = new Bundle();
                                        // ccId is autoboxed to Integer and stored as a
                                        // serializable value under "ccid" for the report screen.
                                        bundle.putSerializable("ccid", ccId);
                                        goActivity(ReportUserActivity.class, bundle);
                                        break;
                                }
                            }
                        });
                // The chooser is built once and reused; the items listener it captured stays valid
                // because ccId does not change while the activity lives.
                if (mAlertDialog != null) {
                    mAlertDialog.show();
                } else {
                    mAlertDialog = dlgBuilder.create();
                    mAlertDialog.show();
                }
            }
        });
    }

    /**
     * Asks for confirmation before calling the blacklist endpoint; the result is only reported by
     * toast and the page stays open.
     */
    private void blacklist() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定拉黑该用户?")
                .setPositiveButton("拉黑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RxHttpUtils
                                .createApi(JianRenApi.class)
                                .blacklist(cId, ccId)
                                .compose(Transformer.switchSchedulers())
                                .subscribe(new MyDataObserver<BaseBeen>() {
                                    @Override
                                    protected void onSuccess(BaseBeen data) {
                                        if (data.getCode() == 0) {
                                            showToast("拉黑成功");
                                        } else {
                                            showToast(data.getMsg());
                                        }
                                    }

                                    @Override
                                    protected void onError(String errorMsg) {

                                    }
                                });
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * Levels above 1 reveal the number locally with no request; lower levels get a prompt to
     * upgrade. The level comes from the user cached in init, so an upgrade made from this prompt
     * is not seen until the activity is created again.
     */
    private void requestWechat() {
        if (user.getLevel() > 1) {
            // Nothing to show until the profile has loaded.
            if (mUserInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(mUserInfo.getWechatNo())) {
                showToast("对方未填写微信");
            } else {
                // Clearing the flag keeps the revealed number on screen and makes later taps do
                // nothing.
                isWatchWechar = false;
                wechat.setText(mUserInfo.getWechatNo());
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("开通会员不限制查看次数")
                    .setPositiveButton("去升级会员", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goActivity(VipActivity.class);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }

    }

    /**
     * index is the adapter position captured at tap time; the item is read again from the adapter
     * when the response arrives, and its state is changed only on code 0.
     */
    private void starJian(final int index) {
        RxHttpUtils
                .createApi(JianRenApi.class)
                .starJian(cId, mTourismAdapter.getData().get(index).getId(), 1)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            TourismMineBeen tourist = mTourismAdapter.getData().get(index);
                            // The state is toggled locally instead of reloaded: isStar 1 with 5
                            // stars becomes isStar 0 with 4, and isStar 0 with 5 becomes isStar 1
                            // with 6.
                            boolean isStar = tourist.getIsStar() == 1;
                            tourist.setIsStar(isStar ? 0 : 1);
                            tourist.setStar(isStar ? tourist.getStar() - 1 : tourist.getStar() + 1);
                            mTourismAdapter.notifyItemChanged(index);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * Bounds must be set because setCompoundDrawables draws using the bounds it is given; here
     * they come from the drawable's minimum size. "left" places the icon at the left and any other
     * string places it at the right.
     */
    private void setTextDrawable(TextView textView, int drawableId, String left_or_right) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (left_or_right.equals("left")) {
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {

            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * The same endpoint is called for both follow and unfollow; the new state is not read from the
     * response but flipped locally on code 0.
     */
    private void follow() {
        RxHttpUtils
                .createApi(JianRenApi.class)
                .follow(cId, ccId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            // The label is chosen from the old state before flipping: with
                            // isFollow 0 it becomes unfollow and isFollow then becomes 1.
                            followBtn.setText(isFollow == 1 ? "关注" : "取消关注");
                            if (isFollow == 0) {
                                isFollow = 1;
                            } else {
                                isFollow = 0;
                            }
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from being called on a bus this activity is not
        // registered with.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutId() {
        // Layout resource for this screen.
        return R.layout.activity_customer_info;
    }
}
