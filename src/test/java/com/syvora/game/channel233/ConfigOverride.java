/*
 * Overrides one config key for the current test by writing the whole modified config into a
 * temporary zip and adding it as an asset path, so later reads of channel233.json see the new
 * value.
 */
package com.syvora.game.channel233;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/** Changes one value of the shipped channel233.json for the current test's application. */
final class ConfigOverride {
    private ConfigOverride() {}

    static void set(Context context, String key, Object value) throws Exception {
        JSONObject config = Channel233Config.read(context).put(key, value);
        // The zip holds only that asset and is deleted only when the JVM exits, so it stays
        // readable for the rest of the test.
        File overlay = File.createTempFile("channel233", ".apk");
        overlay.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(overlay))) {
            zip.putNextEntry(new ZipEntry("assets/channel233.json"));
            zip.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The asset path added last is searched first.
        AssetManager assets = context.getAssets();
        // addAssetPath is not in the public SDK, so it is reached by reflection.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, overlay.getPath());
    }
}
