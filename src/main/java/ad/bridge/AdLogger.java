/*
 * One process-wide logger, created on first use, that joins a tag's parts into a single debug
 * line.
 */
package ad.bridge;

import android.util.Log;

/** Writes the bridge's diagnostics to {@link Log}, joining the given parts with spaces. */
public final class AdLogger {

    private AdLogger() {}

    public static AdLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void log(final String tag, final Object... parts) {
        final StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            // The separator depends on the text built so far, so log(t, "", "x") gives "x" with no
            // leading space, and no parts at all give an empty message.
            if (message.length() > 0) {
                message.append(' ');
            }
            message.append(part);
        }
        Log.d(tag, message.toString());
    }

    private static class InstanceHolder {
        private static final AdLogger INSTANCE = new AdLogger();
    }
}
