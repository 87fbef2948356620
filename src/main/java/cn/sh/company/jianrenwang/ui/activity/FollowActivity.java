/*
 * Lists the current user's follow entries, of the type given in the launching bundle, in a paged
 * pull-to-refresh list. init reads type and title, caches the user id and requests page 1.
 * initView builds the list and adapter that the response callback later fills through
 * RefreshDataSetUtils. Pull-down calls getData(true) to restart at page 1, pull-up calls
 * getData(false) for the next page, and the shared curPage counter is rolled back when a load-more
 * fails. Tapping a row opens CustomerInfoActivity for that entry.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.FollowBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.RefreshDataSetUtils;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class FollowActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private FollowAdapter mAdapter;
    /**
     * Number of the last requested page, starting at 1; getData changes it before every request.
     */
    private int curPage = 1;
    private RefreshLayout mRefreshLayout;

    private int type;
    private String title;
    private int cId;

    @Override
    public int getLayoutId() {
        return R.layout.common_toolbar_refresh_recycler_view;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // The launching intent must carry extras holding type and title.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");

        title = bundle.getString("title");
        setToolbar(title, true, null);
        cId = mACacheUtil.getCacheUserId();
        getData(true);
    }

    @Override
    protected void initView() {

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .marginResId(R.dimen.leftmargin, R.dimen.rightmargin)
                .build()
        );
        mAdapter = new FollowAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getData(final boolean isRefresh) {
        // Example: after two pages curPage is 2; a load-more sets it to 3 and requests page 3 with
        // 10 rows, while a refresh sets it back to 1.
        curPage = isRefresh ? 1 : curPage + 1;
        RxHttpUtils.createApi(JianRenApi.class)
                .getFollows(cId, type, 10, curPage)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<FollowBeen>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<FollowBeen>> data) {
                        if (data.getCode() == 0) {
                            RefreshDataSetUtils.setData(isRefresh, data.getData(), mRefreshLayout, mAdapter);
                        } else {
                            // A non-zero code counts as a failure: the message is toasted, and
                            // onError runs so the page counter and indicators are reset the same
                            // way as for a network error.
                            showToast(data.getMsg());
                            onError(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // Undoing the increment makes the next pull-up request the same page
                        // again; a failed refresh stays on page 1.
                        if (!isRefresh) curPage--;
                        // Both finish calls run because this handler does not know whether a
                        // refresh or a load-more is pending.
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Override
    protected void initListener() {

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getData(false);
            }
        });

        mAdapter.setOnItemClickListener((adapter, view, position) -> {

            Intent intent = new Intent(this, CustomerInfoActivity.class);
            // The tapped entry's id is passed under the key ccid.
            intent.putExtra("ccid", mAdapter.getData().get(position).getId());
            startActivity(intent);
        });
    }


    private class FollowAdapter extends BaseQuickAdapter<FollowBeen, BaseViewHolder> {

        public FollowAdapter() {
            // Starts with no data; rows arrive through RefreshDataSetUtils.
            super(R.layout.item_follow, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, FollowBeen item) {

            helper.setText(R.id.nickname, item.getNickname())
                    .setVisible(R.id.verified_badge, item.getIsVerified() == 1)
                    .setText(R.id.bio, item.getBio());

            TextView view = helper.getView(R.id.nickname);
            // Sex 1 puts the male icon to the right of the nickname and 2 puts the female icon
            // there. Any other value removes the icons, so a recycled row does not keep the
            // previous entry's icon.
            if (item.getSex() == 1) {
                setTextDrawable(view, R.drawable.sex_man, "right");
            } else if (item.getSex() == 2) {
                setTextDrawable(view, R.drawable.sex_girl, "right");
            } else {
                view.setCompoundDrawables(null, null, null, null);
            }

            ImageLoaderManager.loadCircleImage(getContext(), item.getHeaderImage(),
                    helper.getView(R.id.image_view));
        }

        private void setTextDrawable(TextView starTextView, int drawableId, String type) {
            Drawable drawable = getContext().getResources().getDrawable(drawableId);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Only the exact string left puts the icon at the start; any other value puts it at
            // the end.
            if (type.equals("left")) {
                starTextView.setCompoundDrawables(drawable, null, null, null);
            } else {
                starTextView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

}
