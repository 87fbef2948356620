/*
 * Loads the signed-in user's profile into an edit form, checks the form on submit and sends only
 * the fields that differ from what was loaded. The fetch in initData stores the server profile in
 * mUserInfo, which every later comparison uses as its baseline. The listeners keep sex, age and
 * the avatar choice in fields and in param as the user edits. The avatar flow goes from
 * selectPicture to the image picker, then to ClipImageActivity for cropping, and back through
 * onActivityResult, which records the cropped file in paths. On submit, a new avatar is uploaded
 * first when paths is set; editCustomer then saves param, updates the local cache and the IM self
 * profile, and leaves the screen.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.module.reponse.UserInfo;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.utils.FileUtil;
import cn.sh.company.jianrenwang.utils.Glide4Engine;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.NoDoubleClickUtils;
import cn.sh.company.jianrenwang.utils.PermissionUtil;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EditCustomerActivity extends BaseActivity {
    /**
     * tvSex shows the sex as fixed text in place of sexRadioGroup once the profile is verified.
     */
    private TextView ageTv,tvSex;
    private EditText nicknameEt,wechatNoEt,bioEt,nativePlaceEt,
            residentialCityEt,tourismExperienceEt,tourismPlanEt;
    private ImageView headerImage;
    /**
     * An empty string means no age has been chosen yet, and submit refuses it; otherwise it holds
     * one of the picker's entries or the loaded age.
     */
    private String age = "";
    /**
     * -1 means unset; the listener uses 1 for man and 2 for girl, and submit rejects any value of
     * 0 or below.
     */
    private int sex = -1;
    private RadioGroup sexRadioGroup;
    /**
     * Collects only the gender, nickname and face URL changes, and is pushed to the IM SDK only
     * after the server save succeeds.
     */
    private V2TIMUserFullInfo profileMap;
    /**
     * Request body for editCustomer: the changed fields only, plus id and, when a new avatar was
     * uploaded, headerImage.
     */
    private Map<String,Object> param;
    /**
     * Cached login user; its id is used both to fetch the profile and to identify the record being
     * updated.
     */
    private User mUser;
    private static final int REQUEST_CODE_CHOOSE = 100;//定义请求码常量
    /**
     * Request code for ClipImageActivity, which returns the cropped avatar.
     */
    private static final int REQUEST_CROP_PHOTO = 102;
    /**
     * picturePath holds the loaded server avatar, or the local path of the latest crop; submit
     * requires it to be non-empty. headerImageUrl is the name the upload returns.
     */
    private String picturePath,headerImageUrl;
    private ILoadingView mILoadingView;
    /**
     * Decides whether a successful save opens MainActivity before finishing.
     */
    private boolean isFirstRegister;
    /**
     * Stays null until a crop completes; when it is non-null, submit uploads its file before
     * saving.
     */
    private List<String> paths;
    /**
     * Server profile used as the baseline for submit diffs; it stays null until the fetch
     * succeeds.
     */
    private UserInfo mUserInfo;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("个人资料",true,"提交");
        mUser = mACacheUtil.getCacheUser();
        param = new HashMap<>();
        // When the intent carries no extra, the cached isFirstRegister flag is the default.
        isFirstRegister = getIntent().getBooleanExtra("isFirstRegister",mACacheUtil.getBoolean("isFirstRegister"));
        profileMap = new V2TIMUserFullInfo();
        // selectPicture requests permissions through PermissionUtil, which is set up here with
        // this activity.
        PermissionUtil.init(this);
    }

    @Override
    protected void initData() {
        //获取个人资料
        RxHttpUtils
                .createApi(JianRenApi.class)
                .getCustomerById(mUser.getId(),mUser.getId())
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<UserInfo>>() {
                    @Override
                    protected void onSuccess(BaseBeen<UserInfo> data) {
                        // From here on, submit can diff the form against this profile.
                        mUserInfo = data.getData();
                        // Setting picturePath to the loaded avatar lets the avatar check pass
                        // without a new pick; paths stays null, so nothing is uploaded.
                        picturePath = mUserInfo.getHeaderImage();
                        ImageLoaderManager.loadCircleImage(EditCustomerActivity.this,picturePath,headerImage);
                        nicknameEt.setText(mUserInfo.getNickname());
                        sex = mUserInfo.getSex();
                        // Verified profiles (isVerified == 1) show the sex as text and hide the
                        // radio group, so the sex can't be changed there.
                        sexRadioGroup.setVisibility(mUserInfo.getIsVerified() == 1?View.GONE:View.VISIBLE);
                        tvSex.setVisibility(mUserInfo.getIsVerified() == 1?View.VISIBLE:View.GONE);
                        if(mUserInfo.getSex() == 1) {
                            // If the change listener is already attached, check() fires it. As the
                            // sex then equals the loaded one, it leaves sex and isChangedSex out of
                            // param.
                            sexRadioGroup.check(R.id.sex_man);
                            tvSex.setText("男");
                        }else if(mUserInfo.getSex() == 2) {
                            sexRadioGroup.check(R.id.sex_girl);
                            tvSex.setText("女");
                        }
                        // The loaded age goes into age, so submit does not resend it unless the
                        // picker changes it. If the profile has no age, age ends up empty and
                        // submit asks for one.
                        age = mUserInfo.getAge();
                        ageTv.setText(""+ mUserInfo.getAge());
                        bioEt.setText(mUserInfo.getBio());
                        wechatNoEt.setText(mUserInfo.getWechatNo());
                        residentialCityEt.setText(mUserInfo.getResidentialCity());
                        nativePlaceEt.setText(mUserInfo.getNativePlace());
                        tourismExperienceEt.setText(mUserInfo.getTourismExperience());
                        tourismPlanEt.setText(mUserInfo.getTourismPlan());
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    @Override
    protected void initView() {
        ageTv = findViewById(R.id.age_tv);
        tvSex = findViewById(R.id.tv_sex);
        headerImage = findViewById(R.id.headerImage);
        nicknameEt = findViewById(R.id.nickname_et);
        wechatNoEt = findViewById(R.id.wechat_no_et);
        nativePlaceEt = findViewById(R.id.native_place_et);
        bioEt = findViewById(R.id.bio_et);
        residentialCityEt = findViewById(R.id.residential_city_et);
        tourismExperienceEt = findViewById(R.id.tourism_experience_et);
        tourismPlanEt = findViewById(R.id.tourism_plan_et);
        sexRadioGroup = findViewById(R.id.sex_radio);
        mILoadingView = new LoadingDialog(this);
    }

    @Override
    protected void initListener() {
        //设置用户性别
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sex_man:
                        sex = 1;
                        break;
                    case R.id.sex_girl:
                        sex = 2;
                        break;
                    default:
                        break;
                }
                // An unknown checkedId keeps the previous sex value. sex and isChangedSex are sent
                // only while the choice differs from the loaded profile.
                profileMap.setGender(sex);
                if (mUserInfo != null && sex == mUserInfo.getSex()) {
                    param.remove("sex");
                    param.remove("isChangedSex");
                } else {
                    param.put("sex",sex);
                    param.put("isChangedSex",1);
                }
            }
        });
        //年龄
        ageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the choices "16" through "70", 55 entries, because the loop stops before
                // 71. For example, which 0 gives "16" and which 54 gives "70".
                List<String> mOptionsItems = new ArrayList<>();
                for (int i = 16; i < 71; i++) {
                    mOptionsItems.add("" + i);
                }
                String[] ss = new String[mOptionsItems.size()];
                mOptionsItems.toArray(ss);
                AlertDialog alertDialog = new AlertDialog.Builder(EditCustomerActivity.this)
                        .setTitle("年龄")
                        .setItems(ss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen string is compared on submit with the loaded age, so
                                // picking the same age again adds nothing to param.
                                age = mOptionsItems.get(which);
                                ageTv.setText(age);
                            }
                        }).create();
                alertDialog.show();
            }
        });
        //选择头像
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicture();
            }
        });
        //提交信息
        setOnRightClickListener(new OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // Quick repeated taps on the toolbar button are ignored, which keeps a second
                // upload or save from starting.
                if(NoDoubleClickUtils.isDoubleClick())
                    return;
                // Without the loaded profile there is nothing to compare the fields with.
                if (mUserInfo == null) {
                    showToast("个人资料未加载");
                    return;
                }
                // Fields are compared afresh on each submit; only the sex entries, kept by the
                // listener, carry over from an earlier one.
                param.keySet().retainAll(Arrays.asList("sex", "isChangedSex"));
                // Checks run in a fixed order: avatar, nickname, sex, age, city, native place. The
                // first failure shows a toast and stops.
                if (TextUtils.isEmpty(picturePath)) {
                    showToast("请上传头像");
                    return;
                }
                String nicknameStr = nicknameEt.getText().toString();
                if (TextUtils.isEmpty(nicknameStr)) {
                    showToast("请填写昵称");
                    return;
                }
                // A changed nickname goes both into param and into the IM profile.
                if(!nicknameStr.equals(mUserInfo.getNickname())) {
                    profileMap.setNickname(nicknameStr);
                    param.put("nickname", nicknameStr);
                }
                // Catches the initial -1 when the profile loaded no valid sex and the user picked
                // none.
                if (sex <= 0) {
                    showToast("请选择性别");
                    return;
                }
                if (TextUtils.isEmpty(age)) {
                    showToast("请选择年龄");
                    return;
                }
                if(!age.equals(mUserInfo.getAge())) {
                    param.put("age", age);
                }
                // Bio and WeChat number may be empty. If the loaded value is null, even an empty
                // field counts as changed and is sent.
                String bioStr = bioEt.getText().toString();
                if(!bioStr.equals(mUserInfo.getBio())) {
                    param.put("bio",bioStr);
                }
                String wechatNoStr = wechatNoEt.getText().toString();
                if(!wechatNoStr.equals(mUserInfo.getWechatNo())) {
                    param.put("wechatNo", wechatNoStr);
                }
                String residentialCityStr = residentialCityEt.getText().toString();
                if (TextUtils.isEmpty(residentialCityStr)) {
                    showToast("请填写居住城市");
                    return;
                }
                if(!residentialCityStr.equals(mUserInfo.getResidentialCity())) {
                    param.put("residentialCity", residentialCityStr);
                }
                String nativePlaceStr = nativePlaceEt.getText().toString();
                if (TextUtils.isEmpty(nativePlaceStr)) {
                    showToast("请填写籍贯");
                    return;
                }
                if(!nativePlaceStr.equals(mUserInfo.getNativePlace())) {
                    param.put("nativePlace", nativePlaceStr);
                }
                String tourismExperienceStr = tourismExperienceEt.getText().toString();
                if(!tourismExperienceStr.equals(mUserInfo.getTourismExperience())) {
                    param.put("tourismExperience", tourismExperienceStr);
                }
                String tourismPlanStr = tourismPlanEt.getText().toString();
                if(!tourismPlanStr.equals(mUserInfo.getTourismPlan())) {
                    param.put("tourismPlan", tourismPlanStr);
                }
                // No request is made when no field changed and no new avatar was picked. The id is
                // added after this check so it cannot make param non-empty by itself.
                if(param.size() <= 0 && paths == null) {
                    showToast("未修改任何信息");
                    return;
                }
                // The user's id is sent with every update so the server knows which record to
                // change.
                param.put("id",mUser.getId());
                //判断是否更换了头像
                if(paths == null) {
                    editCustomer(wechatNoStr);
                }else {
                    RxHttpUtils
                            .createApi(JianRenApi.class)
                            .imageFileUpload(getMultipartPart(paths))
                            .compose(Transformer.<BaseBeen<List<String>>>switchSchedulers())
                            .subscribe(new MyDataObserver<BaseBeen<List<String>>>() {
                                @Override
                                protected void onSuccess(BaseBeen<List<String>> data) {
                                    // Only response code 0 goes on to the save; another code or an
                                    // upload error ends the submit here, with param left as built.
                                    if(data.getCode() == 0) {
                                        // The first returned name is prefixed with the fixed media
                                        // base URL, and the same full URL goes to the server
                                        // record and the IM face URL.
                                        headerImageUrl = data.getData().get(0);
                                        param.put("headerImage","https://media.example/normal/"+headerImageUrl);
                                        profileMap.setFaceUrl("https://media.example/normal/"+headerImageUrl);
                                        // wechatNoStr is passed on so that, after the save, the
                                        // cached user gets the number that was submitted.
                                        editCustomer(wechatNoStr);
                                    }
                                }

                                @Override
                                protected void onError(String errorMsg) {

                                }
                            });
                }
            }
        });
    }

    /**
     * Sends param with the loading dialog tied to the request. On code 0 it updates the cached
     * user and clears the first-register flag. It then pushes profileMap to the IM SDK, ignoring
     * that call's outcome, and either opens MainActivity with argument 1 on first registration or
     * just finishes. Any other code leaves the screen open.
     */
    private void editCustomer(final String wechatNoStr) {
        RxHttpUtils
                .createApi(JianRenApi.class)
                .editCustomer(param)
                .compose(Transformer.<BaseBeen>switchSchedulers(mILoadingView))
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if(data.getCode() == 0) {
                            // Of all the edited fields, only the WeChat number is copied into the
                            // cached user before it is saved.
                            mUser.setWechatNo(wechatNoStr);
                            mACacheUtil.saveUser(mUser);
                            // Cleared so that a later default read of the flag in init no longer
                            // treats the user as newly registered.
                            mACacheUtil.putBoolean("isFirstRegister",false);
                            //修改登录用户的个人存储资料
                            if(profileMap != null) {
                                V2TIMManager.getInstance().setSelfInfo(profileMap, new V2TIMCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(int code, String desc) {

                                    }
                                });
                            }
                            if(isFirstRegister)
                                MainActivity.startMainActivity(EditCustomerActivity.this,1);
                            // Runs right after the IM call starts, without waiting for its
                            // callback.
                            finish();
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    public void selectPicture(){
        PermissionUtil.permission(new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                // Runs only after camera and storage read permission are granted. One image can be
                // picked, or a photo taken through the FileProvider authority given here. The
                // result returns under REQUEST_CODE_CHOOSE.
                Matisse.from(EditCustomerActivity.this)
                        .choose(MimeType.ofImage())
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "cn.sh.company.jianrenwang.fileprovider","捡人app"))
                        .countable(true)
                        .maxSelectable(1)
                        .maxOriginalSize(10)
                        .thumbnailScale(0.85f)
                        .autoHideToolbarOnSingleTap(true)
                        .imageEngine(new Glide4Engine())
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .forResult(REQUEST_CODE_CHOOSE);//设置作为标记的请求码
            }
        },Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 将图片文件构建为上传用的表单数据
     * @param filePaths
     * @return
     */
    private List<MultipartBody.Part> getMultipartPart(List<String> filePaths) {
        // Each path becomes one form part named "file" with the file's own name; only the built
        // parts are returned for the upload call.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            // Each file body is sent with the multipart/form-data media type.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("file", file.getName(), requestBody);
        }
        List<MultipartBody.Part> parts = builder.build().parts();
        return parts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // maxSelectable(1) limits the picker to one image, so only the first path goes to
        // cropping.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<String> mSelected = Matisse.obtainPathResult(data);
            gotoClipActivity(mSelected.get(0));
        }else if (requestCode == REQUEST_CROP_PHOTO && resultCode == RESULT_OK) {
            // The crop screen returns the cropped image as the result Uri, which is turned into a
            // file path for upload and preview.
            Uri imageUri = data.getData();//图片的系统路径

            picturePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), imageUri);//图片的真实路径(裁剪后的图)
            // paths is rebuilt on each crop, so only the latest crop is uploaded.
            paths = new ArrayList<>();
            paths.add(picturePath);
            // Skipping Glide's disk and memory caches makes the preview read the new file rather
            // than an earlier cached image.
            RequestOptions options = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(this)
                    .load(picturePath)
                    .apply(options)
                    .into(headerImage);
        }
    }

    /**
     * Hands the picked path to ClipImageActivity under the "data" extra; the crop comes back to
     * onActivityResult under REQUEST_CROP_PHOTO.
     */
    public void gotoClipActivity(String selectedImage) {
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("data", selectedImage);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    @Override
    public int getLayoutId() {
        // Layout that holds every view bound in initView.
        return R.layout.activity_edit_customer;
    }
}
