// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client;

public enum PrioritizeChunkUpdates {
    /**
     * Only NEARBY here; vanilla also has NONE and PLAYER_AFFECTED.
     */
    NEARBY
}
