/*
 * Exposes a server chunk cache's distance manager, which holds its chunk tickets.
 */
package velretix.imm_ptl.core.ducks;

import net.minecraft.server.level.DistanceManager;

public interface IEServerChunkCache {
    DistanceManager ip_getDistanceManager();
}
