// Stand-in for the Godot engine, a host these machines lack: it records, in order, the signals
// that plugins hand to the engine, where a run can read them.
package org.godotengine.godot;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Godot {
    private final List<String> signals = new ArrayList<>();

    /** The real engine runs in this context; the stand-in needs nothing from it. */
    public Godot(Context context) {}

    /** Where the engine would pass a plugin's signal on to the game's scripts. */
    public void onPluginSignal(String signal, Object... arguments) {
        signals.add(signal + " " + Arrays.toString(arguments));
    }

    /** Each signal as "name [argument, ...]", oldest first. */
    public List<String> getSignals() {
        return signals;
    }
}
