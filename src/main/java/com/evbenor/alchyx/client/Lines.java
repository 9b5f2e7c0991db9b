package com.evbenor.alchyx.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

/**
 * Small text helpers for fitting strings into a pixel width.
 */
public final class Lines {
    private Lines() {}

    /** Word-wrap {@code text} to a pixel {@code width}; a word wider than a line is clipped. */
    public static List<String> wrap(Font font, String text, int width) {
        List<String> out = new ArrayList<>(2);
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // Splitting on single spaces yields empty words for repeated spaces; skipping them
            // means empty text gives an empty list.
            if (word.isEmpty()) continue;
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (font.width(candidate) <= width) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (!line.isEmpty()) {
                out.add(line.toString());
            }
            // The flushed line restarts with this word alone, which is clipped only if it alone is
            // wider than the line.
            line.setLength(0);
            // a single word wider than the line gets clipped on its own line
            line.append(clip(font, word, width));
        }
        if (!line.isEmpty()) out.add(line.toString());
        return out;
    }

    /** {@code text}, clipped with a trailing "..." marker to at most {@code width} pixels. */
    public static String clip(Font font, String text, int width) {
        if (font.width(text) <= width) return text;
        int cut = text.length();
        while (cut > 0 && font.width(text.substring(0, cut) + "...") > width) cut--;
        return text.substring(0, cut).stripTrailing() + "...";
    }
}
