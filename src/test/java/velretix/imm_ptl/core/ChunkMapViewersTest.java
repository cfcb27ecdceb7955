/*
 * Tests that a level's chunk map counts a player as watching a chunk both from the player's own
 * position and through a portal whose destination lies near that chunk, listing each player once.
 * It also tests that a ship's tracked entities are dropped from their viewers and then sent to
 * them again around a full sync. Both tests share the game from TestGame.get, and an after-all
 * check requires that no mixin transform error was recorded.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import velretix.imm_ptl.core.ducks.IEChunkMap;
import velretix.imm_ptl.core.portal.Portal;

class ChunkMapViewersTest {
    /**
     * Adds a live portal 2 blocks wide along z and 3 high along y at the given spot, leading to
     * the given point of the destination level; the other portal tests reuse it.
     */
    static Portal portal(Level level, Vec3 at, Level dest, Vec3 to) {
        Portal p = new Portal(Portal.ENTITY_TYPE, level);
        p.setPos(at);
        p.setOrientationAndSize(new Vec3(0, 0, 1), new Vec3(0, 1, 0), 2, 3);
        p.setDestination(dest.dimension(), to);
        level.addFreshEntity(p);
        return p;
    }

    @Test
    void chunkMapPlayersMergePortalViewersAndItsOwnEachOnce() throws Exception {
        TestGame t = TestGame.get();
        ServerPlayer a = t.game.joinPlayer("A", t.overworld, new Vec3(0.5, 64, 0.5));
        ServerPlayer b = t.game.joinPlayer("B", t.nether, new Vec3(-40, 64, 0.5));
        ServerPlayer c = t.game.joinPlayer("C", t.overworld, new Vec3(48.5, 64, 0.5));
        // The nether portal leads to overworld x = 320, which is chunk 20, so B's view through it
        // centers there: chunk 10 is 10 chunks away, chunk 23 is 3 chunks away, and chunk 31 is 11
        // chunks away and out of reach.
        portal(t.nether, new Vec3(2, 64, 0), t.overworld, new Vec3(320, 64, 0));
        // A ServerPlayer built directly and added as an entity instead of joined; it stands in
        // chunk 5, 5 chunks from chunk 10.
        ServerPlayer fake = new ServerPlayer(t.game.server, t.overworld, "F");
        fake.setPos(80, 64, 0);
        t.overworld.addFreshEntity(fake);
        ChunkMap map = t.overworld.getChunkSource().chunkMap;
        // A sees chunk 10 at the edge of its view, B through the portal (10 chunks past its destination),
        // C from 7 chunks away, F only in the chunk map
        assertEquals(Set.of(a, b, c, fake), Set.copyOf(map.getPlayers(new ChunkPos(10, 0), false)));
        // The count of 4 shows that the merged list holds no duplicates, which the set copy above
        // would hide.
        assertEquals(4, map.getPlayers(new ChunkPos(10, 0), false).size());
        // With the edge-only flag, C and F fall away; A and B are each exactly 10 chunks from
        // chunk 10.
        assertEquals(Set.of(a, b), Set.copyOf(map.getPlayers(new ChunkPos(10, 0), true)));
        // Chunk 23 is 23, 20 and 18 chunks from A, C and F, so only B's view through the portal
        // reaches it.
        assertEquals(Set.of(b), Set.copyOf(map.getPlayers(new ChunkPos(23, 1), false)));
        assertEquals(Set.of(), Set.copyOf(map.getPlayers(new ChunkPos(31, 0), false)));
        // Viewing through a portal adds no watcher to the nether's own chunk 20; B stands in
        // nether chunk -3.
        assertEquals(Set.of(), Set.copyOf(t.nether.getChunkSource().chunkMap.getPlayers(new ChunkPos(20, 0), false)));
    }

    @Test
    void aFullSyncRespawnsTheShipsEntitiesForItsViewers() throws Exception {
        TestGame t = TestGame.get();
        ServerSubLevelContainer c = SubLevelContainer.getContainer(t.overworld);
        UUID id = UUID.randomUUID();
        BlockPos center = new BlockPos(1_600_640, 64, 1_600_640);
        ServerSubLevel ship = c.allocateSubLevel(id, new Vector3d(center.getX(), 64, center.getZ()), new Quaterniond());
        // The pig and the viewer are placed relative to the plot's own center block, not the
        // requested position.
        center = ship.getPlot().getCenterBlock();
        ship.getPlot().setBlock(center, net.minecraft.world.level.block.Blocks.OBSIDIAN.defaultBlockState());
        Entity pig = EntityType.PIG.create(t.overworld);
        pig.setPos(center.getX() + 2, 65, center.getZ());
        t.overworld.addFreshEntity(pig);
        // V stands 136 blocks (8.5 chunks) west of the plot center, close enough to see the pig.
        ServerPlayer v = t.game.joinPlayer("V", t.overworld, new Vec3(center.getX() - 136, 64, center.getZ()));
        Object tracker = ((IEChunkMap) t.overworld.getChunkSource().chunkMap).ip_getEntityTrackerMap().get(pig.getId());
        // seenBy is read by reflection once, and the same set object is checked after each tick,
        // so it shows the tracker's live state.
        Field f = tracker.getClass().getDeclaredField("seenBy");
        f.setAccessible(true);
        Set<?> seenBy = (Set<?>) f.get(tracker);
        assertEquals(Set.of(v), seenBy);
        // The first tick after V joined runs the full sync, which logs the respawn and empties
        // seenBy; the tick after that adds V back.
        String out = TestGame.captureOutput(() -> t.game.tick());
        assertTrue(out.contains("respawning 1 ship entities"), out);
        assertEquals(Set.of(), seenBy);
        t.game.tick();
        assertEquals(Set.of(v), seenBy);
    }

    @AfterAll
    static void noTransformErrors() {
        assertEquals(java.util.List.of(), MixinAgent.TRANSFORM_ERRORS);
    }
}
