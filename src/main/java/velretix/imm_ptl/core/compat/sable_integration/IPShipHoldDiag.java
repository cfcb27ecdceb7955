/*
 * Every 200 overworld game ticks, logs a diagnostic line for each ship held in a Sable holding
 * chunk map. The line covers every level that has a server sub-level container: the ship's id and
 * center, how many chunks under its bounds are outside block-ticking range, the distance to the
 * nearest player, and the level's active sub-level count. tick is the guarded entry point, and any
 * throwable disables it permanently. Impl reads the private held-ship map by reflection and caches
 * the Field after the first lookup.
 */
package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.storage.HoldingSubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

import velretix.imm_ptl.core.ducks.IEServerChunkCache;

public class IPShipHoldDiag {

    /**
     * Once set, no further diagnostics run for the rest of the run.
     */
    private static boolean broken = false;

    public static void tick(MinecraftServer server) {
        if (broken) {
            return;
        }
        try {
            Impl.tick(server);
        } catch (Throwable e) {
            broken = true;
            System.err.println("[IPShipHoldDiag] disabled by error: " + e);
        }
    }

    private static class Impl {
        /**
         * Starts at 0, so nothing logs until game time reaches 200. Example: a call at 150 is
         * skipped; a call at 350 logs, and the next log happens at 550 or later.
         */
        private static long lastLog = 0;
        /**
         * Looked up once and shared by all levels, because the field belongs to the class rather
         * than to any one map.
         */
        private static Field allHoldingSubLevelsField = null;

        @SuppressWarnings("unchecked")
        static void tick(MinecraftServer server) throws Exception {
            // All levels are throttled by the overworld clock, so every dimension is reported in
            // the same pass.
            long now = server.overworld().getGameTime();
            if (now - lastLog < 200) {
                return;
            }
            lastLog = now;

            for (ServerLevel level : server.getAllLevels()) {
                SubLevelContainer container = SubLevelContainer.getContainer(level);
                if (!(container instanceof ServerSubLevelContainer ssc)) {
                    continue;
                }
                SubLevelHoldingChunkMap holdingMap = ssc.getHoldingChunkMap();
                if (holdingMap == null) {
                    continue;
                }

                // the held sub-level map is private, read it reflectively
                if (allHoldingSubLevelsField == null) {
                    // If the field is absent, NoSuchFieldException propagates out of Impl.tick and
                    // disables the diagnostic.
                    allHoldingSubLevelsField = SubLevelHoldingChunkMap.class.getDeclaredField("allHoldingSubLevels");
                    allHoldingSubLevelsField.setAccessible(true);
                }
                Map<?, HoldingSubLevel> held = (Map<?, HoldingSubLevel>) allHoldingSubLevelsField.get(holdingMap);

                if (held.isEmpty()) {
                    continue;
                }

                // Read once per level, so every held-ship line for a level shows the same value.
                int activeSubLevels = ssc.getAllSubLevels().size();
                DistanceManager distanceManager = ((IEServerChunkCache) level.getChunkSource()).ip_getDistanceManager();

                for (HoldingSubLevel hsl : held.values()) {
                    BoundingBox3d bb = hsl.data().bounds();
                    // The bounds are widened by one block on each side, floored, and shifted right
                    // by 4, which divides by 16 rounding toward negative infinity. Example: minX
                    // 31.5 gives floor(30.5) = 30, which is chunk 1; maxX 48.2 gives floor(49.2) =
                    // 49, which is chunk 3; so chunks 1 to 3 are covered.
                    int minCX = Mth.floor(bb.minX() - 1) >> 4;
                    int maxCX = Mth.floor(bb.maxX() + 1) >> 4;
                    int minCZ = Mth.floor(bb.minZ() - 1) >> 4;
                    int maxCZ = Mth.floor(bb.maxZ() + 1) >> 4;

                    int chunkCount = 0;
                    int notBlockTicking = 0;
                    // The long product avoids int overflow on huge boxes. Above 4096 chunks (for
                    // example 65 by 65 = 4225) the scan is skipped and the line prints 0/0.
                    long size = (long) (maxCX - minCX + 1) * (maxCZ - minCZ + 1);
                    if (size <= 4096) {
                        for (int cx = minCX; cx <= maxCX; cx++) {
                            for (int cz = minCZ; cz <= maxCZ; cz++) {
                                chunkCount++;
                                // ChunkPos.asLong packs x and z into the key form the distance
                                // manager takes.
                                if (!distanceManager.inBlockTickingRange(ChunkPos.asLong(cx, cz))) {
                                    notBlockTicking++;
                                }
                            }
                        }
                    }

                    double centerX = (bb.minX() + bb.maxX()) / 2.0;
                    double centerY = (bb.minY() + bb.maxY()) / 2.0;
                    double centerZ = (bb.minZ() + bb.maxZ()) / 2.0;

                    // A maximum distance of -1 places no limit on the search.
                    Player nearest = level.getNearestPlayer(centerX, centerY, centerZ, -1, false);
                    // Prints -1 when the level has no player; otherwise the distance to the
                    // center, truncated to whole blocks.
                    int nearestDist = nearest == null ? -1
                        : (int) Math.sqrt(nearest.distanceToSqr(centerX, centerY, centerZ));

                    System.out.println("[IPShipHoldDiag] "
                        + level.dimension().location()
                        + " heldShip=" + hsl.data().uuid()
                        + " center=(" + (int) centerX + "," + (int) centerY + "," + (int) centerZ + ")"
                        + " chunksNotBlockTicking=" + notBlockTicking + "/" + chunkCount
                        + " nearestPlayerDist=" + nearestDist
                        + " activeSubLevels=" + activeSubLevels);
                }
            }
        }
    }
}
