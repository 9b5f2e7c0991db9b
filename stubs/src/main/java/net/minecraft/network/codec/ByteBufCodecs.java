// Stand-in for the game: holds only what this mod calls.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stream codecs for plain values. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of((buf, value) -> wrap(buf).writeVarInt(value), buf -> wrap(buf).readVarInt());
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 =
            StreamCodec.of((buf, value) -> wrap(buf).writeUtf(value), buf -> wrap(buf).readUtf());
    /** A VarInt length, then the bytes. */
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buf, bytes) -> {
        wrap(buf).writeVarInt(bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        int size = wrap(buf).readVarInt();
        if (size < 0 || size > buf.readableBytes())
            throw new IllegalStateException("Byte array of " + size + " bytes, but " + buf.readableBytes() + " are left");
        byte[] bytes = new byte[size];
        buf.readBytes(bytes);
        return bytes;
    });

    /** Turns an element codec into a list codec: a VarInt count, then the elements. */
    public static <B extends ByteBuf, V> Function<StreamCodec<B, V>, StreamCodec<B, List<V>>> list() {
        return element -> StreamCodec.of((buf, list) -> {
            wrap(buf).writeVarInt(list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int count = wrap(buf).readVarInt();
            if (count < 0) throw new IllegalStateException("Negative list size " + count);
            List<V> list = new ArrayList<>(Math.min(count, 65536));
            for (int i = 0; i < count; i++) list.add(element.decode(buf));
            return list;
        });
    }

    /**
     * A value sent as the JSON text of its data codec. Decoding runs the codec again, so a value
     * the codec refuses fails with the codec's message.
     */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistriesTrusted(Codec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> buf.writeUtf(codec.encodeStart(value).getOrThrow().toString(), Integer.MAX_VALUE),
                buf -> codec.parse(JsonParser.parseString(buf.readUtf(Integer.MAX_VALUE))).getOrThrow());
    }

    /** A value sent as its number in the mapper. */
    public static <T> StreamCodec<ByteBuf, T> idMapper(net.minecraft.core.IdMapper<T> mapper) {
        return VAR_INT.map(id -> {
            T value = mapper.byId(id);
            if (value == null) throw new IllegalStateException("Unknown id " + id);
            return value;
        }, mapper::getId);
    }

    /** A registry entry sent by its id; an id the receiver does not know fails the read. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(
            ResourceKey<? extends net.minecraft.core.Registry<T>> key) {
        return StreamCodec.of((buf, value) -> {
            Identifier id = BuiltInRegistries.byKey(key).getKey(value);
            if (id == null) throw new IllegalStateException("Unregistered entry in " + key.location() + ": " + value);
            Identifier.STREAM_CODEC.encode(buf, id);
        }, buf -> {
            Identifier id = Identifier.STREAM_CODEC.decode(buf);
            T value = BuiltInRegistries.byKey(key).getValue(id);
            if (value == null) throw new IllegalStateException("Unknown id in " + key.location() + ": " + id);
            return value;
        });
    }

    private static FriendlyByteBuf wrap(ByteBuf buf) { return buf instanceof FriendlyByteBuf f ? f : new FriendlyByteBuf(buf); }
}
