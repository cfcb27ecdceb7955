// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    // The mods the stand-in host provides that the mod asks about.
    private final Set<String> loaded = new LinkedHashSet<>(Set.of(
            "sable", "create", "iris", "physicsmod", "sable_player_ragdoll"));

    public static ModList get() {
        return INSTANCE;
    }

    public synchronized boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    // For tests: make a mod present or absent.
    public synchronized void setLoaded(String modId, boolean present) {
        if (present) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
