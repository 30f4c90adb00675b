// Stand-in for the ad SDK's init callback, an ad service these machines lack.
package com.meta.android.mpg.cm.api;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailed(int code, String message);
}
