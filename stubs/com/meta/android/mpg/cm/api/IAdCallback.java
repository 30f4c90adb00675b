// Stand-in for the ad SDK's ad callback, an ad service these machines lack.
package com.meta.android.mpg.cm.api;

public interface IAdCallback {
    void onAdShow();

    void onAdShowFailed(int code, String message);

    void onAdClose();

    void onAdClick();

    interface IVideoIAdCallback extends IAdCallback {
        void onAdClickSkip();

        void onAdReward();
    }
}
