/*
 * Registers each receiver with a context at most once, recording in a shared map where it went;
 * the class lock keeps the check and the put together.
 */
package ad.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** Registers the bridge's receivers, each once per context, with the flags newer APIs require. */
final class ReceiverRegistry {

    /** The context each receiver is registered with. */
    private static final Map<BroadcastReceiver, Context> REGISTERED = new HashMap<>();

    private ReceiverRegistry() {}

    static synchronized void register(final Context context, final BroadcastReceiver receiver,
                                      final IntentFilter filter, final boolean exported) {
        // Contexts are compared by identity: the same pair does nothing, while a different context
        // registers the receiver again and the map keeps only that newest one.
        if (REGISTERED.get(receiver) == context) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        REGISTERED.put(receiver, context);
    }
}
