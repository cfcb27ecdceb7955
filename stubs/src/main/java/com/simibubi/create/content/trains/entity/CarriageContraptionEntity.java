// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** One carriage of a train; players ride it. */
public class CarriageContraptionEntity extends AbstractContraptionEntity {
    public CarriageContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
