/*
 * Replaces the chunk map's lookup of a chunk's players, so that
 * IPSableCompatHelper.getPlayersMerged answers instead, and exposes the map's entity trackers
 * keyed by entity id.
 */
package velretix.imm_ptl.core.mixin.common;

import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.IPSableCompatHelper;
import velretix.imm_ptl.core.ducks.IEChunkMap;

@Mixin(ChunkMap.class)
public class MixinChunkMap implements IEChunkMap {
    @Shadow @Final ServerLevel level;
    @Shadow @Final private Int2ObjectMap<?> entityMap;

    /** The players of a chunk include those that see it through a portal. */
    @Inject(method = "getPlayers", at = @At("HEAD"), cancellable = true)
    private void ip_getPlayers(ChunkPos pos, boolean boundaryOnly, CallbackInfoReturnable<List<ServerPlayer>> cir) {
        // Setting the return value at HEAD cancels the game's own lookup on every call, so the
        // helper's list is the only answer. The map itself is passed along with its level, the
        // position and the boundary flag.
        cir.setReturnValue(IPSableCompatHelper.getPlayersMerged(this, level, pos, boundaryOnly));
    }

    @Override
    public Int2ObjectMap<?> ip_getEntityTrackerMap() {
        // Returns the shadowed map itself, the same object the chunk map uses.
        return entityMap;
    }
}
