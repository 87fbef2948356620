/*
 * Shows one IM group's details and lets the current user join it, open its chat, mute its
 * notifications, change their nickname in it or quit it. Startup reads the group id, the group
 * name and the splash and registration flags from the launch extras. initData then asks the
 * Tencent IM group manager whether the user belongs to the group, which chooses between the join
 * button and the chat, quit and tool controls and sets the mute switch, and it also fetches the
 * user's own nickname in the group. Two backend calls fill the header fields and the first 20
 * members. Joining and quitting go through the backend, and a successful quit also deletes the
 * local conversation before returning to MainActivity.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.MemberAdapter;
import cn.sh.company.jianrenwang.module.event.QuitGroupEvent;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.GroupInfo;
import cn.sh.company.jianrenwang.module.reponse.GroupMember;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.ui.activity.EditCustomerActivity;
import cn.sh.company.jianrenwang.ui.activity.LoginActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.VipActivity;
import cn.sh.company.jianrenwang.utils.TIMMessageUtils;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupInfoActivity extends BaseActivity {

    /**
     * Group id from the launch extras. It is the key for every IM SDK call and backend request
     * here, and it reaches the chat, member list, nickname and complaint screens, the last two
     * through the forwarded bundle.
     */
    private String identifier;
    private V2TIMGroupManager timGroupManager;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private MemberAdapter mAdapter;
    @BindView(R.id.tv_group_no)
    TextView tvGroupNo;
    @BindView(R.id.tv_group_num)
    TextView tvGroupNum;
    @BindView(R.id.tv_group_introduction)
    TextView tvGroupIntroduction;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_more_member)
    TextView tvMoreMember;
    @BindView(R.id.sw)
    Switch sw;
    @BindView(R.id.tv_report)
    TextView tvReport;
    @BindView(R.id.btn_join)
    Button btnJoin;
    @BindView(R.id.go_chat)
    Button goChat;
    @BindView(R.id.btn_quit)
    Button btnQuit;
    @BindView(R.id.ll_group_tool)
    LinearLayout llGroupTool;
    @BindView(R.id.ll_char_quit)
    LinearLayout llCharQuit;
    /**
     * Written only by initVisibility, so it is true only after the IM lookup confirms membership.
     * The report click reads it to decide whether to show its prompt.
     */
    private boolean isJoin = false;
    /**
     * The launch extras are kept whole so they can be forwarded unchanged to ChangeNameActivity
     * and ComplaintActivity.
     */
    private Bundle bundle;
    private String groupName;
    /**
     * When set, back and the toolbar arrow send the user to login, profile editing or main instead
     * of only finishing this screen.
     */
    private boolean mFromSplash = false;
    private boolean isLogin = false;
    private ILoadingView mILoadingView;
    private boolean isFirstRegister = false;
    /**
     * Cached id of the signed-in user. It is turned into a string to look up the user's own member
     * record in the IM group.
     */
    private int userId;

    private AlertDialog mAlertDialog;
    @BindView(R.id.rl_nickname)
    RelativeLayout rlNickname;
    private Toolbar mToolbar;
    private AlertDialog.Builder builder;

    @Override
    protected void init(Bundle savedInstanceState) {
        isLogin = mACacheUtil.getBoolean("isLogin");
        userId = mACacheUtil.getCacheUserId();
        bundle = getIntent().getExtras();
        // A flag missing from the extras reads as false, so a launch without the splash flags
        // behaves as an ordinary child screen.
        mFromSplash = bundle.getBoolean("fromSplash");
        isFirstRegister = bundle.getBoolean("isFirstRegister");
        identifier = bundle.getString("identifier");
        groupName = bundle.getString("groupName");
        mToolbar = setToolbar(groupName, true, null);
        mILoadingView = new LoadingDialog(this);

        // initData and its callbacks use this manager, so this field must be set before initData
        // runs.
        timGroupManager = V2TIMManager.getGroupManager();
    }

    @Override
    protected void initView() {

        // Five members per row, so a full first page of 20 fills four rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        mAdapter = new MemberAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {

        // Any lookup error, or a non-zero result code for the group, counts as "not joined", so
        // only the join button is shown.
        timGroupManager.getGroupsInfo(Collections.singletonList(identifier), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                // Only the first result is read because exactly one group id was requested.
                if (v2TIMGroupInfoResults.get(0).getResultCode() != 0) {
                    initVisibility(false);
                    return;
                }
                initVisibility(true);
                V2TIMGroupInfoResult v2TIMGroupInfoResult = v2TIMGroupInfoResults.get(0);
                V2TIMGroupInfo groupInfo = v2TIMGroupInfoResult.getGroupInfo();
                // The stored receive option drives the mute switch, so the switch reflects the
                // server state before the user touches it.
                int recvOpt = groupInfo.getRecvOpt();
                initSwitch(recvOpt);
            }

            @Override
            public void onError(int code, String desc) {
                initVisibility(false);
            }
        });

        // Asks for only the current user's member record, keyed by the user id as a string, to
        // show the name the user goes by in this group. On error the nickname text is left as it
        // was.
        timGroupManager.getGroupMembersInfo(identifier, Collections.singletonList(userId + ""), new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                V2TIMGroupMemberFullInfo v2TIMGroupMemberFullInfo = v2TIMGroupMemberFullInfos.get(0);
                tvNickname.setText(v2TIMGroupMemberFullInfo.getNickName());
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // These backend calls do not wait for the IM lookups, so the member grid and the header
        // fill whether or not the user has joined.
        getMember();
        getInfo();
    }

    /**
     * The switch is on exactly when messages arrive without notification. Any other option,
     * including plain receive, leaves it off.
     */
    private void initSwitch(int recvOpt) {
        sw.setChecked(recvOpt == V2TIMGroupInfo.V2TIM_GROUP_RECEIVE_NOT_NOTIFY_MESSAGE);
    }

    /**
     * Also records membership in the field. Members see the chat/quit row and the tool row,
     * everyone else sees only the join button, and the two sets are never shown together.
     */
    private void initVisibility(boolean isJoin) {
        this.isJoin = isJoin;
        llCharQuit.setVisibility(isJoin ? View.VISIBLE : View.GONE);
        llGroupTool.setVisibility(isJoin ? View.VISIBLE : View.GONE);
        btnJoin.setVisibility(isJoin ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the group number, the introduction and a count shown as current/max followed by 人; for
     * example 12 members of 500 gives "12/500人". A non-zero code, empty data or an error leaves
     * the fields as the layout has them.
     */
    private void getInfo() {
        RxHttpUtils.createApi(JianRenApi.class)
                .getImGroupDetail(identifier)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<GroupInfo>>() {
                    @Override
                    protected void onSuccess(BaseBeen<GroupInfo> data) {
                        if (data.getCode() == 0) {
                            GroupInfo groupInfo = data.getData();
                            if (groupInfo != null) {
                                tvGroupNo.setText(groupInfo.getGroupNo());
                                tvGroupIntroduction.setText(groupInfo.getIntroduction());
                                tvGroupNum.setText(groupInfo.getMember() + "/" + groupInfo.getMaxMember() + "人");
                            }
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * Loads page 1 with a page size of 20. The more-members link appears only when the page comes
     * back full: 20 members shows it, 19 hides it. A non-zero code or an error leaves the grid
     * empty.
     */
    private void getMember() {
        RxHttpUtils.createApi(JianRenApi.class)
                .getGroupMember(identifier, 20, 1)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<GroupMember>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<GroupMember>> data) {
                        if (data.getCode() == 0) {
                            mAdapter.setNewData(data.getData());
                            tvMoreMember.setVisibility(data.getData().size() >= 20 ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }


    @Override
    protected void initListener() {

        // Same routing as onBackPressed, so the arrow and the back key lead to the same place.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFromSplash) {
                    gotoLoginOrMainActivity();
                } else {
                    finish();
                }
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A new local bundle shadows the field, so the launch extras are not changed. The
                // tapped member's id is passed as ccid.
                Bundle bundle = new Bundle();
                bundle.putInt("ccid", mAdapter.getData().get(position).getId());
                goActivity(CustomerInfoActivity.class, bundle);
            }
        });

        rlNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new name comes back through onActivityResult under CHANGE_NAME_CODE.
                goActivityForResult(ChangeNameActivity.class, bundle, CHANGE_NAME_CODE);
            }
        });

        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Maps on to 2 and off to 0. On error the switch is put back to the old state.
                CompoundButton.OnCheckedChangeListener listener = this;
                V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(identifier, isChecked ? V2TIMGroupInfo.V2TIM_GROUP_RECEIVE_NOT_NOTIFY_MESSAGE : V2TIMGroupInfo.V2TIM_GROUP_RECEIVE_MESSAGE, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        // Sets the state the user already chose. setChecked with the current value
                        // fires no change event, so no second request is sent.
                        initSwitch(isChecked ? V2TIMGroupInfo.V2TIM_GROUP_RECEIVE_NOT_NOTIFY_MESSAGE : V2TIMGroupInfo.V2TIM_GROUP_RECEIVE_MESSAGE);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // Unhooked meanwhile, so putting it back sends no request.
                        sw.setOnCheckedChangeListener(null);
                        // The two options are swapped relative to onSuccess, which gives back the
                        // state the switch had before the click.
                        initSwitch(isChecked ? V2TIMGroupInfo.V2TIM_GROUP_RECEIVE_MESSAGE : V2TIMGroupInfo.V2TIM_GROUP_RECEIVE_NOT_NOTIFY_MESSAGE);
                        sw.setOnCheckedChangeListener(listener);
                    }
                });
            }
        });

        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(ComplaintActivity.class, bundle);
            }
        });
    }


    /**
     * Clicks from the layout's buttons and links. For tv_report this method only shows a prompt to
     * users who have not joined; members get no action from this case.
     */
    @OnClick({R.id.btn_join, R.id.go_chat, R.id.btn_quit, R.id.tv_more_member,R.id.tv_report})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_join:
                joinGroup();
                break;
            case R.id.go_chat:
                goChatGroupActivity();
                break;
            case R.id.btn_quit:
                quitGroup();
                break;
            case R.id.tv_more_member:
                // Only the group id is passed, and GroupMemberActivity pages through the full list
                // by itself.
                Bundle bundle = new Bundle();
                bundle.putString("identifier",identifier);
                goActivity(GroupMemberActivity.class,bundle);
                break;
            case R.id.tv_report:
                if (!isJoin){
                    showToast("请先进群");
                }
                break;
        }
    }

    /**
     * This screen closes after the chat starts, so back from the chat does not return here.
     */
    private void goChatGroupActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("peer", identifier);
        bundle.putString("groupName", groupName);
        goActivity(ChatGroupActivity.class, bundle);
        this.finish();
    }

    /**
     * Asks the backend to add the cached user to the group while the loading dialog is shown. Code
     * 0 opens the chat. Codes 60001 and 60004 show the server message in a dialog whose positive
     * button opens VipActivity. Any other code is shown as a toast, and a network error shows
     * nothing.
     */
    private void joinGroup() {

        RxHttpUtils.createApi(JianRenApi.class)
                .groupIn(mACacheUtil.getCacheUserId(), identifier)
                .compose(Transformer.switchSchedulers(mILoadingView))
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            goChatGroupActivity();
                        } else if (data.getCode() == 60001 || data.getCode() == 60004) {
                            new AlertDialog.Builder(GroupInfoActivity.this).setTitle("提示")
                                    .setMessage(data.getMsg())
                                    .setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            goActivity(VipActivity.class);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show();
                        } else {
                            showToast(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * A confirmation dialog comes first, and only its positive button sends the quit request. The
     * server message is toasted on every reply, and a non-zero code adds a retry prompt, so the
     * user sees two toasts.
     */
    private void quitGroup() {
        builder = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否退出" + groupName + "?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RxHttpUtils.createApi(JianRenApi.class)
                                .groupQuit(mACacheUtil.getCacheUserId(), identifier)
                                .compose(Transformer.switchSchedulers(mILoadingView))
                                .subscribe(new MyDataObserver<BaseBeen>() {
                                    @Override
                                    protected void onSuccess(BaseBeen data) {
                                        showToast(data.getMsg());
                                        if (data.getCode() == 0) {
                                            // The local conversation is deleted before the event
                                            // is posted and before navigating to MainActivity. If
                                            // deletion fails, the same follows, as the server
                                            // already accepted the quit.
                                            TIMMessageUtils.deleteConversation(identifier, new V2TIMCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    // Posted so that subscribers to QuitGroupEvent
                                                    // elsewhere in the app can react to the quit.
                                                    EventBus.getDefault().post(new QuitGroupEvent());
                                                    Intent intent = new Intent(GroupInfoActivity.this, MainActivity.class);
                                                    intent.putExtra("index", 3);
                                                    startActivity(intent);
                                                    GroupInfoActivity.this.finish();
                                                }

                                                @Override
                                                public void onError(int code, String desc) {
                                                    onSuccess();
                                                }
                                            });
                                        } else {
                                            showToast("退出失败，请重试");
                                        }
                                    }

                                    @Override
                                    protected void onError(String errorMsg) {

                                    }
                                });
                    }
                })
                .setNegativeButton("取消", null);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (mFromSplash) {
            gotoLoginOrMainActivity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Not logged in leads to login. Logged in with the first-registration flag leads to profile
     * editing. Otherwise the user goes to main. This screen finishes in every case.
     */
    private void gotoLoginOrMainActivity() {
        if (isLogin) {
            if (isFirstRegister) {
                gotoEditCustomerActivity();
            } else {
                gotoMainActivity();
            }
        } else {
            gotoLoginActivity();
        }
        finish();
    }

    private void gotoEditCustomerActivity() {
        goActivity(EditCustomerActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_info;
    }

    /**
     * Used as both the request code and the expected result code for ChangeNameActivity.
     */
    public static final int CHANGE_NAME_CODE = 20004;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must equal 20004. A cancelled or different result leaves the shown nickname
        // unchanged.
        if (resultCode == CHANGE_NAME_CODE && requestCode == CHANGE_NAME_CODE) {
            String nickname = data.getStringExtra("nickname");
            tvNickname.setText(nickname);
        }
    }

    private void gotoMainActivity() {
        goActivity(MainActivity.class);
    }

    private void gotoLoginActivity() {
        goActivity(LoginActivity.class);
    }


}
