// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

// Client copies of the sub-levels the server tracks for the player, at the server's plot coordinates.
public class ClientSubLevelContainer extends SubLevelContainer {
    public ClientSubLevelContainer(ClientLevel level) {
        super(level);
    }

    @Override
    public List<ClientSubLevel> getAllSubLevels() {
        return copyOfSubLevels();
    }

    public ClientSubLevel addSubLevel(int plotX, int plotZ, UUID uuid, Pose3d pose) {
        ClientSubLevel s = new ClientSubLevel(uuid, new LevelPlot(level, plotX, plotZ), pose);
        add(s);
        return s;
    }
}
