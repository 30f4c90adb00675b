/*
 * Relays interstitial-ad events, sent as broadcasts on a package-scoped action, to the one
 * IAdCallback stored in a shared instance. getInstance hands out that instance, register starts
 * listening through ReceiverRegistry, and setCallback, which is public here, puts in the listener
 * for the next ad. The callback_event code of each broadcast chooses show, failure, close or
 * click. After a failure or close the stored listener is dropped, so later events are only logged
 * until setCallback is called again.
 */
package ad.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meta.android.mpg.cm.api.IAdCallback;

public final class InterstitialCallbackReceiver extends BroadcastReceiver {

    private IAdCallback callback;

    private InterstitialCallbackReceiver() {}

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

    private IntentFilter intentFilterFor(final String packageName) {
        // For package com.example.game the action is com.example.game.mpg.interstitial.callback,
        // which differs from the banner and video actions, so this receiver only sees interstitial
        // events.
        return new IntentFilter(
                String.format(
                        "%s.mpg.interstitial.callback",
                        packageName));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Codes other than 1, 3, 5 and 6, including the default 0 for a missing extra, skip both
        // the switch and the clearing below.
        int callbackEvent = intent.getIntExtra("callback_event", 0);
        switch (callbackEvent) {
            case 1:
                AdLogger.getInstance().log("MetaAdInterstitialCBR", "onShow");
                if (this.callback != null) {
                    this.callback.onAdShow();
                }
                break;
            case 3:
                AdLogger.getInstance().log("MetaAdInterstitialCBR", String.format("onShowFail %1s", intent.getStringExtra("callback_extra")));
                if (this.callback != null) {
                    this.callback.onAdShowFailed(30008, intent.getStringExtra("callback_extra"));
                }
                break;
            case 5:
                AdLogger.getInstance().log("MetaAdInterstitialCBR", "onAdClose");
                if (this.callback != null) {
                    this.callback.onAdClose();
                }
                break;
            case 6:
                AdLogger.getInstance().log("MetaAdInterstitialCBR", "onAdClick");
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

    public static InterstitialCallbackReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setCallback(final IAdCallback callback) {
        this.callback = callback;
    }

    private static class InstanceHolder {
        private static final InterstitialCallbackReceiver INSTANCE = new InterstitialCallbackReceiver();
    }
}
