/*
 * Tests ship sub-levels crossing portals from the overworld into the nether. It checks where they
 * arrive and how a portal's rotation turns their position, velocity, orientation and riders, and
 * that the journal entry exists only during the move. It also covers when scans run or are held
 * back, the cases that leave a ship alone, and how riders, seats, stacked passengers and Create
 * machines are carried. Each test builds its own scene in a separate z row on the shared game,
 * mostly through ShipScene's ship, gate and crossed helpers.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.List;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.contraptions.actors.seat.*;
import com.simibubi.create.content.contraptions.bearing.*;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import dev.leo.sableplayerragdoll.api.*;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.*;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;

import velretix.imm_ptl.core.ducks.IEServerChunkCache;
import velretix.q_misc_util.my_util.DQuaternion;

class ShipThroughPortalTest extends ShipScene {
    @Test
    void shipsCrossTurnedByTheirPortalJournaledDuringTheMove() throws Exception {
        var t = TestGame.get();
        var ship = ship(t.overworld, 0);
        // The journal entry for this ship is a file named by its id in the world's pending ship
        // moves folder.
        var entry = t.game.server.getWorldPath(LevelResource.ROOT).resolve("data/immersive_portals/pending_ship_moves/" + ship.getUniqueId() + ".nbt");
        boolean[] entryDuringMove = {false};
        // A block whose onRemove records whether the journal entry exists at the moment the source
        // plot is cleared.
        Block probe = new Block(BlockBehaviour.Properties.of()) {
            @Override
            public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
                entryDuringMove[0] |= Files.exists(entry); // the source plot is cleared mid-move
            }
        };
        ship.getPlot().setBlock(ship.getPlot().getCenterBlock().offset(0, 1, 0), probe.defaultBlockState());
        gate(t, 0);
        var arrived = crossed(t, ship);
        // 3 wide: 1.5 + 2 past the destination plane, along the content direction +x
        assertVec(new Vec3(104.5, 70, 0), pos(arrived));
        assertNull(ships(t.overworld).getSubLevel(ship.getUniqueId()));
        assertSame(probe, t.nether.getBlockState(arrived.getPlot().getCenterBlock().offset(0, 1, 0)).getBlock());
        // The entry existed during the move and is gone after it.
        assertTrue(entryDuringMove[0] && !Files.exists(entry));
        assertTrue(out.contains("ship " + ship.getUniqueId() + " entered portal in minecraft:overworld -> minecraft:the_nether at (104.5, 70.0, 0.0)")
            && out.contains(" arrived in minecraft:the_nether (plot shift "), out);

        // The second ship moves at 20 along +x with a pig standing on its deck, and its gate is
        // turned 90 degrees about y by the quaternion (0, sqrt 0.5, 0, sqrt 0.5).
        var turned = ship(t.overworld, 500);
        turned.latestLinearVelocity.set(20, 0, 0);
        Entity rider = pig(t.overworld, new Vec3(11.5, 71, 500.5), 0);
        gate(t, 500).setRotation(new DQuaternion(0, Math.sqrt(0.5), 0, Math.sqrt(0.5)));
        arrived = crossed(t, turned);
        // the offset (1, 0, 0) turns to (0, 0, -1), and the ship comes out along -z
        assertVec(new Vec3(100, 70, 495.5), pos(arrived));
        // Velocity turns the same way, (20, 0, 0) becoming (0, 0, -20), and the rider's motion is
        // that velocity divided by 20, (0, 0, -1).
        assertVec(new Vec3(0, 0, -20), new Vec3(arrived.latestLinearVelocity.x, arrived.latestLinearVelocity.y, arrived.latestLinearVelocity.z));
        assertVec(new Vec3(0, 0, -1), t.nether.getEntity(rider.getUUID()).getDeltaMovement());
        // The hull's orientation ends as the gate's 90 degree turn about y.
        assertTrue(arrived.logicalPose().orientation().equals(new Quaterniond().rotateY(Math.PI / 2), 1e-9));
        assertTrue(out.contains("portal genuinely rotates; turning the hull to match"), out);
    }

    /**
     * Shows that a ship does not move during a physics step and moves only on ticks divisible by
     * 4. It goes through the portal whose front the hull is in, and not again until 100 ticks
     * after arriving.
     */
    @Test
    void scansEvery4thTickOutsidePhysicsMouthInFrontCooldown() throws Exception {
        var t = TestGame.get();
        var ship = ship(t.overworld, 1000);
        gate(t, 1000);
        portal(t.overworld, new Vec3(12, 70, 1000), Level.NETHER, new Vec3(300, 70, 1000)); // the hull is in front of this one
        // While this flag is set, the 8 ticks and the run to a multiple of 4 must not move the
        // ship.
        SubLevelPhysicsSystem.IN_PHYSICS_STEP = true;
        t.game.run(8);
        while (tick(t) % 4 != 0) t.game.tick();
        boolean movedInPhysics = ship.isRemoved();
        SubLevelPhysicsSystem.IN_PHYSICS_STEP = false;
        assertFalse(movedInPhysics);
        var arrived = crossed(t, ship);
        assertEquals(0, tick(t) % 4);
        // The ship came out of the x = 12 portal's destination near x = 300, not out of the gate's
        // destination near x = 100.
        assertVec(new Vec3(302.5, 70, 1000), pos(arrived));

        int moved = tick(t); // the ship was clear of any portal in the nether's scan of that tick
        portal(t.nether, pos(arrived), Level.OVERWORLD, new Vec3(500, 70, 1000));
        while (tick(t) < moved + 99) t.game.tick();
        // At tick moved + 99 the ship still stands unmoved in the new portal; the next tick,
        // reaching moved + 100, takes it back to the overworld, where it keeps its id.
        assertFalse(arrived.isRemoved());
        t.game.tick();
        assertNotNull(ships(t.overworld).getSubLevel(ship.getUniqueId()));
    }

    /**
     * The nether portal placed at the arrival point leads back, so the ship arrives inside its
     * mouth.
     */
    @Test
    void aShipInTheDestinationMouthIsSuppressedThenShovedClear() throws Exception {
        var t = TestGame.get();
        var ship = ship(t.overworld, 2000);
        gate(t, 2000);
        portal(t.nether, new Vec3(104.5, 70, 2000), Level.OVERWORLD, new Vec3(10, 70, 2000));
        var arrived = crossed(t, ship);
        // moved is the tick of arrival, and the loop below runs 200 ticks past it, twice the
        // cooldown seen in the scan test.
        int moved = tick(t);
        while (tick(t) < moved + 200) t.game.tick();
        assertFalse(arrived.isRemoved()); // past the cooldown, yet not carried back
        assertVec(new Vec3(104.5, 70, 2000), pos(arrived));
        // Within four more ticks the ship is pushed out; 200 ticks at 20 per second give the 10 s
        // in the log.
        String out = TestGame.captureOutput(() -> t.game.run(4));
        assertVec(new Vec3(100, 70, 2000), pos(arrived)); // 1.5 + 3 along the normal (-1, 0, 0)
        assertTrue(out.contains("was stuck in the portal mouth for 10s; shoved clear to (100.0, 70.0, 2000.0)"), out);
    }

    /**
     * Five decks, one per case, each in front of its own gate: a gate at scale 2, a gate marked
     * not teleportable, a portal to the End, a deck grown huge, and a ship flagged as a ragdoll.
     */
    @Test
    void scaledClosedDeadEndPortalsHugeSubLevelsRagdollsLeftAlone() throws Exception {
        var t = TestGame.get();
        ServerSubLevel[] s = new ServerSubLevel[5];
        for (int i = 0; i < 5; i++) s[i] = ship(t.overworld, 3000 + 100 * i);
        gate(t, 3000).setScale(2);
        gate(t, 3100).setTeleportable(false);
        portal(t.overworld, new Vec3(10, 70, 3200), Level.END, new Vec3(100, 70, 3200));
        gate(t, 3300);
        gate(t, 3400);
        BlockPos c = s[3].getPlot().getCenterBlock();
        // With these two blocks, the plot's contents reach from -60 to +66 around the center on
        // every axis.
        s[3].getPlot().setBlock(c.offset(-60, -60, -60), OBSIDIAN);
        s[3].getPlot().setBlock(c.offset(66, 66, 66), OBSIDIAN); // 127^3 > 2e6
        RagdollAPI.setRagdollSubLevel(s[4].getUniqueId(), true);
        // Any 12 ticks include at least three scan ticks, yet none of the five ships moves.
        t.game.run(12);
        for (ServerSubLevel ship : s) assertFalse(ship.isRemoved());
        // Clearing the ragdoll flag alone lets the last ship cross its ordinary gate.
        RagdollAPI.setRagdollSubLevel(s[4].getUniqueId(), false);
        assertNotNull(crossed(t, s[4]));
    }

    @Test
    void ridersArriveInPlaceAndPlayersAreSparedRagdolls() throws Exception {
        var t = TestGame.get();
        var ship = ship(t.overworld, 5000);
        BlockPos c = ship.getPlot().getCenterBlock();
        ship.getPlot().setBlock(c.offset(1100, 0, 0), OBSIDIAN); // its far end lies past the 1024 bound
        // The player stands on the deck at offset (0.5, 1, 0.5) from the ship position, facing yaw
        // 37.
        var player = t.game.joinPlayer("rider", t.overworld, new Vec3(11.5, 71, 5000.5));
        player.setYRot(37);
        // deckPig stands on the deck in world space, plotPig stands above the center block in the
        // plot's own coordinates, and farPig stands 1050.5 blocks east of the ship position, past
        // the bound.
        Entity deckPig = pig(t.overworld, new Vec3(10.5, 71, 5001.2), 90);
        Entity plotPig = pig(t.overworld, new Vec3(c.getX() + 0.5, c.getY() + 1, c.getZ() + 0.5), -45);
        Entity farPig = pig(t.overworld, new Vec3(1061.5, 71, 5000.5), 0);
        var portal = gate(t, 5000);
        var arrived = crossed(t, ship);
        int moved = tick(t);
        Vec3 at = pos(arrived);
        BlockPos nc = arrived.getPlot().getCenterBlock();
        Entity deck = t.nether.getEntity(deckPig.getUUID()), plot = t.nether.getEntity(plotPig.getUUID());
        assertSame(t.nether, player.level());
        // Riders keep their offsets from the ship position and their yaw.
        assertVec(at.add(0.5, 1, 0.5), player.position());
        assertVec(at.add(-0.5, 1, 1.2), deck.position());
        assertVec(new Vec3(nc.getX() + 0.5, nc.getY() + 1, nc.getZ() + 0.5), plot.position());
        assertEquals(List.of(37f, 90f, -45f), List.of(player.getYRot(), deck.getYRot(), plot.getYRot()));
        // The far pig and the portal itself stay in the overworld.
        assertTrue(t.overworld.getEntity(farPig.getUUID()) == farPig && t.overworld.getEntity(portal.getUUID()) == portal);
        while (tick(t) < moved + 100) t.game.tick();
        // At tick moved + 100 a ragdoll start for the player is still cancelled; one tick later it
        // is allowed.
        assertTrue(NeoForge.EVENT_BUS.post(new RagdollStartEvent(player)).isCanceled());
        t.game.tick();
        assertFalse(NeoForge.EVENT_BUS.post(new RagdollStartEvent(player)).isCanceled());
    }

    @Test
    void seatedPlayersAreReseatedAndPassengersFollowTheirVehicle() throws Exception {
        var t = TestGame.get();
        var ship = ship(t.overworld, 6000);
        // The seat sits on the deck at center + (1, 1, 0).
        BlockPos seatAt = ship.getPlot().getCenterBlock().offset(1, 1, 0);
        ship.getPlot().setBlock(seatAt, new SeatBlock(BlockBehaviour.Properties.of()).defaultBlockState());
        var player = t.game.joinPlayer("sitter", t.overworld, new Vec3(12.5, 71, 6000.5));
        SeatBlock.sitDown(t.overworld, seatAt, player);
        // horse carries jockey, which carries top, while carrier, a player, carries the pig named
        // carried.
        Entity horse = pig(t.overworld, new Vec3(10.5, 71, 6001.5), 0), jockey = pig(t.overworld, horse.position(), 0);
        Entity top = pig(t.overworld, horse.position(), 0), carried = pig(t.overworld, new Vec3(10.5, 71, 5999.5), 0);
        var carrier = t.game.joinPlayer("carrier", t.overworld, carried.position());
        jockey.startRiding(horse, true);
        top.startRiding(jockey, true);
        carried.startRiding(carrier, true);
        t.game.tick(); // the sitter now sits at its seat, in the plot
        gate(t, 6000);
        var arrived = crossed(t, ship);
        BlockPos newSeat = seatAt.offset(shift(ship, arrived));
        assertFalse(player.isPassenger()); // its seat entity went with the old plot
        assertVec(pos(arrived).add(0, 1, 0), player.position());
        // The stack is found in the nether by id, with each rider still on its vehicle.
        assertEquals(horse.getUUID(), t.nether.getEntity(jockey.getUUID()).getVehicle().getUUID());
        Entity newTop = t.nether.getEntity(top.getUUID()); // the whole stack goes as a unit
        assertTrue(newTop.getVehicle().getUUID().equals(jockey.getUUID()) && newTop.position().equals(newTop.getVehicle().position()));
        assertSame(carrier, t.nether.getEntity(carried.getUUID()).getVehicle()); // so does a player with its rider
        t.game.run(12);
        // After 12 ticks the player rides a seat entity at the seat's new position, and a chunk
        // ticket of type imm_ptl_seated_rider is held on that chunk.
        assertTrue(player.getVehicle() instanceof SeatEntity seat && seat.blockPosition().equals(newSeat), "" + player.getVehicle());
        assertTrue(((IEServerChunkCache) t.nether.getChunkSource()).ip_getDistanceManager().getTickets(new ChunkPos(newSeat).toLong()).stream()
            .anyMatch(k -> k.type().toString().equals("imm_ptl_seated_rider")));
    }

    /**
     * Assembles a mechanical bearing and a clockwork bearing, runs a piston and places a glue box
     * around the center. It then checks that the old machines stop and vanish, and that the
     * bearings and glue come back in the new plot.
     */
    @Test
    void createMachinesAreTakenDownAndPutBackShifted() throws Exception {
        var t = TestGame.get();
        var ship = ship(t.overworld, 7000);
        BlockPos c = ship.getPlot().getCenterBlock(), mechAt = c.offset(-1, 0, -1), clockAt = c.offset(1, 0, -1), pistonAt = c.offset(0, 0, 1);
        var mech = AllBlockEntityTypes.MECHANICAL_BEARING.create(mechAt, OBSIDIAN);
        var clock = AllBlockEntityTypes.CLOCKWORK_BEARING.create(clockAt, OBSIDIAN);
        var piston = AllBlockEntityTypes.MECHANICAL_PISTON.create(pistonAt, OBSIDIAN);
        List.of(mech, clock, piston).forEach(t.overworld::setBlockEntity);
        mech.assemble();
        clock.assemble();
        piston.running = true;
        Entity contraption = mech.getMovedContraption();
        var glue = new SuperGlueEntity(t.overworld, new AABB(c).inflate(1));
        t.overworld.addFreshEntity(glue);
        gate(t, 7000);
        var arrived = crossed(t, ship);
        BlockPos d = shift(ship, arrived);
        // Every old machine is stopped, and its contraption and the glue are removed.
        assertFalse(mech.isRunning() || clock.isRunning() || piston.running || contraption.isAlive() || glue.isAlive());
        assertNull(t.nether.getEntity(contraption.getUUID())); // taken down, so not carried as a rider
        var newMech = (MechanicalBearingBlockEntity) t.nether.getBlockEntity(mechAt.offset(d));
        // The new bearing runs with its contraption in the nether and with reActivateSource set.
        assertTrue(newMech.isRunning() && newMech.getMovedContraption().level() == t.nether && newMech.reActivateSource);
        assertTrue(((ClockworkBearingBlockEntity) t.nether.getBlockEntity(clockAt.offset(d))).isRunning());
        AABB movedBox = new AABB(c.offset(d)).inflate(1);
        // The recreated glue must cover the shifted box, compared through the printed form of both
        // boxes.
        assertEquals(movedBox.toString(), t.nether.getEntitiesOfClass(SuperGlueEntity.class, movedBox).get(0).getBoundingBox().toString());
    }
}
