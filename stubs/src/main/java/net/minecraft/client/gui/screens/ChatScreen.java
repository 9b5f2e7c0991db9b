// Stand-in for the game's ChatScreen, holding only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The screen where chat and commands are typed. */
public class ChatScreen extends Screen {
    public ChatScreen() {
        super(Component.translatable("chat_screen.title"));
    }
}
