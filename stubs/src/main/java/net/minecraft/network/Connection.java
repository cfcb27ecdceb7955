// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/**
 * One end of an in-memory connection. A packet sent here is handled at once by the listener of
 * the linked other end; packets sent before both ends are ready are queued and delivered when they are.
 */
public class Connection {
    private PacketListener packetListener;
    private Connection remote;
    private final List<Packet<?>> queued = new ArrayList<>();

    public static void link(Connection a, Connection b) {
        a.remote = b;
        b.remote = a;
        a.flush();
        b.flush();
    }

    public void setListener(PacketListener listener) {
        packetListener = listener;
        if (remote != null) remote.flush();
    }

    public void send(Packet<?> packet) {
        queued.add(packet);
        flush();
    }

    @SuppressWarnings("unchecked")
    private void receive(Packet<?> packet) { ((Packet<PacketListener>) packet).handle(packetListener); }

    private void flush() {
        if (remote == null || remote.packetListener == null) return;
        List<Packet<?>> pending = new ArrayList<>(queued);
        queued.clear();
        for (Packet<?> p : pending) {
            remote.receive(p);
        }
    }
}
