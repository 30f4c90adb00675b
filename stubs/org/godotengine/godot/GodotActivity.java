// Stand-in for the Godot engine's host activity, a host these machines lack: it starts the engine,
// registers the plugins the app hands it and tells them when it is destroyed.
package org.godotengine.godot;

import android.app.Activity;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.GodotPluginRegistry;

public abstract class GodotActivity extends Activity {
    private Godot godot;
    private Set<GodotPlugin> plugins = Collections.emptySet();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        godot = new Godot(this);
        plugins = getHostPlugins(godot);
        for (GodotPlugin plugin : plugins) {
            GodotPluginRegistry.getPluginRegistry().register(plugin);
        }
    }

    public Set<GodotPlugin> getHostPlugins(Godot engine) {
        return Collections.emptySet();
    }

    public Godot getGodot() {
        return godot;
    }

    @Override
    protected void onDestroy() {
        for (GodotPlugin plugin : plugins) {
            plugin.onMainDestroy();
        }
        super.onDestroy();
    }
}
