/*
 * Shows the cached user's system messages ten per page, with pull-to-refresh and load-more, and
 * keeps the current page in curPage. getData computes the page and requests it. It then hands the
 * result to RefreshDataSetUtils, or rolls the page back on failure. Tapping a message reports it
 * as read to the server. Only on success is the local row marked read and redrawn, and the
 * customer-info screen opened for the message's cId.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.SystemMessage;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.RefreshDataSetUtils;
import cn.sh.company.jianrenwang.utils.SmartDateUtils;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.Date;
import java.util.List;

public class SystemMessageActivity extends BaseActivity {

    /**
     * Bound by ButterKnife, and reassigned by findViewById in initView to the same view IDs.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;

    private SystemMessageAdapter mAdapter;
    /**
     * Page last requested; starts at 1.
     */
    private int curPage = 1;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("系统消息", true, null);
        // The first load runs as a refresh, requesting page 1.
        getData(true);
    }

    @Override
    protected void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).
                marginResId(R.dimen.leftmargin, R.dimen.rightmargin).
                build());
        mAdapter = new SystemMessageAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getData(final boolean isRefresh) {
        // A refresh resets to page 1, while load-more increments first; every request asks for 10
        // items. For example, after pages 1 and 2, curPage 2 becomes 3 and page 3 is requested.
        curPage = isRefresh ? 1 : ++curPage;
        RxHttpUtils.createApi(JianRenApi.class).
                getPushData(mACacheUtil.getCacheUserId(), 10, curPage).
                compose(Transformer.switchSchedulers()).
                subscribe(new MyDataObserver<BaseBeen<List<SystemMessage>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<SystemMessage>> data) {
                        if (data.getCode() == 0) {
                            RefreshDataSetUtils.setData(isRefresh, data.getData(), mRefreshLayout, mAdapter);
                        } else {
                            showToast(data.getMsg());
                            // A failing code goes through onError so the page is rolled back and
                            // both indicators stop.
                            onError(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        // Undoes the load-more increment: if curPage 3 fails it returns to 2, and
                        // the next load-more asks for page 3 again.
                        if (!isRefresh) curPage--;
                        // Both indicators are finished as failed because this callback does not
                        // know which one started the request.
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getData(true);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                getData(false);
            }
        });

        // Reports the tapped message as read using the user ID and message ID; nothing changes
        // locally until the server answers.
        mAdapter.setOnItemClickListener((adapter, view, position) -> RxHttpUtils.createApi(JianRenApi.class).
                setPushRead(mACacheUtil.getCacheUserId(), mAdapter.getData().get(position).getId()).
                compose(Transformer.switchSchedulers()).
                subscribe(new MyDataObserver<BaseBeen>() {
                    // The tapped message, kept so that a refresh or page during the request
                    // cannot shift it.
                    private final SystemMessage item = mAdapter.getData().get(position);

                    @Override
                    protected void onSuccess(BaseBeen data) {
                        // The position is looked up again from the kept item rather than reusing
                        // the tapped position, since the list may have changed during the request.
                        item.setIsRead(1);
                        mAdapter.notifyItemChanged(mAdapter.getItemPosition(item));
                        Intent intent = new Intent(SystemMessageActivity.this, CustomerInfoActivity.class);
                        // The message's cId is passed under the key ccid.
                        intent.putExtra("ccid", item.getCId());
                        startActivity(intent);
                    }

                    // On failure the row stays unread and no screen opens.
                    @Override
                    protected void onError(String msg) {

                    }
                }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_message;
    }

    private class SystemMessageAdapter extends BaseQuickAdapter<SystemMessage, BaseViewHolder> {

        public SystemMessageAdapter() {
            super(R.layout.item_system_message, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, SystemMessage item) {
            // createTime is treated as epoch milliseconds; the dot shows for isRead 0 and the
            // badge for isVerified 1.
            helper.setText(R.id.nickname, item.getNickname()).
                    setText(R.id.create_time, SmartDateUtils.formatDateTime(new Date(item.getCreateTime()))).
                    setVisible(R.id.verified_badge, item.getIsVerified() == 1).
                    setVisible(R.id.tv_point, item.getIsRead() == 0).
                    setText(R.id.tv_content, item.getContent());

            TextView tvNickname = helper.getView(R.id.nickname);
            // Sex 1 and 2 set a right-side icon; any other value clears it. Clearing matters
            // because a recycled row may still carry the previous icon.
            if(item.getSex() == 1) {
                setTextDrawable(tvNickname, R.drawable.sex_man, "right");
            } else if(item.getSex() == 2) {
                setTextDrawable(tvNickname, R.drawable.sex_girl, "right");
            } else {
                tvNickname.setCompoundDrawables(null, null, null, null);
            }
            ImageLoaderManager.loadCircleImage(getContext(), item.getHeaderImage(), helper.getView(R.id.image_view));
        }

        /**
         * setCompoundDrawables draws with the drawable's own bounds, so they are set to its
         * minimum size first. "left" places the icon before the text and any other value places it
         * after; every call in this adapter passes "right".
         */
        private void setTextDrawable(TextView textView, int res, String position) {
            Drawable drawable = getContext().getResources().getDrawable(res);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (position.equals("left")) {
                textView.setCompoundDrawables(drawable, null, null, null);
            } else {
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        }

    }

}
