// Stand-in for KubeJS's level event, holding only what this mod calls.
package dev.latvian.mods.kubejs.level;

import dev.latvian.mods.kubejs.event.KubeEvent;

import net.minecraft.world.level.Level;

/** An event that happens in a level. */
public interface KubeLevelEvent extends KubeEvent {
    Level getLevel();
}
