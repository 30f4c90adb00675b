/*
 * Exposes the channel's ads to Godot: scripts call initialize, showRewarded, showInterstitial and
 * showPrivacyPolicy, and results come back as the reward_result, interstitial_result and
 * ad_finished signals. Each of these calls is posted to the activity's UI thread. ChannelAds is
 * created there on the first initialize after privacy consent, using the sdk section of the config
 * and callbacks that emit those signals. Until then, show requests report failed at once, and
 * focus and onMainDestroy do nothing.
 */
package com.syvora.game.channel233;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

public final class Channel233Plugin extends GodotPlugin {
    private final Activity activity;
    /**
     * Stays null until an initialize runs with consent stored; it is set only inside the UI-thread
     * task in initialize.
     */
    private ChannelAds ads;

    public Channel233Plugin(Godot godot, Activity activity) {
        super(godot);
        this.activity = activity;
    }

    @Override
    public String getPluginName() {
        return "Channel233Plugin";
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        return new HashSet<>(Arrays.asList(
                new SignalInfo("reward_result", String.class, String.class, String.class),
                new SignalInfo(
                        "interstitial_result",
                        String.class,
                        String.class,
                        String.class),
                new SignalInfo("ad_finished", String.class)
        ));
    }

    @UsedByGodot
    public void initialize() {
        activity.runOnUiThread(() -> {
            // Without stored consent nothing is created, so a later initialize is needed once the
            // user has accepted.
            if (!Channel233Config.consented(activity)) {
                return;
            }
            if (ads == null) {
                ads = new ChannelAds(
                        activity,
                        Channel233Config.read(activity).optJSONObject("sdk"),
                        (identifier, status, message) ->
                                emitSignal("reward_result", identifier, status, message),
                        (identifier, status, message) ->
                                emitSignal("interstitial_result", identifier, status, message),
                        identifier -> emitSignal("ad_finished", identifier)
                );
            }
            // Runs on every initialize call, including repeats, while construction happens only
            // once.
            ads.initialize();
        });
    }

    @UsedByGodot
    public void showRewarded(String identifier) {
        activity.runOnUiThread(() -> {
            if (ads == null) {
                // The message is Chinese for "ad not initialized".
                emitSignal("reward_result", identifier, "failed", "广告未初始化");
                return;
            }
            ads.show(identifier);
        });
    }

    @UsedByGodot
    public void showInterstitial(String identifier, String place) {
        activity.runOnUiThread(() -> {
            if (ads == null) {
                emitSignal("interstitial_result", identifier, "failed", "");
                return;
            }
            ads.showInterstitial(identifier, place);
        });
    }

    @UsedByGodot
    public void showPrivacyPolicy() {
        activity.runOnUiThread(() ->
                activity.startActivity(new Intent(activity, Channel233PrivacyActivity.class)));
    }

    public void focus(boolean hasFocus) {
        if (ads != null) {
            ads.focus(hasFocus);
        }
    }

    @Override
    public void onMainDestroy() {
        if (ads != null) {
            ads.destroy();
        }
    }
}
