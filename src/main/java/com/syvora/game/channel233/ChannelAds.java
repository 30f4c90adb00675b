/*
 * Runs at most one Meta ad at a time, either rewarded or interstitial, for one Activity and
 * reports each request's outcome through callbacks. initialize starts the SDK and flips ready
 * asynchronously. show and showInterstitial refuse requests when destroyed, busy or not ready,
 * then store the request, post a timeout and call the SDK. SDK callbacks are re-posted to the
 * main-looper handler and compared by identity with current or interstitial, so late callbacks for
 * an older request are ignored. destroy drops both requests and every pending runnable.
 */
package com.syvora.game.channel233;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

import org.json.JSONObject;

/** Serializes Meta rewarded and interstitial ads for the current Activity. */
final class ChannelAds {
    /**
     * Rewarded statuses sent here are busy, failed, completed and cancelled; interstitial statuses
     * are unconfigured, unsupported, busy, failed, frequency_limited and closed.
     */
    interface Result { void send(String requestId, String status, String detail); }
    /**
     * Called only when a rewarded request is cleared through finish, never for interstitials or
     * for requests rejected before they start.
     */
    interface Finished { void send(String requestId); }
    private static final class Request {
        final String id;
        /**
         * Lets exactly one of completed or a failure status be emitted per request.
         */
        final RewardGate233 gate = new RewardGate233();
        Runnable timeout;
        /**
         * Grace timer started when the ad closes before any reward callback.
         */
        Runnable closeTimeout;
        /**
         * lostFocus and shown together let focus treat a return to the foreground as a close when
         * the SDK sends no close callback.
         */
        boolean lostFocus;
        boolean shown;
        Request(String id) { this.id = id; }
    }
    private static final class Interstitial {
        final String id;
        Runnable timeout;
        boolean lostFocus;
        boolean shown;
        Interstitial(String id) { this.id = id; }
    }
    private final Activity activity;
    private final JSONObject config;
    private final Result result;
    private final Result interstitialResult;
    private final Finished finished;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Start of the 30-second window in which interstitials are refused.
     */
    private final long createdAt = SystemClock.elapsedRealtime();
    private boolean ready;
    private boolean initializing;
    private boolean destroyed;
    /**
     * A value of -1 means no ad has shown yet; rewarded and interstitial ads both update it, so
     * either one starts the 60-second interstitial cooldown.
     */
    private long lastShownAt = -1L;
    private Request current;
    private Interstitial interstitial;
    /**
     * Uses no-op callbacks for interstitial results and for finish notices.
     */
    ChannelAds(Activity activity, JSONObject config, Result result) {
        this(activity, config, result, (requestId, status, detail) -> {}, requestId -> {});
    }
    ChannelAds(Activity activity, JSONObject config, Result result, Result interstitialResult) {
        this(activity, config, result, interstitialResult, requestId -> {});
    }
    ChannelAds(Activity activity, JSONObject config, Result result, Result interstitialResult, Finished finished) {
        this.activity = activity;
        this.config = config;
        this.result = result;
        this.interstitialResult = interstitialResult;
        this.finished = finished;
    }
    void initialize() {
        if (destroyed || ready || initializing) { return; }
        initializing = true;
        try {
            MetaAdApi.get().setPersonalRecommendAd(config.optBoolean("personalRecommendAd", false));
            MetaAdApi.get().init(activity.getApplication(), config.getString("appKey"), new InitCallback() {
                // Both handlers skip the state change once destroy has run.
                @Override public void onInitSuccess() { handler.post(() -> { if (!destroyed) { initializing = false; ready = true; Log.i("Channel233", "233 init=success"); } }); }
                @Override public void onInitFailed(int code, String msg) { handler.post(() -> { if (!destroyed) { initializing = false; ready = false; Log.w("Channel233", "233 init=failed code=" + code); } }); }
            });
        } catch (Exception e) { initializing = false; ready = false; Log.w("Channel233", "233 init=exception"); }
    }
    private void emit(Request r, String status, String detail) { if (!destroyed) { Log.i("Channel233", "233 rewarded result=" + status); result.send(r.id, status, detail); } }
    /**
     * If a reward was already emitted, gate.fail returns false, so a later skip or timeout only
     * clears the request without sending a second status.
     */
    private void failure(Request r, String status, String detail) { if (current == r && !destroyed) { if (r.gate.fail()) emit(r, status, detail); finish(r); } }
    private void finish(Request r) { if (current != r) return; handler.removeCallbacks(r.timeout); if (r.closeTimeout != null) handler.removeCallbacks(r.closeTimeout); current = null; finished.send(r.id); }
    /**
     * Without a reward, waits 3 seconds for a late onAdReward before reporting cancelled. The null
     * check stops onAdClose and focus from each scheduling a timer.
     */
    private void close(Request r) { if (current != r || destroyed) return; if (r.gate.rewarded()) finish(r); else if (r.closeTimeout == null) { r.closeTimeout = () -> failure(r, "cancelled", "未收到奖励确认"); handler.postDelayed(r.closeTimeout, 3_000L); } }
    /** Shows one Meta rewarded ad at a time. */
    void show(String requestId) {
        if (destroyed) return;
        if (current != null || interstitial != null) { result.send(requestId, "busy", ""); return; }
        // Starts initialization and fails at once, so the caller has to retry later.
        if (!ready) { initialize(); result.send(requestId, "failed", "广告服务尚未就绪，请稍后重试"); return; }
        Request request = new Request(requestId); current = request;
        request.timeout = () -> failure(request, "failed", "广告请求超时");
        // After 180 seconds without a terminal callback, the request fails.
        handler.postDelayed(request.timeout, 180_000L);
        Log.i("Channel233", "233 rewarded request pos=" + config.optString("rewardedId", ""));
        try {
            // A missing or non-numeric rewardedId throws here, and the catch turns it into a
            // failure.
            MetaAdApi.get().showVideoAd(Integer.parseInt(config.getString("rewardedId")), new IAdCallback.IVideoIAdCallback() {
                @Override public void onAdShow() { handler.post(() -> { if (current == request && !destroyed) { request.shown = true; lastShownAt = SystemClock.elapsedRealtime(); Log.i("Channel233", "233 rewarded shown"); } }); }
                // failure is called even when the log is skipped because it repeats the same
                // request and destroyed checks.
                @Override public void onAdShowFailed(int code, String msg) { handler.post(() -> { if (current == request && !destroyed) Log.w("Channel233", "233 rewarded failed code=" + code); failure(request, "failed", "广告错误 " + code); }); }
                @Override public void onAdClose() { handler.post(() -> close(request)); }
                @Override public void onAdClickSkip() { handler.post(() -> failure(request, "cancelled", "广告已跳过")); }
                @Override public void onAdReward() { handler.post(() -> { if (current == request && !destroyed && request.gate.reward()) emit(request, "completed", ""); }); }
                @Override public void onAdClick() {}
            });
        } catch (Exception e) { failure(request, "failed", "广告调用失败"); }
    }
    void showInterstitial(String requestId, String placement) {
        if (destroyed) return;
        String pos = config.optString("interstitialId", "").trim();
        if (pos.isEmpty()) { interstitialResult.send(requestId, "unconfigured", ""); return; }
        // Only these two placements are accepted.
        if (!"settings".equals(placement) && !"round-result".equals(placement)) { interstitialResult.send(requestId, "unsupported", ""); return; }
        if (current != null || interstitial != null) { interstitialResult.send(requestId, "busy", ""); return; }
        if (!ready) { initialize(); interstitialResult.send(requestId, "failed", "广告服务尚未就绪"); return; }
        long now = SystemClock.elapsedRealtime();
        // Example: a request at 20 s after creation is limited. With an ad shown at 100 s, a
        // request at 130 s is limited because 30 < 60, and one at 170 s passes.
        if (now - createdAt < 30_000L || (lastShownAt >= 0 && now - lastShownAt < 60_000L)) { interstitialResult.send(requestId, "frequency_limited", ""); return; }
        // Zero or negative ids are rejected through the same catch as unparsable ones.
        int posId; try { posId = Integer.parseInt(pos); if (posId <= 0) throw new NumberFormatException(); }
        catch (NumberFormatException e) { interstitialResult.send(requestId, "failed", "插屏POS无效"); return; }
        Interstitial request = new Interstitial(requestId); interstitial = request;
        request.timeout = () -> finishInterstitial(request, "failed", "插屏请求超时");
        handler.postDelayed(request.timeout, 120_000L);
        try {
            MetaAdApi.get().showInterstitialAd(posId, new IAdCallback() {
                @Override public void onAdShow() { handler.post(() -> { if (interstitial == request && !destroyed) { request.shown = true; lastShownAt = SystemClock.elapsedRealtime(); } }); }
                @Override public void onAdShowFailed(int code, String msg) { handler.post(() -> finishInterstitial(request, "failed", "广告错误 " + code)); }
                @Override public void onAdClose() { handler.post(() -> finishInterstitial(request, "closed", "")); }
                @Override public void onAdClick() {}
            });
        } catch (Exception e) { finishInterstitial(request, "failed", "插屏调用失败"); }
    }
    /**
     * Clears the slot and sends the status once; any later call for the same request returns
     * early.
     */
    private void finishInterstitial(Interstitial request, String status, String detail) {
        if (interstitial != request || destroyed) return;
        handler.removeCallbacks(request.timeout);
        interstitial = null;
        interstitialResult.send(request.id, status, detail);
    }
    /**
     * Going to the background marks the request. Coming back after it was shown ends it, so a
     * rewarded ad then gets the close grace period.
     */
    void focus(boolean foreground) {
        if (current != null) {
            if (!foreground) current.lostFocus = true;
            else if (current.lostFocus && current.shown) close(current);
        }
        if (interstitial != null) {
            if (!foreground) interstitial.lostFocus = true;
            else if (interstitial.lostFocus && interstitial.shown) finishInterstitial(interstitial, "closed", "");
        }
    }
    boolean showing() { return current != null || interstitial != null; }
    /**
     * Removes every pending timeout and posted callback; runnables posted by the SDK afterwards
     * still see destroyed and send nothing.
     */
    void destroy() { destroyed = true; handler.removeCallbacksAndMessages(null); current = null; interstitial = null; }
}
