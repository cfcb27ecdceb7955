/*
 * Shared helpers for the ship traversal tests: they build 3x3 obsidian sub-levels, portals, a
 * fixed overworld-to-nether gate and pigs, and they measure plot shifts and ship positions.
 * crossed ticks the game until a ship is gone and keeps the log of those ticks in the static out,
 * which the tests read right after. Every subclass also gets the after-all check that no mixin
 * transform error was recorded.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterAll;

import velretix.imm_ptl.core.portal.Portal;

/** Ships and portals placed as a host would, for the ship traversal tests. */
abstract class ShipScene {
    /** What the mod printed during the last {@link #crossed}. */
    static String out;
    static final BlockState OBSIDIAN = Blocks.OBSIDIAN.defaultBlockState();

    /**
     * The server's tick count, which the tests use to time scans and cooldowns.
     */
    static int tick(TestGame t) {
        return t.game.server.getTickCount();
    }

    static ServerSubLevelContainer ships(ServerLevel level) {
        return SubLevelContainer.getContainer(level);
    }

    /** A 3x3 obsidian deck whose center block is shown at (11, 70, z). */
    static ServerSubLevel ship(ServerLevel level, double z) {
        // Uses a fresh random id and an identity orientation; the deck is set in plot coordinates
        // around the plot's center block, one layer high.
        ServerSubLevel ship = ships(level).allocateSubLevel(UUID.randomUUID(), new Vector3d(11, 70, z), new Quaterniond());
        for (int i = -1; i <= 1; i++)
            for (int k = -1; k <= 1; k++) ship.getPlot().setBlock(ship.getPlot().getCenterBlock().offset(i, 0, k), OBSIDIAN);
        return ship;
    }

    /** A 4 wide, 6 high portal in the x = origin.x plane, normal (-1, 0, 0). */
    static Portal portal(ServerLevel level, Vec3 origin, ResourceKey<Level> dest, Vec3 destPos) {
        Portal portal = Portal.ENTITY_TYPE.create(level);
        portal.setPos(origin);
        portal.setOrientationAndSize(new Vec3(0, 0, 1), new Vec3(0, 1, 0), 4, 6);
        portal.setDestination(dest, destPos);
        level.addFreshEntity(portal);
        return portal;
    }

    /** From x = 10 of the overworld to x = 100 of the nether. */
    static Portal gate(TestGame t, double z) {
        return portal(t.overworld, new Vec3(10, 70, z), Level.NETHER, new Vec3(100, 70, z));
    }

    static Entity pig(ServerLevel level, Vec3 at, float yRot) {
        Entity pig = EntityType.PIG.create(level);
        pig.setPos(at);
        pig.setYRot(yRot);
        level.addFreshEntity(pig);
        return pig;
    }

    /**
     * Gives the offset from the old plot's center block to the new one's; adding it to a block of
     * the old plot gives the same block in the new plot. For example, centers (0, 64, 0) and (512,
     * 64, 0) give (512, 0, 0).
     */
    static BlockPos shift(ServerSubLevel from, ServerSubLevel to) {
        BlockPos a = from.getPlot().getCenterBlock(), b = to.getPlot().getCenterBlock();
        return new BlockPos(b.getX() - a.getX(), b.getY() - a.getY(), b.getZ() - a.getZ());
    }

    static Vec3 pos(ServerSubLevel ship) {
        Vector3d p = ship.logicalPose().position();
        return new Vec3(p.x, p.y, p.z);
    }

    /** Ticks until the ship left its level; its copy in the nether, on another plot than before. */
    static ServerSubLevel crossed(TestGame t, ServerSubLevel ship) {
        // Filler sub-levels, placed far off at (0, 400, -9000), are allocated in the nether until
        // the plot at the ship's plot x is taken, so the arriving copy cannot reuse that plot.
        while (ships(t.nether).getSubLevel(ship.getPlot().plotPos.x, 0) == null)
            ships(t.nether).allocateSubLevel(UUID.randomUUID(), new Vector3d(0, 400, -9000), new Quaterniond());
        out = TestGame.captureOutput(() -> {
            // Runs at most 8 ticks and stops as soon as the ship is removed; the copy is looked up
            // by the ship's id, so it is null if the ship never crossed.
            for (int i = 0; i < 8 && !ship.isRemoved(); i++) t.game.tick();
        });
        return ships(t.nether).getSubLevel(ship.getUniqueId());
    }

    static void assertVec(Vec3 expected, Vec3 actual) {
        // Compares squared distance within 1e-9.
        assertEquals(0, expected.distanceToSqr(actual), 1e-9, expected + " vs " + actual);
    }

    @AfterAll
    static void noTransformErrors() {
        assertEquals(List.of(), MixinAgent.TRANSFORM_ERRORS);
    }
}
