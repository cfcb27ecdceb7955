// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

// Posted on the game bus when an entity is added to a level, server or client (also a player joining or changing dimension).
public class EntityJoinLevelEvent extends Event {
    private final Entity entity;

    /**
     * No level and not cancellable, unlike NeoForge.
     */
    public EntityJoinLevelEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
