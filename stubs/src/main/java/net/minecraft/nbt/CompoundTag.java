// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Named values: Integer, Long, String, int[] and nested CompoundTag. Getters return the type's
 * default (0, "", an empty tag) for a missing or differently typed key, as the game does.
 */
public class CompoundTag {
    final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public void putInt(String key, int v) { values.put(key, v); }

    public int getInt(String key) { return values.get(key) instanceof Integer i ? i : 0; }

    public void putLong(String key, long v) { values.put(key, v); }

    public long getLong(String key) { return values.get(key) instanceof Long l ? l : 0L; }

    public void putString(String key, String v) { values.put(key, v); }

    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }

    public void putIntArray(String key, int[] v) { values.put(key, v.clone()); }

    public int[] getIntArray(String key) { return values.get(key) instanceof int[] a ? a.clone() : new int[0]; }

    /** Stored as an int array of four, most significant first. */
    public void putUUID(String key, UUID uuid) {
        long m = uuid.getMostSignificantBits();
        long l = uuid.getLeastSignificantBits();
        values.put(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean hasUUID(String key) { return values.get(key) instanceof int[] a && a.length == 4; }

    public UUID getUUID(String key) {
        if (!(values.get(key) instanceof int[] a) || a.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4 at " + key);
        }
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** The only tags here are compounds. */
    public void put(String key, CompoundTag tag) { values.put(key, tag); }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof CompoundTag t ? t.copy() : v instanceof int[] a ? a.clone() : v));
        return c;
    }

    /**
     * Longs print without Minecraft's L suffix, and int arrays print as [1, 2] rather than
     * [I;1,2], so this text differs from the game's SNBT.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
            .append(v instanceof int[] a ? Arrays.toString(a) : v instanceof String s ? '"' + s + '"' : v));
        return sb.append('}').toString();
    }
}
