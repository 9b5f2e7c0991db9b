// Stand-in for the game's ClientAvatarEntity, holding only what this mod calls.
package net.minecraft.client.entity;

/** An avatar as the client draws it. */
public interface ClientAvatarEntity {
}
