// Stand-in for the game's LevelRenderState, holding only what this mod calls.
package net.minecraft.client.renderer.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.context.ContextKey;

import org.jspecify.annotations.Nullable;

/** What the level pass of one frame draws from, gathered before drawing; mods carry their own data in it. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    /** Null removes the data. */
    public <T> void setRenderData(ContextKey<T> key, @Nullable T data) {
        if (data == null) renderData.remove(key);
        else renderData.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }
}
