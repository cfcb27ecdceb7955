/*
 * Tests that sub-levels in the nether seen through an overworld portal are sent to the player's
 * client, kept posed and filled in, removed when the portal goes, and synced again from scratch
 * when the player changes dimension. The two tests run in order on shared static state set up
 * once: the player, nine nether crafts and one overworld craft.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.*;

/**
 * Order matters: the second test starts from the world the first one leaves, with the first portal
 * discarded.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShipThroughPortalSyncTest {
    static TestGame t;
    static ServerPlayer p;
    static final List<ServerSubLevel> crafts = new ArrayList<>();

    static ServerSubLevel craft(ServerLevel level, double x, double z) {
        ServerSubLevel s = ((ServerSubLevelContainer) SubLevelContainer.getContainer(level))
            .allocateSubLevel(UUID.randomUUID(), new Vector3d(x, 70, z), new Quaterniond());
        s.getPlot().setBlock(s.getPlot().getCenterBlock(), Blocks.OBSIDIAN.defaultBlockState());
        return s;
    }

    static ClientSubLevelContainer on(ResourceKey<Level> dim) {
        return SubLevelContainer.getContainer(ClientWorldLoader.getOptionalWorld(dim));
    }

    /**
     * Ticks at least once and stops on a tick count divisible by 10, so from tick 23 it runs to 30
     * and from 30 to 40; it returns the output of those ticks.
     */
    static String untilRescan() {
        return TestGame.captureOutput(() -> {
            do t.game.tick(); while (t.game.server.getTickCount() % 10 != 0);
        });
    }

    /**
     * Counts literal occurrences: the -1 limit keeps a trailing empty piece, so "x sent craft"
     * split on "sent craft" gives two pieces and a count of 1.
     */
    static int count(String out, String what) {
        return out.split(java.util.regex.Pattern.quote(what), -1).length - 1;
    }

    @BeforeAll
    static void place() throws Exception {
        t = TestGame.get();
        p = t.game.joinPlayer("P", t.overworld, new Vec3(0.5, 64, 0.5));
        ChunkMapViewersTest.portal(t.overworld, new Vec3(4, 64, 0), t.nether, new Vec3(1000, 64, 1000));
        // Nine crafts in a row at z = 1010, from x = 1000 to x = 1032, near the portal's
        // destination (1000, 64, 1000).
        for (int i = 0; i < 9; i++) crafts.add(craft(t.nether, 1000 + 4 * i, 1010));
        // One craft in the player's own overworld, away from the portal.
        craft(t.overworld, -20, -20);
    }

    @Test
    @Order(1)
    void craftsSeenThroughAPortalAreSyncedPosedToppedUpAndStopped() {
        String out = untilRescan();
        ClientSubLevelContainer nether = on(Level.NETHER);
        ClientLevel world = ClientWorldLoader.getOptionalWorld(Level.NETHER);
        assertNotSame(world, t.game.client.level);
        // Only 8 of the 9 nether crafts reach the portal-side client world, and one sync message
        // is logged for each of them.
        assertEquals(8, nether.getAllSubLevels().size());
        assertEquals(8, count(out, "sent craft"));
        ClientSubLevel c = nether.getAllSubLevels().get(0);
        ServerSubLevel s = crafts.stream().filter(x -> x.getUniqueId().equals(c.getUniqueId())).findFirst().orElseThrow();
        BlockPos center = s.getPlot().getCenterBlock();
        assertTrue(c.isFinalized());
        assertEquals(Blocks.OBSIDIAN, world.getBlockState(center).getBlock());
        // A pose change reaches the client sub-level after a single tick.
        s.setPose(new Pose3d(new Vector3d(1001, 75, 1011), new Quaterniond().rotateY(1), s.logicalPose().rotationPoint()));
        t.game.tick();
        assertEquals(new Vector3d(1001, 75, 1011), c.logicalPose().position());
        // A block 16 blocks east of the center lies in another plot chunk; it arrives at the next
        // rescan as a late chunk top-up.
        s.getPlot().setBlock(center.offset(16, 0, 0), Blocks.OBSIDIAN.defaultBlockState());
        out = untilRescan();
        assertTrue(out.contains("topped up 1 late plot chunk(s)"), out);
        assertEquals(Blocks.OBSIDIAN, world.getBlockState(center.offset(16, 0, 0)).getBlock());
        // the portal-side container ticks with the player's one, not while the game is paused
        c.markRemoved();
        // While the game is paused the removed client sub-level stays, and one unpaused tick drops
        // it.
        t.game.client.setPaused(true);
        t.game.tick();
        assertTrue(nether.getAllSubLevels().contains(c));
        t.game.client.setPaused(false);
        t.game.tick();
        assertFalse(nether.getAllSubLevels().contains(c));
        // With the portal discarded, the next rescan removes every client sub-level of the nether.
        t.overworld.getEntitiesOfClass(velretix.imm_ptl.core.portal.Portal.class, p.getBoundingBox().inflate(20)).get(0).discard();
        untilRescan();
        assertEquals(List.of(), nether.getAllSubLevels());
    }

    @Test
    @Order(2)
    void onADimensionChangeTheClientIsClearedAndTheNewDimensionsCraftsResynced() {
        ChunkMapViewersTest.portal(t.overworld, new Vec3(4, 64, 0), t.nether, new Vec3(1000, 64, 1000));
        untilRescan();
        ClientSubLevelContainer nether = on(Level.NETHER), overworld = on(Level.OVERWORLD);
        assertEquals(8, nether.getAllSubLevels().size());
        assertEquals(1, overworld.getAllSubLevels().size());
        // P goes to the nether, near the crafts: its client switches world and drops every client sub-level at once
        p.teleportTo(t.nether, 1000, 64, 1000, 0, 0);
        assertSame(ClientWorldLoader.getOptionalWorld(Level.NETHER), t.game.client.level);
        assertEquals(List.of(), nether.getAllSubLevels());
        assertEquals(List.of(), overworld.getAllSubLevels());
        String out = untilRescan();
        // After the switch the nether is the player's own world, so all nine crafts are synced,
        // not only the eight seen through the portal.
        assertTrue(out.contains("re-synced 9 craft into minecraft:the_nether"), out);
        assertEquals(9, nether.getAllSubLevels().size());
        // a second start-tracking for an occupied plot replaces the stale client sub-level
        out = TestGame.captureOutput(() -> ((ServerSubLevelContainer) SubLevelContainer.getContainer(t.nether))
            .trackingSystem().sendFullSync(p, crafts.get(0), null));
        assertEquals(1, count(out, "replacing stale sub-level"), out);
        // The count stays 9 because the stale entry is replaced, not added to.
        assertEquals(9, nether.getAllSubLevels().size());
    }

    @AfterAll
    static void noTransformErrors() {
        assertEquals(List.of(), MixinAgent.TRANSFORM_ERRORS);
    }
}
