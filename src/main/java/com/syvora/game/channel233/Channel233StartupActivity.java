/*
 * Runs as the startup screen. It shows a health notice and waits startupDurationMs (3000 by
 * default) while in the foreground. It then opens GodotApp at once if consent is stored, or asks
 * for privacy consent first. The notice is text built from the registration section of the config
 * when splashFile is empty, and otherwise the channel233-health.png asset. afterHealth is posted
 * in onResume and removed in onPause, so the wait starts over each time the screen returns, and
 * the entering flag makes the hand-off to the game happen once.
 */
package com.syvora.game.channel233;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvora.game.GodotApp;

import java.io.InputStream;

import org.json.JSONObject;

public final class Channel233StartupActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JSONObject config;
    private AlertDialog dialog;
    private boolean entering;

    private final Runnable afterHealth = () -> {
        // Skips a task that fires while the activity is closing or after the game has already been
        // started.
        if (isFinishing() || entering) {
            return;
        }
        if (Channel233Config.consented(this)) {
            enterGame();
        } else {
            showConsent();
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        config = Channel233Config.read(this);
        if (config.optString("splashFile", "").isEmpty()) {
            TextView health = new TextView(this);
            health.setBackgroundColor(Color.BLACK);
            health.setTextColor(Color.WHITE);
            health.setTextSize(22);
            health.setGravity(Gravity.CENTER);
            health.setPadding(24, 16, 24, 16);
            JSONObject registration = config.optJSONObject("registration");
            health.setText("《健康游戏忠告》　" + registration.optString("ageLevel")
                    + "+\n\n抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防受骗上当。\n"
                    + "适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。\n\n"
                    + "著作权人：" + registration.optString("copyrightOwner")
                    + "\n登记号：" + registration.optString("registrationNo"));
            setContentView(health);
        } else {
            ImageView health = new ImageView(this);
            health.setBackgroundColor(Color.BLACK);
            health.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image asset name is fixed, and splashFile only chooses between this image and
            // the text notice; a missing or unreadable image stops startup with an exception.
            try (InputStream input = getAssets().open("channel233-health.png")) {
                health.setImageDrawable(Drawable.createFromStream(input, null));
            } catch (Exception error) {
                throw new IllegalStateException("Health image required", error);
            }
            setContentView(health);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No timer is posted once the consent dialog exists or the game is starting, so coming
        // back from the privacy page leaves the dialog waiting.
        if (dialog == null && !entering) {
            handler.postDelayed(
                    afterHealth,
                    config.optLong("startupDurationMs", 3000L)
            );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(afterHealth);
    }

    private void showConsent() {
        dialog = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("欢迎体验《" + config.optString("displayName")
                        + "》。请阅读隐私政策，了解信息处理及广告服务。"
                        + "未成年人请在监护人指导下使用。")
                .setPositiveButton("同意并继续", (dialogInterface, which) -> {
                    Channel233Config.accept(this, config);
                    enterGame();
                })
                .setNegativeButton("不同意并退出",
                        (dialogInterface, which) -> finishAndRemoveTask())
                .setNeutralButton("查看隐私政策", null)
                .setCancelable(false)
                .create();
        // The neutral button was created with no listener; setting its click handler after show
        // replaces the default that would close the dialog, so viewing the policy leaves the
        // dialog open.
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setOnClickListener(view ->
                        startActivity(new Intent(this, Channel233PrivacyActivity.class))));
        dialog.show();
    }

    private void enterGame() {
        if (entering) {
            return;
        }
        entering = true;
        startActivity(new Intent(this, GodotApp.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
