// Stand-in for the game's CompoundTag, holding only what this mod calls. Values are kept as JSON.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/** Named values. */
public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.PASSTHROUGH.comapFlatMap(
            json -> json.isJsonObject() ? com.mojang.serialization.DataResult.success(new CompoundTag(json.getAsJsonObject()))
                    : com.mojang.serialization.DataResult.error(() -> "Not a compound: " + json),
            CompoundTag::json);
    private final JsonObject json;

    public CompoundTag() {
        this(new JsonObject());
    }

    public CompoundTag(JsonObject json) {
        this.json = json;
    }

    @Override
    public JsonObject json() {
        return json;
    }

    @Override
    public CompoundTag copy() {
        return new CompoundTag(json.deepCopy());
    }

    public boolean isEmpty() {
        return json.isEmpty();
    }

    public int size() {
        return json.size();
    }

    public Set<String> keySet() {
        return json.keySet();
    }

    public boolean contains(String key) {
        return json.has(key);
    }

    public void remove(String key) {
        json.remove(key);
    }

    public void put(String key, Tag tag) {
        json.add(key, tag.json());
    }

    public void putInt(String key, int value) {
        json.addProperty(key, value);
    }

    public void putLong(String key, long value) {
        json.addProperty(key, value);
    }

    public void putBoolean(String key, boolean value) {
        json.addProperty(key, value);
    }

    public void putString(String key, String value) {
        json.addProperty(key, value);
    }

    public void putFloat(String key, float value) {
        json.addProperty(key, value);
    }

    public void putDouble(String key, double value) {
        json.addProperty(key, value);
    }

    private Optional<JsonPrimitive> primitive(String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? Optional.of(value.getAsJsonPrimitive()) : Optional.empty();
    }

    /** The tag under a key, or null: a boolean is a byte tag and an object a compound, as in the game. */
    public @Nullable Tag get(String key) {
        JsonElement value = json.get(key);
        if (value == null) return null;
        if (value.isJsonObject()) return new CompoundTag(value.getAsJsonObject());
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                ? new ByteTag((byte) (value.getAsBoolean() ? 1 : 0)) : new Other(value);
    }

    /** Any other saved value, kept as its JSON. */
    private record Other(JsonElement json) implements Tag {
        @Override
        public Tag copy() {
            return new Other(json.deepCopy());
        }
    }

    /** A boolean reads as the byte the game saves it as, 1 or 0. */
    public int getIntOr(String key, int fallback) {
        return primitive(key).filter(p -> p.isNumber() || p.isBoolean())
                .map(p -> p.isBoolean() ? (p.getAsBoolean() ? 1 : 0) : p.getAsInt()).orElse(fallback);
    }

    public long getLongOr(String key, long fallback) {
        // A saved boolean, a JSON boolean here, gives the fallback, while the game reads its byte
        // tag as 1 or 0; getFloatOr and getDoubleOr do the same.
        return primitive(key).filter(JsonPrimitive::isNumber).map(JsonPrimitive::getAsLong).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return primitive(key).filter(JsonPrimitive::isNumber).map(JsonPrimitive::getAsFloat).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return primitive(key).filter(JsonPrimitive::isNumber).map(JsonPrimitive::getAsDouble).orElse(fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return primitive(key).filter(JsonPrimitive::isBoolean).map(JsonPrimitive::getAsBoolean).orElse(fallback);
    }

    public Optional<String> getString(String key) {
        return primitive(key).filter(JsonPrimitive::isString).map(JsonPrimitive::getAsString);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonObject() ? new CompoundTag(value.getAsJsonObject()) : new CompoundTag();
    }

    @Override
    public boolean equals(Object o) {
        // Integral numbers compare by value in Gson, so an int and a long that are equal match
        // here, though the game never counts an int tag equal to a long tag.
        return o instanceof CompoundTag other && json.equals(other.json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public String toString() {
        // JSON text, with quoted keys and no type suffixes, unlike the game's SNBT text.
        return json.toString();
    }
}
