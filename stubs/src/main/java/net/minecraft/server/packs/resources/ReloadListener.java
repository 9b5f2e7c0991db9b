// Stand-in for the game's reload listeners: what the server and client call on a data reload.
package net.minecraft.server.packs.resources;

/** Something that reads its files when packs (re)load. */
public interface ReloadListener {
    void reload(ResourceManager manager);
}
