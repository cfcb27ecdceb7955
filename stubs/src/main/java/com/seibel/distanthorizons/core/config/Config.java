// Stand-in for Distant Horizons (com.seibel.distanthorizons): only what the mod uses.
package com.seibel.distanthorizons.core.config;

import com.seibel.distanthorizons.core.config.types.ConfigEntry;

// IPDhGenGuard reads the two generation entries reflectively and matches them by identity.
public class Config {
    public static class Common {
        public static class WorldGenerator {
            public static ConfigEntry<Boolean> enableDistantGeneration = new ConfigEntry<>(true);
        }
    }

    public static class Server {
        public static ConfigEntry<Boolean> enableServerGeneration = new ConfigEntry<>(true);
    }
}
