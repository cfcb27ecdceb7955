// Stand-in for catnip (net.createmod.catnip): only what the mod uses.
package net.createmod.catnip.math;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A block position together with one of its faces. */
public class BlockFace {
    private final BlockPos pos;
    private final Direction face;

    public BlockFace(BlockPos pos, Direction face) {
        this.pos = pos;
        this.face = face;
    }

    public Direction getFace() {
        return face;
    }

    /** The neighbouring position on the other side of the face. */
    public BlockPos getConnectedPos() {
        return pos.relative(face);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockFace other && pos.equals(other.pos) && face == other.face;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pos, face);
    }

    @Override
    public String toString() {
        return "BlockFace{" + pos + ", " + face + "}";
    }
}
