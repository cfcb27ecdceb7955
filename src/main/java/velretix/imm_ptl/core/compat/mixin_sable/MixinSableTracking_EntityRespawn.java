/*
 * Runs after Sable's full sync of one sub-level to a player, passing the tracking system's server
 * level and that sub-level to IPShipEntityRespawn.onFullSync.
 */
package velretix.imm_ptl.core.compat.mixin_sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.sable_integration.IPShipEntityRespawn;

@Mixin(value = SubLevelTrackingSystem.class, remap = false)
public class MixinSableTracking_EntityRespawn {

    /**
     * Shadowed from SubLevelTrackingSystem; it is the level passed to the respawn hook.
     */
    @Shadow @Final private ServerLevel level;

    /**
     * TAIL runs the hook only after the stock sync body has finished; require = 0 lets mixin
     * application succeed without this target.
     */
    @Inject(method = "sendFullSync", at = @At("TAIL"), require = 0)
    private void ip_respawnShipEntities(
        ServerPlayer toPlayer, ServerSubLevel subLevel,
        @Nullable CustomPacketPayload extraPayload,
        CallbackInfo ci
    ) {
        // Any Throwable from the hook is discarded, so it never reaches sendFullSync's caller.
        try {
            IPShipEntityRespawn.onFullSync(level, subLevel);
        } catch (Throwable ignored) {}
    }
}
