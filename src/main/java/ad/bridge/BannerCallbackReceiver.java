/*
 * Turns broadcasts on a package-scoped banner callback action into calls on whichever IAdCallback
 * was last stored with setCallback. Callers take the shared instance from getInstance, call
 * register with a Context to start listening, and set the callback before events arrive. Events
 * that arrive with no callback stored are only logged. The event code in the callback_event extra
 * picks the method, and the stored callback is dropped after a failure or close, so the next ad
 * needs a fresh setCallback.
 */
package ad.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meta.android.mpg.cm.api.IAdCallback;

/**
 * Singleton {@link BroadcastReceiver} that funnels banner-ad lifecycle notifications from the
 * platform SDK back to a single active {@link IAdCallback} bridge, relaying each event
 * (show, click, close, failure).
 */
public final class BannerCallbackReceiver extends BroadcastReceiver {

    /**
     * Shared by every broadcast delivered to the singleton; while it is null, events are logged
     * but not forwarded.
     */
    private IAdCallback callback;

    private BannerCallbackReceiver() {}

    private void clearCallback() {
        this.callback = null;
    }

    public void register(final Context context) {
        if(null == context) {
            return;
        }
        ReceiverRegistry.register(
                context, this,
                intentFilterFor(context.getPackageName()),
                true);
    }

    /** Builds the package-scoped intent filter describing banner-ad callback actions. */
    private IntentFilter intentFilterFor(final String packageName) {
        // With package com.example.game the action becomes com.example.game.mpg.banner.callback,
        // and only broadcasts with exactly that action match.
        return new IntentFilter(
                String.format(
                        "%s.mpg.banner.callback",
                        packageName));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which matches no case, so such a broadcast is neither logged
        // nor clears the callback.
        int callbackEvent = intent.getIntExtra("callback_event", 0);
        switch (callbackEvent) {
            case 1:
                AdLogger.getInstance().log("MetaAdBannerCBR", "onShow");
                if (this.callback != null) {
                    this.callback.onAdShow();
                }
                break;
            case 3:
                AdLogger.getInstance().log("MetaAdBannerCBR", String.format("onShowFail %1s", intent.getStringExtra("callback_extra")));
                if (this.callback != null) {
                    this.callback.onAdShowFailed(30008, intent.getStringExtra("callback_extra"));
                }
                break;
            case 5:
                AdLogger.getInstance().log("MetaAdBannerCBR", "onAdClose");
                if (this.callback != null) {
                    this.callback.onAdClose();
                }
                break;
            case 6:
                AdLogger.getInstance().log("MetaAdBannerCBR", "onAdClick");
                if (this.callback != null) {
                    this.callback.onAdClick();
                }
                break;

        }
        // Drop the reference once a terminal close or failure event has been delivered.
        if(callbackEvent == 5) {
            this.clearCallback();
        } else if(callbackEvent == 3) {
            this.clearCallback();
        }
    }

    public static BannerCallbackReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    void setCallback(final IAdCallback callback) {
        this.callback = callback;
    }

    private static class InstanceHolder {
        private static final BannerCallbackReceiver INSTANCE = new BannerCallbackReceiver();
    }
}
