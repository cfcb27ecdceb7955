/*
 * Exposes a generated setter for Minecraft's levelRenderer field. @Mutable lifts the final
 * modifier so the setter can replace the instance.
 */
package velretix.imm_ptl.core.compat.mixin_sable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setter for Minecraft.levelRenderer.
 */
@Mixin(Minecraft.class)
public interface IPMinecraftLevelRendererAccessor {
	@Mutable
	@Accessor("levelRenderer")
	void ip_setLevelRenderer(LevelRenderer levelRenderer);
}
