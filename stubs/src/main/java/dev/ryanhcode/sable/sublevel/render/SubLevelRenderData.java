// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.render;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import net.minecraft.client.Camera;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.core.BlockPos;

// Which 16^3 sections of a sub-level's plot are compiled, and whether the sub-level passed culling.
public abstract class SubLevelRenderData {
    private final LevelPlot plot;
    private final LongOpenHashSet compiled = new LongOpenHashSet();
    private boolean visible = true;

    protected SubLevelRenderData(LevelPlot plot) {
        this.plot = plot;
    }

    // Compiles every section inside the plot's current block bounds.
    public void compileSections(PrioritizeChunkUpdates priority, RenderRegionCache cache, Camera camera) {
        BoundingBox3ic b = plot.getBoundingBox();
        for (int x = b.minX() >> 4; b.volume() > 0 && x <= b.maxX() >> 4; x++)
            for (int y = b.minY() >> 4; y <= b.maxY() >> 4; y++)
                for (int z = b.minZ() >> 4; z <= b.maxZ() >> 4; z++)
                    compiled.add(BlockPos.asLong(x, y, z));
    }

    public boolean isSectionCompiled(int x, int y, int z) {
        return compiled.contains(BlockPos.asLong(x, y, z));
    }

    public int getVisibleSectionCount() {
        return visible ? compiled.size() : 0;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
