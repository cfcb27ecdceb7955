package velretix.imm_ptl.core.mixin.common.mc_util;

import net.minecraft.world.level.entity.LevelEntityGetterAdapter;
import org.spongepowered.asm.mixin.Mixin;

/** Marks the game's own entity getter, so that it can be told apart from wrapping getters. */
@Mixin(LevelEntityGetterAdapter.class)
public interface IELevelEntityGetterAdapter {
}
