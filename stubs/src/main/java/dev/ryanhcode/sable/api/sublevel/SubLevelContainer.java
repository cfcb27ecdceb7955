// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

// The sub-levels of one level, by plot. Each server and client level gets one on first request.
public abstract class SubLevelContainer {
    protected final Level level;
    private final Map<Long, SubLevel> subLevels = new LinkedHashMap<>();

    protected SubLevelContainer(Level level) {
        this.level = level;
    }

    @SuppressWarnings("unchecked")
    public static <T extends SubLevelContainer> T getContainer(Level level) {
        if (level == null) return null;
        synchronized (level) {
            if (level.subLevelContainer == null) level.subLevelContainer = level instanceof ServerLevel s
                ? new ServerSubLevelContainer(s) : level instanceof ClientLevel c ? new ClientSubLevelContainer(c) : null;
            return (T) level.subLevelContainer;
        }
    }

    public Level getLevel() {
        return level;
    }

    public abstract List<? extends SubLevel> getAllSubLevels();

    @SuppressWarnings("unchecked")
    protected <T extends SubLevel> List<T> copyOfSubLevels() {
        return new ArrayList<>((Collection<T>) subLevels.values());
    }

    public SubLevel getSubLevel(int plotX, int plotZ) {
        return subLevels.get(ChunkPos.asLong(plotX, plotZ));
    }

    // The plot holding the given chunk, or null.
    public LevelPlot getPlot(ChunkPos chunk) {
        SubLevel s = getSubLevel(LevelPlot.toPlot(chunk.x), LevelPlot.toPlot(chunk.z));
        return s == null ? null : s.getPlot();
    }

    protected void add(SubLevel subLevel) {
        ChunkPos p = subLevel.getPlot().plotPos;
        subLevels.put(ChunkPos.asLong(p.x, p.z), subLevel);
    }

    // Drops the sub-level, marks it removed and clears its blocks from the plot.
    public void removeSubLevel(int plotX, int plotZ, SubLevelRemovalReason reason) {
        SubLevel s = subLevels.remove(ChunkPos.asLong(plotX, plotZ));
        if (s != null) {
            s.markRemoved();
            s.getPlot().clear();
            onRemoved(s);
        }
    }

    protected void onRemoved(SubLevel subLevel) {
    }

    // Removes the sub-levels that were marked removed.
    public void processSubLevelRemovals() {
        for (SubLevel s : copyOfSubLevels()) {
            if (s.isRemoved()) {
                removeSubLevel(s.getPlot().plotPos.x, s.getPlot().plotPos.z, SubLevelRemovalReason.REMOVED);
            }
        }
    }

    public void tick() {
        tickSubLevels();
        processSubLevelRemovals();
    }

    protected void tickSubLevels() {
    }
}
