// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An entity carrying a moving structure of blocks. */
public abstract class AbstractContraptionEntity extends Entity {
    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Contraptions collide with every other entity except their own riders. */
    public boolean canCollideWith(Entity other) {
        return other != this && !getPassengers().contains(other);
    }
}
