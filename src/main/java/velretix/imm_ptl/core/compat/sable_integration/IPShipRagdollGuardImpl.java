/*
 * Holds the code that uses the ragdoll mod's API directly; it is reached only through
 * IPShipRagdollGuard once that class has confirmed the mod is loaded. register adds a listener
 * that cancels RagdollStartEvent for a player while IPShipRagdollGuard reports them as suppressed
 * at the server's current tick count. Deadlines passed to suppressFor therefore need to be on that
 * same tick counter.
 */
package velretix.imm_ptl.core.compat.sable_integration;

import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.api.RagdollStartEvent;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

final class IPShipRagdollGuardImpl {

    private IPShipRagdollGuardImpl() {
    }

    static boolean isRagdollSubLevel(Object subLevel) {
        // Returns false for anything that is not a SubLevel, null included.
        return subLevel instanceof SubLevel sl && RagdollAPI.isRagdollSubLevel(sl);
    }

    static void register() {
        NeoForge.EVENT_BUS.addListener(RagdollStartEvent.class, event -> {
            try {
                ServerPlayer player = event.player();
                if (player == null) {
                    return;
                }
                long now = player.server.getTickCount();
                if (IPShipRagdollGuard.isSuppressed(player.getUUID(), now)) {
                    event.setCanceled(true);
                    System.out.println("[IPShipRagdoll] vetoed ragdoll for "
                        + player.getUUID() + " (mid ship portal crossing)");
                }
            } catch (Throwable ignored) {
            }
        });
    }
}
