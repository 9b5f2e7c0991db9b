// Stand-in for NeoForge's CalculateDetachedCameraDistanceEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted each frame in a third-person view: how far the camera stands behind or before its entity. */
public class CalculateDetachedCameraDistanceEvent extends Event {
    private float distance;

    public CalculateDetachedCameraDistanceEvent(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
