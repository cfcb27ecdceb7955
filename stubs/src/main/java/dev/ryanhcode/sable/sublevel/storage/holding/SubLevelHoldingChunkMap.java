// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.sublevel.storage.HoldingSubLevel;
import java.util.*;

// The held sub-levels of one level, by uuid.
public class SubLevelHoldingChunkMap {
    private final Map<UUID, HoldingSubLevel> allHoldingSubLevels = new LinkedHashMap<>();

    public HoldingSubLevel getHoldingSubLevel(UUID uuid) {
        return allHoldingSubLevels.get(uuid);
    }

    public void hold(HoldingSubLevel holding) {
        allHoldingSubLevels.put(holding.data().uuid(), holding);
    }

    public HoldingSubLevel release(UUID uuid) {
        return allHoldingSubLevels.remove(uuid);
    }

    public List<HoldingSubLevel> getAll() {
        return new ArrayList<>(allHoldingSubLevels.values());
    }
}
