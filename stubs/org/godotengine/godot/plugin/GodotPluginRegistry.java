// Stand-in for the Godot engine's plugin registry, a host these machines lack: game scripts reach a
// plugin by its name through it, as Engine.get_singleton does.
package org.godotengine.godot.plugin;

import java.util.HashMap;
import java.util.Map;

public final class GodotPluginRegistry {
    private static final GodotPluginRegistry INSTANCE = new GodotPluginRegistry();
    private final Map<String, GodotPlugin> plugins = new HashMap<>();

    private GodotPluginRegistry() {}

    public static GodotPluginRegistry getPluginRegistry() {
        return INSTANCE;
    }

    public void register(GodotPlugin plugin) {
        plugins.put(plugin.getPluginName(), plugin);
    }

    public GodotPlugin getPlugin(String name) {
        return plugins.get(name);
    }
}
