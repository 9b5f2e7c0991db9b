// Stand-in for the game's CameraType, holding only what this mod calls.
package net.minecraft.client;

/** The perspective the world is seen from. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}
