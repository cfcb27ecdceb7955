// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Own simple format: per entry a type byte (1 int, 2 long, 3 string, 4 compound, 5 int array),
 * the key and the value; a 0 byte ends a compound. Files are gzip-compressed.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            write(tag, out);
        }
    }

    /**
     * The accounter is ignored here; Minecraft's reader charges the bytes it reads to it and
     * throws once the quota is passed.
     */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            return read(in);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        for (Map.Entry<String, Object> e : tag.values.entrySet()) {
            Object v = e.getValue();
            int type = v instanceof Integer ? 1 : v instanceof Long ? 2 : v instanceof String ? 3 : v instanceof CompoundTag ? 4 : 5;
            out.writeByte(type);
            out.writeUTF(e.getKey());
            switch (type) {
                case 1 -> out.writeInt((Integer) v);
                case 2 -> out.writeLong((Long) v);
                case 3 -> out.writeUTF((String) v);
                case 4 -> write((CompoundTag) v, out);
                default -> {
                    int[] a = (int[]) v;
                    out.writeInt(a.length);
                    for (int i : a) {
                        out.writeInt(i);
                    }
                }
            }
        }
        out.writeByte(0);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            switch (type) {
                case 1 -> tag.values.put(key, in.readInt());
                case 2 -> tag.values.put(key, in.readLong());
                case 3 -> tag.values.put(key, in.readUTF());
                // Nested compounds recurse with no depth limit here, whereas Minecraft's reader
                // throws past 512 levels.
                case 4 -> tag.values.put(key, read(in));
                case 5 -> {
                    int n = in.readInt();
                    if (n < 0) throw new IOException("Negative int array length " + n);
                    int[] a = new int[n];
                    for (int i = 0; i < n; i++) {
                        a[i] = in.readInt();
                    }
                    tag.values.put(key, a);
                }
                default -> throw new IOException("Unknown tag type " + type);
            }
        }
        return tag;
    }
}
