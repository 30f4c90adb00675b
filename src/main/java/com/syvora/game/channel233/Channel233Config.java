/*
 * Loads the channel settings from the channel233.json asset and records privacy consent in private
 * SharedPreferences. Consent is stored as privacyVersion and privacyUrl joined by "|", and
 * consented compares the saved string with the current one, so changing either field in the asset
 * makes the user consent again.
 */
package com.syvora.game.channel233;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class Channel233Config {
    public static JSONObject read(Context context) {
        try (InputStream input = context.getAssets().open("channel233.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception error) {
            // Any read or parse failure surfaces as IllegalStateException, so callers get a parsed
            // object or an exception, never null.
            throw new IllegalStateException("233 configuration unavailable", error);
        }
    }

    public static boolean consented(Context context) {
        JSONObject config = read(context);
        SharedPreferences preferences = context.getSharedPreferences("channel233", Context.MODE_PRIVATE);
        String value = preferences.getString("consent", "");
        return value.equals(config.optString("privacyVersion") + "|" + config.optString("privacyUrl"));
    }

    static void accept(Context context, JSONObject config) {
        context.getSharedPreferences("channel233", Context.MODE_PRIVATE)
                .edit()
                .putString("consent", config.optString("privacyVersion") + "|" + config.optString("privacyUrl"))
                .commit();
    }
}
