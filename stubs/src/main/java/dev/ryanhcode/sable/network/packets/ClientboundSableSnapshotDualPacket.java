// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.network.packets;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import foundry.veil.api.network.handler.PacketContext;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import org.joml.Vector3f;

// Poses of tracked sub-levels (by packed plot coordinate); the client takes them as they come.
public record ClientboundSableSnapshotDualPacket(int tick, List<Entry> entries) implements CustomPacketPayload {
    public static final Type<ClientboundSableSnapshotDualPacket> TYPE = new Type<>(ResourceLocation.parse("sable:snapshot"));

    public record Entry(long plot, Pose3d pose, Vector3f linearVelocity, Vector3f angularVelocity) {
    }

    public void handle(PacketContext context) {
        SubLevelContainer c = SubLevelContainer.getContainer(context.level());
        for (Entry e : entries) {
            if (c != null && c.getSubLevel(ChunkPos.getX(e.plot), ChunkPos.getZ(e.plot)) instanceof ClientSubLevel s) {
                s.setPose(e.pose.copy());
            }
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
