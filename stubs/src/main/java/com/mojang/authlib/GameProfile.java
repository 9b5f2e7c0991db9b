// Stand-in for the game's GameProfile (Mojang's authlib), holding only what this mod calls.
package com.mojang.authlib;

import java.util.UUID;

/** Who a player is: the account's id and name. */
public record GameProfile(UUID id, String name) {
}
