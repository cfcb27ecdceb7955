package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import velretix.imm_ptl.core.compat.sable_integration.IPShipTeleportJournal;

class ShipJournalReplayTest extends ShipScene {
    @Test
    void crashLeftoversAreReplayedAtStartRecreatingOnlyShipsMissingFromBothSides() throws Exception {
        var t = TestGame.get();
        ServerSubLevel lost = ship(t.overworld, 0), atDest = ship(t.nether, 100), atSrc = ship(t.overworld, 200);
        for (ServerSubLevel s : new ServerSubLevel[]{lost, atDest, atSrc}) {
            IPShipTeleportJournal.write(t.game.server, s.getUniqueId(), Level.OVERWORLD.location(), Level.NETHER.location(), -64,
                SubLevelSerializer.toData(s));
        }
        // the crash came after the lost ship left its source
        ships(t.overworld).removeSubLevel(lost.getPlot().plotPos.x, 0, SubLevelRemovalReason.REMOVED);
        String out = TestGame.captureOutput(() -> t.game.tick());
        var recovered = ships(t.nether).getSubLevel(lost.getUniqueId());
        assertVec(new Vec3(11, 70, 0), pos(recovered));
        assertSame(Blocks.OBSIDIAN, t.nether.getBlockState(recovered.getPlot().getCenterBlock().offset(1, 0, 1)).getBlock());
        assertEquals(1, ships(t.nether).getAllSubLevels().stream().filter(s -> s.getUniqueId().equals(atDest.getUniqueId())).count());
        assertNotNull(ships(t.overworld).getSubLevel(atSrc.getUniqueId()));
        assertNull(ships(t.nether).getSubLevel(atSrc.getUniqueId()));
        try (var left = Files.list(t.game.server.getWorldPath(LevelResource.ROOT).resolve("data/immersive_portals/pending_ship_moves"))) {
            assertEquals(0, left.count());
        }
        assertTrue(out.contains("journal: scanning 3 pending ship move(s)") && out.contains("journal: recovered ship " + lost.getUniqueId()), out);
    }
}
