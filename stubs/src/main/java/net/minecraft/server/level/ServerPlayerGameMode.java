// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.level.block.Blocks;

// Block breaking is instant: a start or stop of destroying breaks the block when it is in reach.
public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face,
                                       int maxBuildHeight, int sequence) {
        if (action == ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK) return;
        if (pos.getY() >= maxBuildHeight || !player.canInteractWithBlock(pos, 1.0)) {
            // refused: tell the client the block is still there
            if (player.connection != null) {
                player.connection.send(new ClientboundBlockUpdatePacket(pos, player.serverLevel().getBlockState(pos)));
            }
            return;
        }
        destroyBlock(pos);
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        return !level.getBlockState(pos).isAir() && level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
