/*
 * Base for the app's fragments. It inflates the subclass layout, binds Butterknife fields to it,
 * fetches the shared cache helper, and then runs init, initData and initListener in that order
 * before handing back the root view. The view binding is released in onDestroyView, and subclasses
 * get helpers for navigation, toasts and debug logging.
 */
package cn.sh.company.jianrenwang.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sh.company.jianrenwang.utils.ACacheUtil;
import cn.sh.company.jianrenwang.utils.LoggerUtils;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected ACacheUtil mACacheUtil;
    /**
     * Created in onCreateView and released in onDestroyView, once per view lifecycle.
     */
    private Unbinder mUnbinder;

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState);

    protected void initData() {
    }

    protected void initListener() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before init so subclasses can use their bound fields there.
        mUnbinder = ButterKnife.bind(this, rootView);
        mACacheUtil = ACacheUtil.getInstance();
        init(savedInstanceState);
        // initData creates the adapters initListener uses.
        initData();
        initListener();
        return rootView;
    }

    protected void gotoActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * isFinish also finishes the host activity.
     */
    protected void gotoActivity(Class<?> cls, boolean isFinish, Bundle extras) {
        startActivity(new Intent(getActivity(), cls).putExtras(extras));
        if (isFinish) {
            getActivity().finish();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLog(String msg) {
        // Tags each log with the concrete subclass's simple name.
        LoggerUtils.d(getClass().getSimpleName(), msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs for every destroyed view; the bound fields are null afterwards, until onCreateView
        // binds again.
        mUnbinder.unbind();
    }
}
