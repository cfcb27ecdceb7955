// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ServerCommonPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.handling.ServerPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

// The server end of the connection in the configuration phase: runs its tasks in turn, then onFinished.
public class ServerConfigurationPacketListenerImpl extends ServerCommonPacketListenerImpl implements ServerCommonPacketListener {
    private final Queue<ConfigurationTask> tasks = new ArrayDeque<>();
    private final Runnable onFinished;
    private ConfigurationTask currentTask;

    public ServerConfigurationPacketListenerImpl(MinecraftServer server, Connection connection, Runnable onFinished) {
        super(server, connection);
        this.onFinished = onFinished;
        connection.setListener(this);
    }

    public void addTask(ConfigurationTask task) { tasks.add(task); }

    public void startConfiguration() { startNextTask(); }

    public void finishCurrentTask(ConfigurationTask.Type type) {
        // With no current task this stub throws NullPointerException; Minecraft throws
        // IllegalStateException.
        if (!currentTask.type().equals(type)) throw new IllegalStateException("Not the current task: " + type);
        startNextTask();
    }

    private void startNextTask() {
        currentTask = tasks.poll();
        if (currentTask == null) {
            // Runs at once here; Minecraft first sends the finish packet and waits for the
            // client's answer.
            onFinished.run();
        } else {
            currentTask.start(this::send);
        }
    }

    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        NetworkRegistry.handle(packet.payload(), new ServerPayloadContext(this, null));
    }
}
