// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level;

/** What knows a level's height; a chunk holder keeps its level as one. */
public interface LevelHeightAccessor {
}
