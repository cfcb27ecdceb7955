// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.contraptions.actors.seat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class SeatBlock extends Block {
    public SeatBlock(Properties properties) {
        super(properties);
    }

    /** True when a seat entity at this block carries someone. */
    public static boolean isSeatOccupied(Level level, BlockPos pos) {
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, new AABB(pos))) {
            if (seat.isAlive() && !seat.getPassengers().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The seat entities on a seat block go with it; their riders stand up. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, new AABB(pos))) {
            seat.discard();
        }
    }

    /** Spawns a seat entity on the block and puts the entity on it. */
    public static void sitDown(Level level, BlockPos pos, Entity entity) {
        SeatEntity seat = new SeatEntity(level, pos);
        level.addFreshEntity(seat);
        entity.startRiding(seat, true);
    }
}
