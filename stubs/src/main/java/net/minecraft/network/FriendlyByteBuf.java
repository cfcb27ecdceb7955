// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

// Big-endian buffer over a growable byte array with separate read and write positions.
public class FriendlyByteBuf {
    private ByteBuffer buf = ByteBuffer.allocate(64);
    private int readerIndex;

    private ByteBuffer w(int n) {
        if (buf.remaining() < n) buf = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + n)).put(buf.flip());
        return buf;
    }

    private int r(int n) {
        if (readerIndex + n > buf.position()) throw new IndexOutOfBoundsException("read past writerIndex " + buf.position());
        readerIndex += n;
        return readerIndex - n;
    }

    public int readableBytes() { return buf.position() - readerIndex; }

    public FriendlyByteBuf writeByte(int b) { w(1).put((byte) b); return this; }

    public byte readByte() { return buf.get(r(1)); }

    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeDouble(double v) { w(8).putDouble(v); return this; }

    public double readDouble() { return buf.getDouble(r(8)); }

    public FriendlyByteBuf writeVarInt(int v) {
        for (; (v & ~0x7F) != 0; v >>>= 7) writeByte(v & 0x7F | 0x80);
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new RuntimeException("VarInt too big");
    }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        w(bytes.length).put(bytes);
        return this;
    }

    /**
     * There is no length cap here, whereas Minecraft's readUtf and writeUtf reject strings over
     * 32767 characters.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        buf.get(r(bytes.length), bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation location) { return writeUtf(location.toString()); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
}
