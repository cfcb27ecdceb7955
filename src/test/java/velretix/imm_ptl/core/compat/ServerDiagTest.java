/*
 * Checks three server diagnostics around one shared player. Block-break actions beyond reach are
 * logged, and the block is resent to the client. Sable physics chunk tickets reach out to the
 * larger of the simulation distance and the ship tracking range. Held ships are logged every 200
 * ticks with the share of their chunks outside block ticking and the nearest player's distance.
 */
package velretix.imm_ptl.core.compat;

import static dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager.isChunkLoadedEnough;
import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.SableConfig;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.*;
import velretix.imm_ptl.core.TestGame;

// One player at (8, 64, 8) of the overworld; simulation distance 10 chunks.
class ServerDiagTest {
    static TestGame t;

    /**
     * Joins once for the class; every test here measures distances from this player.
     */
    @BeforeAll
    static void join() throws Exception {
        t = TestGame.get();
        t.game.joinPlayer("diag", t.overworld, new Vec3(8, 64, 8));
    }

    @AfterAll
    static void noTransformErrors() {
        assertEquals(java.util.List.of(), MixinAgent.TRANSFORM_ERRORS);
    }

    /**
     * Flags 0 place the obsidian without notifying clients, so the client keeps its old block
     * until the server resends it. Then an abort is sent over the client's connection, and the
     * printed output is returned.
     */
    static String abort(BlockPos pos) {
        t.overworld.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), 0);
        return TestGame.captureOutput(() -> t.game.client.getConnection().send(new ServerboundPlayerActionPacket(
            ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, pos, Direction.UP, 1)));
    }

    @Test
    void farBreakActionsAreLoggedAndTheBlockIsSentToThePlayer() {
        // The two positions are one block apart: only the farther one is logged and resent.
        BlockPos far = new BlockPos(8, 64, 72), near = new BlockPos(8, 64, 71);
        String out = abort(far);
        assertTrue(out.contains("[IPShipBreakDiag] ABORT_DESTROY_BLOCK pos=" + far + " rawDist=64 canInteract=false"), out);
        // The resend makes the client's block match the server's obsidian.
        assertEquals(Blocks.OBSIDIAN, t.game.client.level.getBlockState(far).getBlock());
        assertFalse(abort(near).contains("[IPShipBreak"));
        // The nearer abort brings no resend, so the client still shows air there.
        assertTrue(t.game.client.level.getBlockState(near).isAir());
    }

    /**
     * Allocates a ship at (x, 64, z) with one obsidian block at its plot centre, holds it and
     * returns its id.
     */
    static UUID hold(double x, double z) {
        ServerSubLevelContainer c = SubLevelContainer.getContainer(t.overworld);
        ServerSubLevel s = c.allocateSubLevel(UUID.randomUUID(), new Vector3d(x, 64, z), new Quaterniond());
        s.getPlot().setBlock(s.getPlot().getCenterBlock(), Blocks.OBSIDIAN.defaultBlockState());
        c.holdSubLevel(s);
        return s.getUniqueId();
    }

    @Test
    void physicsTicketsReachTheLargerOfSimulationDistanceAndTrackingRange() {
        ServerLevel l = t.overworld;
        SableConfig.SUB_LEVEL_TRACKING_RANGE.set(256);
        // Block x 17*16+8 = 280 puts the ship in chunk (17, 0).
        UUID ship = hold(17 * 16 + 8, 8);
        // The ship's chunk is not loaded before the tick, so a load afterwards comes from the
        // ticket.
        assertFalse(l.getChunkSource().hasChunk(17, 0));
        t.game.tick();
        assertNotNull(((ServerSubLevelContainer) SubLevelContainer.getContainer(l)).getSubLevel(ship));
        assertTrue(isChunkLoadedEnough(l, -17, 17));
        assertFalse(isChunkLoadedEnough(l, 18, 0));
        // With the tracking range cut to 16 blocks, the simulation distance of 10 chunks decides:
        // (10,-10) is inside and (0,11) is outside.
        SableConfig.SUB_LEVEL_TRACKING_RANGE.set(16);
        assertTrue(isChunkLoadedEnough(l, 10, -10));
        assertFalse(isChunkLoadedEnough(l, 0, 11));
        // A chunk loaded directly counts as well, even far outside both ranges.
        l.getChunk(60, 60);
        assertTrue(isChunkLoadedEnough(l, 60, 60));
    }

    @Test
    void heldShipsAreLoggedEvery200TicksWithChunksOutOfTickingRangeAndNearestPlayer() {
        SableConfig.SUB_LEVEL_TRACKING_RANGE.set(16);
        // From the player at (8,64,8) to the centre (176,64,0) is sqrt(168² + 8²) ≈ 168.2, logged
        // as 168.
        UUID ship = hold(176, 0);
        // 200 ticks give exactly one log line for this ship.
        String out = TestGame.captureOutput(() -> t.game.run(200));
        assertEquals(1, out.split("heldShip=" + ship, -1).length - 1, out);
        assertTrue(out.contains("heldShip=" + ship + " center=(176,64,0) chunksNotBlockTicking=2/4 nearestPlayerDist=168"), out);
    }
}
