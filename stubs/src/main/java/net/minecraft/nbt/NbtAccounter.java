// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.nbt;

// The mod reads only with an unlimited quota, so the stand-in counts nothing.
public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
