package velretix.imm_ptl.core.teleportation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.network.ImmPtlNetworking;
import velretix.imm_ptl.core.portal.Portal;
import velretix.q_misc_util.dimension.DimensionIntId;

/** Notices on the client when the player's eye crosses a portal, and asks the server to move it. */
public final class ClientTeleportationManager {
    // the eye position and game time of the previous call
    private static @Nullable Vec3 lastEyePos;
    /**
     * Ticks are compared with the previous call's game time, so only consecutive ticks make a
     * segment.
     */
    private static long lastTime;

    private ClientTeleportationManager() {}

    /** Called each client tick; the crossing that happened, or null. */
    public static TeleportationUtil.@Nullable Teleportation tryTeleport(float tickDelta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel world = mc.level;
        if (player == null || world == null) return null;
        Vec3 from = lastEyePos, to = player.getEyePosition();
        // Only a move since the previous tick counts; a position packet clears the last one.
        boolean moved = from != null && lastTime == world.getGameTime() - 1;
        lastEyePos = to;
        lastTime = world.getGameTime();
        // With no previous eye, or after a gap in game time, there is no segment to test; a jump
        // is never taken as a crossing.
        if (!moved) return null;
        // The search box spans the eye's segment and is grown by a block on each side.
        for (Portal portal : world.getEntitiesOfClass(Portal.class, new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(1))) {
            // It counts when the eye goes into the front (against the normal) inside the rectangle.
            Vec3 o = portal.getOriginPos(), n = portal.getNormal();
            // A crossing needs before > 0 (in front) and after <= 0 (at or behind). That makes
            // before - after positive, so the division below is never by zero.
            double before = from.subtract(o).dot(n), after = to.subtract(o).dot(n);
            if (!portal.getTeleportable() || before <= 0 || after > 0) continue;
            // This is the point on the plane, as an offset from the origin. With before 0.3 and
            // after -0.1 it lies 0.75 of the way along the move.
            Vec3 hit = from.add(to.subtract(from).scale(before / (before - after))).subtract(o);
            if (Math.abs(hit.dot(portal.getAxisW())) > portal.getWidth() / 2 || Math.abs(hit.dot(portal.getAxisH())) > portal.getHeight() / 2) continue;
            player.connection.send(new ServerboundCustomPayloadPacket(new ImmPtlNetworking.TeleportPacket(
                DimensionIntId.getClientMap().toIntegerId(world.dimension()), from, to, portal.getUUID())));
            // Cleared, so the next tick does not measure a move from the pre-crossing position.
            lastEyePos = null;
            // The first portal crossed in the returned order wins; the others are not tested.
            return new TeleportationUtil.Teleportation(portal, from, portal.transformPoint(to));
        }
        return null;
    }

    /** The server set the player's position (no crossing); in another dimension, in its client world. */
    public static void onPositionPacket(@Nullable ResourceKey<Level> dimension) {
        // Cleared, so the server's jump is not taken as a crossing.
        lastEyePos = null;
        Minecraft mc = Minecraft.getInstance();
        if (dimension == null || dimension.equals(mc.level.dimension())) return;
        ClientLevel dest = ClientWorldLoader.getWorld(dimension);
        // The player is taken out of the old world and put into the new one before the client
        // switches to it.
        mc.level.removeEntity(mc.player);
        dest.addFreshEntity(mc.player);
        mc.setLevel(dest);
        // The change is noticed now, before the server syncs anything into the new world.
        ClientWorldLoader.tick();
    }
}
