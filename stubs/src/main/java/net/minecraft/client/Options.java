// Stand-in for the game's Options, holding only what this mod calls.
package net.minecraft.client;

/** The player's settings. */
public class Options {
    /** F1: the HUD is hidden. */
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
