// Stand-in for RxHttpUtils' observer (com.allen.library.observer), not served by any registry: called members only.
package com.allen.library.observer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allen.library.RxHttpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class CommonObserver<T> implements Observer<T> {

    protected abstract void onSuccess(T t);

    protected abstract void onError(String errorMsg);

    protected String setTag() {
        return null;
    }

    /**
     * The Disposable is dropped in this stub, so the tag from setTag never lets a request be
     * cancelled, unlike RxHttpUtils, which records it under that tag.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        final Context context = RxHttpUtils.getContext();
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
        onError(msg);
    }

    @Override
    public void onComplete() {
    }
}
