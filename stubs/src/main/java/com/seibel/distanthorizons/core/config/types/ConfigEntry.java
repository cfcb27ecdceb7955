// Stand-in for Distant Horizons (com.seibel.distanthorizons): only what the mod uses.
package com.seibel.distanthorizons.core.config.types;

// Mixin target: MixinDhConfigEntry_IgnoreGenWithC2ME hooks get().
public class ConfigEntry<T> {
    private volatile T value;

    public ConfigEntry(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
