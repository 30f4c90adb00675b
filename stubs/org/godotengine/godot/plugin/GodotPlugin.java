// Stand-in for the Godot engine's plugin base class, a host these machines lack: a signal that the
// plugin declares is handed with its arguments to the engine; any other is refused.
package org.godotengine.godot.plugin;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    public abstract String getPluginName();

    public Set<SignalInfo> getPluginSignals() {
        return Collections.emptySet();
    }

    protected void emitSignal(String signalName, Object... signalArgs) {
        for (SignalInfo signal : getPluginSignals()) {
            // Only the name and argument count are matched here; Godot also checks each argument
            // against its declared type.
            if (signal.getName().equals(signalName)
                    && signal.getParamTypes().length == signalArgs.length) {
                godot.onPluginSignal(signalName, signalArgs);
                return;
            }
        }
        throw new IllegalArgumentException("Signal " + signalName + " is not declared by " + getPluginName());
    }

    public void onMainDestroy() {}
}
