// Stand-in for the game: holds only what this mod calls.
package net.minecraft.world.phys.shapes;

/** Who a shape is asked for; the stand-in shapes do not depend on it. */
public interface CollisionContext {
    /** The context of no entity, used when the game asks for a shape on its own behalf. */
    static CollisionContext empty() { return Empty.INSTANCE; }

    /** The one context without an entity. */
    enum Empty implements CollisionContext { INSTANCE }
}
