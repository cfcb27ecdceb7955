/*
 * When a ship sub-level is fully synced, finds the server entities whose chunk lies in that ship's
 * plot and calls ip_onDimensionRemove on each one's tracker entry, then logs how many were
 * handled. onFullSync is the guarded entry point. The Sable-typed work sits in Impl, which the JVM
 * loads only on first use, so a missing or mismatched class turns up as a Throwable caught there.
 * The first failure of any kind disables the feature for the rest of the run.
 */
package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

import velretix.imm_ptl.core.ducks.IEChunkMap;
import velretix.imm_ptl.core.ducks.IETrackedEntity;

public class IPShipEntityRespawn {

    /**
     * Set after the first failure and never cleared, so every later call returns at once.
     */
    private static boolean broken = false;

    public static void onFullSync(ServerLevel level, Object serverSubLevelObj) {
        if (broken) {
            return;
        }
        try {
            Impl.run(level, serverSubLevelObj);
        } catch (Throwable e) {
            broken = true;
            System.err.println("[IPShipEntityRespawn] disabled by error: " + e);
        }
    }

    private static class Impl {
        static void run(ServerLevel level, Object serverSubLevelObj) {
            // The parameter is typed Object so callers need no Sable types; a wrong type throws
            // ClassCastException here, which onFullSync treats like any other failure.
            ServerSubLevel ssl = (ServerSubLevel) serverSubLevelObj;
            ServerLevelPlot plot = ssl.getPlot();
            if (plot == null) {
                return;
            }
            // A level with no sub-level container has no plots to match, so nothing is done.
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                return;
            }

            // Tracker entries are keyed by entity id and read through the IEChunkMap duck
            // interface on the chunk map.
            Int2ObjectMap<?> trackerMap = ((IEChunkMap) level.getChunkSource().chunkMap).ip_getEntityTrackerMap();

            int respawned = 0;
            for (Entity entity : level.getAllEntities()) {
                ChunkPos chunkPos = entity.chunkPosition();

                // only entities out in the far-away plot area can belong to a ship
                if (Math.abs(chunkPos.x) <= 100000 && Math.abs(chunkPos.z) <= 100000) {
                    continue;
                }

                // Identity comparison: the plot that owns the entity's chunk must be the very same
                // plot object as the synced sub-level's.
                if (container.getPlot(chunkPos) != plot) {
                    continue;
                }

                Object trackedEntity = trackerMap.get(entity.getId());
                // Entities with no tracker entry, or whose entry is not an IETrackedEntity, are
                // skipped and not counted.
                if (!(trackedEntity instanceof IETrackedEntity ietrackedEntity)) {
                    continue;
                }

                ietrackedEntity.ip_onDimensionRemove();
                respawned++;
            }
            if (respawned > 0) {
                System.out.println("[IPShipEntityRespawn] respawning " + respawned
                    + " ship entities for fresh visuals (plot " + plot.plotPos.x + ", " + plot.plotPos.z + ")");
            }
        }
    }
}
