// Stand-in for NeoForge's Dist, holding only what this mod calls.
package net.neoforged.api.distmarker;

/** Which side a class or subscriber belongs to. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
