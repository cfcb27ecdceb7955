// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.contraptions.glue;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Marks the box of blocks that move together; the box is the entity's bounding box. */
public class SuperGlueEntity extends Entity {
    public SuperGlueEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public SuperGlueEntity(Level level, AABB box) {
        this(AllEntityTypes.SUPER_GLUE, level);
        setPos((box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2);
        setBoundingBox(box);
    }
}
