// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    // The game bus.
    public static final IEventBus EVENT_BUS = new EventBus();
}
