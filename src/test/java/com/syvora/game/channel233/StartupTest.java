/*
 * Checks Channel233StartupActivity from launch to the game: the notice it shows, the consent
 * dialog after the startup duration and what each dialog button does. Where the launcher went is
 * read from the next activity it started.
 */
package com.syvora.game.channel233;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvora.game.GodotApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Channel233StartupActivity launch() {
        return Robolectric.buildActivity(Channel233StartupActivity.class).setup().get();
    }

    /**
     * Idles 3000 ms, the startup duration here, and returns the dialog shown by then, or null if
     * none was.
     */
    private AlertDialog consentAfterNotice() {
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent tap(AlertDialog dialog, int button, Channel233StartupActivity launcher) {
        dialog.getButton(button).performClick();
        // Idling runs work the click posted, so any activity start is recorded before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void textNoticeStaysForStartupDurationThenConsentIsAsked() {
        Channel233StartupActivity launcher = launch();
        String notice = ((TextView) shadowOf(launcher).getContentView()).getText().toString();
        // The notice's fixed first and last lines frame the text.
        assertTrue(notice, notice.startsWith("《健康游戏忠告》　12+"));
        assertTrue(notice, notice.endsWith("著作权人：Syvora Games\n登记号：2026SR0000000"));

        // At 2500 ms no dialog exists yet; it appears at the 3000 ms startup duration.
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        assertTrue(shadowOf(consent).getMessage().toString().contains("《Syvora》"));
    }

    @Test
    public void imageNoticeWhenSplashFileIsSet() throws Exception {
        // Setting splashFile replaces the text notice with an ImageView that has the image loaded.
        ConfigOverride.set(app, "splashFile", "health.png");
        ImageView notice = (ImageView) shadowOf(launch()).getContentView();
        assertNotNull(notice.getDrawable());
    }

    @Test
    public void acceptStoresConsentAndEntersGame() {
        Channel233StartupActivity launcher = launch();
        Intent game = tap(consentAfterNotice(), AlertDialog.BUTTON_POSITIVE, launcher);
        assertEquals(GodotApp.class.getName(), game.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Accepting stores consent, starts GodotApp and finishes the launcher.
        assertTrue(Channel233Config.consented(app));
    }

    @Test
    public void declineExitsWithoutConsent() {
        Channel233StartupActivity launcher = launch();
        // Declining starts nothing, finishes the launcher and stores no consent.
        assertNull(tap(consentAfterNotice(), AlertDialog.BUTTON_NEGATIVE, launcher));
        assertTrue(launcher.isFinishing());
        assertFalse(Channel233Config.consented(app));
    }

    @Test
    public void viewOpensPrivacyPolicyAndDialogStays() {
        Channel233StartupActivity launcher = launch();
        AlertDialog consent = consentAfterNotice();
        // The neutral button opens the policy page and leaves the dialog up, so a choice is still
        // needed.
        Intent policy = tap(consent, AlertDialog.BUTTON_NEUTRAL, launcher);
        assertEquals(Channel233PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(consent.isShowing());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void consentedLaunchEntersGameUntilPrivacyVersionChanges() throws Exception {
        // With stored consent the dialog is skipped and the game has started by the end of the
        // notice time; changing privacyVersion invalidates that consent, so the dialog returns and
        // the game waits.
        Channel233Config.accept(app, Channel233Config.read(app));
        Channel233StartupActivity launcher = launch();
        assertNull(consentAfterNotice());
        assertEquals(GodotApp.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        ConfigOverride.set(app, "privacyVersion", "2");
        launcher = launch();
        assertNotNull(consentAfterNotice());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
