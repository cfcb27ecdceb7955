package velretix.imm_ptl.core.teleportation;

import org.jetbrains.annotations.Nullable;

/** Notices on the client when the player's eye crosses a portal, and asks the server to move it. */
public final class ClientTeleportationManager {
    private ClientTeleportationManager() {}

    /** Called each client tick; the crossing that happened, or null. */
    public static TeleportationUtil.@Nullable Teleportation tryTeleport(float tickDelta) {
        return null;
    }
}
