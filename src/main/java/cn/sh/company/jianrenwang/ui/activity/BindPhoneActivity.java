package cn.sh.company.jianrenwang.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.utils.MyCountDownTimer;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;

/**
 * Opened after a WeChat login without a phone (LoginActivity finished itself, so this screen is
 * the task root and continues to main) and from the settings (it just finishes).
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone;
    private EditText code;
    private TextView getCode;
    private String phoneStr;
    private String codeStr;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("绑定手机号", true, null);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        getCode = findViewById(R.id.get_code);
    }

    @Override
    protected void initListener() {
        getCode.setOnClickListener(this);
        findViewById(R.id.do_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_code) {
            getCode();
        } else if (v.getId() == R.id.do_bind) {
            doBind();
        }
    }

    private boolean isMobile() {
        phoneStr = phone.getText().toString();
        if (phoneStr.length() != 11) {
            showToast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    private void getCode() {
        if (isMobile()) {
            new MyCountDownTimer(60000, 1000, getCode).start();
            RxHttpUtils.createApi(JianRenApi.class)
                    .sendSMSCode(phoneStr)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new MyDataObserver<BaseBeen>() {
                        @Override
                        protected void onSuccess(BaseBeen data) {
                            if (data.getCode() != 0) {
                                showToast(data.getMsg());
                            }
                        }

                        @Override
                        protected void onError(String errorMsg) {

                        }
                    });
        }
    }

    private void doBind() {
        if (!isMobile()) {
            return;
        }
        codeStr = code.getText().toString();
        if (TextUtils.isEmpty(codeStr)) {
            showToast("请输入验证码");
            return;
        }
        bind(false);
    }

    /**
     * 20003: the phone belongs to another account; as for WeChat in the settings, the user may
     * force the binding with reBindPhone.
     */
    private void bind(boolean force) {
        JianRenApi api = RxHttpUtils.createApi(JianRenApi.class);
        int cId = mACacheUtil.getCacheUserId();
        (force ? api.reBindPhone(cId, phoneStr, codeStr) : api.bindPhone(cId, phoneStr, codeStr))
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            User user = mACacheUtil.getCacheUser();
                            user.setLoginName(phoneStr);
                            mACacheUtil.saveUser(user);
                            if (isTaskRoot()) {
                                goActivity(MainActivity.class);
                            }
                            finish();
                        } else if (data.getCode() == 20003 && !force) {
                            new AlertDialog.Builder(BindPhoneActivity.this)
                                    .setTitle(data.getMsg())
                                    .setMessage("如果强行绑定或导致手机号注册的账号资料丢失")
                                    .setPositiveButton("强行绑定", (dialog, which) -> bind(true))
                                    .setNegativeButton("取消", null).create().show();
                        } else {
                            showToast(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }
}
