// Stand-in for the game: holds only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;

/**
 * A {@link ByteBuf} that wraps another and adds the game's value formats (VarInts, UTF-8 strings
 * with a length, block positions, UUIDs). Every plain buffer call goes to the wrapped buffer, so
 * both see the same bytes and indices.
 */
@SuppressWarnings("deprecation") // order() must still be passed on
public class FriendlyByteBuf extends ByteBuf {
    /** The longest string {@link #readUtf()} accepts, in chars. */
    private static final int MAX_STRING = 32767;

    private final ByteBuf s;

    public FriendlyByteBuf(ByteBuf source) { this.s = source; }

    /** Writes the int in 7-bit groups, low group first, high bit set on all but the last byte. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            s.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        s.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = s.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big (more than 5 bytes)");
    }

    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, MAX_STRING); }

    /** Writes the UTF-8 byte count as a VarInt, then the bytes; a string over {@code maxLength} chars is refused. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        // A string that is too long is refused with an IllegalArgumentException here, where the
        // game throws Netty's EncoderException.
        if (text.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        s.writeBytes(bytes);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING); }

    public String readUtf(int maxLength) {
        int size = readVarInt();
        long maxBytes = (long) maxLength * 3; // a char takes at most 3 UTF-8 bytes
        // Each failure in this method is an IllegalStateException here, where the game throws
        // Netty's DecoderException for a bad length, too few bytes or too many chars.
        if (size < 0 || size > maxBytes)
            throw new IllegalStateException("The received encoded string buffer length is not allowed (" + size + " > " + maxBytes + ")");
        if (size > s.readableBytes())
            throw new IllegalStateException("Not enough bytes in buffer, expected " + size + ", but got " + s.readableBytes());
        String text = s.toString(s.readerIndex(), size, StandardCharsets.UTF_8);
        s.skipBytes(size);
        if (text.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        s.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() { return BlockPos.of(s.readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        s.writeLong(id.getMostSignificantBits());
        s.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() { return new UUID(s.readLong(), s.readLong()); }

    /** Calls that hand back the wrapped buffer itself hand back this wrapper instead, for chaining. */
    private ByteBuf self(ByteBuf result) { return result == s ? this : result; }

    // The plain ByteBuf calls, each passed to the wrapped buffer.
    public ByteBuf asReadOnly() { return self(s.asReadOnly()); }
    /**
     * These calls are typed ByteBuf here, so a FriendlyByteBuf call chained after one needs a
     * cast, while the game's class declares its write, set and index calls to return the
     * FriendlyByteBuf itself.
     */
    public ByteBuf capacity(int a) { return self(s.capacity(a)); }
    public ByteBuf clear() { return self(s.clear()); }
    public ByteBuf copy() { return self(s.copy()); }
    public ByteBuf copy(int a, int b) { return self(s.copy(a, b)); }
    public ByteBuf discardReadBytes() { return self(s.discardReadBytes()); }
    public ByteBuf discardSomeReadBytes() { return self(s.discardSomeReadBytes()); }
    public ByteBuf duplicate() { return self(s.duplicate()); }
    public ByteBuf ensureWritable(int a) { return self(s.ensureWritable(a)); }
    public ByteBuf getBytes(int a, ByteBuf b) { return self(s.getBytes(a, b)); }
    public ByteBuf getBytes(int a, ByteBuf b, int c) { return self(s.getBytes(a, b, c)); }
    public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { return self(s.getBytes(a, b, c, d)); }
    public ByteBuf getBytes(int a, ByteBuffer b) { return self(s.getBytes(a, b)); }
    public ByteBuf getBytes(int a, OutputStream b, int c) throws IOException { return self(s.getBytes(a, b, c)); }
    public ByteBuf getBytes(int a, byte[] b) { return self(s.getBytes(a, b)); }
    public ByteBuf getBytes(int a, byte[] b, int c, int d) { return self(s.getBytes(a, b, c, d)); }
    public ByteBuf markReaderIndex() { return self(s.markReaderIndex()); }
    public ByteBuf markWriterIndex() { return self(s.markWriterIndex()); }
    public ByteBuf order(ByteOrder a) { return self(s.order(a)); }
    public ByteBuf readBytes(ByteBuf a) { return self(s.readBytes(a)); }
    public ByteBuf readBytes(ByteBuf a, int b) { return self(s.readBytes(a, b)); }
    public ByteBuf readBytes(ByteBuf a, int b, int c) { return self(s.readBytes(a, b, c)); }
    public ByteBuf readBytes(ByteBuffer a) { return self(s.readBytes(a)); }
    public ByteBuf readBytes(OutputStream a, int b) throws IOException { return self(s.readBytes(a, b)); }
    public ByteBuf readBytes(byte[] a) { return self(s.readBytes(a)); }
    public ByteBuf readBytes(byte[] a, int b, int c) { return self(s.readBytes(a, b, c)); }
    public ByteBuf readBytes(int a) { return self(s.readBytes(a)); }
    public ByteBuf readRetainedSlice(int a) { return self(s.readRetainedSlice(a)); }
    public ByteBuf readSlice(int a) { return self(s.readSlice(a)); }
    public ByteBuf readerIndex(int a) { return self(s.readerIndex(a)); }
    public ByteBuf resetReaderIndex() { return self(s.resetReaderIndex()); }
    public ByteBuf resetWriterIndex() { return self(s.resetWriterIndex()); }
    public ByteBuf retain() { return self(s.retain()); }
    public ByteBuf retain(int a) { return self(s.retain(a)); }
    public ByteBuf retainedDuplicate() { return self(s.retainedDuplicate()); }
    public ByteBuf retainedSlice() { return self(s.retainedSlice()); }
    public ByteBuf retainedSlice(int a, int b) { return self(s.retainedSlice(a, b)); }
    public ByteBuf setBoolean(int a, boolean b) { return self(s.setBoolean(a, b)); }
    public ByteBuf setByte(int a, int b) { return self(s.setByte(a, b)); }
    public ByteBuf setBytes(int a, ByteBuf b) { return self(s.setBytes(a, b)); }
    public ByteBuf setBytes(int a, ByteBuf b, int c) { return self(s.setBytes(a, b, c)); }
    public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { return self(s.setBytes(a, b, c, d)); }
    public ByteBuf setBytes(int a, ByteBuffer b) { return self(s.setBytes(a, b)); }
    public ByteBuf setBytes(int a, byte[] b) { return self(s.setBytes(a, b)); }
    public ByteBuf setBytes(int a, byte[] b, int c, int d) { return self(s.setBytes(a, b, c, d)); }
    public ByteBuf setChar(int a, int b) { return self(s.setChar(a, b)); }
    public ByteBuf setDouble(int a, double b) { return self(s.setDouble(a, b)); }
    public ByteBuf setFloat(int a, float b) { return self(s.setFloat(a, b)); }
    public ByteBuf setIndex(int a, int b) { return self(s.setIndex(a, b)); }
    public ByteBuf setInt(int a, int b) { return self(s.setInt(a, b)); }
    public ByteBuf setIntLE(int a, int b) { return self(s.setIntLE(a, b)); }
    public ByteBuf setLong(int a, long b) { return self(s.setLong(a, b)); }
    public ByteBuf setLongLE(int a, long b) { return self(s.setLongLE(a, b)); }
    public ByteBuf setMedium(int a, int b) { return self(s.setMedium(a, b)); }
    public ByteBuf setMediumLE(int a, int b) { return self(s.setMediumLE(a, b)); }
    public ByteBuf setShort(int a, int b) { return self(s.setShort(a, b)); }
    public ByteBuf setShortLE(int a, int b) { return self(s.setShortLE(a, b)); }
    public ByteBuf setZero(int a, int b) { return self(s.setZero(a, b)); }
    public ByteBuf skipBytes(int a) { return self(s.skipBytes(a)); }
    public ByteBuf slice() { return self(s.slice()); }
    public ByteBuf slice(int a, int b) { return self(s.slice(a, b)); }
    public ByteBuf touch() { return self(s.touch()); }
    public ByteBuf touch(Object a) { return self(s.touch(a)); }
    public ByteBuf unwrap() { return self(s.unwrap()); }
    public ByteBuf writeBoolean(boolean a) { return self(s.writeBoolean(a)); }
    public ByteBuf writeByte(int a) { return self(s.writeByte(a)); }
    public ByteBuf writeBytes(ByteBuf a) { return self(s.writeBytes(a)); }
    public ByteBuf writeBytes(ByteBuf a, int b) { return self(s.writeBytes(a, b)); }
    public ByteBuf writeBytes(ByteBuf a, int b, int c) { return self(s.writeBytes(a, b, c)); }
    public ByteBuf writeBytes(ByteBuffer a) { return self(s.writeBytes(a)); }
    public ByteBuf writeBytes(byte[] a) { return self(s.writeBytes(a)); }
    public ByteBuf writeBytes(byte[] a, int b, int c) { return self(s.writeBytes(a, b, c)); }
    public ByteBuf writeChar(int a) { return self(s.writeChar(a)); }
    public ByteBuf writeDouble(double a) { return self(s.writeDouble(a)); }
    public ByteBuf writeFloat(float a) { return self(s.writeFloat(a)); }
    public ByteBuf writeInt(int a) { return self(s.writeInt(a)); }
    public ByteBuf writeIntLE(int a) { return self(s.writeIntLE(a)); }
    public ByteBuf writeLong(long a) { return self(s.writeLong(a)); }
    public ByteBuf writeLongLE(long a) { return self(s.writeLongLE(a)); }
    public ByteBuf writeMedium(int a) { return self(s.writeMedium(a)); }
    public ByteBuf writeMediumLE(int a) { return self(s.writeMediumLE(a)); }
    public ByteBuf writeShort(int a) { return self(s.writeShort(a)); }
    public ByteBuf writeShortLE(int a) { return self(s.writeShortLE(a)); }
    public ByteBuf writeZero(int a) { return self(s.writeZero(a)); }
    public ByteBuf writerIndex(int a) { return self(s.writerIndex(a)); }
    public ByteBufAllocator alloc() { return s.alloc(); }
    public ByteBuffer internalNioBuffer(int a, int b) { return s.internalNioBuffer(a, b); }
    public ByteBuffer nioBuffer() { return s.nioBuffer(); }
    public ByteBuffer nioBuffer(int a, int b) { return s.nioBuffer(a, b); }
    public ByteBuffer[] nioBuffers() { return s.nioBuffers(); }
    public ByteBuffer[] nioBuffers(int a, int b) { return s.nioBuffers(a, b); }
    public ByteOrder order() { return s.order(); }
    public CharSequence getCharSequence(int a, int b, Charset c) { return s.getCharSequence(a, b, c); }
    public CharSequence readCharSequence(int a, Charset b) { return s.readCharSequence(a, b); }
    public String toString() { return s.toString(); }
    public String toString(Charset a) { return s.toString(a); }
    public String toString(int a, int b, Charset c) { return s.toString(a, b, c); }
    public boolean equals(Object a) { return s.equals(a); }
    public boolean getBoolean(int a) { return s.getBoolean(a); }
    public boolean hasArray() { return s.hasArray(); }
    public boolean hasMemoryAddress() { return s.hasMemoryAddress(); }
    public boolean isDirect() { return s.isDirect(); }
    public boolean isReadOnly() { return s.isReadOnly(); }
    public boolean isReadable() { return s.isReadable(); }
    public boolean isReadable(int a) { return s.isReadable(a); }
    public boolean isWritable() { return s.isWritable(); }
    public boolean isWritable(int a) { return s.isWritable(a); }
    public boolean readBoolean() { return s.readBoolean(); }
    public byte getByte(int a) { return s.getByte(a); }
    public byte readByte() { return s.readByte(); }
    public byte[] array() { return s.array(); }
    public char getChar(int a) { return s.getChar(a); }
    public char readChar() { return s.readChar(); }
    public double getDouble(int a) { return s.getDouble(a); }
    public double readDouble() { return s.readDouble(); }
    public float getFloat(int a) { return s.getFloat(a); }
    public float readFloat() { return s.readFloat(); }
    public int arrayOffset() { return s.arrayOffset(); }
    public int bytesBefore(byte a) { return s.bytesBefore(a); }
    public int bytesBefore(int a, byte b) { return s.bytesBefore(a, b); }
    public int bytesBefore(int a, int b, byte c) { return s.bytesBefore(a, b, c); }
    public int capacity() { return s.capacity(); }
    public int compareTo(ByteBuf a) { return s.compareTo(a); }
    public int ensureWritable(int a, boolean b) { return s.ensureWritable(a, b); }
    public int forEachByte(ByteProcessor a) { return s.forEachByte(a); }
    public int forEachByte(int a, int b, ByteProcessor c) { return s.forEachByte(a, b, c); }
    public int forEachByteDesc(ByteProcessor a) { return s.forEachByteDesc(a); }
    public int forEachByteDesc(int a, int b, ByteProcessor c) { return s.forEachByteDesc(a, b, c); }
    public int getBytes(int a, FileChannel b, long c, int d) throws IOException { return s.getBytes(a, b, c, d); }
    public int getBytes(int a, GatheringByteChannel b, int c) throws IOException { return s.getBytes(a, b, c); }
    public int getInt(int a) { return s.getInt(a); }
    public int getIntLE(int a) { return s.getIntLE(a); }
    public int getMedium(int a) { return s.getMedium(a); }
    public int getMediumLE(int a) { return s.getMediumLE(a); }
    public int getUnsignedMedium(int a) { return s.getUnsignedMedium(a); }
    public int getUnsignedMediumLE(int a) { return s.getUnsignedMediumLE(a); }
    public int getUnsignedShort(int a) { return s.getUnsignedShort(a); }
    public int getUnsignedShortLE(int a) { return s.getUnsignedShortLE(a); }
    public int hashCode() { return s.hashCode(); }
    public int indexOf(int a, int b, byte c) { return s.indexOf(a, b, c); }
    public int maxCapacity() { return s.maxCapacity(); }
    public int maxWritableBytes() { return s.maxWritableBytes(); }
    public int nioBufferCount() { return s.nioBufferCount(); }
    public int readBytes(FileChannel a, long b, int c) throws IOException { return s.readBytes(a, b, c); }
    public int readBytes(GatheringByteChannel a, int b) throws IOException { return s.readBytes(a, b); }
    public int readInt() { return s.readInt(); }
    public int readIntLE() { return s.readIntLE(); }
    public int readMedium() { return s.readMedium(); }
    public int readMediumLE() { return s.readMediumLE(); }
    public int readUnsignedMedium() { return s.readUnsignedMedium(); }
    public int readUnsignedMediumLE() { return s.readUnsignedMediumLE(); }
    public int readUnsignedShort() { return s.readUnsignedShort(); }
    public int readUnsignedShortLE() { return s.readUnsignedShortLE(); }
    public int readableBytes() { return s.readableBytes(); }
    public int readerIndex() { return s.readerIndex(); }
    public int setBytes(int a, FileChannel b, long c, int d) throws IOException { return s.setBytes(a, b, c, d); }
    public int setBytes(int a, InputStream b, int c) throws IOException { return s.setBytes(a, b, c); }
    public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException { return s.setBytes(a, b, c); }
    public int setCharSequence(int a, CharSequence b, Charset c) { return s.setCharSequence(a, b, c); }
    public int writableBytes() { return s.writableBytes(); }
    public int writeBytes(FileChannel a, long b, int c) throws IOException { return s.writeBytes(a, b, c); }
    public int writeBytes(InputStream a, int b) throws IOException { return s.writeBytes(a, b); }
    public int writeBytes(ScatteringByteChannel a, int b) throws IOException { return s.writeBytes(a, b); }
    public int writeCharSequence(CharSequence a, Charset b) { return s.writeCharSequence(a, b); }
    public int writerIndex() { return s.writerIndex(); }
    public long getLong(int a) { return s.getLong(a); }
    public long getLongLE(int a) { return s.getLongLE(a); }
    public long getUnsignedInt(int a) { return s.getUnsignedInt(a); }
    public long getUnsignedIntLE(int a) { return s.getUnsignedIntLE(a); }
    public long memoryAddress() { return s.memoryAddress(); }
    public long readLong() { return s.readLong(); }
    public long readLongLE() { return s.readLongLE(); }
    public long readUnsignedInt() { return s.readUnsignedInt(); }
    public long readUnsignedIntLE() { return s.readUnsignedIntLE(); }
    public short getShort(int a) { return s.getShort(a); }
    public short getShortLE(int a) { return s.getShortLE(a); }
    public short getUnsignedByte(int a) { return s.getUnsignedByte(a); }
    public short readShort() { return s.readShort(); }
    public short readShortLE() { return s.readShortLE(); }
    public short readUnsignedByte() { return s.readUnsignedByte(); }
    public int refCnt() { return s.refCnt(); }
    public boolean release() { return s.release(); }
    public boolean release(int a) { return s.release(a); }
}
