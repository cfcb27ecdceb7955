// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.world.entity.player.Player;

/**
 * NeoForge's context also has enqueueWork, flow and disconnect.
 */
public interface IPayloadContext {
    // The packet listener of the receiving side.
    PacketListener listener();

    Player player();

    // Sends a payload back to the side the handled payload came from.
    void reply(CustomPacketPayload payload);

    // Ends the server's current configuration task, which must be of this type.
    default void finishCurrentTask(ConfigurationTask.Type type) {
        throw new UnsupportedOperationException();
    }
}
