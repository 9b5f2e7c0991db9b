// Stand-in for the game's LivingEntityRenderState, holding only what this mod calls.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Pose;

import org.jspecify.annotations.Nullable;

/** What a living entity is drawn from in one frame; mods carry their own data in it. */
public class LivingEntityRenderState extends EntityRenderState {
    public double x;
    public double y;
    public double z;
    public boolean isInvisible;
    /** Invisible, yet seen by this viewer (as a see-through body); the stand-in draws no bodies, so it is only kept. */
    public boolean isInvisibleToPlayer;
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public Pose pose = Pose.STANDING;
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
