// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
