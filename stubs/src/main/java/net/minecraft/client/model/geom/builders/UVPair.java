// Stand-in for the game's UVPair, holding only what this mod calls.
package net.minecraft.client.model.geom.builders;

/** A texture coordinate pair, packed into a long: u in the high half, v in the low half, as float bits. */
public final class UVPair {
    private UVPair() {
    }

    public static float unpackU(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float unpackV(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
