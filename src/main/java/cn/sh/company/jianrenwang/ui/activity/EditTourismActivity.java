/*
 * Screen for creating or editing a travel post. init reads the cached user and starts a location
 * lookup once permission is granted. initView builds a horizontal image strip capped at three and,
 * when a "tourism" JSON extra is present, fills the form from it. Picked images are uploaded as
 * soon as they are chosen, and only the names the server returns go into mSelectedImages. The
 * toolbar's right button runs editTourismOrQuestion and then doEditTourism, which validate the
 * form, fill the shared map and send one edit request, with isSubmitEnable blocking repeat submits
 * while it is pending.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.espresso.core.internal.deps.guava.base.Joiner;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.AlbumSelectedShowAdapter;
import cn.sh.company.jianrenwang.decoration.SpaceItemDecoration;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.TourismMineBeen;
import cn.sh.company.jianrenwang.module.reponse.TourismResult;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.recharge.RechargeCurrencyActivity;
import cn.sh.company.jianrenwang.utils.DateUtils;
import cn.sh.company.jianrenwang.utils.Glide4Engine;
import cn.sh.company.jianrenwang.utils.NoDoubleClickUtils;
import cn.sh.company.jianrenwang.utils.PermissionUtil;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 编辑旅游帖子
 */
public class EditTourismActivity extends BaseActivity {
	@BindView(R.id.wechat_et)
	EditText wechatEt;
	@BindView(R.id.et_content)
	EditText etContent;
	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;
	@BindView(R.id.tv_location)
	TextView locationTv;
	@BindView(R.id.tv_refresh_location)
	TextView tvRefreshLocation;
	@BindView(R.id.start_time_tv)
	TextView startTimeTv;
	@BindView(R.id.end_time_tv)
	TextView endTimeTv;
	@BindView(R.id.destination_tv)
	TextView destinationTv;

	/**
	 * Request code for the image picker, matched in onActivityResult; the destination search
	 * instead uses 1000 as both request and result code.
	 */
	private static final int REQUEST_CODE_CHOOSE = 23;
	/**
	 * Image names already uploaded or loaded from an existing post. The adapter shares this list,
	 * so every change here must be followed by notifyDataSetChanged.
	 */
	private List<String> mSelectedImages = new ArrayList<>();
	private AlbumSelectedShowAdapter mSelectedShowAdapter;
	private Intent intent;
	private int cId;
	/**
	 * contentStr is set from the trimmed text on each submit. wechatStr is read from the input
	 * only when the cached user has no WeChat number; otherwise it keeps its previous value and is
	 * sent as it is.
	 */
	private String contentStr,wechatStr;
	private TourismMineBeen mTourismMineBeen;
	private String startTimeStr;
	private String endTimeStr;
	private ILoadingView mILoadingView;
	/**
	 * Request body for the edit call. It is reused across submits, so an "id" put once by
	 * initTourism stays, and every other key is overwritten on each attempt.
	 */
	private Map<String, Object> map = new HashMap<>();
	/**
	 * Set only by a location callback that has a non-empty city; while it is empty, submission is
	 * blocked.
	 */
	private String address = "";
	public LocationClient mLocationClient = null;
	/**
	 * Latest coordinates from the location callback. They stay 0 until the first fix arrives and
	 * are stored even when the city lookup fails.
	 */
	private double lat,lng;
	private String destinationStr,destinationIdStr;
	private User mUser;
	/**
	 * Cleared just before the edit request and set again in both its success and error callbacks.
	 */
	private boolean isSubmitEnable = true;

	@Override
	protected void init(Bundle savedInstanceState) {
		setToolbar("发帖", true, "提交");
		intent = getIntent();
		mUser  = mACacheUtil.getCacheUser();
		cId = mACacheUtil.getCacheUserId();
		// PermissionUtil is initialised with this activity before initLocation and selectImage ask
		// it for permissions.
		PermissionUtil.init(this);
		initLocation();
	}

	private void initTourism() {
		// The extra holds a JSON post; when it is absent or empty this is a new post and the form
		// stays blank.
		String mineTourism = intent.getStringExtra("tourism");
		if(!TextUtils.isEmpty(mineTourism)){
			mTourismMineBeen = new Gson().fromJson(mineTourism, TourismMineBeen.class);
			// Sending the id makes the request an edit of this post; a new post sends no id at
			// all.
			map.put("id",mTourismMineBeen.getId());
			etContent.setText(mTourismMineBeen.getContent());
			//开始时间
			startTimeStr = mTourismMineBeen.getStartDate();
			endTimeStr = mTourismMineBeen.getEndDate();
			startTimeTv.setText(startTimeStr);
			endTimeTv.setText(endTimeStr);
			if(!TextUtils.isEmpty(mTourismMineBeen.getLocation())){
				locationTv.setText(mTourismMineBeen.getLocation());
			}
			destinationStr = mTourismMineBeen.getDestination();
			destinationIdStr = mTourismMineBeen.getDestinationId();
			destinationTv.setText(destinationStr);
			// The stored image list is one comma-separated string, the same shape doEditTourism
			// writes with Joiner, so "a.jpg,b.jpg" becomes two entries here and is joined back
			// unchanged.
			Collections.addAll(mSelectedImages,mTourismMineBeen.getImage_list().split(","));
			mSelectedShowAdapter.notifyDataSetChanged();
		}
	}

	private void initLocation() {
		// The client is created only inside the granted callback, so mLocationClient stays null
		// until permission has been given.
		PermissionUtil.permission(new PermissionUtil.PermissionListener() {
			@Override
			public void onGranted() {
				//实例化LocationClient类
				mLocationClient = new LocationClient(EditTourismActivity.this);
				LocationClientOption option = new LocationClientOption();
				//设置返回经纬度坐标类型：bd09ll 百度经纬度坐标
				option.setCoorType("bd09ll");
				//使用gps
				option.setOpenGps(true);
				//需要地址信息
				option.setIsNeedAddress(true);
				//将定位参数设置给LocationClient实例
				mLocationClient.setLocOption(option);
				//注册定位监听接口
				mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						String city = bdLocation.getCity();
						String district = bdLocation.getDistrict();
						String street = bdLocation.getStreet();
						lat = bdLocation.getLatitude();
						lng = bdLocation.getLongitude();
						if (!TextUtils.isEmpty(city)) {
							// City, district and street are joined directly with no separator.
							address = city + district + street;
							locationTv.setText(address);
						} else {
							locationTv.setText("获取位置信息失败，请重新获取");
						}
					}
				});
				//开启定位
				mLocationClient.start();
			}
		}, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_tourism;
	}

	@Override
	protected void initView() {
		mILoadingView = new LoadingDialog(this);
		// Placeholder text until the first location callback overwrites it.
		locationTv.setText("正在获取位置...");
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 10, 10));
		// The last argument, 3, is the image cap; selectImage applies the same limit with
		// maxSelectable(3 - size).
		mSelectedShowAdapter = new AlbumSelectedShowAdapter(this, R.layout.uri_item, R.layout.footer_image_add, mSelectedImages, 3);
		recyclerView.setAdapter(mSelectedShowAdapter);
		// Must run after the adapter exists, because it fills mSelectedImages and notifies the
		// adapter; it also relies on intent having been set in init.
		initTourism();
	}

	@Override
	protected void initListener() {
		mSelectedShowAdapter.setOnItemClickListener(new AlbumSelectedShowAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (NoDoubleClickUtils.isDoubleClick()) {
					return;
				}
				// A position equal to the list size is the add tile after the last image, so it
				// opens the picker. Any lower position previews the images, starting at that one.
				if (mSelectedImages.size() == position) {
					selectImage();
				} else {
					List<String> photoList = new ArrayList<>();
					// Bare names: PhotoViewActivity adds the image host itself.
					photoList.addAll(mSelectedImages);
					Intent intent = new Intent(EditTourismActivity.this, PhotoViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("dataBean", (Serializable) photoList);
					intent.putExtra("currentPosition", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		//选择删除图片
		mSelectedShowAdapter.setOnItemChildClickListener(new AlbumSelectedShowAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(View view, int position) {
				int viewId = view.getId();
				if (viewId == R.id.close) {
					// The adapter position is used as the list index, since images are shown in
					// list order before the add tile.
					mSelectedImages.remove(position);
					mSelectedShowAdapter.notifyDataSetChanged();
				}
			}
		});
		setOnRightClickListener(new OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				if (NoDoubleClickUtils.isDoubleClick()) {
					return;
				}
				// Catches a second tap while the request started by doEditTourism is still
				// pending.
				if(!isSubmitEnable){
					showToast("提交中...");
					return;
				}
				editTourismOrQuestion();
			}
		});
	}

	private void editTourismOrQuestion() {
		// Checks stop at the first failure, showing a toast, in this order: content, length,
		// images, location and WeChat; doEditTourism then checks the dates and the destination.
		contentStr = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(contentStr)) {
			showToast("请输入内容");
			return;
		}
		// The 10-character minimum is counted after the text is trimmed.
		if(contentStr.length() < 10){
			showToast("请输入不少于10字内容");
			return;
		}
		if (!(mSelectedImages.size() > 0)) {
			showToast("请至少上传一张图片");
			return;
		}
		if(TextUtils.isEmpty(address)){
			showToast("请重新获取定位");
			return;
		}
		//没有微信号
		if(TextUtils.isEmpty(mUser.getWechatNo())){
			//输入的微信号也为空
			wechatStr = wechatEt.getText().toString();
			if(TextUtils.isEmpty(wechatStr)){
				showToast("请输入您的微信号");
				return;
			}
		}
		doEditTourism();
	}

	private void doEditTourism() {
		if (TextUtils.isEmpty(startTimeStr)){
			showToast("请选择开始时间");return;
		}
		if (TextUtils.isEmpty(endTimeStr)){
			showToast("请选择结束时间");return;
		}
		// Only a compareDate result of -1 lets submission continue; any other value shows the
		// end-before-start message.
		if(DateUtils.compareDate(startTimeStr,endTimeStr) != -1){
			showToast("结束时间不能小于开始时间");return;
		}
		if (TextUtils.isEmpty(destinationStr)){
			showToast("请选择目的地");return;
		}
		map.put("cId", cId);
		// Uploaded names go out as one comma-separated string; for example, two images give "a,b".
		map.put("imageList", Joiner.on(",").join(mSelectedImages));
		map.put("startTime",startTimeStr);
		map.put("endTime",endTimeStr);
		map.put("destination",destinationStr);
		map.put("destinationId",destinationIdStr);
		map.put("content", contentStr);
		map.put("lng",lng);
		map.put("lat",lat);
		map.put("location",address);
		// Cleared only after every check has passed, so a failed check never leaves submission
		// locked.
		isSubmitEnable = false;
		RxHttpUtils.createApi(JianRenApi.class)
				.editTourismWidthCurrency(map,wechatStr)
				.compose(Transformer.switchSchedulers(mILoadingView))
				.subscribe(new MyDataObserver<BaseBeen>() {
					@Override
					protected void onSuccess(BaseBeen data) {
						isSubmitEnable = true;
						// Code 0 means the post was saved. The data is turned into a string,
						// parsed as TourismResult, and its id and differ are passed to the result
						// screen before this one finishes.
						if(data.getCode() == 0){
							String jsonData = data.getData().toString();
							TourismResult result = new Gson().fromJson(jsonData,TourismResult.class);
							Intent intent = new Intent(EditTourismActivity.this,EditTourismResultActivity.class);
							intent.putExtra("tourismId",result.getId());
							intent.putExtra("differ",result.getDiffer());
							startActivity(intent);
							finish();
						}else if(data.getCode() == 50001){
							new AlertDialog.Builder(EditTourismActivity.this)
									.setTitle("发帖失败")
									.setMessage(data.getMsg())
									.setPositiveButton("赚取人币", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											goActivity(RechargeCurrencyActivity.class);
										}
									})
									.setNegativeButton("取消",null)
									.create().show();
						}else{
							showToast(data.getMsg());
						}
					}
					@Override
					protected void onError(String errorMsg) {
						isSubmitEnable = true;
					}
				});
	}


	private void selectImage() {
		/**
		 * 权限管理
		 */
		PermissionUtil.permission(new PermissionUtil.PermissionListener() {
			@Override
			public void onGranted() {
				// The picker offers the camera as well as the gallery. maxSelectable keeps the
				// total at three; for example, with one image already in the list, at most two
				// more can be picked.
				Matisse.from(EditTourismActivity.this)
						.choose(MimeType.ofImage())
						.capture(true)//选择照片时，是否显示拍照  参数 true 或 false
						.captureStrategy(new CaptureStrategy(true, "cn.sh.company.jianrenwang.fileprovider"))//参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2为FileProvider的authorities
						.countable(true)// true:选中后显示数字;false:选中后显示对号
						.maxSelectable(3 - mSelectedImages.size())//可选的最大数
						.maxOriginalSize(10)
						.thumbnailScale(0.85f)//显示选择缩略图的相对大小
						.autoHideToolbarOnSingleTap(true)
						.imageEngine(new Glide4Engine())
						.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
						.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						.forResult(REQUEST_CODE_CHOOSE);//REQUEST_CODE_CHOOSE 请求码
			}
		}, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}


	/**
	 * 将多张图片转为MultipartBody.Part 提供Post使用
	 */
	private List<MultipartBody.Part> getMultipartPart(List<String> filePaths) {
		// Each path becomes a form part named "file" that carries the file's name. The parts are
		// then taken back out of the built body so the upload call receives them as a list.
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (int i = 0; i < filePaths.size(); i++) {
			File file = new File(filePaths.get(i));
			RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
			builder.addFormDataPart("file", file.getName(), imageBody);
		}
		List<MultipartBody.Part> parts = builder.build().parts();
		return parts;
	}

	@OnClick({R.id.tv_refresh_location, R.id.start_time_tv,R.id.end_time_tv,R.id.destination_tv})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_refresh_location:
				refreshLocation();
				break;
            case R.id.start_time_tv:
                initStartTime();
                break;
            case R.id.end_time_tv:
                initEndTime();
                break;
			case R.id.destination_tv:
				// SearchActivity is told it is serving this screen; its answer comes back through
				// onActivityResult with both request and result code set to 1000.
				Intent intent = new Intent(this,SearchActivity.class);
				intent.putExtra("isEditTourism",true);
				startActivityForResult(intent,1000);
				break;
		}
	}

	private void refreshLocation() {
		// A running client is restarted for a fresh fix; otherwise initLocation asks for
		// permission again and builds a new client.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			locationTv.setText("正在重新获取定位...");
			mLocationClient.restart();
		} else {
			initLocation();
		}
	}

	private void initStartTime() {
        // The dialog opens on today's date, and the picker's minimum is set to now, so past days
        // cannot be chosen.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(EditTourismActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at zero, so 1 is added. month < 9 pads displayed months
                // below 10: month 2 becomes "03", while month 9 becomes "10". Days below 10 also
                // get a leading zero, so start and end strings share one fixed shape.
                String monthOfYear = (month + 1) + "";
                String dayOfMonthStr = dayOfMonth + "";
                if (month < 9) {
                    monthOfYear = "0" + monthOfYear;
                }
                if (dayOfMonth <= 9) {
                    dayOfMonthStr = "0" + dayOfMonthStr;
                }
				startTimeStr = year + "-" + monthOfYear + "-" + dayOfMonthStr;
				startTimeTv.setText(startTimeStr);
            }
        }, year, month, day);
		//禁止选择之前日期
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Works like initStartTime but writes endTimeStr. Its minimum is today, not the chosen start
     * date, so the order of the two dates is checked only at submit.
     */
    private void initEndTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(EditTourismActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String monthOfYear = (month + 1) + "";
                String dayOfMonthStr = dayOfMonth + "";
                if (month < 9) {
                    monthOfYear = "0" + monthOfYear;
                }
                if (dayOfMonth <= 9) {
                    dayOfMonthStr = "0" + dayOfMonthStr;
                }
                endTimeStr = year + "-" + monthOfYear + "-" + dayOfMonthStr;
                endTimeTv.setText(endTimeStr);
            }
        }, year, month, day);
		//禁止选择之前日期
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        datePickerDialog.show();
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picked files are uploaded straight away, and the list and later submission use the
		// returned names rather than local paths.
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			List<String> list = Matisse.obtainPathResult(data);
			RxHttpUtils.createApi(JianRenApi.class)
					.imageFileUpload(getMultipartPart(list))
					.compose(Transformer.<BaseBeen<List<String>>>switchSchedulers(mILoadingView))
					.subscribe(new MyDataObserver<BaseBeen<List<String>>>() {
						@Override
						protected void onSuccess(BaseBeen<List<String>> data) {
							// Nothing is added unless the code is 0. Upload errors leave the list
							// unchanged and show the server's message.
							if (data.getCode() == 0) {
								mSelectedImages.addAll(data.getData());
								mSelectedShowAdapter.notifyDataSetChanged();
							} else {
								showToast(data.getMsg());
							}
						}
						@Override
						protected void onError(String errorMsg) {

						}
					});
		} else if(requestCode == 1000 && resultCode == 1000){
			// Both values are replaced even when the search returns no city, but the label changes
			// only for a non-empty name.
			destinationStr = data.getStringExtra("selectCityStr");
			destinationIdStr = data.getStringExtra("selectCityIdStr");
			if(!TextUtils.isEmpty(destinationStr)){
				destinationTv.setText(destinationStr);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before teardown, so the listener no longer writes into this
		// activity's views.
		if (mLocationClient != null) {
			//停止定位
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
