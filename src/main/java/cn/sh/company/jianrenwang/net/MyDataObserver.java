package cn.sh.company.jianrenwang.net;

import com.allen.library.observer.CommonObserver;

/**
 * Receives the whole response bean; callers check its code themselves.
 */
public abstract class MyDataObserver<T> extends CommonObserver<T> {
}
