// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.api.contraption.train;

import java.util.HashMap;
import java.util.Map;

import net.createmod.catnip.math.BlockFace;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

/** Finds where a train track leaving through a portal block comes out. */
@FunctionalInterface
public interface PortalTrackProvider {
    Registry REGISTRY = new Registry();

    /** Returns the exit, or null when there is none. */
    Exit findExit(ServerLevel level, BlockFace face);

    record Exit(ServerLevel level, BlockFace face) {
    }

    /** Providers by portal block. */
    final class Registry {
        private final Map<Block, PortalTrackProvider> providers = new HashMap<>();

        public synchronized void register(Block block, PortalTrackProvider provider) {
            providers.put(block, provider);
        }

        public synchronized PortalTrackProvider get(Block block) {
            return providers.get(block);
        }
    }
}
