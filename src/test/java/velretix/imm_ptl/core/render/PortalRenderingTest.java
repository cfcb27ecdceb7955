/*
 * Renders frames through the client with one portal in front of the viewer showing the nether, and
 * checks what portal passes do. Sable crafts on the portal side are culled against the portal,
 * compiled for the right world and clipped with the portal plane in each craft's frame. Flywheel
 * camera uniforms are swapped for the pass and then restored. The physics mod draws nothing in
 * portal passes, keeps its Iris ocean shader and survives a throwing liquid pass. With a shader
 * pack on, far portals are skipped. A stage listener records each portal rendered and runs
 * inPortalPass inside the pass.
 */
package velretix.imm_ptl.core.render;

import static org.junit.jupiter.api.Assertions.*;

import dev.engine_room.flywheel.backend.engine.uniform.FrameUniforms;
import dev.ryanhcode.sable.api.sublevel.*;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;
import java.util.*;
import net.diebuddies.compat.Iris;
import net.diebuddies.minecraft.LevelRendererAccessor;
import net.diebuddies.physics.*;
import net.diebuddies.render.MainRenderer;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.*;
import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.TestGame;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.context_management.PortalRendering;

class PortalRenderingTest {
    static StandInGame g;
    static Minecraft mc;
    static ServerPlayer viewer;
    static Vec3 eye;
    static Portal portal;
    /**
     * Portals rendered so far, filled by the stage listener; the shader-pack test clears it before
     * each frame.
     */
    static final Set<Portal> seen = new HashSet<>();
    /**
     * Hook run inside each portal pass; a test sets it for a frame and puts the no-op back
     * afterwards.
     */
    static Runnable inPortalPass = () -> {};
    /**
     * Each shader is built with one uniform name, so only the solid layer carries the clipping
     * uniform and cutout draws must carry ColorModulator alone.
     */
    static final ShaderInstance solid = new ShaderInstance("iportal_ClippingEquation"), cutout = new ShaderInstance("ColorModulator");

    @BeforeAll
    static void setUp() throws Exception {
        TestGame t = TestGame.get();
        g = t.game;
        mc = g.client;
        viewer = g.joinPlayer("viewer", t.overworld, new Vec3(0.5, 64, 0.5));
        // Read once here; later portals and expected camera positions are built from it.
        eye = mc.player.getEyePosition();
        mc.gameRenderer.setLayerShader(RenderType.solid(), solid);
        mc.gameRenderer.setLayerShader(RenderType.cutout(), cutout);
        // faces the player, who looks along +z; it shows the nether 100 blocks east and 5 up
        portal = portal(0.5, 8, 4, new Vec3(100.5, eye.y + 5, 8));
        // The listener fires for every stage, including the main view, so it acts only while
        // PortalRendering reports a portal pass.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, e -> {
            if (PortalRendering.isRendering()) {
                seen.add(PortalRendering.getRenderingPortal());
                inPortalPass.run();
            }
        });
    }

    @AfterAll
    static void noTransformErrors() {
        assertEquals(List.of(), MixinAgent.TRANSFORM_ERRORS);
    }

    /**
     * Places a portal 4 high at eye height at (x, z). A positive width gives the axis -x, facing
     * the viewer. A negative width flips the axis to +x, so the portal faces away. Its size uses
     * the absolute width.
     */
    static Portal portal(double x, double z, double width, Vec3 dest) {
        Portal p = new Portal(Portal.ENTITY_TYPE, mc.level);
        p.setPos(x, eye.y, z);
        p.setOrientationAndSize(new Vec3(width > 0 ? -1 : 1, 0, 0), new Vec3(0, 1, 0), Math.abs(width), 4);
        p.setDestination(Level.NETHER, dest);
        mc.level.addFreshEntity(p);
        return p;
    }

    /**
     * Adds a one-block craft in plot column plotX and poses it at `at`, turned turnDegrees about y
     * around its plot centre; only a finalized craft gets render data.
     */
    static ClientSubLevel craft(ClientLevel level, int plotX, Vec3 at, double turnDegrees, boolean finalize) {
        ClientSubLevelContainer c = SubLevelContainer.getContainer(level);
        ClientSubLevel s = c.addSubLevel(plotX, 0, UUID.randomUUID(), new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d()));
        BlockPos center = s.getPlot().getCenterBlock();
        s.getPlot().setBlock(center, Blocks.OBSIDIAN.defaultBlockState());
        // The pose is set after the plot exists because the pivot is the plot's centre block.
        s.setPose(new Pose3d(new Vector3d(at.x, at.y, at.z), new Quaterniond().rotateY(Math.toRadians(turnDegrees)),
            new Vector3d(center.getX(), center.getY(), center.getZ())));
        if (finalize) s.markFinalized();
        return s;
    }

    @Test
    void portalPassCullsCompilesAndClipsPortalSideCraftsOnly() {
        ClientLevel nether = ClientWorldLoader.getWorld(Level.NETHER);
        // Beyond the portal, whose view looks along +z from destination z 8, ahead at z 20 is in
        // sight and behind at z -20 is not.
        ClientSubLevel ahead = craft(nether, 1, new Vec3(100.5, eye.y + 5, 20), 90, true);
        ClientSubLevel behind = craft(nether, 2, new Vec3(100.5, eye.y + 5, -20), 0, true);
        // home is in the viewer's own world in front of the portal, where only the main pass draws
        // it.
        ClientSubLevel home = craft(mc.level, 3, new Vec3(0.5, eye.y, 5), 0, true);
        String out = TestGame.captureOutput(g::frame);
        // One visible section holds the craft's single block.
        assertTrue(ahead.getRenderData().isVisible() && ahead.getRenderData().getVisibleSectionCount() == 1);
        assertFalse(behind.getRenderData().isVisible());
        assertEquals(0, home.getRenderData().getVisibleSectionCount(), "the main pass is left to Sable");
        // The count of two matches the two crafts added in the nether.
        assertTrue(out.contains("rebuilt 2 craft render-data bound to the WRONG world's SectionRenderDispatcher (swapped"), out);
        assertTrue(out.contains("culling for portal-side world minecraft:the_nether"), out);

        // the craft turned 90 degrees drew with the plane (0,0,1,-8) turned into its frame; the world plane is back after
        var drawn = (VanillaChunkedSubLevelRenderData) ahead.getRenderData();
        assertArrayEquals(new float[]{-1, 0, 0, -8}, drawn.getDrawUniforms(RenderType.solid()).get("iportal_ClippingEquation"), 1e-5f);
        // The shader's last upload is the world plane, so the craft's turned equation was a
        // per-draw value only.
        assertArrayEquals(new float[]{0, 0, 1, -8}, solid.getUniform("iportal_ClippingEquation").getUploadedValues(), 1e-5f);
        assertEquals(Set.of("ColorModulator"), drawn.getDrawUniforms(RenderType.cutout()).keySet());
        // No clip plane stays active once the frame ends.
        assertNull(FrontClipping.getActiveClipPlaneEquationBeforeModelView());
        // a spectator's portal pass culls nothing
        g.setGameMode(viewer, GameType.SPECTATOR);
        g.frame();
        g.setGameMode(viewer, GameType.SURVIVAL);
        // behind is still visible after one spectator frame, so that frame culled nothing.
        assertTrue(behind.getRenderData().isVisible());

        // a craft not finalized yet has no render data: the cull fails once and stays off
        ClientSubLevel unfinished = craft(nether, 4, new Vec3(100.5, eye.y + 5, 30), 0, false);
        // The cull catches the NullPointerException from the missing render data, logs it and
        // stays off afterwards.
        assertTrue(TestGame.captureOutput(g::frame).contains("[IPSablePortalCull] disabled after error: java.lang.NullPointerException"));
        unfinished.markFinalized();
        ahead.updateRenderData();
        g.frame();
        // With culling off, no section of ahead's fresh render data is marked visible in the next
        // frame.
        assertEquals(0, ahead.getRenderData().getVisibleSectionCount());
    }

    @Test
    void flywheelDrawsTheMainViewWithItsOwnFrameUniforms() {
        // A one-element array lets the lambda hand out the camera position it saw.
        Vec3[] inPass = new Vec3[1];
        inPortalPass = () -> inPass[0] = FrameUniforms.cameraPos();
        g.frame();
        inPortalPass = () -> {};
        assertEquals(new Vec3(100.5, eye.y + 5, eye.z), inPass[0], "the portal pass keeps its own");
        assertEquals(eye, FrameUniforms.cameraPos(), "restored before the main view's instances");
    }

    static MainRenderer.Draw lastLiquid(MainRenderer r) {
        // Last draw of the liquid pass; get throws if no liquid draw exists.
        return r.getDraws().stream().filter(d -> d.pass().equals("liquid")).reduce((a, b) -> b).get();
    }

    @Test
    void physicsModDrawsNothingInPortalPassesAndTheOceanKeepsItsShader() {
        mc.level.setBlock(new BlockPos(0, 60, 0), Blocks.OBSIDIAN.defaultBlockState(), 3);
        mc.level.markChunkLoaded(0, 0);
        MainRenderer main = ((LevelRendererAccessor) mc.levelRenderer).getMainRenderer();
        MainRenderer portalSide = ((LevelRendererAccessor) ClientWorldLoader.getWorldRenderer(Level.NETHER)).getMainRenderer();
        for (int i = 0; i < 20; i++) g.frame();
        assertFalse(PhysicsMod.getInstance(mc.level).getPhysicsWorld().getOceanWorld().getOceanMeshes().isEmpty());
        assertTrue(lastLiquid(main).meshes() > 0);

        StarterClient.iris = true;
        ShaderInstance kept = new ShaderInstance(), other = new ShaderInstance(), later = new ShaderInstance();
        Iris.oceanShader = kept;
        Iris.liquidShader = new ShaderInstance();
        // Cleared so that the next assertion sees only one frame's draws.
        main.getDraws().clear();
        g.frame();
        assertEquals(List.of("all", "all", "liquid", "cloth", "shadows", "liquid", "cloth"),
            main.getDraws().stream().map(MainRenderer.Draw::pass).toList());
        // The nether renderer's draw list stays empty, so the portal pass drew no physics-mod
        // content.
        assertEquals(List.of(), List.copyOf(portalSide.getDraws()));
        // an Iris pipeline of the portal's dimension puts its own ocean shader in place
        inPortalPass = () -> Iris.oceanShader = other;
        g.frame();
        inPortalPass = () -> {};
        // After the pass, the main view's ocean shader is back to kept, and its last liquid draw
        // used kept.
        assertSame(kept, Iris.oceanShader);
        assertSame(kept, lastLiquid(main).shader());
        // looking away: no portal pass, so a new shader is taken as the main one
        mc.player.setYRot(180);
        Iris.oceanShader = later;
        g.frame();
        mc.player.setYRot(0);
        assertSame(later, Iris.oceanShader);

        // a liquid pass that throws on a closed shader drops the cached shaders, and the frame goes on
        Iris.liquidShader.close();
        String out = TestGame.captureOutput(g::frame);
        assertTrue(out.contains("[IPPhysicsLiquidGuard] Physics Mod liquid/cloth pass threw (IllegalStateException"), out);
        assertNull(Iris.oceanShader);
        assertNull(Iris.liquidShader);
        // All three chunk layers were still drawn after the liquid pass threw.
        assertEquals(List.of(RenderType.solid(), RenderType.cutout(), RenderType.translucent()), mc.levelRenderer.getDrawnLayers());
        // Reset so that later tests on the shared client run with Iris off.
        StarterClient.iris = false;
        assertEquals(List.of(), List.copyOf(portalSide.getDraws()));
    }

    @Test
    void shaderPackSkipsPortalsWhoseNearestPointIsBeyond100Blocks() {
        // far is 150 blocks ahead. wide's centre (60.5, 90) is about 108 blocks from the viewer,
        // but its 120-wide span reaches x 0.5, so its nearest point is 89.5 away. away faces away
        // from the viewer.
        Vec3 dest = new Vec3(100.5, eye.y + 5, 8);
        Portal far = portal(0.5, 150, 4, dest), wide = portal(60.5, 90, 120, dest), away = portal(0.5, 20, -4, dest);
        List<Set<Portal>> drawn = new ArrayList<>();
        for (boolean pack : new boolean[]{true, false}) {
            IrisApi.getInstance().setShaderPackInUse(pack);
            seen.clear();
            g.frame();
            drawn.add(Set.copyOf(seen));
        }
        // Removed before the assertion, so a failure still leaves the shared level with only the
        // main portal.
        for (Portal p : List.of(far, wide, away)) mc.level.removeEntity(p);
        // With the pack on, far is dropped while wide stays; away is never drawn; without a pack,
        // far is drawn too.
        assertEquals(List.of(Set.of(portal, wide), Set.of(portal, wide, far)), drawn);
    }
}
