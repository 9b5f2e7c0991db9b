// Stand-in for the game's WalkAnimationState, holding only what this mod calls.
package net.minecraft.world.entity;

/** How fast a body's limbs swing and how far they have swung. */
public class WalkAnimationState {
    private float speed;
    private float position;

    /** Eases the swing speed toward {@code target} by {@code factor} and advances the swing by it. */
    public void update(float target, float factor, float scale) {
        speed += (target - speed) * factor;
        position += speed * scale;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }
}
