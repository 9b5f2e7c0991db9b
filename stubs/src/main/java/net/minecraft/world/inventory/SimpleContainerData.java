// Stand-in for the game's SimpleContainerData, holding only what this mod calls.
package net.minecraft.world.inventory;

/** Container data held in an array; a client menu's copy of the server's values. */
public class SimpleContainerData implements ContainerData {
    private final int[] values;

    public SimpleContainerData(int count) {
        this.values = new int[count];
    }

    @Override
    public int get(int index) {
        return values[index];
    }

    @Override
    public void set(int index, int value) {
        values[index] = value;
    }

    @Override
    public int getCount() {
        return values.length;
    }
}
