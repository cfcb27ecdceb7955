package velretix.imm_ptl.core.ducks;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/**
 * Implemented on the chunk map by a mixin, to reach its private tracker map.
 */
public interface IEChunkMap {
    /** The chunk map's entity trackers by entity id. */
    Int2ObjectMap<?> ip_getEntityTrackerMap();
}
