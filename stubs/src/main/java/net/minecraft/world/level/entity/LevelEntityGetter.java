// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.entity;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public interface LevelEntityGetter<T extends Entity> {
    T get(int id);

    T get(UUID uuid);

    Iterable<T> getAll();
}
