// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.contraptions.actors.seat;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The invisible entity a player rides while sitting on a seat block. */
public class SeatEntity extends Entity {
    public SeatEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public SeatEntity(Level level, BlockPos pos) {
        this(AllEntityTypes.SEAT, level);
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }
}
