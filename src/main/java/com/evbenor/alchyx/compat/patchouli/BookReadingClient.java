package com.evbenor.alchyx.compat.patchouli;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ScreenEvent;

import vazkii.patchouli.client.book.gui.GuiBookEntry;

// client half of the book advancements: report each opened entry once per connection, the server awards
public final class BookReadingClient {
    /**
     * Entries already reported on the connection held in sentOn. The set is shared by all books.
     */
    private static final Set<Identifier> SENT = new HashSet<>();
    /**
     * Compared by reference, so any new connection object resets SENT.
     */
    private static ClientPacketListener sentOn;

    private BookReadingClient() {}

    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only entry pages with an entry report anything.
        if (!(event.getScreen() instanceof GuiBookEntry gui) || gui.getEntry() == null) return;
        Identifier entry = gui.getEntry().getId();
        ClientPacketListener conn = Minecraft.getInstance().getConnection();

        // only send when the server registered the payload
        if (entry == null || conn == null || !conn.hasChannel(BookReading.Payload.TYPE)) return;
        // a new connection starts with an empty sent set
        if (conn != sentOn) {
            SENT.clear();
            sentOn = conn;
        }
        // add is false for an entry already sent, so reopening a page sends nothing until the next
        // connection.
        if (SENT.add(entry)) conn.send(new ServerboundCustomPayloadPacket(new BookReading.Payload(entry)));
    }
}
