package velretix.imm_ptl.core.teleportation;

import net.minecraft.world.phys.Vec3;

import velretix.imm_ptl.core.portal.Portal;

/**
 * newEyePos is already mapped through the portal by transformPoint.
 */
public final class TeleportationUtil {
    private TeleportationUtil() {}

    /** A crossing of {@code portal}: the eye position before it and where it lands on the other side. */
    public record Teleportation(Portal portal, Vec3 oldEyePos, Vec3 newEyePos) {}
}
