/*
 * Runs the whole start path once and prints each step instead of asserting: the launcher activity
 * named in the manifest, its notice, the consent dialog, the game activity and then the calls a
 * game script would make on the plugin. Each screen is built from the intent the previous one
 * started, so the steps must run in this order, and the main looper is idled after every action so
 * posted work and broadcasts land before output is read.
 */
package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.syvora.game.channel233.Channel233Config;
import com.syvora.game.channel233.Channel233Plugin;
import com.syvora.game.channel233.Channel233PrivacyActivity;

import java.util.List;

import org.godotengine.godot.plugin.GodotPluginRegistry;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app as Android does, with Robolectric as its host, accepts the consent
 * dialog, enters the game and plays the game script's part, printing what comes back.
 * Run with {@code mvn -q test-compile exec:java}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Index of the first signal not yet printed; print advances it, so each call shows only
     * signals added since the last one.
     */
    private int printed;

    /**
     * Lets the example run as a plain program: JUnitCore supplies the Robolectric runner and
     * failures are printed as stack traces.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread is not a daemon: without this the JVM would not end.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is found from the manifest rather than named, so the example starts
        // whatever activity Android would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // A text notice is printed as its text; any other content view is reported as the image
        // notice.
        View notice = shadowOf(launcher).getContentView();
        System.out.println("[screen] " + launcher.getClass().getSimpleName() + ": "
                + (notice instanceof TextView ? ((TextView) notice).getText() : "health image"));

        // The consent dialog appears only once startupDurationMs, read from the same config, has
        // passed on the main looper's clock.
        ShadowLooper.idleMainLooper(Channel233Config.read(app).optLong("startupDurationMs"), MILLISECONDS);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("[dialog] " + shadowOf(consent).getTitle() + ": " + shadowOf(consent).getMessage());
        Button accept = consent.getButton(AlertDialog.BUTTON_POSITIVE);
        System.out.println("[tap] " + accept.getText());
        accept.performClick();
        // Idling runs what the click posted, including the start of the game activity.
        ShadowLooper.idleMainLooper();

        Intent game = shadowOf(launcher).getNextStartedActivity();
        GodotApp godotApp = Robolectric.buildActivity(GodotApp.class, game).setup().get();
        System.out.println("[screen] " + godotApp.getClass().getSimpleName());

        // The game script's part: Engine.get_singleton("Channel233Plugin") and its calls.
        Channel233Plugin plugin = (Channel233Plugin) GodotPluginRegistry.getPluginRegistry()
                .getPlugin("Channel233Plugin");
        // The same list is read again after later steps, and print shows only its new entries.
        List<String> signals = godotApp.getGodot().getSignals();
        System.out.println("[script] initialize()");
        plugin.initialize();
        ShadowLooper.idleMainLooper();
        System.out.println("[script] showRewarded(\"reward-1\")");
        plugin.showRewarded("reward-1");
        ShadowLooper.idleMainLooper();
        print(signals);
        // Interstitials are refused for a while after start and after a rewarded ad; 61 seconds
        // puts this request past both limits, which the channel tests place at 30 and 60 seconds.
        System.out.println("[script] 61 s later: showInterstitial(\"interstitial-1\", \"settings\")");
        ShadowLooper.idleMainLooper(61, SECONDS);
        plugin.showInterstitial("interstitial-1", "settings");
        ShadowLooper.idleMainLooper();
        print(signals);
        System.out.println("[script] showPrivacyPolicy()");
        plugin.showPrivacyPolicy();
        Activity policy = Robolectric.buildActivity(Channel233PrivacyActivity.class,
                shadowOf(godotApp).getNextStartedActivity()).setup().get();
        // The policy screen holds its control row at index 0 and the WebView at index 1.
        WebView page = (WebView) ((ViewGroup) shadowOf(policy).getContentView()).getChildAt(1);
        System.out.println("[screen] " + policy.getClass().getSimpleName() + ": "
                + shadowOf(page).getLastLoadedUrl());
    }

    private void print(List<String> signals) {
        for (; printed < signals.size(); printed++) {
            System.out.println("[signal] " + signals.get(printed));
        }
    }
}
