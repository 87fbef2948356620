/*
 * Shows a paged list of tourism entries for the destination text passed in by the launching
 * screen. It also lets the user star entries or subscribe to that destination for a date range.
 * The text is sent in one of two query slots, chosen by the isTheme extra, and theme mode also
 * hides the subscribe bar. Pull-to-refresh and load-more both go through initData, which moves
 * curPage before each request and hands successful pages to RefreshDataSetUtils. Starring, listing
 * and subscribing each send the cached user id as cId.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.TourismMultiItemAdapter;
import cn.sh.company.jianrenwang.decoration.SpaceItemDecoration;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.JianTourismBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.utils.DateUtils;
import cn.sh.company.jianrenwang.utils.RefreshDataSetUtils;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    private TourismMultiItemAdapter mAdapter;
    /**
     * Pages are 1-based. A refresh resets to 1 and each load-more advances by one (undone if it
     * fails).
     */
    private int curPage = 1;
    private String startTimeStr;
    private String endTimeStr;
    /**
     * The signed-in user's id from the cache, sent as cId by every request here. It differs from
     * the per-item cId used to open a profile.
     */
    private int cId;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private String destinationStr;
    /**
     * Rebuilt on each subscribe tap, so no field from an earlier attempt carries over.
     */
    private Map<String, Object> param;
    /**
     * Set from the intent in init and read by initView and initData, so init must run before them
     * for it to take effect.
     */
    private boolean isTheme;
    private LinearLayout subscribeLayout;

    @Override
    protected void init(Bundle savedInstanceState) {
        cId = mACacheUtil.getCacheUserId();
        Intent intent = getIntent();
        destinationStr = intent.getStringExtra("selectCityStr");
        isTheme = intent.getBooleanExtra("isTheme", false);
        // The chosen text, such as the comma-joined city names from SearchActivity, is also the
        // toolbar title.
        setToolbar(destinationStr, true, null);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                initData(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                initData(false);
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Intent intent = new Intent(SearchResultActivity.this, CustomerInfoActivity.class);
                // Opens the profile for the tapped entry's own cId, passed as "ccid". A tap on the
                // header image does the same.
                intent.putExtra("ccid", mAdapter.getData().get(position).getCId());
                startActivity(intent);
            }
        });
        // Only the views registered here reach the child click listener, which tells the star and
        // avatar taps apart by view id.
        mAdapter.addChildClickViewIds(R.id.star, R.id.headerImage);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.star:
                        starJian(position);
                        break;
                    case R.id.headerImage:
                        Intent intent = new Intent(SearchResultActivity.this, CustomerInfoActivity.class);
                        intent.putExtra("ccid", mAdapter.getData().get(position).getCId());
                        startActivity(intent);
                        break;
                }
            }
        });
        findViewById(R.id.subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates must be picked first. Only the date dialogs set them, as yyyy-MM-dd
                // strings.
                if (TextUtils.isEmpty(startTimeStr)) {
                    showToast("请选择开始时间");
                    return;
                }
                if (TextUtils.isEmpty(endTimeStr)) {
                    showToast("请选择结束时间");
                    return;
                }
                // Only a result of -1 from DateUtils.compareDate lets the request go on; any other
                // result stops here with the toast.
                if (DateUtils.compareDate(startTimeStr, endTimeStr) != -1) {
                    showToast("结束时间不能小于开始时间");
                    return;
                }
                param = new HashMap<>();
                param.put("startTime", startTimeStr);
                param.put("endTime", endTimeStr);
                param.put("cId", cId);
                param.put("destination", destinationStr);
                RxHttpUtils.createApi(JianRenApi.class).subscribeTourism(param)
                        .compose(Transformer.switchSchedulers())
                        .subscribe(new MyDataObserver<BaseBeen>() {
                            @Override
                            protected void onSuccess(BaseBeen data) {
                                // Code 0 counts as success and returns to MainActivity with 0. Any
                                // other code shows the server message and stays on this screen.
                                if (data.getCode() == 0) {
                                    MainActivity.startMainActivity(SearchResultActivity.this, 0);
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
    }

    @Override
    protected void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // This refresh runs the first initData through the listener set in initListener.
        mRefreshLayout.autoRefresh();
        subscribeLayout = findViewById(R.id.subscribe_layout);
        // In theme mode the subscribe bar is hidden, so only the list and the stars are offered.
        if (isTheme) {
            subscribeLayout.setVisibility(View.GONE);
        }
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10, 10, 0, 0));
        mAdapter = new TourismMultiItemAdapter(false);
        mRecyclerView.setAdapter(mAdapter);
        // A zero change duration keeps a starred row from animating when it is redrawn.
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        startTimeTv = findViewById(R.id.start_time_tv);
        endTimeTv = findViewById(R.id.end_time_tv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_result;
    }

    private void starJian(int position) {
        JianTourismBeen item = mAdapter.getData().get(position);
        // The request carries the item's id and type together with the user's cId.
        RxHttpUtils.createApi(JianRenApi.class)
                .starJian(cId, item.getId(), item.getType())
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            // The row is flipped locally only after the server accepts. isStar
                            // toggles between 1 and 0 and the count follows, e.g. isStar 1 with
                            // star 7 becomes isStar 0 with star 6. The item tapped is kept, so a
                            // refresh meanwhile cannot shift it.
                            boolean isStar = item.getIsStar() == 1;
                            item.setIsStar(isStar ? 0 : 1);
                            int star = item.getStar();
                            item.setStar(isStar ? --star : ++star);
                            mAdapter.notifyItemChanged(mAdapter.getItemPosition(item));
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * The page number changes before the request is sent, so a load-more asks for the next page; a
     * failed load-more steps it back.
     */
    private void initData(boolean isRefresh) {
        if (isRefresh) {
            curPage = 1;
        } else {
            curPage++;
        }
        // destinationStr fills one of two string arguments, and the other gets an empty string.
        // For destination "A,B", a normal search sends it in the first slot and a theme search in
        // the second. curPage goes as the last argument.
        RxHttpUtils.createApi(JianRenApi.class)
                .getJianTourism(
                        cId,
                        0,
                        0,
                        "distance",
                        isTheme ? "" : destinationStr,
                        isTheme ? destinationStr : "",
                        10,
                        curPage
                ).compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<JianTourismBeen>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<JianTourismBeen>> data) {
                        if (data.getCode() == 0) {
                            // The page, the refresh flag, the layout and the adapter are all
                            // handed together to RefreshDataSetUtils.
                            RefreshDataSetUtils.setData(isRefresh, data.getData(), mRefreshLayout, mAdapter);
                        } else {
                            showToast(data.getMsg());
                            // A non-zero code calls onError directly, so it is handled like a
                            // network failure. A failed load-more still gives back its page, and
                            // both animations stop.
                            onError(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if (!isRefresh) curPage--;
                        // Both are finished because this callback serves refreshes and load-mores
                        // alike; false marks the attempt as failed.
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore(false);
                    }
                });


        // The pickers open on today's date. These click listeners are set again on each load, and
        // each one replaces the last.
        startTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // 获取当前年份
                int mMonth = c.get(Calendar.MONTH);// 获取当前月份
                int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
                DatePickerDialog datePickerDialog = new DatePickerDialog(SearchResultActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, so 1 is added, while padding is decided
                        // on the raw value. Month 8 (September) becomes "09", month 9 becomes "10"
                        // without padding, and day 5 becomes "05", giving yyyy-MM-dd.
                        String monthStr = (month + 1) + "";
                        String dayStr = dayOfMonth + "";
                        monthStr = month < 9 ? "0" + monthStr : monthStr;
                        dayStr = dayOfMonth <= 9 ? "0" + dayStr : dayStr;
                        startTimeStr = year + "-" + monthStr + "-" + dayStr;
                        startTimeTv.setText(startTimeStr);
                    }
                }, mYear, mMonth, mDay);
                // Days before today cannot be picked, so neither date lies in the past.
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
        endTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // 获取当前年份
                int mMonth = c.get(Calendar.MONTH);// 获取当前月份
                int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
                DatePickerDialog datePickerDialog = new DatePickerDialog(SearchResultActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Same formatting as the start date, so both strings reach
                        // DateUtils.compareDate in the same yyyy-MM-dd form.
                        String monthStr = (month + 1) + "";
                        String dayStr = dayOfMonth + "";
                        monthStr = month < 9 ? "0" + monthStr : monthStr;
                        dayStr = dayOfMonth <= 9 ? "0" + dayStr : dayStr;
                        endTimeStr = year + "-" + monthStr + "-" + dayStr;
                        endTimeTv.setText(endTimeStr);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }
}
