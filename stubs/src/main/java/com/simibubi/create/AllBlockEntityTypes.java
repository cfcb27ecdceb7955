// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.bearing.ClockworkBearingBlockEntity;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;

import java.util.Set;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class AllBlockEntityTypes {
    /**
     * Each type is built with an empty valid-block set, unlike Create, whose types list the blocks
     * they serve.
     */
    public static final BlockEntityType<MechanicalBearingBlockEntity> MECHANICAL_BEARING = new BlockEntityType<>(
        (pos, state) -> new MechanicalBearingBlockEntity(AllBlockEntityTypes.MECHANICAL_BEARING, pos, state), Set.of());
    public static final BlockEntityType<ClockworkBearingBlockEntity> CLOCKWORK_BEARING = new BlockEntityType<>(
        (pos, state) -> new ClockworkBearingBlockEntity(AllBlockEntityTypes.CLOCKWORK_BEARING, pos, state), Set.of());
    public static final BlockEntityType<LinearActuatorBlockEntity> MECHANICAL_PISTON = new BlockEntityType<>(
        (pos, state) -> new LinearActuatorBlockEntity(AllBlockEntityTypes.MECHANICAL_PISTON, pos, state), Set.of());
}
