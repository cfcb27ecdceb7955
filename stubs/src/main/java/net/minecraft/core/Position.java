// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
