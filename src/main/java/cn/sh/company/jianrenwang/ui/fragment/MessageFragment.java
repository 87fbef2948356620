/*
 * Shows the user's instant-messaging conversations in a pull-to-refresh list, with a header
 * holding entries for nearby people and system messages. Pages of 20 come from the IM SDK through
 * nextSeq: refresh restarts the paging at zero, and load-more continues from the last cursor.
 * Conversation lists posted on EventBus are merged into the adapter's data by conversation ID and
 * re-sorted newest first. Tapping a group opens the group chat directly. Tapping a one-to-one chat
 * first asks the app server whether a private message is allowed, and may offer a VIP page
 * instead. Long-pressing deletes a conversation after the user confirms.
 */
package cn.sh.company.jianrenwang.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.ConversationAdapter;
import cn.sh.company.jianrenwang.decoration.SpaceItemDecoration;
import cn.sh.company.jianrenwang.module.reponse.BadgeCount;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.NearbyActivity;
import cn.sh.company.jianrenwang.ui.activity.SystemMessageActivity;
import cn.sh.company.jianrenwang.ui.activity.im.ChatActivity;
import cn.sh.company.jianrenwang.ui.activity.im.ChatGroupActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.VipActivity;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息界面
 */
public class MessageFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private ConversationAdapter mAdapter;
    /**
     * Holds the last page returned by the SDK, not the whole list shown; updateConversation works
     * on the adapter's data instead.
     */
    private List<V2TIMConversation> uiConvList;
    private View headerView;
    RelativeLayout rlNearby;
    RelativeLayout rlSysMessage;
    private FrameLayout flContainer;
    private String userName;
    /**
     * The signed-in user's numeric ID from the cache, sent as the sender in both private-message
     * calls.
     */
    private int cId;
    /**
     * The peer's numeric ID, parsed from the tapped conversation's user ID.
     */
    private int ccId;

    /**
     * Receives conversation lists posted on the default bus and handles them on the main thread.
     * It fires only while registered, from init until onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(List<V2TIMConversation> v2TIMConversations) {
        updateConversation(v2TIMConversations);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registration here is undone in onDestroyView, which ties event delivery to the life of
        // this view.
        EventBus.getDefault().register(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        cId = mACacheUtil.getCacheUserId();
        // nextSeq still holds its initial 0 here, so the first page is requested.
        getConversationList(true);
    }

    @Override
    protected void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 10, 0, 0));
        mAdapter = new ConversationAdapter();
        headerView = getLayoutInflater().inflate(R.layout.header_message, null);
        rlNearby = headerView.findViewById(R.id.rl_nearby);
        flContainer = headerView.findViewById(R.id.flContainer);
        rlSysMessage = headerView.findViewById(R.id.rl_sys_message);
        // The header holding the nearby and system-message entries is attached before the adapter
        // is set on the list.
        mAdapter.addHeaderView(headerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The conversation is taken when the row is long-pressed, so a re-sort while the
                // dialog is open does not change which one is deleted.
                V2TIMConversation conversation = mAdapter.getData().get(position);
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("确定删除该会话吗?")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                V2TIMManager.getConversationManager()
                                        .deleteConversation(conversation.getConversationID(), new V2TIMCallback() {
                                            @Override
                                            public void onSuccess() {
                                                // Posts a BadgeCount event so any subscriber can
                                                // refresh its unread count after the deletion.
                                                EventBus.getDefault().post(new BadgeCount());
                                                // Removes the captured object rather than the
                                                // position, which matches the row even if the list
                                                // has moved since the dialog opened.
                                                mAdapter.remove(conversation);
                                            }

                                            @Override
                                            public void onError(int code, String desc) {
                                                showToast("删除失败" + desc);
                                            }
                                        });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                V2TIMConversation conversation = mAdapter.getData().get(position);
                // Conversation types other than one-to-one and group do nothing on tap.
                switch (conversation.getType()) {
                    case V2TIMConversation.V2TIM_C2C:
                        c2cListener(conversation.getUserID(), conversation.getShowName());
                        break;
                    case V2TIMConversation.V2TIM_GROUP:
                        groupListener(conversation.getGroupID(), conversation.getShowName());
                        break;
                    default:
                        break;
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the cursor so refresh starts again from the first page instead of
                // continuing after the last one loaded.
                nextSeq = 0;
                getConversationList(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Continues from the nextSeq stored by the previous page.
                getConversationList(false);
            }
        });
        rlSysMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(SystemMessageActivity.class);
            }
        });
        rlNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(NearbyActivity.class);
            }
        });
    }

    private void groupListener(String peer, String groupName) {
        Bundle bundle = new Bundle();
        bundle.putString("peer", peer);
        bundle.putString("groupName", groupName);
        gotoActivity(ChatGroupActivity.class,false,bundle);
    }

    private void c2cListener(String peer, String userName) {
        // Integer.parseInt requires the peer's user ID to be numeric; any other ID throws
        // NumberFormatException here.
        ccId = Integer.parseInt(peer);
        this.userName = userName;
        // The reply code picks the path. Code 0 shows how many private messages remain today, and
        // only continues after the user confirms. Code 1 opens the chat at once. Any other code
        // shows the server's message with a link to the VIP page. Request errors are ignored and
        // nothing opens.
        RxHttpUtils.createApi(JianRenApi.class)
                .privateMessageWithDetect(cId, ccId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示");
                            // The remaining count arrives as an untyped value, so it is parsed as
                            // a double and truncated. For example, "3.0" becomes 3.
                            builder.setMessage("您今天还剩" + (int) Double.parseDouble(data.getData().toString()) + "次私信机会");
                            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A second request, doPrivateMessage, is sent once the user
                                    // chooses to continue. Only its code 0 opens the chat;
                                    // otherwise its message is shown as a toast.
                                    RxHttpUtils.createApi(JianRenApi.class)
                                            .doPrivateMessage(cId, ccId)
                                            .compose(Transformer.switchSchedulers())
                                            .subscribe(new MyDataObserver<BaseBeen>() {
                                                @Override
                                                protected void onSuccess(BaseBeen data) {
                                                    if (data.getCode() == 0) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("peer", peer);
                                                        bundle.putString("userName", userName);
                                                        gotoActivity(ChatActivity.class,false,bundle);
                                                    } else {
                                                        showToast(data.getMsg());
                                                    }
                                                }

                                                @Override
                                                protected void onError(String errorMsg) {

                                                }
                                            });
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.create().show();
                        } else if (data.getCode() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("peer", peer);
                            bundle.putString("userName", userName);
                            gotoActivity(ChatActivity.class,false,bundle);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(data.getMsg())
                                    .setPositiveButton("充值会员", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            gotoActivity(VipActivity.class);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create().show();

                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });

    }

    /**
     * SDK paging cursor. It is 0 for the first page and replaced by getNextSeq after each
     * successful load.
     */
    long nextSeq = 0;

    /**
     * 获取会话列表
     */
    private void getConversationList(boolean isRefresh) {
        // Asks for 20 conversations starting at nextSeq. The same 20 decides below whether more
        // pages exist.
        V2TIMManager.getConversationManager().getConversationList(nextSeq, 20, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                uiConvList = v2TIMConversationResult.getConversationList();
                nextSeq = v2TIMConversationResult.getNextSeq();
                if (isRefresh) {
                    mRefreshLayout.resetNoMoreData();
                    mRefreshLayout.finishRefresh();
                    // A refresh replaces the adapter's data with this page, clears the
                    // no-more-data state and ends the refresh spinner.
                    mAdapter.setNewInstance(uiConvList);
                } else {
                    mAdapter.addData(uiConvList);
                }
                // A page shorter than 20 is treated as the last one. A page of exactly 20 allows
                // one more load-more, and if that returns 0 items the footer is then marked as
                // having no more data.
                if (uiConvList.size() < 20) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(int code, String desc) {
                showLog("会话列表加载失败，" + desc);
                // Both indicators are marked failed because this callback does not know whether a
                // refresh or a load-more started it.
                mRefreshLayout.finishRefresh(false);
                mRefreshLayout.finishLoadMore(false);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check skips unregistering when the fragment is not registered, which EventBus would
        // otherwise report as an error.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 刷新会话
     */
    private void updateConversation(List<V2TIMConversation> convList) {
        // 更新可见数据列表中的会话;
        List<V2TIMConversation> uiConvList = mAdapter.getData();
        // Merges incoming conversations into the adapter's own list in place. For example, if it
        // shows A(t=5), B(t=3) and the event brings B(t=9) and C with no last message, B is
        // replaced, C is appended, and sorting gives B, A, C.
        boolean isUpdated;
        for (int i = 0; i < convList.size(); i++) {
            isUpdated = false;
            V2TIMConversation item = convList.get(i);
            for (int j = 0; j < uiConvList.size(); j++) {
                // 旧列表中已经存在，就更新;
                if (uiConvList.get(j).getConversationID().equals(item.getConversationID())) {
                    // Matching uses the conversation ID, so an incoming copy replaces the old
                    // entry at the same index before the sort.
                    uiConvList.set(j, convList.get(i));
                    isUpdated = true;
                    break;
                }
            }
            // 旧列表中还不存在，就添加;
            if (!isUpdated) {
                uiConvList.add(convList.get(i));
            }
        }
        // 会话列表排序
        Collections.sort(uiConvList, new Comparator<V2TIMConversation>() {
            @Override
            public int compare(V2TIMConversation o1, V2TIMConversation o2) {
                // Newest first; a conversation without a last message counts as the oldest.
                long t1 = o1.getLastMessage() == null ? 0 : o1.getLastMessage().getTimestamp();
                long t2 = o2.getLastMessage() == null ? 0 : o2.getLastMessage().getTimestamp();
                // Arguments are reversed for descending order; Long.compare avoids the overflow
                // that subtracting timestamps could cause.
                return Long.compare(t2, t1);
            }
        });
        // A full refresh is needed because both the contents and the order of rows may have
        // changed.
        mAdapter.notifyDataSetChanged();
    }
}
