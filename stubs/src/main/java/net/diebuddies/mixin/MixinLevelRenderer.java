// Stand-in for Physics Mod (net.diebuddies): its mixin that gives the game's LevelRenderer a MainRenderer.
package net.diebuddies.mixin;

import net.diebuddies.minecraft.LevelRendererAccessor;
import net.diebuddies.render.MainRenderer;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LevelRenderer.class, remap = false)
public class MixinLevelRenderer implements LevelRendererAccessor {
    @Unique
    private final MainRenderer physicsmod$mainRenderer = new MainRenderer();

    @Override
    public MainRenderer getMainRenderer() {
        return physicsmod$mainRenderer;
    }
}
