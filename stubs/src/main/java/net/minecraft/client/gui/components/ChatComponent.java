// Stand-in for the game's ChatComponent, holding only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** The chat on the HUD: the messages the client shows, in order. */
public class ChatComponent {
    public final List<Component> messages = new ArrayList<>();
    /** Where the host prints or forwards what the chat shows. */
    public Consumer<String> out = line -> { };

    public void addMessage(Component message) {
        messages.add(message);
        out.accept(message.getString());
    }

    /** A message from the client itself, not from the server. */
    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }
}
