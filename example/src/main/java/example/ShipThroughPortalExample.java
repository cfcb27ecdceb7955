package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.fml.loading.StandInGame;
import org.joml.Quaterniond;
import org.joml.Vector3d;

import velretix.imm_ptl.core.portal.Portal;

/**
 * The host's part only: starts the stand-in game with the mod, makes the overworld and the nether,
 * a portal in each leading to the other, and a small ship in the overworld sailing into its
 * portal, then runs the game for a few hundred ticks. Everything else printed comes from the mod.
 */
public final class ShipThroughPortalExample {
    /**
     * Exits with status 1 when any class failed to transform during loading or the run, even if
     * the ship crossed.
     */
    public static void main(String[] args) throws Exception {
        StandInGame game = StandInGame.start(Files.createTempDirectory("imm_ptl_example"));
        ServerLevel overworld = game.addLevel(Level.OVERWORLD);
        ServerLevel nether = game.addLevel(Level.NETHER);
        // A 4x6 portal facing +x at x=10 in the overworld, leading to x=100 in the nether, and back.
        placePortal(overworld, new Vec3(10, 70, 0), new Vec3(0, 0, 1), Level.NETHER, new Vec3(100, 70, 0));
        // The return portal's width axis is reversed and its height axis is the same, so it faces
        // the opposite way from the portal it leads back to.
        placePortal(nether, new Vec3(100, 70, 0), new Vec3(0, 0, -1), Level.OVERWORLD, new Vec3(10, 70, 0));

        ServerSubLevelContainer ships = SubLevelContainer.getContainer(overworld);
        // The ship starts at x=11, one block in front of the portal plane at x=10.
        ServerSubLevel ship = ships.allocateSubLevel(UUID.randomUUID(), new Vector3d(11, 70, 0), new Quaterniond());
        BlockPos center = ship.getPlot().getCenterBlock();
        // A 3x3 floor of obsidian around the plot center, nine blocks with x and z offsets from -1
        // to 1.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) ship.getPlot().setBlock(center.offset(x, 0, z), Blocks.OBSIDIAN.defaultBlockState());
        }
        System.out.println("[Example] transform errors so far: " + MixinAgent.TRANSFORM_ERRORS.size()
            + "; ship " + ship.getUniqueId() + " placed in the overworld");

        // 300 ticks is 15 seconds of game time at 20 ticks per second.
        game.run(300);

        // Both counts show which side the ship ended on.
        ServerSubLevelContainer netherShips = SubLevelContainer.getContainer(nether);
        System.out.println("[Example] ships in the overworld: " + ships.getAllSubLevels().size()
            + ", in the nether: " + netherShips.getAllSubLevels().size()
            + "; transform errors: " + MixinAgent.TRANSFORM_ERRORS.size());
        if (!MixinAgent.TRANSFORM_ERRORS.isEmpty()) System.exit(1);
    }

    private static void placePortal(ServerLevel level, Vec3 origin, Vec3 axisW, net.minecraft.resources.ResourceKey<Level> dest, Vec3 destPos) {
        Portal portal = Portal.ENTITY_TYPE.create(level);
        portal.setPos(origin);
        // Width 4 along axisW, height 6 along +y.
        portal.setOrientationAndSize(axisW, new Vec3(0, 1, 0), 4, 6);
        portal.setDestination(dest, destPos);
        level.addFreshEntity(portal);
    }
}
