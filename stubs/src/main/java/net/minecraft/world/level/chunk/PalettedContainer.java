// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.chunk;

// 16x16x16 values; storage is allocated on the first non-default write.
public class PalettedContainer<T> {
    private final T defaultValue;
    private Object[] data;

    public PalettedContainer(T defaultValue) { this.defaultValue = defaultValue; }

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        Object v = data == null ? null : data[index(x, y, z)];
        return v == null ? defaultValue : (T) v;
    }

    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        if (data == null && value != defaultValue) data = new Object[4096];
        if (data != null) data[index(x, y, z)] = value;
        return old;
    }

    public PalettedContainer<T> copy() {
        PalettedContainer<T> c = new PalettedContainer<>(defaultValue);
        c.data = data == null ? null : data.clone();
        return c;
    }
}
