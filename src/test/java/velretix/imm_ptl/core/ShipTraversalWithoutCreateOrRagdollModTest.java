/*
 * Checks that, with Create and the ragdoll mod marked as not loaded, a ship carrying an assembled
 * mechanical bearing still crosses the gate from the overworld into the nether and takes its
 * player along, while none of those mods' handling takes part. The original bearing keeps running,
 * and its copy in the nether is neither running nor marked to reactivate. A ragdoll start event is
 * not cancelled. Neither mod's log tag appears in out, which is not declared here and so comes
 * from ShipScene.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.api.RagdollStartEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class ShipTraversalWithoutCreateOrRagdollModTest extends ShipScene {
    @Test
    void withoutCreateOrTheRagdollModNoneOfTheirPartsIsReached() throws Exception {
        // Both mods are marked absent before the game is fetched or built, so any presence check
        // made afterwards sees them missing.
        ModList.get().setLoaded("create", false);
        ModList.get().setLoaded("sable_player_ragdoll", false);
        var t = TestGame.get();
        var ship = ship(t.overworld, 0);
        BlockPos at = ship.getPlot().getCenterBlock();
        var mech = AllBlockEntityTypes.MECHANICAL_BEARING.create(at, OBSIDIAN);
        t.overworld.setBlockEntity(mech);
        mech.assemble();
        var player = t.game.joinPlayer("p", t.overworld, new Vec3(10.5, 71, -0.5));
        // Marks the ship as a ragdoll sub-level; the crossing must ignore this mark.
        RagdollAPI.setRagdollSubLevel(ship.getUniqueId(), true);
        gate(t, 0);
        var arrived = crossed(t, ship);
        assertNotNull(arrived); // the ragdoll mark means nothing without the mod
        assertTrue(mech.isRunning());
        // The bearing's copy is looked up at its old position moved by shift(ship, arrived).
        var moved = (MechanicalBearingBlockEntity) t.nether.getBlockEntity(at.offset(shift(ship, arrived)));
        assertFalse(moved.isRunning() || moved.reActivateSource);
        assertSame(t.nether, player.level());
        assertFalse(NeoForge.EVENT_BUS.post(new RagdollStartEvent(player)).isCanceled());
        assertFalse(out.contains("[IPShipPortal] create:") || out.contains("[IPShipRagdoll]"), out);
    }
}
