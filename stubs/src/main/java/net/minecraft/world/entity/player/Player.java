// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Player extends Entity {
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public String getScoreboardName() { return name; }

    // The host sets it (StandInGame.setGameMode).
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override
    public float getEyeHeight() { return 1.62f; }

    /**
     * Fixed here; in Minecraft it is an attribute, 5.0 in creative.
     */
    public double blockInteractionRange() { return 4.5; }

    /** Whether the block is within reach (block range plus the extra distance) of the eyes. */
    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        double d = blockInteractionRange() + extra;
        return new AABB(pos).distanceToSqr(getEyePosition()) < d * d;
    }
}
