// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.network.event;

import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.bus.api.Event;

// Posted on the mod bus when a connection enters the configuration phase.
public class RegisterConfigurationTasksEvent extends Event {
    private final ServerConfigurationPacketListenerImpl listener;

    public RegisterConfigurationTasksEvent(ServerConfigurationPacketListenerImpl listener) {
        this.listener = listener;
    }

    public void register(ConfigurationTask task) {
        listener.addTask(task);
    }
}
