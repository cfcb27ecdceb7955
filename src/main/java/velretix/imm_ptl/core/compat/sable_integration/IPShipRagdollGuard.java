/*
 * Keeps per-player deadlines during which a ragdoll start is vetoed while a ship crosses a portal.
 * Every entry point first checks whether the sable_player_ragdoll mod is loaded. tryRegister acts
 * at most once and leaves the event hookup to IPShipRagdollGuardImpl, so the ragdoll API is
 * referenced only there. suppressFor records a deadline, and isSuppressed, called from the
 * listener, answers for a given tick and prunes deadlines that have passed.
 */
package velretix.imm_ptl.core.compat.sable_integration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.neoforged.fml.ModList;

public final class IPShipRagdollGuard {

    /**
     * Example: suppressFor at tick 1000 stores 1100; isSuppressed returns true through tick 1100
     * inclusive and false from 1101.
     */
    public static final long SUPPRESS_TICKS = 100L;

    /**
     * Written by suppressFor and read by the event listener, always under the map's own monitor.
     */
    private static final Map<UUID, Long> SUPPRESS_UNTIL = new HashMap<>();

    private static boolean registered = false;
    private static boolean checked = false;
    private static boolean modPresent = false;

    private IPShipRagdollGuard() {
    }

    public static void tryRegister() {
        if (registered) {
            return;
        }
        // Set before the attempt, so a failed hookup is never retried.
        registered = true;
        try {
            if (!isModPresent()) {
                return;
            }
            IPShipRagdollGuardImpl.register();
            System.out.println("[IPShipRagdoll] ragdoll suppression active during ship portal crossings");
        } catch (Throwable e) {
            System.err.println("[IPShipRagdoll] could not hook ragdoll events: " + e);
        }
    }

    private static boolean isModPresent() {
        if (!checked) {
            // The lookup is memoized; if it throws, the mod counts as absent for the rest of the
            // run.
            checked = true;
            try {
                modPresent = ModList.get().isLoaded("sable_player_ragdoll");
            } catch (Throwable e) {
                modPresent = false;
            }
        }
        return modPresent;
    }

    public static boolean isRagdollSubLevel(Object subLevel) {
        if (!isModPresent()) {
            return false;
        }
        try {
            return IPShipRagdollGuardImpl.isRagdollSubLevel(subLevel);
        } catch (Throwable e) {
            return false;
        }
    }

    public static void suppressFor(UUID playerUuid, long gameTick) {
        // Without the mod nothing is recorded, so the map stays empty and isSuppressed returns
        // false early.
        if (!isModPresent()) {
            return;
        }
        synchronized (SUPPRESS_UNTIL) {
            SUPPRESS_UNTIL.put(playerUuid, gameTick + SUPPRESS_TICKS);
        }
    }

    public static boolean isSuppressed(UUID playerUuid, long gameTick) {
        synchronized (SUPPRESS_UNTIL) {
            if (SUPPRESS_UNTIL.isEmpty()) {
                return false;
            }
            // Drops every player's deadline that ended before this tick, so the map does not grow
            // without bound.
            SUPPRESS_UNTIL.values().removeIf(until -> until < gameTick);
            Long until = SUPPRESS_UNTIL.get(playerUuid);
            return until != null && until >= gameTick;
        }
    }
}
