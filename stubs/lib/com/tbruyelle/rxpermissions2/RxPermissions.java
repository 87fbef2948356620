// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), not served by any registry: called members only, over a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.defer(() -> {
            String name = TextUtils.join(", ", permissions);
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                return Observable.just(new Permission(name, true, false));
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            }
            PublishSubject<Permission> subject = PublishSubject.create();
            // A newer request replaces the pending subject here, so an earlier subscriber still
            // waiting never gets a result; RxPermissions instead keeps one subject per permission
            // name.
            fragment.subject = subject;
            fragment.name = name;
            fragment.requestPermissions(missing.toArray(new String[0]), 42);
            return subject.take(1);
        });
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Permission> subject;
        String name;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            boolean rationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            if (subject != null) {
                subject.onNext(new Permission(name, granted, rationale));
                subject.onComplete();
                subject = null;
            }
        }
    }
}
