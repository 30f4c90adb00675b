/*
 * Runs GodotApp with its plugin as a game script would: enterGame builds the activity, looks the
 * plugin up by name, keeps the engine's signal list and initializes, and each test checks the
 * emitted signals as name-and-arguments strings.
 */
package com.syvora.game.channel233;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import ad.bridge.VideoCallbackReceiver;

import com.syvora.game.GodotApp;

import java.util.Arrays;
import java.util.List;

import org.godotengine.godot.plugin.GodotPluginRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The game activity and its plugin, as a game script uses them. */
@RunWith(RobolectricTestRunner.class)
public class GodotAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<GodotApp> game;
    private Channel233Plugin plugin;
    private List<String> signals;

    private void enterGame(boolean consented) {
        // Consent is stored before the activity starts; without it, both kinds of show fail at
        // once.
        if (consented) {
            Channel233Config.accept(app, Channel233Config.read(app));
        }
        game = Robolectric.buildActivity(GodotApp.class).setup();
        plugin = (Channel233Plugin) GodotPluginRegistry.getPluginRegistry().getPlugin("Channel233Plugin");
        signals = game.get().getGodot().getSignals();
        plugin.initialize();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rewardedAdCompletesThenFinishes() {
        enterGame(true);
        plugin.showRewarded("reward-1");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("reward_result [reward-1, completed, ]", "ad_finished [reward-1]"), signals);
    }

    @Test
    public void interstitialAfterStartWindowCloses() {
        enterGame(true);
        // Thirty seconds pass the interstitial limit that follows start; round-result is an
        // accepted placement.
        ShadowLooper.idleMainLooper(30, SECONDS);
        plugin.showInterstitial("interstitial-1", "round-result");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("interstitial_result [interstitial-1, closed, ]"), signals);
    }

    @Test
    public void withoutConsentInitializeCreatesNothing() {
        enterGame(false);
        plugin.showRewarded("reward-1");
        plugin.showInterstitial("interstitial-1", "settings");
        // Both failures are emitted without idling the looper, and only the rewarded one carries a
        // detail.
        assertEquals(Arrays.asList("reward_result [reward-1, failed, 广告未初始化]",
                "interstitial_result [interstitial-1, failed, ]"), signals);
    }

    @Test
    public void regainedFocusAfterShownAdCountsAsClose() {
        enterGame(true);
        plugin.showRewarded("reward-1");
        // The ad shows, then the platform never reports its close.
        VideoCallbackReceiver.getInstance().onReceive(app, new Intent().putExtra("callback_event", 1));
        VideoCallbackReceiver.getInstance().setCallback(null);
        ShadowLooper.idleMainLooper();
        // Losing and regaining focus is taken as the close; with no reward seen, the result is
        // cancelled after the three-second wait.
        game.get().onWindowFocusChanged(false);
        game.get().onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertEquals(Arrays.asList("reward_result [reward-1, cancelled, 未收到奖励确认]", "ad_finished [reward-1]"),
                signals);
    }

    @Test
    public void destroyReachesPluginAndDropsResults() {
        enterGame(true);
        plugin.showRewarded("reward-1");
        // After destroy nothing reaches signals, neither the first ad's 180-second timeout nor a
        // new request.
        game.pause().stop().destroy();
        ShadowLooper.idleMainLooper(180, SECONDS);
        plugin.showRewarded("reward-2");
        assertTrue(signals.toString(), signals.isEmpty());
    }

    @Test
    public void showPrivacyPolicyOpensPolicyPage() {
        enterGame(false);
        // The policy page opens even without consent.
        plugin.showPrivacyPolicy();
        assertEquals(Channel233PrivacyActivity.class.getName(),
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
