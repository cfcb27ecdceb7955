/*
 * Splits a chunk holder's broadcast by dimension. Players in the chunk's own level get each packet
 * the usual way. Players in other levels, who see the chunk through a portal, get the packet
 * wrapped for the chunk's dimension.
 */
package velretix.imm_ptl.core.mixin.common;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.network.PacketRedirection;

@Mixin(ChunkHolder.class)
public abstract class MixinChunkHolder {
    @Shadow @Final private LevelHeightAccessor levelHeightAccessor;

    @Shadow
    private void broadcast(List<ServerPlayer> players, Packet<?> packet) {}

    /** A chunk's packets reach the players of other dimensions, who see it through a portal, redirected to its dimension. */
    @SuppressWarnings("unchecked")
    @Inject(method = "broadcast", at = @At("HEAD"), cancellable = true)
    private void ip_broadcast(List<ServerPlayer> players, Packet<?> packet, CallbackInfo ci) {
        Level level = (Level) levelHeightAccessor;
        // When every player is in the chunk's level, which includes an empty list, the game's
        // broadcast runs unchanged.
        if (players.stream().allMatch(p -> p.level() == level)) return;
        // The shadowed call below re-enters this injector with only same-level players. Since all
        // of them match, that call returns at once, and the packet is not sent twice.
        ci.cancel();
        broadcast(players.stream().filter(p -> p.level() == level).toList(), packet);
        players.stream().filter(p -> p.level() != level).forEach(p ->
            PacketRedirection.sendRedirectedMessage(p, level.dimension(), (Packet<ClientGamePacketListener>) packet));
    }
}
