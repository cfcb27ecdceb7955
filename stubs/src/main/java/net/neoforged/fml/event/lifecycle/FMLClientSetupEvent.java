// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
