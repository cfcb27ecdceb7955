// Stand-in for NeoForge (net.neoforged): the running server, set by the stand-in game.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /**
     * NeoForge's class has no setter.
     */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
