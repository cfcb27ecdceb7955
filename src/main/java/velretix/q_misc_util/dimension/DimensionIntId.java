package velretix.q_misc_util.dimension;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Dimensions travel in packets as small ints. The server numbers its dimensions; the client gets
 * the same numbering in the configuration phase.
 */
public final class DimensionIntId {
    public static final class DimIntIdMap {
        private final Map<ResourceKey<Level>, Integer> toId = new HashMap<>();
        private final Map<Integer, ResourceKey<Level>> fromId = new HashMap<>();

        /**
         * Both directions are written, so the two lookups agree for this pair.
         */
        public void add(ResourceKey<Level> dim, int id) {
            toId.put(dim, id);
            fromId.put(id, dim);
        }

        public int toIntegerId(ResourceKey<Level> dim) {
            Integer id = toId.get(dim);
            // An unknown dimension throws; there is no default id.
            if (id == null) throw new IllegalArgumentException("unknown dimension " + dim);
            return id;
        }

        public @Nullable ResourceKey<Level> fromIntegerIdNullable(int id) {
            return fromId.get(id);
        }

        public Map<ResourceKey<Level>, Integer> toMap() {
            // An unmodifiable copy, so callers cannot change the numbering.
            return Map.copyOf(toId);
        }
    }

    private static final DimIntIdMap SERVER_MAP = new DimIntIdMap();
    private static DimIntIdMap clientMap = new DimIntIdMap();

    private DimensionIntId() {}

    /** The server's numbering, as far as ids have been given out. */
    public static DimIntIdMap getServerMap() {
        return SERVER_MAP;
    }

    /** The server's id of a dimension; a dimension gets the next id the first time it is asked for. */
    public static synchronized int getServerId(ResourceKey<Level> dim) {
        // Ids count up from 0 in the order dimensions are first asked for. The first dimension
        // gets 0 and the next gets 1.
        Integer id = SERVER_MAP.toId.get(dim);
        if (id == null) {
            id = SERVER_MAP.toId.size();
            SERVER_MAP.add(dim, id);
        }
        return id;
    }

    public static DimIntIdMap getClientMap() {
        return clientMap;
    }

    /**
     * The whole numbering is replaced; ids from the old map no longer resolve.
     */
    public static void acceptClientMap(DimIntIdMap map) {
        clientMap = map;
    }
}
