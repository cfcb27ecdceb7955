/*
 * Drives a player through portals between the overworld and the nether on one shared test game.
 * The tests run in @Order sequence: first payload registration and codecs, join configuration and
 * portal sync to the client; then walking through portal a; then Create train riders. Later tests
 * rely on earlier ones: the walk leaves the player in the nether for the train test, and portal d
 * is created in an order-1 test. walk and place move the client player and tick the game; outcomes
 * are read from the captured log and from the server player's level and position.
 */
package velretix.imm_ptl.core.teleportation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.*;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.TestGame;
import velretix.imm_ptl.core.network.ImmPtlNetworkConfig.*;
import velretix.imm_ptl.core.network.ImmPtlNetworking.*;
import velretix.imm_ptl.core.portal.Portal;
import velretix.q_misc_util.dimension.DimensionIntId;
import velretix.q_misc_util.my_util.DQuaternion;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerPortalTest {
    static TestGame t;
    static ServerPlayer sp;
    /**
     * a (overworld x 20) and b (nether x 100) lead to each other; d is assigned in
     * portalsReachTheClientWorldOfTheirDimension.
     */
    static Portal a, b, d;

    @BeforeAll
    static void join() throws Exception {
        t = TestGame.get();
        a = portal(t.overworld, new Vec3(20, 70, 0), new Vec3(0, 0, 1), Level.NETHER, new Vec3(100, 70, 0));
        b = portal(t.nether, new Vec3(100, 70, 0), new Vec3(0, 0, -1), Level.OVERWORLD, new Vec3(20, 70, 0));
        // The player starts two blocks short of portal a on the x axis.
        sp = t.game.joinPlayer("walker", t.overworld, new Vec3(18, 69, 0));
    }

    @AfterAll
    static void noTransformErrors() {
        assertEquals(List.of(), MixinAgent.TRANSFORM_ERRORS);
    }

    /**
     * Builds a 4-wide, 6-high portal with width along axisW and height along +y, then spawns it. A
     * portal in a world with no player reaches the client only later, as
     * portalsReachTheClientWorldOfTheirDimension checks.
     */
    static Portal portal(ServerLevel level, Vec3 origin, Vec3 axisW, ResourceKey<Level> dest, Vec3 destPos) {
        Portal p = Portal.ENTITY_TYPE.create(level);
        p.setPos(origin);
        p.setOrientationAndSize(axisW, new Vec3(0, 1, 0), 4, 6);
        p.setDestination(dest, destPos);
        level.addFreshEntity(p);
        return p;
    }

    static LocalPlayer lp() {
        return t.game.client.player;
    }

    /**
     * Moves the client player dx along x before each of ticks game ticks and returns the captured
     * output. For example, 8 steps of 0.5 cover 4 blocks.
     */
    static String walk(double dx, int ticks) {
        return TestGame.captureOutput(() -> {
            for (int i = 0; i < ticks; i++) {
                lp().setPos(lp().position().add(dx, 0, 0));
                t.game.tick();
            }
        });
    }

    /**
     * Puts the client player at (x, 69, z) and ticks once, so the server sees the new position
     * before the next step.
     */
    static void place(double x, double z) {
        lp().setPos(new Vec3(x, 69, z));
        t.game.tick();
    }

    /**
     * Looks up the client copy by UUID and compares it with the server portal. The probe point is
     * off the origin, so rotation and scale differences change its transformed value.
     */
    static void assertClientHas(ClientLevel world, Portal p) {
        Portal c = (Portal) world.getEntity(p.getUUID());
        Vec3 probe = p.getOriginPos().add(0.3, 1, -0.7);
        assertEquals(p.transformPoint(probe), c.transformPoint(probe));
        assertEquals(p.getBoundingBox().toString(), c.getBoundingBox().toString());
        assertEquals(p.getDestDim(), c.getDestDim());
        assertEquals(p.getTeleportable(), c.getTeleportable());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object roundTrip(CustomPacketPayload p) {
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec) NetworkRegistry.get(p.type().id()).codec();
        FriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, p);
        Object decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return decoded;
    }

    @Test
    @Order(1)
    void payloadsAreRegisteredWithHandlersAndCodecs() {
        // Each row is id, flow and phase; "i:r" is checked as written.
        String[][] expected = {{"immersive_portals_core:config_start", "TO_CLIENT", "CONFIGURATION"},
            {"immersive_portals_core:config_complete", "TO_SERVER", "CONFIGURATION"}, {"immersive_portals_core:teleport", "TO_SERVER", "PLAY"},
            {"immersive_portals_core:global_portal_sync", "TO_CLIENT", "PLAY"}, {"immersive_portals_core:portal_sync", "TO_CLIENT", "PLAY"},
            {"i:r", "TO_CLIENT", "PLAY"}};
        for (String[] e : expected) {
            NetworkRegistry.Entry entry = NetworkRegistry.get(ResourceLocation.parse(e[0]));
            // Flow and phase are compared joined, e.g. "TO_CLIENTCONFIGURATION", with the id as
            // the failure message.
            assertEquals(e[1] + e[2], entry.flow().name() + entry.phase().name(), e[0]);
            assertNotNull(entry.handler());
        }
        UUID id = UUID.randomUUID();
        // turned carries a rotation and plain carries null with the last flag flipped, so both
        // states of each optional field are round-tripped.
        PortalState turned = new PortalState(id, new Vec3(1, 2, 3), new Vec3(0, 0, 1), new Vec3(0, 1, 0), 4, 6, 1,
            new Vec3(7, 8, 9), new DQuaternion(0, Math.sqrt(0.5), 0, Math.sqrt(0.5)), 2, false);
        PortalState plain = new PortalState(UUID.randomUUID(), new Vec3(-1, 0, 5), new Vec3(1, 0, 0), new Vec3(0, 1, 0), 3, 2, 0,
            new Vec3(0, 64, 0), null, 1, true);
        S2CConfigStartPacket start = new S2CConfigStartPacket(Map.of(Level.NETHER, 1));
        for (CustomPacketPayload p : List.of(start, new C2SConfigCompletePacket(), new TeleportPacket(3, new Vec3(1, 2, 3), new Vec3(4, 5, 6), id),
            new GlobalPortalSyncPacket(1, List.of(plain, turned)), new PortalSyncPacket(2, turned))) {
            assertEquals(p, roundTrip(p));
        }
    }

    @Test
    @Order(1)
    void aJoiningPlayerIsConfiguredBeforePlay() {
        // Only the overworld and nether ids are expected.
        Map<ResourceKey<Level>, Integer> server = DimensionIntId.getServerMap().toMap();
        assertEquals(Set.of(Level.OVERWORLD, Level.NETHER), server.keySet());
        assertEquals(server, DimensionIntId.getClientMap().toMap());
        // Equal content in a distinct map object shows the client holds its own copy.
        assertNotSame(DimensionIntId.getServerMap(), DimensionIntId.getClientMap());
        // the client's answer finished the configuration, so the player entered play
        assertSame(sp, t.game.server.getPlayerList().getPlayer(sp.getUUID()));
        assertEquals(sp.getUUID(), lp().getUUID());
    }

    @Test
    @Order(1)
    void portalsReachTheClientWorldOfTheirDimension() {
        assertClientHas(t.game.client.level, a);
        Portal c = Portal.ENTITY_TYPE.create(t.overworld);
        c.setPos(new Vec3(50, 70, 50));
        c.setOrientationAndSize(new Vec3(1, 0, 0), new Vec3(0, 1, 0), 8, 3);
        c.setDestination(Level.NETHER, new Vec3(0, 80, 0));
        // Rotation, a 0.5 scale and teleportable false differ from the defaults, so
        // assertClientHas proves these fields are synced too.
        c.setRotation(new DQuaternion(0, Math.sqrt(0.5), 0, Math.sqrt(0.5)));
        c.setScale(0.5);
        c.setTeleportable(false);
        t.overworld.addFreshEntity(c);
        assertClientHas(t.game.client.level, c);
        // nobody is in the nether: its new portal reaches the client when the player enters it
        d = portal(t.nether, new Vec3(90, 70, 10), new Vec3(1, 0, 0), Level.OVERWORLD, new Vec3(0, 70, 0));
        ClientLevel nether = ClientWorldLoader.getOptionalWorld(Level.NETHER);
        assertTrue(nether == null || nether.getEntity(d.getUUID()) == null);
    }

    @Test
    @Order(2)
    void aPlayerWalksThroughAPortalUnlessTheServerRefuses() {
        // At z 5 the walk from x 18 to 22 passes beside the portal. Walking back from 22 crosses x
        // 20 from behind. Neither may log a teleport.
        place(18, 5);
        String log = walk(0.5, 8);
        place(22, 0);
        log += walk(-0.5, 8);
        assertFalse(log.contains("[IPTeleport]"), "beside the portal and through its back: " + log);
        // Teleportable is restored right after the walk so later steps use the portal normally.
        a.setTeleportable(false);
        log = walk(0.5, 8);
        a.setTeleportable(true);
        assertTrue(log.contains("refused walker through " + a.getUUID() + ": the portal is not teleportable"), log);
        place(10, 0);
        // A single jump from x 10 to 20.5 is refused as too far from the portal.
        log = TestGame.captureOutput(() -> place(20.5, 0));
        assertTrue(log.contains(": the player is too far from the portal"), log);
        assertSame(t.overworld, sp.level());
        // After the refusals, the server player is still at its join position.
        assertEquals(new Vec3(18, 69, 0), sp.position());

        place(18.2, 0);
        // From 18.2, steps of 0.5 give 18.7, 19.2, 19.7 and 20.2. The last step crosses x 20 and
        // arrives 0.2 past b, at x 100.2.
        walk(0.5, 4);
        assertSame(t.nether, sp.level());
        assertEquals(100.2, sp.getX(), 1e-9);
        assertEquals(69, sp.getY(), 1e-9);
        assertEquals(0, sp.getZ(), 1e-9);
        // The client has switched to its nether world, and b and d have now reached it.
        ClientLevel world = t.game.client.level;
        assertEquals(Level.NETHER, world.dimension());
        assertSame(world, lp().level());
        assertEquals(sp.position(), lp().position());
        assertClientHas(world, b);
        assertClientHas(world, d);
        // a move the server makes is no crossing
        place(101.5, 0);
        // Moves from 101.5 to 99.5 across b's plane, but a server-made move is not a crossing, so
        // the player stays in the nether.
        ServerTeleportationManager.of(t.game.server).forceTeleportPlayer(sp, Level.NETHER, new Vec3(99.5, 69, 0));
        t.game.tick();
        assertSame(t.nether, sp.level());
    }

    @Test
    @Order(3)
    void createTrainRidersAreLeftToCreate() {
        ClientLevel world = t.game.client.level;
        // Created only in the client world; only the client side sees this ride.
        CarriageContraptionEntity carriage = AllEntityTypes.CARRIAGE_CONTRAPTION.create(world);
        world.addFreshEntity(carriage);
        place(101.5, 0);
        lp().startRiding(carriage);
        // Six steps of -0.5 from 101.5 cross b at x 100. The second walk, after stopRiding, is
        // still inside the train-cross window, so neither walk teleports.
        String log = walk(-0.5, 6);
        lp().stopRiding();
        place(101.5, 0);
        log += walk(-0.5, 6);
        assertTrue(log.contains("[IPTrainRider] client: suppressing IP teleport during train-cross window"), log);
        assertFalse(log.contains("[IPTeleport]"), log);
        assertSame(t.nether, sp.level());

        // Twenty ticks pass between the client-side riding above and the server-side case below.
        t.game.run(20);
        CarriageContraptionEntity serverCarriage = AllEntityTypes.CARRIAGE_CONTRAPTION.create(t.nether);
        t.nether.addFreshEntity(serverCarriage);
        // Forced server-side ride, so the server refuses the crossing with the Create message
        // instead of the client suppressing it.
        sp.startRiding(serverCarriage, true);
        place(101.5, 0);
        log = walk(-0.5, 6);
        assertTrue(log.contains(": IP: rider on a Create train; Create handles the portal crossing"), log);
        assertSame(t.nether, sp.level());

        // Create moves a rider into the overworld, whose client world was left behind: the window holds there
        lp().startRiding(carriage);
        place(101.5, 0);
        lp().stopRiding();
        // The player moves into the overworld without the client crossing, so the client world it
        // left is reused. The 0.5 steps from 18.2 cross a at x 20, and the window still suppresses
        // the teleport one tick after riding.
        ServerTeleportationManager.of(t.game.server).forceTeleportPlayer(sp, Level.OVERWORLD, new Vec3(18.2, 69, 0));
        log = walk(0.5, 4);
        assertTrue(log.contains("suppressing IP teleport during train-cross window (1 ticks since riding)"), log);
        assertSame(t.overworld, sp.level());

        // A carriage does not collide with a portal but still collides with an ordinary entity
        // such as a pig.
        assertFalse(carriage.canCollideWith(b));
        assertTrue(carriage.canCollideWith(EntityType.PIG.create(world)));
    }
}
