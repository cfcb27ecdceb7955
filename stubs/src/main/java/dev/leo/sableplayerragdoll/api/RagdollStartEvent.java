// Stand-in for the Sable player ragdoll mod (dev.leo.sableplayerragdoll): only what the mod uses.
package dev.leo.sableplayerragdoll.api;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

// Posted on NeoForge.EVENT_BUS before a player turns into a ragdoll; canceling it prevents that.
public class RagdollStartEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;

    public RagdollStartEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer player() {
        return player;
    }
}
