/*
 * Client-side watchdog that rebuilds a ship sub-level's render data when it may be incomplete.
 * onFinalized queues three delayed refreshes for a plot. Each tick on a client container first
 * runs IPSablePortalSync.tickPortalSideWorlds, then counts the queue down, refreshes plots that
 * are due, and requeues those whose sub-level is not present yet. Last, it runs sweep, which
 * samples each finalized sub-level's uncompiled section count and refreshes a plot whose count
 * stays unchanged. Each refresh also queues Flywheel visual updates for entities in that plot. One
 * lock guards the queue and the sweep state.
 */
package velretix.imm_ptl.core.compat.sable_integration;

import dev.engine_room.flywheel.lib.visualization.VisualizationHelper;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class IPShipRenderWatchdog {

    /**
     * Guards PENDING and SWEEP_STATE; refreshes themselves run after the lock is released.
     */
    private static final Object LOCK = new Object();

    // entries: {packed plot pos, ticks left, retries left}
    private static final List<long[]> PENDING = new ArrayList<>();

    /**
     * Serves both as the sweep period and as the delay before a requeued refresh is retried.
     */
    private static final int SWEEP_INTERVAL_TICKS = 20;
    /**
     * A heal needs this many consecutive sweeps in which the uncompiled count is unchanged.
     */
    private static final int STABLE_SAMPLES = 3;
    /**
     * After a heal, this many sweeps only sample the count and do not judge it, which gives the
     * rebuild time to compile.
     */
    private static final int HEAL_COOLDOWN_SWEEPS = 10;
    /**
     * Per-plot limit on heals; the budget resets when the count changes or reaches zero.
     */
    private static final int MAX_HEALS = 8;
    private static final int MAX_SECTIONS_SCANNED = 8192;

    /**
     * One state per container, created lazily by sweep.
     */
    private static final Map<Object, ContainerState> SWEEP_STATE = new WeakHashMap<>();

    private static final class ContainerState {
        int timer;
        /**
         * Keyed by the plot position packed with ChunkPos.asLong.
         */
        final Map<Long, PlotState> plots = new HashMap<>();
    }

    private static final class PlotState {
        /**
         * Starts at -1 so the first sample, which is never negative, cannot count as unchanged.
         */
        int lastUncompiled = -1;
        int stable;
        int heals;
        int cooldown;
    }

    public static void onFinalized(long packedPlotPos) {
        try {
            synchronized (LOCK) {
                // Refreshes come due after 40, 100 and 200 counted ticks. Each has 10 retries,
                // spaced SWEEP_INTERVAL_TICKS apart, for when the sub-level is not found yet.
                PENDING.add(new long[]{packedPlotPos, 40, 10});
                PENDING.add(new long[]{packedPlotPos, 100, 10});
                PENDING.add(new long[]{packedPlotPos, 200, 10});
            }
        } catch (Throwable ignored) {
        }
    }

    public static void tick(Object subLevelContainer) {
        try {
            // Server containers are ignored.
            if (!(subLevelContainer instanceof ClientSubLevelContainer)) {
                return;
            }

            IPSablePortalSync.tickPortalSideWorlds();

            SubLevelContainer container = (SubLevelContainer) subLevelContainer;

            List<long[]> toRefresh = null;
            synchronized (LOCK) {
                // Counted down once per client tick, in the player's own container.
                if (!PENDING.isEmpty() && container.getLevel() == Minecraft.getInstance().level) {
                    // Entries whose timer reaches zero move to toRefresh inside the lock; the
                    // refresh itself happens after the lock is released.
                    Iterator<long[]> it = PENDING.iterator();
                    while (it.hasNext()) {
                        long[] e = it.next();
                        e[1]--;
                        if (e[1] <= 0) {
                            if (toRefresh == null) {
                                toRefresh = new ArrayList<>();
                            }
                            toRefresh.add(e);
                            it.remove();
                        }
                    }
                }
            }
            if (toRefresh != null) {
                for (long[] e : toRefresh) {
                    int px = ChunkPos.getX(e[0]);
                    int pz = ChunkPos.getZ(e[0]);
                    SubLevel sl = container.getSubLevel(px, pz);
                    // If the sub-level is missing or removed, the entry is requeued with one retry
                    // fewer; once the count is at 0, it is dropped.
                    if (sl instanceof ClientSubLevel csl && !sl.isRemoved()) {
                        refresh(container, csl, px, pz, "scheduled");
                    } else if (e[2] > 0) {
                        // The lock is taken again because the earlier block has already released
                        // it.
                        synchronized (LOCK) {
                            PENDING.add(new long[]{e[0], SWEEP_INTERVAL_TICKS, e[2] - 1});
                        }
                    }
                }
            }

            sweep(container);
        } catch (Throwable e) {
            System.err.println("[IPShipRenderWatchdog] error: " + e);
        }
    }

    private static void refresh(
        SubLevelContainer container, ClientSubLevel csl, int plotX, int plotZ, String reason
    ) {
        csl.updateRenderData();
        System.out.println("[IPShipRenderWatchdog] refreshed render data for plot "
            + plotX + ", " + plotZ + " (" + reason + ")");
        try {
            // A Flywheel failure is swallowed, so the render data refresh above still stands.
            FlwRefresh.refreshEntities(container, plotX, plotZ);
        } catch (Throwable ignored) {
        }
    }

    private static void sweep(SubLevelContainer container) {
        ContainerState cs;
        synchronized (LOCK) {
            cs = SWEEP_STATE.get(container);
            if (cs == null) {
                cs = new ContainerState();
                SWEEP_STATE.put(container, cs);
            }
            // Timers are per container, held weakly so a container whose world is gone is
            // dropped. After 20 calls one sweep runs and the counter resets.
            cs.timer++;
            if (cs.timer < SWEEP_INTERVAL_TICKS) {
                return;
            }
            cs.timer = 0;
        }

        for (SubLevel sl : container.getAllSubLevels()) {
            try {
                // Sub-levels that are not finalized are not judged.
                if (!(sl instanceof ClientSubLevel csl) || sl.isRemoved() || !csl.isFinalized()) {
                    continue;
                }
                ChunkPos plotPos = csl.getPlot().plotPos;
                long key = ChunkPos.asLong(plotPos.x, plotPos.z);
                PlotState ps = cs.plots.get(key);
                if (ps == null) {
                    ps = new PlotState();
                    cs.plots.put(key, ps);
                }

                // During cooldown the count is still sampled, so the first comparison afterwards
                // is against a fresh value, and stable does not advance.
                if (ps.cooldown > 0) {
                    ps.cooldown--;
                    ps.lastUncompiled = countUncompiledSections(csl);
                    continue;
                }

                int remaining = countUncompiledSections(csl);
                // A fully compiled plot clears all counters, including the heal budget.
                if (remaining <= 0) {
                    ps.lastUncompiled = 0;
                    ps.stable = 0;
                    ps.heals = 0;
                    continue;
                }

                // the same count over several sweeps means compilation is stuck
                if (remaining == ps.lastUncompiled) {
                    // Trace: counts 5, 5, 5, 5 over four sweeps. The first compares against -1 and
                    // sets stable to 0; the next three raise it to 1, 2 and 3, so the fourth sweep
                    // heals.
                    ps.stable++;
                    ps.lastUncompiled = remaining;
                    // Once MAX_HEALS is reached, a still-stuck plot gets no more refreshes until
                    // its count changes.
                    if (ps.stable >= STABLE_SAMPLES && ps.heals < MAX_HEALS) {
                        ps.heals++;
                        ps.stable = 0;
                        ps.cooldown = HEAL_COOLDOWN_SWEEPS;
                        refresh(container, csl, plotPos.x, plotPos.z,
                            "stuck: " + remaining + " uncompiled section(s), heal "
                                + ps.heals + "/" + MAX_HEALS);
                    }
                } else {
                    // Any change in the count means compilation is progressing, so the streak and
                    // the heal budget both reset.
                    ps.stable = 0;
                    ps.heals = 0;
                    ps.lastUncompiled = remaining;
                }
            } catch (Throwable ignored) {
            }
        }

        // Past 64 tracked plots, all plot state is dropped at once, including cooldowns and heal
        // counts, and tracking starts over.
        if (cs.plots.size() > 64) {
            cs.plots.clear();
        }
    }

    private static int countUncompiledSections(ClientSubLevel csl) {
        SubLevelRenderData renderData = csl.getRenderData();
        // No render data, or an empty plot box, returns 0, which sweep treats as fully compiled.
        if (renderData == null) {
            return 0;
        }
        BoundingBox3ic box = csl.getPlot().getBoundingBox();
        if (box == null || box.volume() <= 0) {
            return 0;
        }

        // Block coordinates become section coordinates through >> 4, which divides by 16 rounding
        // toward negative infinity.
        int minSectionX = box.minX() >> 4;
        int minSectionY = box.minY() >> 4;
        int minSectionZ = box.minZ() >> 4;
        int maxSectionX = box.maxX() >> 4;
        int maxSectionY = box.maxY() >> 4;
        int maxSectionZ = box.maxZ() >> 4;
        long total = (long) (maxSectionX - minSectionX + 1) * (maxSectionY - minSectionY + 1) * (maxSectionZ - minSectionZ + 1);
        if (total <= 0) {
            return 0;
        }

        // sample with a stride so large plots scan at most MAX_SECTIONS_SCANNED sections
        int stride = 1;
        // Example: a box 40 by 40 by 40 sections holds 64000; stride 1 leaves 64000, which is over
        // 8192, and stride 2 leaves 8000, so stride 2 is used. The result is a sampled count, but
        // it is consistent between sweeps of the same box.
        while (total / ((long) stride * stride * stride) > MAX_SECTIONS_SCANNED) {
            stride++;
        }

        int missing = 0;
        for (int sx = minSectionX; sx <= maxSectionX; sx += stride) {
            for (int sy = minSectionY; sy <= maxSectionY; sy += stride) {
                for (int sz = minSectionZ; sz <= maxSectionZ; sz += stride) {
                    if (!renderData.isSectionCompiled(sx, sy, sz)) {
                        missing++;
                    }
                }
            }
        }
        return missing;
    }

    private static class FlwRefresh {
        static void refreshEntities(SubLevelContainer container, int plotX, int plotZ) {
            // The sub-level is found by plot coordinates; if there is none, nothing is queued.
            SubLevel sublevel = container.getSubLevel(plotX, plotZ);
            if (sublevel == null) {
                return;
            }
            LevelPlot plot = sublevel.getPlot();
            if (!(container.getLevel() instanceof ClientLevel clientLevel)) {
                return;
            }
            int refreshed = 0;
            for (Entity entity : clientLevel.entitiesForRendering()) {
                ChunkPos chunkPos = entity.chunkPosition();
                // only entities out in the far-away plot area can belong to a ship
                if (Math.abs(chunkPos.x) <= 100000 && Math.abs(chunkPos.z) <= 100000) {
                    continue;
                }
                // Identity match against this sub-level's plot object.
                if (container.getPlot(chunkPos) != plot) {
                    continue;
                }
                VisualizationHelper.queueUpdate(entity);
                refreshed++;
            }
            if (refreshed > 0) {
                System.out.println("[IPShipRenderWatchdog] queued flywheel visual rebuild for "
                    + refreshed + " plot entities at " + plotX + ", " + plotZ);
            }
        }
    }
}
