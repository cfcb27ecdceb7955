/*
 * Checks the client-side render guards around sub-levels on one shared test game, with the
 * "watcher" player joined in the overworld once for all tests. Each guard is driven through its
 * public entry point: occlusion-graph callbacks, server packets plus client ticks, or a reflective
 * call into the portal cull. The result is read back from captured log lines and from graph, world
 * or render-data state. Sub-levels tracked by one test stay in the shared client world for the
 * others. After all tests, the class also fails if the mixin agent recorded any transform error.
 */
package velretix.imm_ptl.core.render;

import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.api.sublevel.*;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.network.packets.tcp.*;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import java.lang.ref.WeakReference;
import java.util.*;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher.RenderSection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.fml.loading.StandInGame;
import org.joml.*;
import org.junit.jupiter.api.*;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.TestGame;
import velretix.imm_ptl.core.compat.sable_integration.IPSablePortalCull;

class SableRenderGuardsTest {
    /**
     * Set once in setUp and shared by every test, so state one test leaves in the client world is
     * seen by the next.
     */
    static StandInGame g;
    static Minecraft mc;
    static ServerPlayer player;

    @BeforeAll
    static void setUp() throws Exception {
        TestGame t = TestGame.get();
        g = t.game;
        mc = g.client;
        // The joined player's connection is how send reaches the client; without a joined player
        // there is no connection to carry the payloads.
        player = g.joinPlayer("watcher", t.overworld, new Vec3(0.5, 64, 0.5));
    }

    @AfterAll
    static void noTransformErrors() {
        // Runs after every test, so a transform failure caused anywhere in the class fails here
        // even if the tests themselves passed.
        assertEquals(List.of(), MixinAgent.TRANSFORM_ERRORS);
    }

    /**
     * Wraps a mod payload in the vanilla custom-payload packet. track reads the client container
     * right after sending, so it expects the packet to be handled by then.
     */
    static void send(CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    /**
     * Starts tracking a sub-level at plot (plotX, 0) with its pose at y 80 and identity rotation.
     * It then puts one obsidian block at the plot centre, giving the craft exactly one section to
     * compile.
     */
    static ClientSubLevel track(int plotX) {
        send(new ClientboundStartTrackingSubLevelPacket(ChunkPos.asLong(plotX, 0), UUID.randomUUID(),
            new Pose3d(new Vector3d(0, 80, 0), new Quaterniond(), new Vector3d())));
        ClientSubLevel s = (ClientSubLevel) SubLevelContainer.getContainer(mc.level).getSubLevel(plotX, 0);
        s.getPlot().setBlock(s.getPlot().getCenterBlock(), Blocks.OBSIDIAN.defaultBlockState());
        return s;
    }

    @Test
    void sectionsCompiledWithoutAGraphAreHeldBackUpToTheCapAndReplayed() {
        SectionOcclusionGraph graph = mc.levelRenderer.getSectionOcclusionGraph();
        var dispatcher = mc.levelRenderer.getSectionRenderDispatcher();
        // 8193 sections, one more than the 8192 the guard holds back. With x = i * 16, each sits
        // in its own section.
        List<RenderSection> held = IntStream.range(0, 8193).mapToObj(i -> dispatcher.new RenderSection(new BlockPos(i * 16, 0, 0))).toList();
        // Invalidating puts the graph into its rebuild, during which onSectionCompiled defers
        // instead of registering.
        graph.invalidate();
        String out = TestGame.captureOutput(() -> held.forEach(graph::onSectionCompiled));
        assertTrue(out.contains("[IPSableOcclusionGuard] graph rebuilding; deferring section registrations"), out);
        assertEquals(Set.of(), graph.getCompiledSections());
        // One frame lets the rebuild finish; the deferred list is only replayed on the next
        // compile callback.
        g.frame();
        RenderSection next = dispatcher.new RenderSection(new BlockPos(0, 16, 0));
        // The replay count is 8192, not 8193: the section past the cap was dropped, not queued.
        assertTrue(TestGame.captureOutput(() -> graph.onSectionCompiled(next)).contains("replayed 8192 deferred section registrations"));
        Set<RenderSection> compiled = graph.getCompiledSections();
        // 8192 replayed sections plus next gives 8193. held.get(8192), the one over the cap, must
        // be absent.
        assertEquals(8193, compiled.size());
        assertTrue(compiled.containsAll(held.subList(0, 8192)) && compiled.contains(next) && !compiled.contains(held.get(8192)));
    }

    @Test
    void finalizedCraftsAreRefreshedOnScheduleAndStalledOnesHealed() {
        // Plots 5 and 8 are tracked now; plot 6 is only tracked at tick 50, after its finalize
        // packet has arrived.
        ClientSubLevel a = track(5);
        track(8);
        // portal-side worlds hold finalized crafts at plot 5 too; their container ticks are not client ticks
        Map<ClientSubLevel, Object> far = new HashMap<>();
        for (var dim : List.of(Level.NETHER, Level.END)) {
            ClientSubLevel s = SubLevelContainer.<ClientSubLevelContainer>getContainer(ClientWorldLoader.getWorld(dim)).addSubLevel(5, 0, UUID.randomUUID(), a.logicalPose());
            s.markFinalized();
            far.put(s, s.getRenderData());
        }
        // Plot 6 is finalized before it is tracked, which exercises the retry path.
        for (int plot : new int[]{5, 8, 6}) send(new ClientboundFinalizeSubLevelPacket(ChunkPos.asLong(plot, 0)));
        Map<String, List<Integer>> ticks = new TreeMap<>();
        for (int tick = 1; tick <= 400; tick++) {
            if (tick == 50) track(6);
            // from tick 200 on, Sable's compile of craft 5 works again
            if (tick == 201) a.getRenderData().compileSections(PrioritizeChunkUpdates.NEARBY, new RenderRegionCache(), mc.gameRenderer.getMainCamera());
            for (String line : TestGame.captureOutput(g::tick).split("\\R")) {
                // Keys are the text after "plot " (5 characters), e.g. "5, 0 (scheduled)"; the
                // value lists every tick that logged it.
                if (line.startsWith("[IPShipRenderWatchdog] refreshed")) ticks.computeIfAbsent(line.substring(line.indexOf("plot ") + 5), k -> new ArrayList<>()).add(tick);
            }
        }
        // Scheduled refreshes land at ticks 40, 100 and 200 for a craft present from the start.
        assertEquals(List.of(40, 100, 200), ticks.remove("5, 0 (scheduled)"));
        assertEquals(List.of(40, 100, 200), ticks.remove("8, 0 (scheduled)"));
        // At tick 40 plot 6 is not yet tracked, so the refresh is retried and succeeds at 60
        // before joining the 100 and 200 schedule.
        assertEquals(List.of(60, 100, 200), ticks.remove("6, 0 (scheduled)"), "retried until the craft is there");
        far.forEach((s, data) -> assertSame(data, s.getRenderData(), "the player's plot 5 is refreshed, not a portal-side one"));
        // Only heal lines remain once the scheduled keys are removed. TreeMap sorts them by text,
        // so plot 5 comes before 8 and heal 1/8 before 2/8.
        List<String> heals = List.copyOf(ticks.keySet());
        // Plot 5 is compiled by the test at tick 201 and shows one heal. Plot 8 is never compiled
        // and shows two heals within the 400 ticks. Plot 6 shows no heal line at all.
        assertEquals(List.of("5, 0 (stuck: 1 uncompiled section(s), heal 1/8)", "8, 0 (stuck: 1 uncompiled section(s), heal 1/8)",
            "8, 0 (stuck: 1 uncompiled section(s), heal 2/8)"), heals, ticks.toString());
    }

    @Test
    void aClientWorldLeftBehindIsNotKeptByTheWatchdog() {
        WeakReference<ClientLevel> left = joinAnewAndComeBack(mc.level);
        // System.gc is only a request, so it is repeated up to 20 times, stopping as soon as the
        // reference clears.
        for (int i = 0; i < 20 && left.get() != null; i++) System.gc();
        assertNull(left.get(), "the watchdog still holds the container of a world the client left");
    }

    // The client gets a new world of its dimension, as on a reconnect, ticks in it and gets its own back.
    static WeakReference<ClientLevel> joinAnewAndComeBack(ClientLevel own) {
        // A second ClientLevel with the same dimension key, so whatever is keyed by dimension now
        // points at the new world.
        ClientLevel other = new ClientLevel(own.dimension());
        mc.setLevel(other);
        // One tick in the new world lets the watchdog see its container before the client switches
        // back.
        g.tick();
        mc.setLevel(own);
        g.tick();
        // Only a weak reference leaves this method, so nothing in the test itself keeps the
        // temporary world reachable.
        return new WeakReference<>(other);
    }

    // Loads the portal cull anew with one class missing, or Sodium's present, as in a game with other mods.
    static final class OtherMods extends ClassLoader {
        final String changed;

        OtherMods(String changed) {
            super(SableRenderGuardsTest.class.getClassLoader());
            this.changed = changed;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Names starting with the cull class name also cover its nested classes. These, and
            // the changed name, bypass parent-first delegation so the cull resolves its references
            // through this loader.
            if (!name.equals(changed) && !name.startsWith(IPSablePortalCull.class.getName())) return super.loadClass(name, resolve);
            // Defining the same name twice in one loader throws LinkageError, so an already
            // defined class is returned instead.
            if (findLoadedClass(name) != null) return findLoadedClass(name);
            // A non-Sodium name is reported missing. "none" matches no class, so that pass changes
            // nothing.
            if (name.equals(changed) && !name.contains("sodium")) throw new ClassNotFoundException(name);
            byte[] b;
            if (name.equals(changed)) {
                // For the Sodium name, an empty public class extending Object is generated so a
                // presence check finds it. ClassWriter(0) is enough because the class has no
                // methods.
                ClassWriter w = new ClassWriter(0);
                w.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name.replace('.', '/'), null, "java/lang/Object", null);
                b = w.toByteArray();
            } else try (var in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                b = in.readAllBytes();
            } catch (java.io.IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            return defineClass(name, b, 0, b.length);
        }
    }

    @Test
    void cullStaysOffWithSodiumOrWithoutSableDispatcherOrVeilBridge() throws Exception {
        // A fresh client world under its own dimension key, holding only this test's craft.
        ClientLevel world = new ClientLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("test:probe")));
        ClientSubLevelContainer c = SubLevelContainer.getContainer(world);
        ClientSubLevel craft = c.addSubLevel(0, 0, UUID.randomUUID(), new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d()));
        BlockPos center = craft.getPlot().getCenterBlock();
        craft.getPlot().setBlock(center, Blocks.OBSIDIAN.defaultBlockState());
        craft.setPose(new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d(center.getX(), center.getY(), center.getZ())));
        craft.markFinalized();
        // One pass per variant: unchanged, Sodium present, the Sable render dispatcher missing, or
        // the Veil render bridge missing.
        for (String changed : List.of("none", "net.caffeinemc.mods.sodium.client.SodiumClientMod",
            "dev.ryanhcode.sable.sublevel.render.dispatcher.SubLevelRenderDispatcher", "foundry.veil.api.client.render.VeilRenderBridge")) {
            // Called on every pass so each variant's visible count is read after the same
            // render-data update.
            craft.updateRenderData();
            // A new loader on each pass gives a separate copy of the cull class that sees that
            // pass's changed class.
            var cull = new OtherMods(changed).loadClass(IPSablePortalCull.class.getName()).getMethod("cullForPortalSideWorld",
                LevelRenderer.class, ClientLevel.class, double.class, double.class, double.class, Matrix4f.class, Matrix4f.class);
            // Static call (null receiver) with the camera at the origin and identity matrices. It
            // must not throw even when a class it refers to is missing.
            String out = TestGame.captureOutput(() -> assertDoesNotThrow(() -> cull.invoke(null, mc.levelRenderer, world, 0, 0, 0, new Matrix4f(), new Matrix4f())));
            // Only the unchanged pass makes the one-block craft visible (count 1). Every other
            // variant leaves the cull off.
            assertEquals(changed.equals("none"), craft.getRenderData().getVisibleSectionCount() == 1, changed);
            assertEquals(changed.contains("sodium"), out.contains("Sodium present"), changed);
        }
    }
}
