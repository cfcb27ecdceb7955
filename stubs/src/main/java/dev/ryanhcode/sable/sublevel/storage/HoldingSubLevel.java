// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.storage;

import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

// A sub-level taken out of its level while its chunk is unloaded, kept as saved data.
public record HoldingSubLevel(SubLevelData data) {
}
