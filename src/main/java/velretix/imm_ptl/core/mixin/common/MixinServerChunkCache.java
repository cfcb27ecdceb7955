/*
 * Gives the mod the server chunk cache's private distance manager through the duck interface by
 * shadowing the final field.
 */
package velretix.imm_ptl.core.mixin.common;

import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerChunkCache;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import velretix.imm_ptl.core.ducks.IEServerChunkCache;

/** Lets the mod reach a level's distance manager (its chunk tickets). */
@Mixin(ServerChunkCache.class)
public class MixinServerChunkCache implements IEServerChunkCache {
    @Shadow
    @Final
    private DistanceManager distanceManager;

    @Override
    public DistanceManager ip_getDistanceManager() {
        // Returns the cache's own instance, so anything done through it acts on the level's real
        // tickets.
        return distanceManager;
    }
}
