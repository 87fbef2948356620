/*
 * Shows a paged list of tourism items in a RecyclerView with pull-to-refresh, load-more and a star
 * toggle on each row. The `type` argument picks the sort key, whether the list shows distances,
 * which endpoint is called, and whether the device location is fetched first. For type 1, a
 * location fix arrives through the location client's callback and that callback triggers the
 * first-page load. Other types load at once. The refresh listener, the load-more listener and both
 * endpoints share `curPage`, `lat` and `lng`.
 */
package cn.sh.company.jianrenwang.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.ui.activity.SearchActivity;
import cn.sh.company.jianrenwang.utils.PermissionUtil;
import cn.sh.company.jianrenwang.utils.RefreshDataSetUtils;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class TourismFragment extends BaseFragment {

    /**
     * Read from the fragment arguments. Type 0 uses the subscription endpoint and shows the empty
     * view on code 10002. Type 1 waits for a location fix before loading. Every other type loads
     * straight away with its own sort key.
     */
    private int type;

    /**
     * User id from the cache helper, sent with every list and star request.
     */
    private int cId;

    private RefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;

    private TourismMultiItemAdapter mAdapter;

    /**
     * Page counter for paging. It is reset to 1 on refresh and advanced by one on each load-more
     * (stepped back when that load-more fails).
     */
    private int curPage = 1;
    private TextView emptyTv;

    /**
     * initView overwrites this for types 0 to 4, so any other type keeps "distance".
     */
    private String sort = "distance";

    /**
     * Stays null until location permission is granted in initLocation. The refresh listener checks
     * it to choose between restarting the client and asking for permission again.
     */
    public LocationClient mLocationClient = null;

    JianTourismBeen jianTourismBeen = new JianTourismBeen();

    /**
     * Only the location callback sets `lat` and `lng`, so types other than 1 always send 0.0 for
     * both.
     */
    private double lat;

    private double lng;



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tourism;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        PermissionUtil.init(getActivity());

        // A missing "type" key yields 0 through Bundle.getInt, which selects the subscription
        // list. Null arguments would throw here.
        type = getArguments().getInt("type");

        cId = mACacheUtil.getCacheUserId();


        // Must run before initListener, because the listeners are attached to the refresh layout
        // and adapter created in initView.
        initView();

        initListener();

    }

    @Override
    protected void initData() {

        // For type 1 nothing is requested here; the location callback calls initData(true) once a
        // fix arrives.
        if (type == 1) {
            initLocation();
        } else {
            initData(true);
        }

    }

    @Override
    protected void initListener() {

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // For type 1, restarting the client leads to a new callback, which reloads page 1
                // with fresh coordinates. A null client means permission was never granted, so the
                // permission request is made again.
                if (type == 1) {
                    if (mLocationClient != null) {
                        mLocationClient.restart();
                    } else {
                        initLocation();
                    }
                } else {
                    initData(true);
                }
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more reuses the last stored coordinates and never asks for a new fix.
                initData(false);
            }
        });

        // The star view must be registered as a child click id, or the child-click listener below
        // is never called for it.
        mAdapter.addChildClickViewIds(R.id.star);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.star) {
                    starJian(position);
                }
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
                // The tapped item's cId is passed under the "ccid" extra.
                intent.putExtra("ccid", mAdapter.getData().get(position).getCId());
                startActivity(intent);
            }
        });

    }

    private void initView() {

        switch (type) {
            case 0:
                sort = "";
                break;
            case 1:
                sort = "distance";
                break;
            case 2:
                sort = "startTime";
                break;
            case 3:
                sort = "createTime";
                break;
            case 4:
                sort = "startCount";
                break;
        }



        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);

        mRecyclerView = rootView.findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.addItemDecoration(new SpaceItemDecoration(5, 5, 0, 0));

        // The adapter is told to show distances only when the sort key is "distance", that is for
        // type 1 or an unlisted type.
        mAdapter = new TourismMultiItemAdapter("distance".equals(sort));

        mRecyclerView.setAdapter(mAdapter);

        // A zero change duration makes the notifyItemChanged after a star toggle redraw the row
        // without the change animation.
        mRecyclerView.getItemAnimator().setChangeDuration(0);


    }

    private void initLocation() {

        PermissionUtil.init(getActivity());
        // The location client is built only after both coarse and fine location are granted.
        PermissionUtil.permission(new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                mLocationClient = new LocationClient(getActivity());
                LocationClientOption option = new LocationClientOption();
                option.setCoorType("bd09ll");
                option.setOpenGps(true);
                // 5 * 60 * 1000 = 300000 ms, which is five minutes.
                option.setWifiCacheTimeOut(5 * 60 * 1000);
                mLocationClient.setLocOption(option);
                mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        // Every callback stores the new coordinates and replaces the list with
                        // page 1 for them.
                        lat = location.getLatitude();
                        lng = location.getLongitude();

                        initData(true);
                    }
                });
                mLocationClient.start();


            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);


    }

    /**
     * isRefresh is passed on to RefreshDataSetUtils.setData together with each returned page of 10
     * items. The error paths use it to decide whether to step curPage back.
     */
    private void initData(boolean isRefresh) {

        // Example: after two load-mores curPage is 3, and a refresh sets it back to 1. The counter
        // advances before the request is sent and is rolled back if a load-more fails.
        curPage = isRefresh ? 1 : ++curPage;

        // The type 0 request carries no sort key. The request below passes the sort key and two
        // empty strings.
        if (type == 0) {
            //简订
            RxHttpUtils.createApi(JianRenApi.class)
                    .getHomeSubscribeByCId(cId, lng, lat, 10, curPage)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new MyDataObserver<BaseBeen<List<JianTourismBeen>>>() {
                        @Override
                        protected void onSuccess(BaseBeen<List<JianTourismBeen>> data) {

                            if (data.getCode() == 0) {
                                //成功
                                RefreshDataSetUtils.setData(isRefresh, data.getData(), mRefreshLayout, mAdapter);

                            } else if (data.getCode() == 10002) {
                                // Code 10002 stops both indicators, empties the list and shows an
                                // empty view that opens the search screen. The activity check is
                                // needed because getEmptyView inflates with the activity.
                                mRefreshLayout.finishRefresh();
                                mRefreshLayout.finishLoadMore();
                                mAdapter.getData().clear();
                                mAdapter.notifyDataSetChanged();
                                if (getActivity() != null) {
                                    mAdapter.setEmptyView(getEmptyView());
                                }
                            } else {
                                // Any other code shows the server message and goes through
                                // onError, so a failed load-more also gives back its page.
                                showToast(data.getMsg());
                                onError(data.getMsg());
                            }
                        }

                        @Override
                        protected void onError(String errorMsg) {
                            // A failed load-more gives its page back, so the next one asks for it again.
                            if (!isRefresh) curPage--;
                            // Both indicators are finished, because the same handler serves
                            // refresh and load-more.
                            mRefreshLayout.finishRefresh(false);
                            mRefreshLayout.finishLoadMore(false);
                        }
                    });
        } else {
            // This request is the same as the type 0 one, but it has no 10002 branch, so every
            // nonzero code is treated as an error.
            RxHttpUtils.createApi(JianRenApi.class)
                    .getJianTourism(cId, lng, lat, sort, "", "", 10, curPage)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new MyDataObserver<BaseBeen<List<JianTourismBeen>>>() {
                        @Override
                        protected void onSuccess(BaseBeen<List<JianTourismBeen>> data) {


                            if (data.getCode() == 0) {
                                //成功
                                RefreshDataSetUtils.setData(isRefresh, data.getData(), mRefreshLayout, mAdapter);

                            } else {
                                showToast(data.getMsg());
                                onError(data.getMsg());
                            }
                        }

                        @Override
                        protected void onError(String errorMsg) {
                            // A failed load-more gives its page back, so the next one asks for it again.
                            if (!isRefresh) curPage--;
                            mRefreshLayout.finishRefresh(false);
                            mRefreshLayout.finishLoadMore(false);
                        }
                    });
        }

    }


    /**
     * A new view is inflated on each call, and emptyTv keeps the latest label. A tap anywhere on
     * the view opens SearchActivity.
     */
    private View getEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        emptyTv = view.findViewById(R.id.empty_view_tv);
        emptyTv.setText("点击前往订阅");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(SearchActivity.class);
            }
        });
        return view;
    }

    /**
     * Sends the user id and the tapped item's id and type, then flips the star state locally only
     * when the server returns code 0.
     */
    private void starJian(int position) {
        RxHttpUtils
                .createApi(JianRenApi.class)
                .starJian(cId, mAdapter.getData().get(position).getId(),mAdapter.getData().get(position).getType())
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            JianTourismBeen been = mAdapter.getData().get(position);
                            // Example: isStar 1 and star 5 become isStar 0 and star 4. isStar 0
                            // and star 5 become isStar 1 and star 6.
                            boolean isStar = been.getIsStar() == 1;
                            been.setIsStar(isStar ? 0 : 1);
                            been.setStar(isStar ? been.getStar() - 1 : been.getStar() + 1);
                            // Only the toggled row is redrawn.
                            mAdapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only for type 1 after permission was granted. Stopping it prevents
        // callbacks from reaching a destroyed fragment.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }
}
