// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;
import java.util.UUID;
import net.minecraft.client.Minecraft;

public class ClientSubLevel extends SubLevel {
    private boolean finalized;
    private SubLevelRenderData renderData;

    public ClientSubLevel(UUID uuid, LevelPlot plot, Pose3d pose) {
        super(uuid, plot, pose);
    }

    // The latest pose from the server; no interpolation.
    public Pose3d renderPose() {
        return logicalPose();
    }

    public boolean isFinalized() {
        return finalized;
    }

    // All plot chunks have arrived.
    public void markFinalized() {
        finalized = true;
        updateRenderData();
    }

    public SubLevelRenderData getRenderData() {
        return renderData;
    }

    // New render data bound to the current level renderer's section dispatcher; nothing compiled yet.
    public void updateRenderData() {
        Minecraft mc = Minecraft.getInstance();
        renderData = new VanillaChunkedSubLevelRenderData(this,
            mc == null ? null : mc.levelRenderer.getSectionRenderDispatcher());
    }
}
