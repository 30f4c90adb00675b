/*
 * Exercises ChannelAds directly against MetaAdApi, recording every result as one string and
 * advancing the main looper's clock to reach each timing rule. Events come either from MetaAdApi's
 * broadcasts when an ad is shown or straight through VideoCallbackReceiver, and expect clears the
 * results it checks so each later check sees only what came after.
 */
package com.syvora.game.channel233;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import ad.bridge.InterstitialCallbackReceiver;
import ad.bridge.VideoCallbackReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The rules of rewarded and interstitial requests, with the ad platform played by the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();

    private JSONObject sdk() {
        return Channel233Config.read(activity).optJSONObject("sdk");
    }

    /**
     * The listeners record reward results, interstitial results and finished notices; with
     * initialized true, initialize runs and the looper is idled so its work is done before the
     * test acts.
     */
    private ChannelAds ads(JSONObject sdk, boolean initialized) {
        ChannelAds ads = new ChannelAds(activity, sdk,
                (id, status, detail) -> results.add("reward " + id + " " + status + " " + detail),
                (id, status, detail) -> results.add("interstitial " + id + " " + status + " " + detail),
                id -> results.add("finished " + id));
        if (initialized) {
            ads.initialize();
            ShadowLooper.idleMainLooper();
        }
        return ads;
    }

    /** A video event that reaches the receiver before the stand-in's own broadcasts. */
    private void video(int event) {
        VideoCallbackReceiver.getInstance().onReceive(activity,
                new Intent().putExtra("callback_event", event).putExtra("callback_extra", "no fill"));
    }

    private void expect(String... expected) {
        assertEquals(Arrays.asList(expected), results);
        results.clear();
    }

    @Test
    public void initFailureAndExceptionLeaveAdsNotReady() throws Exception {
        // An empty appKey makes MetaAdApi report init failure 1001; with the key removed the log
        // records an exception instead, and either way show fails at once.
        JSONObject sdk = sdk().put("appKey", "");
        ads(sdk, true).show("a");
        expect("reward a failed 广告服务尚未就绪，请稍后重试");
        sdk.remove("appKey");
        ads(sdk, true).show("b");
        expect("reward b failed 广告服务尚未就绪，请稍后重试");
        String logs = ShadowLog.getLogsForTag("Channel233").toString();
        assertTrue(logs, logs.contains("233 init=failed code=1001") && logs.contains("233 init=exception"));
    }

    @Test
    public void notReadyStartsInitAndFails() {
        ChannelAds ads = ads(sdk(), false);
        ads.showInterstitial("i", "settings");
        ads.show("a");
        expect("interstitial i failed 广告服务尚未就绪", "reward a failed 广告服务尚未就绪，请稍后重试");
        ShadowLooper.idleMainLooper();
        ads.show("b");
        ShadowLooper.idleMainLooper();
        expect("reward b completed ", "finished b");
    }

    @Test
    public void oneAdAtATime() {
        ChannelAds ads = ads(sdk(), true);
        ads.show("a");
        // A second request while a is pending is refused as busy with an empty detail; a completes
        // only once the looper delivers MetaAdApi's broadcasts.
        ads.show("b");
        ads.showInterstitial("i", "settings");
        expect("reward b busy ", "interstitial i busy ");
        ShadowLooper.idleMainLooper();
        expect("reward a completed ", "finished a");
    }

    @Test
    public void closeWithoutRewardIsCancelledAfterThreeSeconds() {
        ads(sdk(), true).show("a");
        // Close arrives before MetaAdApi's queued events and drops the callback, so no reward is
        // seen; the cancellation waits three seconds: nothing at 2 s, cancelled at 3 s.
        video(5);
        ShadowLooper.idleMainLooper(2, SECONDS);
        expect();
        ShadowLooper.idleMainLooper(1, SECONDS);
        expect("reward a cancelled 未收到奖励确认", "finished a");
    }

    @Test
    public void skipIsCancelled() {
        ads(sdk(), true).show("a");
        // Skip followed by close cancels at once, without the three-second wait.
        video(2);
        video(5);
        ShadowLooper.idleMainLooper();
        expect("reward a cancelled 广告已跳过", "finished a");
    }

    @Test
    public void showFailureFails() {
        ads(sdk(), true).show("a");
        // Show failure, event 3, is reported with code 30008.
        video(3);
        ShadowLooper.idleMainLooper();
        expect("reward a failed 广告错误 30008", "finished a");
    }

    @Test
    public void rewardedTimesOutAfter180Seconds() {
        ads(sdk(), true).show("a");
        // With no callback, no event reaches ChannelAds and only its timeout remains: nothing at
        // 179 s, failed at 180 s.
        VideoCallbackReceiver.getInstance().setCallback(null);
        ShadowLooper.idleMainLooper(179, SECONDS);
        expect();
        ShadowLooper.idleMainLooper(1, SECONDS);
        expect("reward a failed 广告请求超时", "finished a");
    }

    @Test
    public void interstitialRefusals() throws Exception {
        // A whitespace-only id counts as unconfigured and shop is not an accepted placement; both
        // are refused right after initialization, ahead of the 30-second start limit.
        ads(sdk().put("interstitialId", " "), true).showInterstitial("i", "settings");
        expect("interstitial i unconfigured ");
        ads(sdk(), true).showInterstitial("i", "shop");
        expect("interstitial i unsupported ");
        ChannelAds invalid = ads(sdk().put("interstitialId", "0"), true);
        // Past the start limit, id 0 is not unconfigured but fails as an invalid pos.
        ShadowLooper.idleMainLooper(30, SECONDS);
        invalid.showInterstitial("i", "settings");
        expect("interstitial i failed 插屏POS无效");
    }

    @Test
    public void interstitialFrequencyLimits() {
        ChannelAds ads = ads(sdk(), true);
        // Timeline: refused at 29 s after init; a rewarded ad at 30 s starts a 60-second limit, so
        // the interstitial is refused at 89 s and shown at 90 s, and a closed interstitial sends
        // no finished notice.
        ShadowLooper.idleMainLooper(29, SECONDS);
        ads.showInterstitial("i1", "settings");
        expect("interstitial i1 frequency_limited ");
        ShadowLooper.idleMainLooper(1, SECONDS);
        ads.show("a");
        ShadowLooper.idleMainLooper(59, SECONDS);
        ads.showInterstitial("i2", "settings");
        expect("reward a completed ", "finished a", "interstitial i2 frequency_limited ");
        ShadowLooper.idleMainLooper(1, SECONDS);
        ads.showInterstitial("i3", "settings");
        ShadowLooper.idleMainLooper();
        expect("interstitial i3 closed ");
    }

    @Test
    public void interstitialTimesOutAfter120Seconds() {
        ChannelAds ads = ads(sdk(), true);
        ShadowLooper.idleMainLooper(30, SECONDS);
        ads.showInterstitial("i", "settings");
        // Without a callback the interstitial only times out, at 120 s rather than the rewarded
        // 180 s.
        InterstitialCallbackReceiver.getInstance().setCallback(null);
        ShadowLooper.idleMainLooper(119, SECONDS);
        expect();
        ShadowLooper.idleMainLooper(1, SECONDS);
        expect("interstitial i failed 插屏请求超时");
    }
}
