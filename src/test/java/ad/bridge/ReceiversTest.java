/*
 * Drives the three singleton receivers with real broadcasts and records every relayed callback
 * into calls, so each test compares the full order. The tests differ only in the action suffix,
 * the callback setter and the events only one receiver relays.
 */
package ad.bridge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.meta.android.mpg.cm.api.IAdCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The platform's broadcasts, relayed by each receiver to the callback it was handed. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final IAdCallback.IVideoIAdCallback callback = new IAdCallback.IVideoIAdCallback() {
        @Override public void onAdShow() { calls.add("show"); }
        @Override public void onAdShowFailed(int code, String message) { calls.add("failed " + code + " " + message); }
        @Override public void onAdClose() { calls.add("close"); }
        @Override public void onAdClick() { calls.add("click"); }
        @Override public void onAdClickSkip() { calls.add("skip"); }
        @Override public void onAdReward() { calls.add("reward"); }
    };

    /**
     * The action is the package name plus the receiver's suffix; idling the main looper delivers
     * the queued broadcasts before calls is read.
     */
    private void broadcast(String action, int... events) {
        for (int event : events) {
            app.sendBroadcast(new Intent(app.getPackageName() + action)
                    .putExtra("callback_event", event).putExtra("callback_extra", "no fill"));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Relays show, click and the optional extra events, drops the callback after close or failure. */
    private void relays(String action, Consumer<IAdCallback> setCallback, int[] extra, String... extraCalls) {
        setCallback.accept(callback);
        // Events 1 and 6 are expected back as show and click.
        broadcast(action, 1, 6);
        broadcast(action, extra);
        // Close (5) is relayed, and the trailing 1 must reach no one because close dropped the
        // callback.
        broadcast(action, 5, 1);
        // Set again so failure can be checked: event 3 comes back as code 30008 with the
        // callback_extra text, and the trailing 1 is dropped again.
        setCallback.accept(callback);
        broadcast(action, 3, 1);
        List<String> expected = new ArrayList<>(Arrays.asList("show", "click"));
        expected.addAll(Arrays.asList(extraCalls));
        expected.addAll(Arrays.asList("close", "failed 30008 no fill"));
        assertEquals(expected, calls);
    }

    @Test
    public void videoReceiverRelaysEveryEventAndRegistersOnce() {
        VideoCallbackReceiver receiver = VideoCallbackReceiver.getInstance();
        receiver.register(app);
        // A second register with the same context must not add a registration, or every event
        // would be recorded twice.
        receiver.register(app);
        // Only the video receiver relays skip (2) and reward (4).
        relays(".mpg.cm.callback", value -> receiver.setCallback((IAdCallback.IVideoIAdCallback) value),
                new int[] {2, 4}, "skip", "reward");
    }

    @Test
    public void interstitialReceiverRelaysItsEvents() {
        InterstitialCallbackReceiver.getInstance().register(app);
        relays(".mpg.interstitial.callback", InterstitialCallbackReceiver.getInstance()::setCallback, new int[0]);
    }

    @Test
    public void bannerReceiverRelaysItsEvents() {
        BannerCallbackReceiver.getInstance().register(app);
        relays(".mpg.banner.callback", BannerCallbackReceiver.getInstance()::setCallback, new int[0]);
    }
}
