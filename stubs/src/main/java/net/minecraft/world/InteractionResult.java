// Stand-in for the game's InteractionResult, holding only what this mod calls.
package net.minecraft.world;

/** What a click did. */
public enum InteractionResult {
    SUCCESS, CONSUME, FAIL, PASS, TRY_WITH_EMPTY_HAND;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
