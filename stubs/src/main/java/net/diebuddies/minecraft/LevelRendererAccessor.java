// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.minecraft;

import net.diebuddies.render.MainRenderer;

/** Added to the game's LevelRenderer by Physics Mod. */
public interface LevelRendererAccessor {
    MainRenderer getMainRenderer();
}
