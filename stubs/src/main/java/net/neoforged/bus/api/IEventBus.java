// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    // Registers the static @SubscribeEvent methods of the class, by their single parameter type.
    void register(Class<?> holder);

    <T extends Event> T post(T event);
}
