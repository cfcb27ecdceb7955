// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /**
     * NeoForge also has a Pre event.
     */
    public static class Post extends ClientTickEvent {
    }
}
