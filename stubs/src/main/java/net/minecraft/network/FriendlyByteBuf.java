// Stand-in for Minecraft 1.20.1 (net.minecraft.network.FriendlyByteBuf): not the game's code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Its wire formats for positions, items and NBT differ from the game's, so bytes written here can
 * be read back only by this class.
 */
public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf s;

    public FriendlyByteBuf(ByteBuf source) { this.s = source; }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            s.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        s.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = s.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130070_(String value) { return m_130072_(value, 32767); }

    /**
     * Throws IllegalArgumentException when there are too many characters and never checks the
     * UTF-8 byte count. The game throws EncoderException in both cases: when the characters exceed
     * maxLength, and when the encoded bytes exceed three times maxLength.
     */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        s.writeBytes(bytes);
        return this;
    }

    public String m_130277_() { return m_130136_(32767); }

    /**
     * Throws IllegalStateException where the game throws DecoderException, and lacks the game's
     * check that rejects a negative length before reading.
     */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        String value = s.toString(s.readerIndex(), len, StandardCharsets.UTF_8);
        s.readerIndex(s.readerIndex() + len);
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        s.writeLong(id.getMostSignificantBits());
        s.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(s.readLong(), s.readLong()); }

    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /**
     * Writes three 4-byte ints, 12 bytes in all, and m_130135_ reads them back in x, y, z order;
     * the game packs the position into a single 8-byte long.
     */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        s.writeInt(pos.m_123341_());
        s.writeInt(pos.m_123342_());
        s.writeInt(pos.m_123343_());
        return this;
    }

    public BlockPos m_130135_() { return new BlockPos(s.readInt(), s.readInt(), s.readInt()); }

    public FriendlyByteBuf m_130083_(Component c) { return m_130072_(Component.Serializer.toJson(c), 262144); }

    public Component m_130238_() { return Component.Serializer.fromJson(m_130136_(262144)); }

    /**
     * Writes the registry name as a string, the count as a 4-byte int, and then the whole tag. The
     * game writes the item's numeric id as a VarInt and the count as one byte, and sends the tag
     * only for some items.
     */
    public FriendlyByteBuf writeItem(ItemStack stack) {
        s.writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            m_130070_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
            s.writeInt(stack.m_41613_());
            writeNbt(stack.m_41783_());
        }
        return this;
    }

    /**
     * Reads only the layout writeItem produces here, so it cannot read an item the game wrote.
     */
    public ItemStack readItem() {
        if (!s.readBoolean()) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(m_130277_())), s.readInt());
        stack.m_41751_(readNbt());
        return stack;
    }

    /**
     * The root compound carries no name here, and strings inside use this class's VarInt-prefixed
     * UTF-8. The game writes standard NBT, with an empty name on the root and strings in modified
     * UTF-8 behind a two-byte length.
     */
    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        if (tag == null) s.writeByte(0);
        else {
            s.writeByte(Tag.TAG_COMPOUND);
            writeTag(tag);
        }
        return this;
    }

    /**
     * No size or nesting limit applies; the game caps a read at 2097152 bytes and 512 levels deep.
     * A type byte other than 0 or compound reads that tag and then fails the cast with
     * ClassCastException.
     */
    @Nullable public CompoundTag readNbt() {
        byte type = s.readByte();
        return type == 0 ? null : (CompoundTag) readTag(type);
    }

    /**
     * Here list lengths and int-array lengths go out as VarInts, where standard NBT uses a 4-byte
     * int. Any other type, including the game's short and array types, reaches the default branch
     * and throws.
     */
    private void writeTag(Tag tag) {
        switch (tag.m_7060_()) {
            case Tag.TAG_BYTE -> s.writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_INT -> s.writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> s.writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> s.writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> s.writeDouble(((NumericTag) tag).getAsDouble());
            // Integer.MAX_VALUE lets a string of any length pass; NBT strings in the game are
            // limited to 65535 encoded bytes.
            case Tag.TAG_STRING -> m_130072_(tag.getAsString(), Integer.MAX_VALUE);
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsIntArray();
                m_130130_(a.length);
                for (int i : a) s.writeInt(i);
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                s.writeByte(list.getElementType());
                m_130130_(list.size());
                for (Tag t : list) writeTag(t);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.getAllKeys()) {
                    s.writeByte(c.getTagType(key));
                    m_130070_(key);
                    writeTag(c.get(key));
                }
                s.writeByte(0);
            }
            default -> throw new IllegalArgumentException("Unknown tag type " + tag.m_7060_());
        }
    }

    private Tag readTag(byte type) {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(s.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(s.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(s.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(s.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(s.readDouble());
            // Integer.MAX_VALUE / 3 is 715827882, so the length check allows up to 2147483646
            // bytes, where the game's modified UTF-8 length stops at 65535.
            case Tag.TAG_STRING: return StringTag.valueOf(m_130136_(Integer.MAX_VALUE / 3));
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[m_130242_()];
                for (int i = 0; i < a.length; i++) a[i] = s.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = s.readByte();
                ListTag list = new ListTag();
                for (int n = m_130242_(); n > 0; n--) list.add(readTag(elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t = s.readByte(); t != 0; t = s.readByte()) {
                    String key = m_130277_();
                    c.m_128365_(key, readTag(t));
                }
                return c;
            }
            default: throw new IllegalArgumentException("Unknown tag type " + type);
        }
    }

    /**
     * writeBoolean, writeInt, writeBytes and readBytes return this wrapper typed as
     * FriendlyByteBuf; the game's versions return the wrapped buffer's own result as a plain
     * ByteBuf.
     */
    @Override public FriendlyByteBuf writeBoolean(boolean v) { s.writeBoolean(v); return this; }
    @Override public boolean readBoolean() { return s.readBoolean(); }
    @Override public FriendlyByteBuf writeInt(int v) { s.writeInt(v); return this; }
    @Override public int readInt() { return s.readInt(); }
    @Override public FriendlyByteBuf writeBytes(byte[] v) { s.writeBytes(v); return this; }
    @Override public FriendlyByteBuf readBytes(byte[] v) { s.readBytes(v); return this; }

    // ByteBuf: every other member delegates to the wrapped buffer.
    @Override public ByteBufAllocator alloc() { return s.alloc(); }
    @Override public byte[] array() { return s.array(); }
    @Override public int arrayOffset() { return s.arrayOffset(); }
    /**
     * Where the wrapped buffer hands back itself, these methods hand back this wrapper. The game's
     * class returns the wrapped buffer's result as it is, so chained calls there leave the
     * wrapper.
     */
    @Override public ByteBuf asReadOnly() { ByteBuf r = s.asReadOnly(); return r == s ? this : r; }
    @Override public int bytesBefore(byte a0) { return s.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return s.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return s.bytesBefore(a0, a1, a2); }
    @Override public int capacity() { return s.capacity(); }
    @Override public ByteBuf capacity(int a0) { ByteBuf r = s.capacity(a0); return r == s ? this : r; }
    @Override public ByteBuf clear() { ByteBuf r = s.clear(); return r == s ? this : r; }
    @Override public int compareTo(ByteBuf a0) { return s.compareTo(a0); }
    @Override public ByteBuf copy() { ByteBuf r = s.copy(); return r == s ? this : r; }
    @Override public ByteBuf copy(int a0, int a1) { ByteBuf r = s.copy(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf discardReadBytes() { ByteBuf r = s.discardReadBytes(); return r == s ? this : r; }
    @Override public ByteBuf discardSomeReadBytes() { ByteBuf r = s.discardSomeReadBytes(); return r == s ? this : r; }
    @Override public ByteBuf duplicate() { ByteBuf r = s.duplicate(); return r == s ? this : r; }
    @Override public ByteBuf ensureWritable(int a0) { ByteBuf r = s.ensureWritable(a0); return r == s ? this : r; }
    @Override public int ensureWritable(int a0, boolean a1) { return s.ensureWritable(a0, a1); }
    @Override public boolean equals(Object a0) { return s.equals(a0); }
    @Override public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) { return s.forEachByte(a0, a1, a2); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a0) { return s.forEachByte(a0); }
    @Override public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) { return s.forEachByteDesc(a0, a1, a2); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a0) { return s.forEachByteDesc(a0); }
    @Override public boolean getBoolean(int a0) { return s.getBoolean(a0); }
    @Override public byte getByte(int a0) { return s.getByte(a0); }
    @Override public ByteBuf getBytes(int a0, byte[] a1) { ByteBuf r = s.getBytes(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { ByteBuf r = s.getBytes(a0, a1, a2, a3); return r == s ? this : r; }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1) { ByteBuf r = s.getBytes(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2) { ByteBuf r = s.getBytes(a0, a1, a2); return r == s ? this : r; }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) { ByteBuf r = s.getBytes(a0, a1, a2, a3); return r == s ? this : r; }
    @Override public ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException { ByteBuf r = s.getBytes(a0, a1, a2); return r == s ? this : r; }
    @Override public ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) { ByteBuf r = s.getBytes(a0, a1); return r == s ? this : r; }
    @Override public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return s.getBytes(a0, a1, a2, a3); }
    @Override public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException { return s.getBytes(a0, a1, a2); }
    @Override public char getChar(int a0) { return s.getChar(a0); }
    @Override public CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) { return s.getCharSequence(a0, a1, a2); }
    @Override public double getDouble(int a0) { return s.getDouble(a0); }
    @Override public float getFloat(int a0) { return s.getFloat(a0); }
    @Override public int getInt(int a0) { return s.getInt(a0); }
    @Override public int getIntLE(int a0) { return s.getIntLE(a0); }
    @Override public long getLong(int a0) { return s.getLong(a0); }
    @Override public long getLongLE(int a0) { return s.getLongLE(a0); }
    @Override public int getMedium(int a0) { return s.getMedium(a0); }
    @Override public int getMediumLE(int a0) { return s.getMediumLE(a0); }
    @Override public short getShort(int a0) { return s.getShort(a0); }
    @Override public short getShortLE(int a0) { return s.getShortLE(a0); }
    @Override public short getUnsignedByte(int a0) { return s.getUnsignedByte(a0); }
    @Override public long getUnsignedInt(int a0) { return s.getUnsignedInt(a0); }
    @Override public long getUnsignedIntLE(int a0) { return s.getUnsignedIntLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return s.getUnsignedMedium(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return s.getUnsignedMediumLE(a0); }
    @Override public int getUnsignedShort(int a0) { return s.getUnsignedShort(a0); }
    @Override public int getUnsignedShortLE(int a0) { return s.getUnsignedShortLE(a0); }
    @Override public boolean hasArray() { return s.hasArray(); }
    @Override public boolean hasMemoryAddress() { return s.hasMemoryAddress(); }
    @Override public int hashCode() { return s.hashCode(); }
    @Override public int indexOf(int a0, int a1, byte a2) { return s.indexOf(a0, a1, a2); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) { return s.internalNioBuffer(a0, a1); }
    @Override public boolean isDirect() { return s.isDirect(); }
    @Override public boolean isReadOnly() { return s.isReadOnly(); }
    @Override public boolean isReadable() { return s.isReadable(); }
    @Override public boolean isReadable(int a0) { return s.isReadable(a0); }
    @Override public boolean isWritable() { return s.isWritable(); }
    @Override public boolean isWritable(int a0) { return s.isWritable(a0); }
    @Override public ByteBuf markReaderIndex() { ByteBuf r = s.markReaderIndex(); return r == s ? this : r; }
    @Override public ByteBuf markWriterIndex() { ByteBuf r = s.markWriterIndex(); return r == s ? this : r; }
    @Override public int maxCapacity() { return s.maxCapacity(); }
    @Override public int maxWritableBytes() { return s.maxWritableBytes(); }
    @Override public long memoryAddress() { return s.memoryAddress(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return s.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int a0, int a1) { return s.nioBuffer(a0, a1); }
    @Override public int nioBufferCount() { return s.nioBufferCount(); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return s.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) { return s.nioBuffers(a0, a1); }
    @Override public java.nio.ByteOrder order() { return s.order(); }
    @Override public ByteBuf order(java.nio.ByteOrder a0) { ByteBuf r = s.order(a0); return r == s ? this : r; }
    @Override public byte readByte() { return s.readByte(); }
    @Override public ByteBuf readBytes(byte[] a0, int a1, int a2) { ByteBuf r = s.readBytes(a0, a1, a2); return r == s ? this : r; }
    @Override public ByteBuf readBytes(int a0) { ByteBuf r = s.readBytes(a0); return r == s ? this : r; }
    @Override public ByteBuf readBytes(ByteBuf a0) { ByteBuf r = s.readBytes(a0); return r == s ? this : r; }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1) { ByteBuf r = s.readBytes(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1, int a2) { ByteBuf r = s.readBytes(a0, a1, a2); return r == s ? this : r; }
    @Override public ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException { ByteBuf r = s.readBytes(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf readBytes(java.nio.ByteBuffer a0) { ByteBuf r = s.readBytes(a0); return r == s ? this : r; }
    @Override public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return s.readBytes(a0, a1, a2); }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException { return s.readBytes(a0, a1); }
    @Override public char readChar() { return s.readChar(); }
    @Override public CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) { return s.readCharSequence(a0, a1); }
    @Override public double readDouble() { return s.readDouble(); }
    @Override public float readFloat() { return s.readFloat(); }
    @Override public int readIntLE() { return s.readIntLE(); }
    @Override public long readLong() { return s.readLong(); }
    @Override public long readLongLE() { return s.readLongLE(); }
    @Override public int readMedium() { return s.readMedium(); }
    @Override public int readMediumLE() { return s.readMediumLE(); }
    @Override public ByteBuf readRetainedSlice(int a0) { ByteBuf r = s.readRetainedSlice(a0); return r == s ? this : r; }
    @Override public short readShort() { return s.readShort(); }
    @Override public short readShortLE() { return s.readShortLE(); }
    @Override public ByteBuf readSlice(int a0) { ByteBuf r = s.readSlice(a0); return r == s ? this : r; }
    @Override public short readUnsignedByte() { return s.readUnsignedByte(); }
    @Override public long readUnsignedInt() { return s.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return s.readUnsignedIntLE(); }
    @Override public int readUnsignedMedium() { return s.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return s.readUnsignedMediumLE(); }
    @Override public int readUnsignedShort() { return s.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return s.readUnsignedShortLE(); }
    @Override public int readableBytes() { return s.readableBytes(); }
    @Override public int readerIndex() { return s.readerIndex(); }
    @Override public ByteBuf readerIndex(int a0) { ByteBuf r = s.readerIndex(a0); return r == s ? this : r; }
    @Override public int refCnt() { return s.refCnt(); }
    @Override public boolean release() { return s.release(); }
    @Override public boolean release(int a0) { return s.release(a0); }
    @Override public ByteBuf resetReaderIndex() { ByteBuf r = s.resetReaderIndex(); return r == s ? this : r; }
    @Override public ByteBuf resetWriterIndex() { ByteBuf r = s.resetWriterIndex(); return r == s ? this : r; }
    @Override public ByteBuf retain() { ByteBuf r = s.retain(); return r == s ? this : r; }
    @Override public ByteBuf retain(int a0) { ByteBuf r = s.retain(a0); return r == s ? this : r; }
    @Override public ByteBuf retainedDuplicate() { ByteBuf r = s.retainedDuplicate(); return r == s ? this : r; }
    @Override public ByteBuf retainedSlice() { ByteBuf r = s.retainedSlice(); return r == s ? this : r; }
    @Override public ByteBuf retainedSlice(int a0, int a1) { ByteBuf r = s.retainedSlice(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setBoolean(int a0, boolean a1) { ByteBuf r = s.setBoolean(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setByte(int a0, int a1) { ByteBuf r = s.setByte(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setBytes(int a0, byte[] a1) { ByteBuf r = s.setBytes(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { ByteBuf r = s.setBytes(a0, a1, a2, a3); return r == s ? this : r; }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1) { ByteBuf r = s.setBytes(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2) { ByteBuf r = s.setBytes(a0, a1, a2); return r == s ? this : r; }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) { ByteBuf r = s.setBytes(a0, a1, a2, a3); return r == s ? this : r; }
    @Override public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException { return s.setBytes(a0, a1, a2); }
    @Override public ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) { ByteBuf r = s.setBytes(a0, a1); return r == s ? this : r; }
    @Override public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return s.setBytes(a0, a1, a2, a3); }
    @Override public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException { return s.setBytes(a0, a1, a2); }
    @Override public ByteBuf setChar(int a0, int a1) { ByteBuf r = s.setChar(a0, a1); return r == s ? this : r; }
    @Override public int setCharSequence(int a0, CharSequence a1, java.nio.charset.Charset a2) { return s.setCharSequence(a0, a1, a2); }
    @Override public ByteBuf setDouble(int a0, double a1) { ByteBuf r = s.setDouble(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setFloat(int a0, float a1) { ByteBuf r = s.setFloat(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setIndex(int a0, int a1) { ByteBuf r = s.setIndex(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setInt(int a0, int a1) { ByteBuf r = s.setInt(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setIntLE(int a0, int a1) { ByteBuf r = s.setIntLE(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setLong(int a0, long a1) { ByteBuf r = s.setLong(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setLongLE(int a0, long a1) { ByteBuf r = s.setLongLE(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setMedium(int a0, int a1) { ByteBuf r = s.setMedium(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setMediumLE(int a0, int a1) { ByteBuf r = s.setMediumLE(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setShort(int a0, int a1) { ByteBuf r = s.setShort(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setShortLE(int a0, int a1) { ByteBuf r = s.setShortLE(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf setZero(int a0, int a1) { ByteBuf r = s.setZero(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf skipBytes(int a0) { ByteBuf r = s.skipBytes(a0); return r == s ? this : r; }
    @Override public ByteBuf slice() { ByteBuf r = s.slice(); return r == s ? this : r; }
    @Override public ByteBuf slice(int a0, int a1) { ByteBuf r = s.slice(a0, a1); return r == s ? this : r; }
    @Override public String toString() { return s.toString(); }
    @Override public String toString(int a0, int a1, java.nio.charset.Charset a2) { return s.toString(a0, a1, a2); }
    @Override public String toString(java.nio.charset.Charset a0) { return s.toString(a0); }
    @Override public ByteBuf touch() { ByteBuf r = s.touch(); return r == s ? this : r; }
    @Override public ByteBuf touch(Object a0) { ByteBuf r = s.touch(a0); return r == s ? this : r; }
    @Override public ByteBuf unwrap() { ByteBuf r = s.unwrap(); return r == s ? this : r; }
    @Override public int writableBytes() { return s.writableBytes(); }
    @Override public ByteBuf writeByte(int a0) { ByteBuf r = s.writeByte(a0); return r == s ? this : r; }
    @Override public ByteBuf writeBytes(byte[] a0, int a1, int a2) { ByteBuf r = s.writeBytes(a0, a1, a2); return r == s ? this : r; }
    @Override public ByteBuf writeBytes(ByteBuf a0) { ByteBuf r = s.writeBytes(a0); return r == s ? this : r; }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1) { ByteBuf r = s.writeBytes(a0, a1); return r == s ? this : r; }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) { ByteBuf r = s.writeBytes(a0, a1, a2); return r == s ? this : r; }
    @Override public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException { return s.writeBytes(a0, a1); }
    @Override public ByteBuf writeBytes(java.nio.ByteBuffer a0) { ByteBuf r = s.writeBytes(a0); return r == s ? this : r; }
    @Override public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return s.writeBytes(a0, a1, a2); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException { return s.writeBytes(a0, a1); }
    @Override public ByteBuf writeChar(int a0) { ByteBuf r = s.writeChar(a0); return r == s ? this : r; }
    @Override public int writeCharSequence(CharSequence a0, java.nio.charset.Charset a1) { return s.writeCharSequence(a0, a1); }
    @Override public ByteBuf writeDouble(double a0) { ByteBuf r = s.writeDouble(a0); return r == s ? this : r; }
    @Override public ByteBuf writeFloat(float a0) { ByteBuf r = s.writeFloat(a0); return r == s ? this : r; }
    @Override public ByteBuf writeIntLE(int a0) { ByteBuf r = s.writeIntLE(a0); return r == s ? this : r; }
    @Override public ByteBuf writeLong(long a0) { ByteBuf r = s.writeLong(a0); return r == s ? this : r; }
    @Override public ByteBuf writeLongLE(long a0) { ByteBuf r = s.writeLongLE(a0); return r == s ? this : r; }
    @Override public ByteBuf writeMedium(int a0) { ByteBuf r = s.writeMedium(a0); return r == s ? this : r; }
    @Override public ByteBuf writeMediumLE(int a0) { ByteBuf r = s.writeMediumLE(a0); return r == s ? this : r; }
    @Override public ByteBuf writeShort(int a0) { ByteBuf r = s.writeShort(a0); return r == s ? this : r; }
    @Override public ByteBuf writeShortLE(int a0) { ByteBuf r = s.writeShortLE(a0); return r == s ? this : r; }
    @Override public ByteBuf writeZero(int a0) { ByteBuf r = s.writeZero(a0); return r == s ? this : r; }
    @Override public int writerIndex() { return s.writerIndex(); }
    @Override public ByteBuf writerIndex(int a0) { ByteBuf r = s.writerIndex(a0); return r == s ? this : r; }
}
