// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A contraption moved by a block entity (bearing, piston). */
public class ControlledContraptionEntity extends AbstractContraptionEntity {
    public ControlledContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Spawns a contraption anchored at the given block. */
    public static ControlledContraptionEntity create(Level level, BlockPos anchor) {
        ControlledContraptionEntity entity = new ControlledContraptionEntity(AllEntityTypes.CONTROLLED_CONTRAPTION, level);
        entity.setPos(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }
}
