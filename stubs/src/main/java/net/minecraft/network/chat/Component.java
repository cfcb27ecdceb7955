// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.chat;

/**
 * This is empty here, while Minecraft's component has contents, a style and siblings.
 */
public interface Component {
}
