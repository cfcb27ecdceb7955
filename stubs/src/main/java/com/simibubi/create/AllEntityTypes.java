// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;

import net.minecraft.world.entity.EntityType;

public class AllEntityTypes {
    public static final EntityType<ControlledContraptionEntity> CONTROLLED_CONTRAPTION =
        new EntityType<>("create:contraption", ControlledContraptionEntity::new, 1f, 1f);
    public static final EntityType<CarriageContraptionEntity> CARRIAGE_CONTRAPTION =
        new EntityType<>("create:carriage_contraption", CarriageContraptionEntity::new, 1f, 1f);
    public static final EntityType<SeatEntity> SEAT = new EntityType<>("create:seat", SeatEntity::new, 0.25f, 0.35f);
    // glue boxes are set per entity
    public static final EntityType<SuperGlueEntity> SUPER_GLUE = new EntityType<>("create:super_glue", SuperGlueEntity::new, 0f, 0f);
}
