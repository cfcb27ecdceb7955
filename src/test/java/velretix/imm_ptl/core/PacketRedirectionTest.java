/*
 * Tests how packets sent to a server player are routed to client worlds. Inside a forced redirect,
 * ordinary packets land in the client world of the redirect's dimension. Sub-level start-tracking
 * packets and payloads of the veil and ragdoll_reactions namespaces stay in the player's own world
 * unless a sable force redirect is also open. It also checks redirection from a portal view,
 * dropping for a dimension the client never learned of, reset after a throwing redirect, and
 * dimension stamping of position packets.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStartTrackingSubLevelPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import velretix.imm_ptl.core.compat.sable_integration.IPSablePortalSync;
import velretix.imm_ptl.core.ducks.IEPlayerPositionLookS2CPacket;
import velretix.imm_ptl.core.network.PacketRedirection;

class PacketRedirectionTest {
    /**
     * A payload whose type is just the given id, so only its namespace decides how it is routed.
     */
    record Other(ResourceLocation id) implements CustomPacketPayload {
        public Type<Other> type() { return new Type<>(id); }
    }

    /**
     * Builds a start-tracking packet for a sub-level at plot (plotX, 0), with a fresh id and an
     * identity pose; the plot x shows which client world each packet landed in.
     */
    static ClientboundCustomPayloadPacket start(int plotX) {
        return new ClientboundCustomPayloadPacket(new ClientboundStartTrackingSubLevelPacket(ChunkPos.asLong(plotX, 0),
            UUID.randomUUID(), new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d())));
    }

    static boolean has(ClientLevel level, int plotX) {
        return SubLevelContainer.getContainer(level).getSubLevel(plotX, 0) != null;
    }

    @Test
    void redirectsWrapForTheirDimensionExceptAgnosticPayloads() throws Exception {
        TestGame t = TestGame.get();
        ServerPlayer p = t.game.joinPlayer("P", t.overworld, new Vec3(0.5, 64, 0.5));
        ClientLevel own = t.game.client.level;
        List<ClientLevel> handledIn = new ArrayList<>();
        Other veil = new Other(ResourceLocation.parse("veil:test")), ragdoll = new Other(ResourceLocation.parse("ragdoll_reactions:test"));
        PayloadRegistrar r = new PayloadRegistrar("1");
        // Each handler records the client level that is current while it runs, which is the world
        // the payload was delivered into.
        r.playToClient(veil.type(), null, (x, c) -> handledIn.add(Minecraft.getInstance().level));
        r.playToClient(ragdoll.type(), null, (x, c) -> handledIn.add(Minecraft.getInstance().level));
        BlockPos pos = new BlockPos(3, 70, 3);
        var block = new ClientboundBlockUpdatePacket(pos, Blocks.OBSIDIAN.defaultBlockState());
        String out = TestGame.captureOutput(() -> PacketRedirection.withForceRedirect(t.nether, () -> {
            p.connection.send(block);
            p.connection.send(start(0));
            p.connection.send(new ClientboundCustomPayloadPacket(veil));
            p.connection.send(new ClientboundCustomPayloadPacket(ragdoll));
            // Before this bracket, start(0) and the first veil and ragdoll payloads stay in the
            // player's own world despite the redirect; inside it, start(1) and the second veil go
            // to the nether.
            IPSablePortalSync.beginForceRedirect();
            p.connection.send(start(1));
            p.connection.send(new ClientboundCustomPayloadPacket(veil));
            IPSablePortalSync.endForceRedirect();
        }));
        ClientLevel nether = ClientWorldLoader.getOptionalWorld(Level.NETHER);
        // After the redirects, the player's own client world is current again.
        assertSame(own, t.game.client.level);
        assertEquals(Blocks.OBSIDIAN, nether.getBlockState(pos).getBlock());
        assertEquals(Blocks.AIR, own.getBlockState(pos).getBlock());
        assertTrue(has(own, 0) && !has(nether, 0));
        assertTrue(has(nether, 1) && !has(own, 1));
        assertTrue(out.contains("applying sable sub-level data to the portal-side world minecraft:the_nether"), out);
        // The order own, own, nether matches the sends: veil and ragdoll outside the sable
        // bracket, then veil inside it.
        assertEquals(List.of(own, own, nether), handledIn);
        // the player's own world: the normal way
        PacketRedirection.sendRedirectedMessage(p, Level.OVERWORLD, (net.minecraft.network.protocol.Packet) start(2));
        assertTrue(has(own, 2) && !has(nether, 2));
        // a redirect that throws leaves nothing redirected behind it
        assertThrows(IllegalStateException.class, () -> PacketRedirection.withForceRedirect(t.nether, () -> {
            throw new IllegalStateException();
        }));
        // Before the throwing redirect the block existed only in the nether client world; it now
        // reaches the player's own world, so the forced dimension was cleared when the exception
        // left.
        p.connection.send(block);
        assertEquals(Blocks.OBSIDIAN, own.getBlockState(pos).getBlock());
    }

    /**
     * Dave in the nether watches through a portal leading to overworld (260, 64, 100). The block
     * at (330, 66, 104) is in chunk (20, 6), 4 chunks east of the destination's chunk (16, 6), so
     * its update reaches Dave and is redirected.
     */
    @Test
    void blockChangesSeenThroughAPortalLandInTheClientWorldOfTheirDimension() throws Exception {
        TestGame t = TestGame.get();
        t.game.joinPlayer("Dave", t.nether, new Vec3(0.5, 64, 0.5));
        ChunkMapViewersTest.portal(t.nether, new Vec3(2, 64, 0), t.overworld, new Vec3(260, 64, 100));
        BlockPos pos = new BlockPos(330, 66, 104);
        t.overworld.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        // The client's current level is Dave's nether, which must not receive the overworld block.
        assertEquals(Blocks.AIR, t.game.client.level.getBlockState(pos).getBlock());
        assertEquals(Blocks.OBSIDIAN, ClientWorldLoader.getOptionalWorld(Level.OVERWORLD).getBlockState(pos).getBlock());
    }

    @Test
    void aPacketForADimensionTheClientWasNotToldOfIsDropped() throws Exception {
        TestGame t = TestGame.get();
        ServerPlayer p = t.game.joinPlayer("R", t.overworld, new Vec3(0.5, 64, 0.5));
        // This level is created after R joined, so the client was never told of its dimension.
        ServerLevel late = t.game.addLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("test:late")));
        PacketRedirection.sendRedirectedMessage(p, late.dimension(), new ClientboundBlockUpdatePacket(new BlockPos(1, 64, 1), Blocks.OBSIDIAN.defaultBlockState()));
        // The redirected packet must not create a client world for the unknown dimension; every
        // client world still has a dimension.
        assertTrue(ClientWorldLoader.getClientWorlds().stream().allMatch(w -> w.dimension() != null));
    }

    /**
     * A position packet sent without a dimension gets the player's current one, the nether, while
     * one stamped beforehand keeps the overworld.
     */
    @Test
    void positionPacketsAreStampedOnceWithThePlayersDimension() throws Exception {
        TestGame t = TestGame.get();
        ServerPlayer p = t.game.joinPlayer("Q", t.nether, new Vec3(0.5, 64, 0.5));
        var fresh = new ClientboundPlayerPositionPacket(1, 64, 1, 0, 0);
        var stamped = new ClientboundPlayerPositionPacket(1, 64, 1, 0, 0);
        ((IEPlayerPositionLookS2CPacket) stamped).ip_setPlayerDimension(Level.OVERWORLD);
        p.connection.send(fresh);
        p.connection.send(stamped);
        assertEquals(Level.NETHER, ((IEPlayerPositionLookS2CPacket) fresh).ip_getPlayerDimension());
        assertEquals(Level.OVERWORLD, ((IEPlayerPositionLookS2CPacket) stamped).ip_getPlayerDimension());
    }

    @AfterAll
    static void noTransformErrors() {
        assertEquals(List.of(), MixinAgent.TRANSFORM_ERRORS);
    }
}
