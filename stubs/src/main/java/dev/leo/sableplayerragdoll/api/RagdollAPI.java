// Stand-in for the Sable player ragdoll mod (dev.leo.sableplayerragdoll): only what the mod uses.
package dev.leo.sableplayerragdoll.api;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RagdollAPI {
    // Ids of the sub-levels that are player ragdolls.
    private static final Set<UUID> RAGDOLLS = ConcurrentHashMap.newKeySet();

    public static boolean isRagdollSubLevel(SubLevel subLevel) {
        return subLevel != null && RAGDOLLS.contains(subLevel.getUniqueId());
    }

    public static void setRagdollSubLevel(UUID subLevelId, boolean ragdoll) {
        if (ragdoll) {
            RAGDOLLS.add(subLevelId);
        } else {
            RAGDOLLS.remove(subLevelId);
        }
    }
}
