// Stand-in for NeoForge's ExtractLevelRenderStateEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.bus.api.Event;

/** Posted as a frame gathers what its level pass draws; mods put their own data in the render state. */
public class ExtractLevelRenderStateEvent extends Event {
    private final ClientLevel level;
    private final Camera camera;
    private final DeltaTracker deltaTracker;
    private final LevelRenderState renderState;

    public ExtractLevelRenderStateEvent(ClientLevel level, Camera camera, DeltaTracker deltaTracker, LevelRenderState renderState) {
        this.level = level;
        this.camera = camera;
        this.deltaTracker = deltaTracker;
        this.renderState = renderState;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public Camera getCamera() {
        return camera;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public LevelRenderState getRenderState() {
        return renderState;
    }
}
