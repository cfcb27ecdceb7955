// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

// Looks entities up in a level's live entity list.
public class LevelEntityGetterAdapter<T extends Entity> implements LevelEntityGetter<T> {
    private final List<T> entities;

    public LevelEntityGetterAdapter(List<T> entities) { this.entities = entities; }

    @Override
    public T get(int id) {
        for (T e : entities) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    @Override
    public T get(UUID uuid) {
        for (T e : entities) {
            if (e.getUUID().equals(uuid)) return e;
        }
        return null;
    }

    @Override
    public Iterable<T> getAll() { return List.copyOf(entities); }
}
