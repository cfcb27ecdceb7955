// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level;

/**
 * Unlike the game, no CREATIVE or ADVENTURE, so SPECTATOR's ordinal is 1, not 3.
 */
public enum GameType {
    SURVIVAL,
    SPECTATOR
}
