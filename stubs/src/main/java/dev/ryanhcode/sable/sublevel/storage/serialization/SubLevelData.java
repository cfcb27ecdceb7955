// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

// A saved sub-level: its uuid, its world bounds when saved, and the full tag (see SubLevelSerializer).
public record SubLevelData(UUID uuid, BoundingBox3d bounds, CompoundTag fullTag) {
}
