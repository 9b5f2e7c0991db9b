// Stand-in for the game's ContainerData, holding only what this mod calls.
package net.minecraft.world.inventory;

/** Numbers a menu keeps in step between server and client, such as progress. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
