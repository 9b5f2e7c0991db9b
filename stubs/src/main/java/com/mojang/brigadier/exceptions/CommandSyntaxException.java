// Stand-in for Brigadier, holding only what this mod calls (and what the stand-in's commands need).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/**
 * A command line that does not parse; the message shows where reading stopped.
 */
@SuppressWarnings("serial")
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message, null, false, false);
        this.input = null;
        this.cursor = -1;
    }

    /** Remembers the reader's input and cursor, so the message can point at the spot. */
    public CommandSyntaxException(String message, StringReader reader) {
        super(message, null, false, false);
        this.input = reader.getString();
        this.cursor = Math.min(reader.getCursor(), input.length());
    }

    /** Where reading stopped, or -1 when not known. */
    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null) return super.getMessage();
        // Up to ten characters before the spot, as a player would see it under the chat line.
        String before = input.substring(Math.max(0, cursor - 10), cursor);
        return super.getMessage() + " at position " + cursor + ": " + (cursor > 10 ? "..." : "") + before + "<--[HERE]";
    }
}
