/*
 * Checks that, with Sable marked absent, twelve ticks beside a gate leave the ship in place, print
 * the disabled notice exactly once and never log the traversal as active.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;

class ShipTraversalWithoutSableTest extends ShipScene {
    @Test
    void withoutSableTheTraversalSaysSoOnceAndDoesNothing() throws Exception {
        ModList.get().setLoaded("sable", false);
        var t = TestGame.get();
        var ship = ship(t.overworld, 0);
        gate(t, 0);
        String out = TestGame.captureOutput(() -> t.game.run(12));
        assertFalse(ship.isRemoved());
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences, even at the end of the output.
        assertEquals(1, out.split("sable not present; ship portal traversal disabled", -1).length - 1, out);
        assertFalse(out.contains("[IPShipPortal] active"), out);
    }
}
