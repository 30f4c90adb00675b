/*
 * Game activity that hands the engine one Channel233Plugin, built when the engine asks for host
 * plugins and kept so that window focus changes reach it.
 */
package com.syvora.game;

import com.syvora.game.channel233.Channel233Plugin;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.GodotActivity;
import org.godotengine.godot.plugin.GodotPlugin;

/** The game activity: the engine runs the game, with the 233 channel plugin beside it. */
public class GodotApp extends GodotActivity {
    private Channel233Plugin plugin;

    @Override
    public Set<GodotPlugin> getHostPlugins(Godot godot) {
        plugin = new Channel233Plugin(godot, this);
        return Collections.singleton(plugin);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change before the engine has asked for plugins; until then there is nothing to
        // notify.
        if (plugin != null) {
            plugin.focus(hasFocus);
        }
    }
}
