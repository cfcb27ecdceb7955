package velretix.imm_ptl.core.compat.mixin_sable;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStartTrackingSubLevelPacket;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import foundry.veil.api.network.handler.PacketContext;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs at the head of the stock start-tracking handler so that the plot is free before the stock
 * code adds the incoming sub-level to the client container.
 */
@Mixin(value = ClientboundStartTrackingSubLevelPacket.class, remap = false)
public abstract class MixinSableStartTracking_DupGuard {

    @Shadow public abstract long plotCoordinate();

    // require = 0: if handle() changes, this guard silently does nothing instead of failing
    // mixin application. The whole body is wrapped in try/catch(Throwable) so a failure here
    // never escapes into packet handling.
    @Inject(method = "handle", at = @At("HEAD"), require = 0)
    private void ip_replaceStaleSubLevel(PacketContext context, CallbackInfo ci) {
        try {
            Level level = context.level();
            if (level == null) return;
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            // Only the client container is touched; any other container kind leaves the stock
            // handler to run unchanged.
            if (!(container instanceof ClientSubLevelContainer)) return;

            // The plot coordinate is a packed chunk position; X and Z are unpacked with the same
            // ChunkPos scheme that packs them.
            long plot = plotCoordinate();
            int px = ChunkPos.getX(plot);
            int pz = ChunkPos.getZ(plot);

            // a sub-level still occupying this plot is stale: drop it before the new one is added
            SubLevel stale = container.getSubLevel(px, pz);
            if (stale != null) {
                System.out.println("[IPSableDupGuard] replacing stale sub-level at plot "
                        + px + ", " + pz + " (uuid " + stale.getUniqueId() + ")");
                // Removal happens before the stock handler runs, so at most one sub-level occupies
                // this plot once the new one is added.
                container.removeSubLevel(px, pz, SubLevelRemovalReason.REMOVED);
            }
        } catch (Throwable t) {
            System.err.println("[IPSableDupGuard] guard failed, letting stock handler run: " + t);
        }
    }
}
