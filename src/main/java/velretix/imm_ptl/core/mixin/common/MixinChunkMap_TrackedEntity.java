package velretix.imm_ptl.core.mixin.common;

import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import velretix.imm_ptl.core.ducks.IETrackedEntity;

@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class MixinChunkMap_TrackedEntity implements IETrackedEntity {
    @Shadow @Final Set<?> seenBy;

    @Shadow
    public abstract void broadcastRemoved();

    /** The entity leaves every viewer's client; the next tracker update sends it to them again. */
    @Override
    public void ip_onDimensionRemove() {
        // Sent while seenBy still lists the viewers; clearing first would send the removal to no
        // one.
        broadcastRemoved();
        seenBy.clear();
    }
}
