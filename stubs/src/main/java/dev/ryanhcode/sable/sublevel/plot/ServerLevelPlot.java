// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.server.level.ServerLevel;

public class ServerLevelPlot extends LevelPlot {
    public ServerLevelPlot(ServerLevel level, int plotX, int plotZ) {
        super(level, plotX, plotZ);
    }

    // The plot's blocks are lit by their own level; no separate light data is kept.
    public ServerLevel getLightEngine() {
        return (ServerLevel) level;
    }
}
