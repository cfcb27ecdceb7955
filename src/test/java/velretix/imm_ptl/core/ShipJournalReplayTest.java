/*
 * Tests the replay of ship-move journal entries at server start. An entry written by
 * IPShipTeleportJournal.write for a ship found in neither its source nor its destination level is
 * rebuilt in the destination from its serialized data. Entries for ships still present in either
 * level are dropped without copying, and the journal folder ends empty. A second test repeats the
 * recovery in a fresh JVM launched on a separate world folder, running this class's main as the
 * restarted game.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInGame;
import org.junit.jupiter.api.Test;

import velretix.imm_ptl.core.compat.sable_integration.IPShipTeleportJournal;

class ShipJournalReplayTest extends ShipScene {
    @Test
    void crashLeftoversAreReplayedAtStartRecreatingOnlyShipsMissingFromBothSides() throws Exception {
        var t = TestGame.get();
        // Three decks in separate rows: lost and atSrc in the overworld, and atDest already in the
        // nether, each journaled as moving from the overworld to the nether.
        ServerSubLevel lost = ship(t.overworld, 0), atDest = ship(t.nether, 100), atSrc = ship(t.overworld, 200);
        for (ServerSubLevel s : new ServerSubLevel[]{lost, atDest, atSrc}) {
            IPShipTeleportJournal.write(t.game.server, s.getUniqueId(), Level.OVERWORLD.location(), Level.NETHER.location(), -64,
                SubLevelSerializer.toData(s));
        }
        // the crash came after the lost ship left its source
        ships(t.overworld).removeSubLevel(lost.getPlot().plotPos.x, 0, SubLevelRemovalReason.REMOVED);
        // The first tick replays the journal.
        String out = TestGame.captureOutput(() -> t.game.tick());
        var recovered = ships(t.nether).getSubLevel(lost.getUniqueId());
        // The recovered ship keeps its source position, (11, 70, 0); the block at center + (1, 0,
        // 1) is a deck corner restored from the serialized data.
        assertVec(new Vec3(11, 70, 0), pos(recovered));
        assertSame(Blocks.OBSIDIAN, t.nether.getBlockState(recovered.getPlot().getCenterBlock().offset(1, 0, 1)).getBlock());
        // atDest is not duplicated in the nether, and atSrc is not copied into it.
        assertEquals(1, ships(t.nether).getAllSubLevels().stream().filter(s -> s.getUniqueId().equals(atDest.getUniqueId())).count());
        assertNotNull(ships(t.overworld).getSubLevel(atSrc.getUniqueId()));
        assertNull(ships(t.nether).getSubLevel(atSrc.getUniqueId()));
        try (var left = Files.list(t.game.server.getWorldPath(LevelResource.ROOT).resolve("data/immersive_portals/pending_ship_moves"))) {
            assertEquals(0, left.count());
        }
        assertTrue(out.contains("journal: scanning 3 pending ship move(s)") && out.contains("journal: recovered ship " + lost.getUniqueId()), out);
    }

    @Test
    void aShipLostInACrashComesBackWithItsBlocksAndBearingOnTheNextStartInANewJvm() throws Exception {
        var t = TestGame.get();
        ServerSubLevel lost = ship(t.overworld, 300);
        t.overworld.setBlockEntity(AllBlockEntityTypes.MECHANICAL_BEARING.create(lost.getPlot().getCenterBlock().offset(-1, 0, 1), OBSIDIAN));
        // A separate server on a temporary folder holds the journal, so the child process starts
        // on a world that only this test wrote to.
        MinecraftServer crashed = new MinecraftServer(Files.createTempDirectory("imm_ptl_restart"));
        Path world = crashed.getWorldPath(LevelResource.ROOT);
        IPShipTeleportJournal.write(crashed, lost.getUniqueId(), Level.OVERWORLD.location(), Level.NETHER.location(), -64,
            SubLevelSerializer.toData(lost));
        // The child runs the same java executable with this JVM's arguments and classpath, and
        // main receives the world folder and the ship id.
        List<String> cmd = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow()));
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), getClass().getName(), world.toString(), lost.getUniqueId().toString()));
        Process next = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // readAllBytes returns once the child closes its output; stderr is merged into that
        // output, so a failure's trace shows in the assertion message.
        String out = new String(next.getInputStream().readAllBytes());
        assertTrue(out.contains("recovered block: Block{minecraft:obsidian}, bearing: true"), out);
        try (var left = Files.list(world.resolve("data/immersive_portals/pending_ship_moves"))) {
            assertEquals(0, left.count(), out);
        }
    }

    /** The next start after the crash: the game on the same world folder, one tick. */
    public static void main(String[] args) throws Exception {
        StandInGame game = StandInGame.start(Path.of(args[0]));
        game.addLevel(Level.OVERWORLD);
        ServerLevel nether = game.addLevel(Level.NETHER);
        game.tick();
        var ship = ships(nether).getSubLevel(UUID.fromString(args[1]));
        BlockPos c = ship.getPlot().getCenterBlock();
        System.out.println("recovered block: " + nether.getBlockState(c.offset(1, 0, 1)).getBlock()
            + ", bearing: " + (nether.getBlockEntity(c.offset(-1, 0, 1)) instanceof MechanicalBearingBlockEntity));
        // The parent checks only this output, not the exit status.
        System.exit(0);
    }
}
