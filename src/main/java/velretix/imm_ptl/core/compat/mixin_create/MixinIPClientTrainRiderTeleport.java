/*
 * Cancels the client's portal teleport attempt with a null result while the local player rides a
 * Create carriage, and for a short window of game ticks afterwards. The last tick spent riding is
 * kept in a static field shared across calls, so the window is measured from the most recent
 * riding tick.
 */
package velretix.imm_ptl.core.compat.mixin_create;

import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.teleportation.ClientTeleportationManager;
import velretix.imm_ptl.core.teleportation.TeleportationUtil;

@Mixin(value = ClientTeleportationManager.class, remap = false)
public class MixinIPClientTrainRiderTeleport {

    /**
     * Long.MIN_VALUE means never rode: gameTime minus it wraps to a negative number, which the
     * elapsed >= 0 check rejects.
     */
    @Unique
    private static long ipCreate$lastRodeTrainTick = Long.MIN_VALUE;

    // ticks after riding a train during which teleports stay suppressed
    @Unique
    private static final long ipCreate$TRAIN_CROSS_WINDOW = 20L;

    /**
     * Suppresses the local player's IP teleport while they ride, or recently rode, a
     * Create train (the client-side counterpart of {@link MixinIPTrainRiderTeleport}).
     */
    @Inject(method = "tryTeleport", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private static void ip_skipTrainRiders(float tickDelta, CallbackInfoReturnable<TeleportationUtil.Teleportation> cir) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player or level there is no game time to compare, so the teleport is left to
        // run.
        if (player == null || player.level() == null) return;
        long gameTime = player.level().getGameTime();

        if (player.getVehicle() instanceof CarriageContraptionEntity) {
            // Refreshing the tick on every riding call makes the window start from the last tick
            // the player was still mounted.
            ipCreate$lastRodeTrainTick = gameTime;
            cir.setReturnValue(null);
            return;
        }

        // Example: last ridden at tick 1000, now 1015 gives elapsed 15, within 20, so the teleport
        // stays suppressed; at 1021 elapsed is 21 and it proceeds. A negative elapsed, as when
        // game time moves backwards, also lets it proceed.
        long elapsed = gameTime - ipCreate$lastRodeTrainTick;
        if (elapsed >= 0 && elapsed <= ipCreate$TRAIN_CROSS_WINDOW) {
            // Logs on every suppressed call, so once per attempt inside the window.
            System.out.println("[IPTrainRider] client: suppressing IP teleport during train-cross window ("
                    + elapsed + " ticks since riding)");
            cir.setReturnValue(null);
        }
    }
}
