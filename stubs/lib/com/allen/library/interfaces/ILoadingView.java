// Stand-in for RxHttpUtils' loading view interface (com.allen.library.interfaces), not served by any registry.
package com.allen.library.interfaces;

public interface ILoadingView {
    void showLoadingView();

    void hideLoadingView();
}
