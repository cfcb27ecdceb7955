// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

// One step of a connection's configuration phase; the server finishes it by its type.
public interface ConfigurationTask {
    void start(Consumer<Packet<?>> sender);

    Type type();

    record Type(String id) {
    }
}
