/*
 * One-to-one chat screen with the user whose IM id arrives as the peer extra. History is loaded
 * from the Tencent IM SDK in pages of 20, newest page first. Older pages are pulled in through the
 * adapter's up-fetch module when the user scrolls to the top, with lastMessage as the paging
 * anchor. Messages the user sends are appended from the send callback, and incoming ones arrive
 * over EventBus while the activity is registered, between init and onDestroy. Tapping an avatar or
 * the menu opens a profile screen by numeric id.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.ChatAdapter;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.utils.EditTextUtils;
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

public class ChatActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.message)
    EditText message;
    @BindView(R.id.send_btn)
    Button sendBtn;

    private ChatAdapter mChatAdapter;

    private String peer;

    private String messageStr;

    /**
     * Anchor for the next history request: null asks for the newest page, and afterwards it holds
     * the oldest message loaded so far.
     */
    private V2TIMMessage lastMessage = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(V2TIMMessage message) {
        // EventBus delivers every posted V2TIMMessage, so only messages from the current peer are
        // shown; each one shown is also marked read, because the user is viewing it.
        if (peer.equals(message.getUserID())) {
            mChatAdapter.addData(message);
            mRecyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
            TIMMessageUtils.setC2CReadMessage(peer);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        HideUtil.init(ChatActivity.this);

        Bundle extras = getIntent().getExtras();
        // peer must be present: Event compares against it, and the profile links parse it as an
        // int.
        peer = extras.getString("peer");
        String userName = extras.getString("userName");
        mToolbar.setTitle(userName);
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void initData() {
        // Marks the conversation read on open, then loads the newest page with isFirst set to
        // true.
        TIMMessageUtils.setC2CReadMessage(peer);
        getMessageData(true);
    }

    @Override
    protected void initListener() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so a message of only spaces is rejected and leading or
                // trailing spaces are never sent.
                messageStr = message.getText().toString().trim();
                if (TextUtils.isEmpty(messageStr)) {
                    showToast("消息不能为空");
                    return;
                }

                V2TIMManager.getInstance().sendC2CTextMessage(messageStr, peer, new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        message.setText("");
                        // The message object returned by the SDK is appended rather than the typed
                        // text, so the list holds the same type as history items.
                        mChatAdapter.addData(v2TIMMessage);
                        mRecyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
                        //隐藏键盘
                        HideUtil.hideSoftKeyboard(ChatActivity.this);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        showToast("发送失败" + desc);
                    }
                });
            }
        });
        // Relies on mChatAdapter already existing, which initView sets up.
        mChatAdapter.addChildClickViewIds(R.id.iv_user_icon_friend, R.id.iv_user_icon_self);
        mChatAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if ("jianrenwang".equals(peer)) {
                    showToast("此账号为系统管理员");
                    return;
                }
                switch (view.getId()) {
                    case R.id.iv_user_icon_friend:
                        Bundle bundle = new Bundle();
                        // The friend avatar uses peer as the profile id; parseInt throws if peer
                        // is not numeric, which is why the admin account is checked above.
                        bundle.putInt("ccid", Integer.parseInt(peer));
                        goActivity(CustomerInfoActivity.class, bundle);
                        break;
                    case R.id.iv_user_icon_self:
                        Bundle bundle2 = new Bundle();
                        // The own avatar uses the user id cached on this device, not the message's
                        // sender field.
                        bundle2.putInt("ccid", mACacheUtil.getCacheUserId());
                        goActivity(CustomerInfoActivity.class, bundle2);
                        break;
                }
            }
        });
        mChatAdapter.getUpFetchModule().setOnUpFetchListener(new OnUpFetchListener() {
            @Override
            public void onUpFetch() {
                showLog("下啦加载");
                // Marked before the request: the top two rows both ask for the same page otherwise.
                mChatAdapter.getUpFetchModule().setUpFetching(true);
                getMessageData(false);
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getMessageData(boolean isFirst) {
        // Asks for up to 20 messages older than lastMessage, or the newest 20 while it is still
        // null.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(peer, 20, lastMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // The returned list is treated as newest first: for a page [c, b, a] with a
                // oldest, a becomes the anchor and reversing gives [a, b, c], with the oldest at
                // the top.
                if (v2TIMMessages.size() > 0) {
                    lastMessage = v2TIMMessages.get(v2TIMMessages.size() - 1);
                    Collections.reverse(v2TIMMessages);
                    // The first page replaces the list and scrolls to the bottom. Later pages are
                    // inserted at index 0 after a 1000 ms delay, and the fetching flag is cleared
                    // only then, so no further up-fetch starts during that wait.
                    if (isFirst) {
                        mChatAdapter.getUpFetchModule().setUpFetchEnable(true);
                        mChatAdapter.setNewInstance(v2TIMMessages);
                        //定位到最新消息那一条
                        mRecyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
                    } else {
                        mChatAdapter.getUpFetchModule().setUpFetching(true);
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mChatAdapter.addData(0, v2TIMMessages);
                                mChatAdapter.getUpFetchModule().setUpFetching(false);
                            }
                        }, 1000);
                    }
                } else {
                    // An empty page means there is no older history, so up-fetch is switched off;
                    // on the first load this also keeps it off for an empty conversation.
                    mChatAdapter.getUpFetchModule().setUpFetchEnable(false);
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Clearing the flag on error lets the user request the same page again by
                // scrolling up.
                mChatAdapter.getUpFetchModule().setUpFetching(false);
                showToast(desc);
            }
        });
    }

    @OnClick(R.id.iv_menu)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                // The system admin account's id is not numeric, as in the avatar handler.
                if ("jianrenwang".equals(peer)) {
                    showToast("此账号为系统管理员");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("ccid", Integer.parseInt(peer));
                goActivity(CustomerInfoActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void initView() {
        // Laid out top to bottom, not reversed, so the newest message is last and scrolling to
        // getItemCount() - 1 shows it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mChatAdapter = new ChatAdapter();
        mRecyclerView.setAdapter(mChatAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if init registered this activity, which ends Event delivery for the
        // screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down is checked: if the helper decides the touch lands outside the focused
        // input, the keyboard is hidden. The event always goes on to super, so normal touch
        // handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            if (EditTextUtils.isShouldHideSoftKeyBoard(v, ev)) {
                EditTextUtils.hideSoftKeyBoard(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
