package ad.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meta.android.mpg.cm.api.IAdCallback;

/**
 * Singleton {@link BroadcastReceiver} that routes video-ad lifecycle callbacks emitted by the
 * downstream SDK to the single in-flight {@code IVideoIAdCallback} bridge.
 *
 * <p>The SDK reports video events (show, skip, click, close, reward, failure) via broadcasts;
 * this receiver re-dispatches them to the registered {@link com.meta.android.mpg.cm.api.IAdCallback.IVideoIAdCallback}
 * and clears the reference once a terminal event (close or failure) is delivered.</p>
 */
public final class VideoCallbackReceiver extends BroadcastReceiver {

    /**
     * Only one video ad is tracked at a time; setCallback() replaces any previous listener.
     */
    private IAdCallback.IVideoIAdCallback callback;

    private VideoCallbackReceiver() {}

    private IntentFilter intentFilterFor(final String packageName) {
        // Example: package "com.example" listens for "com.example.mpg.cm.callback".
        return new IntentFilter(String.format("%s.mpg.cm.callback", packageName));
    }

    public static VideoCallbackReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void clearCallback() {
        this.callback = null;
    }

    /** Registers this receiver for the package-scoped video callback intent. */
    public void register(final Context context) {
        if(null == context) {
            return;
        }
        ReceiverRegistry.register(
                context, this,
                intentFilterFor(context.getPackageName()),
                true);
    }

    public void setCallback(final IAdCallback.IVideoIAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Dispatches a video ad lifecycle event.
     *
     * <p>The event is read from the {@code callback_event} intent extra (0 when missing). Handled
     * codes: close, click, show, skip, failure, and reward. A failure forwards the
     * {@code callback_extra} message through {@code onAdShowFailed(30008, ...)}. Terminal events
     * (close/failure) clear the stored callback after delivery so later broadcasts are ignored
     * until a new {@link #setCallback}.</p>
     *
     * @param context receiver scope provided by the framework (unused)
     * @param intent  broadcast carrying {@code callback_event} and {@code callback_extra}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which matches no case, so the broadcast is dropped without
        // logging.
        switch(intent.getIntExtra("callback_event", 0)) {
            case 1:
                AdLogger.getInstance().log("MetaAdVideoCBR", "onShow");
                if(null != this.callback) {
                    this.callback.onAdShow();
                }
                break;
            case 2:
                AdLogger.getInstance().log("MetaAdVideoCBR", "onAdClickSkip");
                if(null != this.callback) {
                    // Skip is not terminal; the callback stays set for the events that follow.
                    this.callback.onAdClickSkip();
                }
                break;
            case 3:
                AdLogger.getInstance().log("MetaAdVideoCBR",
                        String.format(
                                "onShowFail %1s",
                                intent.getStringExtra("callback_extra")));
                if(null != this.callback) {
                    this.callback.onAdShowFailed(30008, intent.getStringExtra("callback_extra"));
                }
                // Cleared even when no callback was set, so the next ad needs a fresh
                // setCallback().
                this.clearCallback();
                break;
            case 4:
                AdLogger.getInstance().log("MetaAdVideoCBR", "onAdReward");
                if(null != this.callback) {
                    // Reward is not terminal, so the callback remains for later events.
                    this.callback.onAdReward();
                }
                break;
            case 5:
                AdLogger.getInstance().log("MetaAdVideoCBR", "onAdClose");
                if(null != this.callback) {
                    this.callback.onAdClose();
                }
                // After close, further broadcasts are ignored until a new callback is set.
                this.clearCallback();
                break;
            case 6:
                AdLogger.getInstance().log("MetaAdVideoCBR", "onAdClick");
                if(null != this.callback) {
                    this.callback.onAdClick();
                }
                break;
        }
    }

    private static class InstanceHolder {
        /**
         * Lazily created on first getInstance(); class initialization guarantees a single instance
         * across threads.
         */
        private static final VideoCallbackReceiver INSTANCE = new VideoCallbackReceiver();
    }
}
