// Stand-in for the ad SDK, an ad service these machines lack. init registers the bridge's
// receivers; a shown ad is played as the platform does, by broadcasting its events to them.
package com.meta.android.mpg.cm;

import android.app.Application;
import android.content.Intent;

import ad.bridge.BannerCallbackReceiver;
import ad.bridge.InterstitialCallbackReceiver;
import ad.bridge.VideoCallbackReceiver;

import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

public final class MetaAdApi {
    private static final MetaAdApi INSTANCE = new MetaAdApi();
    private Application application;

    private MetaAdApi() {}

    public static MetaAdApi get() {
        return INSTANCE;
    }

    /** The stand-in serves the same ads either way. */
    public void setPersonalRecommendAd(boolean personalRecommendAd) {}

    public void init(Application application, String appKey, InitCallback callback) {
        this.application = application;
        VideoCallbackReceiver.getInstance().register(application);
        InterstitialCallbackReceiver.getInstance().register(application);
        BannerCallbackReceiver.getInstance().register(application);
        if (appKey == null || appKey.isEmpty()) {
            callback.onInitFailed(1001, "appKey is empty");
        } else {
            callback.onInitSuccess();
        }
    }

    /** Plays a rewarded video: shown, reward earned, closed. */
    public void showVideoAd(int pos, IAdCallback.IVideoIAdCallback callback) {
        VideoCallbackReceiver.getInstance().setCallback(callback);
        broadcast("mpg.cm.callback", 1, 4, 5);
    }

    /** Plays an interstitial: shown, closed. */
    public void showInterstitialAd(int pos, IAdCallback callback) {
        InterstitialCallbackReceiver.getInstance().setCallback(callback);
        broadcast("mpg.interstitial.callback", 1, 5);
    }

    private void broadcast(String action, int... events) {
        String packageName = application.getPackageName();
        for (int event : events) {
            application.sendBroadcast(new Intent(packageName + "." + action)
                    .setPackage(packageName)
                    .putExtra("callback_event", event));
        }
    }
}
