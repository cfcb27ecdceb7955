// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * This has only handle, while Minecraft's packets also report their type.
 */
public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
