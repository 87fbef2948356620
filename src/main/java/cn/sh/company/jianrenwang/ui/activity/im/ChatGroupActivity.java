/*
 * Shows one group's chat: on start it marks the group read and loads the newest page of history,
 * then appends live messages that arrive through EventBus. Pulling past the top asks for older
 * pages, using the oldest loaded message as the cursor, and inserts them above. Sent text messages
 * are appended once the send succeeds. Avatar taps open a profile screen and the menu button opens
 * the group info screen. The peer value set in init and the adapter built in initView are used by
 * every later step, so both must exist before data loading or listener setup.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.ChatGroupAdapter;
import cn.sh.company.jianrenwang.module.event.QuitGroupEvent;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.utils.TIMMessageUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnUpFetchListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.yinglan.keyboard.HideUtil;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatGroupActivity extends BaseActivity {

    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.send_btn)
    Button sendBtn;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Holds the conversation with the oldest message at the top and the newest at the bottom;
     * history pages are reversed to fit this order before they are added.
     */
    private ChatGroupAdapter mAdapter;
    /**
     * Group ID from the intent; it is passed to every IM call and compared with incoming messages.
     */
    private String peer;
    private String groupName;
    /**
     * Paging cursor: null requests the newest page. After each non-empty page it becomes the
     * oldest message of that page, so the next request continues from just before it.
     */
    private V2TIMMessage lastMessage = null;
    /**
     * Page size: with 45 messages in history, pulls return pages of 20, 20 and 5, and then an
     * empty page turns the pull-to-load off.
     */
    private static final int MSG_PAGE_COUNT = 20;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_group;
    }

    /**
     * 处理消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(V2TIMMessage v2TIMMessage) {
        // Only messages for this group are shown; a message with a different or null group ID
        // fails the equals check and is dropped.
        if (peer.equals(v2TIMMessage.getGroupID())) {
            mAdapter.addData(v2TIMMessage);
            // The new message is at the bottom, so scroll there, and mark it read because the
            // screen is showing it.
            recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            TIMMessageUtils.setGroupReadMessage(peer);
        }

    }


    /**
     * 退群后关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(QuitGroupEvent messageEvent) {
        // Any QuitGroupEvent closes this screen; the event's contents are not checked.
        finish();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registering here makes both Event handlers receive posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        // Both extras must be present; peer is used as the group ID and groupName as the title.
        peer = bundle.getString("peer");
        groupName = bundle.getString("groupName");
        toolbar.setTitle(groupName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击空白处收起键盘
        HideUtil.init(this);
    }

    @Override
    protected void initView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChatGroupAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        //设置未读消息
        TIMMessageUtils.setGroupReadMessage(peer);
        // true makes the first page replace the adapter data instead of being prepended.
        getMessageData(true);
    }


    private void getMessageData(final boolean isFirst) {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(peer, MSG_PAGE_COUNT, lastMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // An empty page means no older history is left, so pulling past the top is
                // switched off.
                if (v2TIMMessages.size() > 0) {
                    // The cursor is read before reversing, because the last element of the
                    // returned list is the oldest message.
                    lastMessage = v2TIMMessages.get(v2TIMMessages.size() - 1);
                    Collections.reverse(v2TIMMessages);
                    // Pulling past the top loads older pages once there is a page; onUpFetch marks
                    // the fetch and the delayed insert clears it.
                    mAdapter.getUpFetchModule().setUpFetchEnable(true);
                    if (isFirst) {
                        mAdapter.setNewInstance(v2TIMMessages);
                        // First load: jump to the newest message at the bottom.
                        recyclerView.scrollToPosition(v2TIMMessages.size() - 1);
                    } else {
                        // An older page is inserted at index 0 after 1000 ms, which keeps the
                        // reading order. Clearing the fetching flag afterwards lets the next pull
                        // start another load.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addData(0, v2TIMMessages);
                                mAdapter.getUpFetchModule().setUpFetching(false);
                            }
                        }, 1000);
                    }


                } else {
                    mAdapter.getUpFetchModule().setUpFetchEnable(false);
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Resetting the flag after a failure lets the user pull again.
                mAdapter.getUpFetchModule().setUpFetching(false);
                showToast(desc);
            }
        });
    }


    @Override
    protected void initListener() {
        // 注册需要响应点击的子控件
        mAdapter.addChildClickViewIds(R.id.iv_user_icon_friend, R.id.iv_user_icon_self);
        // 绑定 itemChildView，在 convert 方法中 add 进来的 itemView 的点击事件
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                switch (view.getId()) {

                    case R.id.iv_user_icon_friend: {
                        // position indexes the adapter data directly. The sender ID is parsed as
                        // an int for the profile screen.
                        String userId = mAdapter.getData().get(position).getSender();
                        if (!TextUtils.isEmpty(userId)) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("ccid", Integer.parseInt(userId));
                            goActivity(CustomerInfoActivity.class, bundle2);
                        }
                        break;
                    }

                    case R.id.iv_user_icon_self: {
                        Bundle bundle2 = new Bundle();
                        // For your own avatar, the cached user ID is used instead of the message
                        // sender.
                        bundle2.putInt("ccid", mACacheUtil.getCacheUserId());
                        goActivity(CustomerInfoActivity.class, bundle2);
                        break;
                    }

                    default:
                        break;
                }
            }
        });
        //滑到顶部加载更早的消息
        mAdapter.getUpFetchModule().setOnUpFetchListener(new OnUpFetchListener() {
            @Override
            public void onUpFetch() {
                // The flag is set before the request so that further pulls are held until the page
                // arrives or fails.
                mAdapter.getUpFetchModule().setUpFetching(true);
                getMessageData(false);
            }
        });
    }


    @OnClick({R.id.iv_menu, R.id.send_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                Bundle bundle = new Bundle();
                // The group ID is passed under the key "identifier".
                bundle.putString("identifier", peer);
                bundle.putString("groupName", groupName);
                goActivity(GroupInfoActivity.class, bundle);
                break;
            case R.id.send_btn:
                sendMessage();
                break;
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        // The text is trimmed, so whitespace-only input counts as empty and is rejected.
        String content = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("消息不能为空");
            return;
        }
        V2TIMManager.getInstance().sendGroupTextMessage(content, peer, V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // The input is cleared only on success, so after a failure the text stays for a
                // retry.
                etMessage.setText("");

                mAdapter.addData(v2TIMMessage);
                recyclerView.scrollToPosition((mAdapter.getItemCount() - 1));
                //收起键盘
                HideUtil.hideSoftKeyboard(ChatGroupActivity.this);
            }

            @Override
            public void onError(int code, String desc) {
                showToast("发送失败" + desc);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so the unregister call only happens when this activity is registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
