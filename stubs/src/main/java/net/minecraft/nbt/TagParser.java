// Stand-in for the game's TagParser, holding only what this mod calls: the text form of tag data
// ("SNBT") read into a compound tag, which the stand-in keeps as JSON.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.regex.Pattern;

/** Reads tag data written as text, such as {@code {Invisible:true,Tags:["a","b"],Size:2b}}. */
public final class TagParser {
    /** An unquoted number, with an optional type suffix (byte, short, long, float, double). */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[bBsSlLfFdD]?");

    private TagParser() {
    }

    /** The whole text as one compound; anything after its closing brace is an error. */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != '{') throw new CommandSyntaxException("Expected '{'", reader);
        JsonObject compound = value(reader).getAsJsonObject();
        reader.skipWhitespace();
        if (reader.canRead()) throw new CommandSyntaxException("Unexpected trailing data", reader);
        return new CompoundTag(compound);
    }

    private static JsonElement value(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw new CommandSyntaxException("Expected value", reader);
        char c = reader.peek();
        if (c == '{') {
            reader.skip();
            JsonObject compound = new JsonObject();
            for (boolean first = true; !closes(reader, '}', first); first = false) {
                reader.skipWhitespace();
                String key = reader.readString();
                if (key.isEmpty()) throw new CommandSyntaxException("Expected key", reader);
                expect(reader, ':');
                compound.add(key, value(reader));
            }
            return compound;
        }
        if (c == '[') {
            reader.skip();
            // A typed array ([B;1,2], [I;...], [L;...]) is kept as a list of its numbers.
            if (reader.getString().startsWith(";", reader.getCursor() + 1) && "BIL".indexOf(reader.peek()) >= 0) {
                reader.setCursor(reader.getCursor() + 2);
            }
            JsonArray list = new JsonArray();
            for (boolean first = true; !closes(reader, ']', first); first = false) list.add(value(reader));
            return list;
        }
        if (c == '"' || c == '\'') return new JsonPrimitive(reader.readString());
        String token = reader.readUnquotedString();
        if (token.isEmpty()) throw new CommandSyntaxException("Expected value", reader);
        if (token.equals("true") || token.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(token));
        if (!NUMBER.matcher(token).matches()) return new JsonPrimitive(token);
        String digits = Character.isLetter(token.charAt(token.length() - 1)) ? token.substring(0, token.length() - 1) : token;
        char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
        boolean decimal = suffix == 'f' || suffix == 'd' || digits.contains(".") || digits.contains("e") || digits.contains("E");
        return new JsonPrimitive(decimal ? (Number) Double.parseDouble(digits) : (Number) Long.parseLong(digits));
    }

    /** True at the closing bracket (consumed); else false, past the comma that comes before every element but the first. */
    private static boolean closes(StringReader reader, char close, boolean first) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == close) {
            reader.skip();
            return true;
        }
        if (!first) expect(reader, ',');
        return false;
    }

    private static void expect(StringReader reader, char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw new CommandSyntaxException("Expected '" + c + "'", reader);
        reader.skip();
    }
}
