// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public class ServerboundPlayerActionPacket implements Packet<ServerGamePacketListener> {
    private final Action action;
    private final BlockPos pos;
    private final Direction direction;
    private final int sequence;

    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction, int sequence) {
        this.action = action;
        this.pos = pos;
        this.direction = direction;
        this.sequence = sequence;
    }

    public Action getAction() { return action; }

    public BlockPos getPos() { return pos; }

    public Direction getDirection() { return direction; }

    public int getSequence() { return sequence; }

    @Override
    public void handle(ServerGamePacketListener listener) { listener.handlePlayerAction(this); }

    /**
     * Only ABORT_DESTROY_BLOCK exists here; Minecraft's enum also has start, stop, drop and swap
     * actions.
     */
    public enum Action {
        ABORT_DESTROY_BLOCK
    }
}
