/*
 * Exercises the compatibility hooks with the optional mods present. It covers the Iris shader-pack
 * query and the marker interface on shadow targets, and the Distant Horizons near-clip values. It
 * also covers the generation config without C2me, Create portal tracks that exit beside the
 * destination placeholder, and the unwrapping of wrapped entity getters. Tests share the TestGame
 * instance, and the class checks after all of them that no class transform failed.
 */
package velretix.imm_ptl.core.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.seibel.distanthorizons.common.render.openGl.terrain.GlDhTerrainShaderProgram_neoforge;
import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.render.DhApiRenderProxy;
import com.seibel.distanthorizons.core.util.RenderUtil;
import com.simibubi.create.api.contraption.train.PortalTrackProvider;
import com.simibubi.create.content.trains.track.AllPortalTracks;
import java.util.UUID;
import net.createmod.catnip.math.BlockFace;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.shadows.ShadowRenderTargets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import velretix.imm_ptl.core.McHelperPatchHelper;
import velretix.imm_ptl.core.TestGame;
import velretix.imm_ptl.core.compat.iris_compatibility.IEIrisShadowRenderTargets;
import velretix.imm_ptl.core.compat.iris_integration.IPIrisCompat;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalPlaceholderBlock;

class CompatHooksTest {
    /**
     * Runs once after every test, so a transform failure caused by any of them fails the class.
     */
    @AfterAll
    static void noTransformErrors() {
        assertEquals(java.util.List.of(), MixinAgent.TRANSFORM_ERRORS);
    }

    @Test
    void irisPresentAnswersFromItsApiAndItsTargetsCarryTheMarker() {
        // Toggling both ways shows that the answer follows the API on each call.
        IrisApi.getInstance().setShaderPackInUse(true);
        assertTrue(IPIrisCompat.isShaderPackInUse());
        IrisApi.getInstance().setShaderPackInUse(false);
        assertFalse(IPIrisCompat.isShaderPackInUse());
        assertTrue((Object) new ShadowRenderTargets() instanceof IEIrisShadowRenderTargets);
    }

    @Test
    void dhNearClipIsTwoBlocksForTheApiAndZeroOnlyInTheTerrainUniformFill() {
        // With 8 render-distance chunks, the API is given a flat 2 blocks and the terrain shader's
        // uniform fill is given 0, while RenderUtil itself still reports 112.
        RenderUtil.renderDistanceChunks = 8;
        assertEquals(2.0f, DhApiRenderProxy.INSTANCE.getNearClipPlaneDistanceInBlocks(0.5f));
        GlDhTerrainShaderProgram_neoforge shader = new GlDhTerrainShaderProgram_neoforge();
        // The clip distance is read after fillUniformData; the later RenderUtil call shows that
        // the zero stays inside the shader.
        shader.fillUniformData();
        assertEquals(0.0f, shader.getClipDistance());
        assertEquals(112.0f, RenderUtil.getNearClipPlaneInBlocks());
    }

    @Test
    void dhGenerationEntriesKeepTheirValuesWithoutC2me() {
        // Without C2me marked present, both generation entries read as configured, which is true
        // here.
        assertTrue(Config.Common.WorldGenerator.enableDistantGeneration.get());
        assertTrue(Config.Server.enableServerGeneration.get());
    }

    /**
     * Builds a 2 by 3 portal at (x, 65, 200.5) spanning x and y, leading to dest in the nether.
     */
    static Portal portal(ServerLevel level, double x, Vec3 dest) {
        Portal p = new Portal(Portal.ENTITY_TYPE, level);
        p.setPos(x, 65, 200.5);
        p.setOrientationAndSize(new Vec3(1, 0, 0), new Vec3(0, 1, 0), 2, 3);
        p.setDestination(Level.NETHER, dest);
        level.addFreshEntity(p);
        return p;
    }

    @Test
    void createPortalTracksExitBesideTheDestinationPlaceholder() throws Exception {
        TestGame t = TestGame.get();
        AllPortalTracks.registerDefaults();
        // The provider Create registers for the placeholder block is only there after
        // registerDefaults.
        PortalTrackProvider tracks = PortalTrackProvider.REGISTRY.get(PortalPlaceholderBlock.instance);
        portal(t.overworld, 100.5, new Vec3(20.5, 65, 30.5));
        t.nether.setBlock(new BlockPos(20, 64, 30),
            PortalPlaceholderBlock.instance.defaultBlockState().setValue(PortalPlaceholderBlock.AXIS, Direction.Axis.Z), 3);
        // A track at (100, 64, 201) heading north runs into the portal placed at x 100.5.
        BlockFace in = new BlockFace(new BlockPos(100, 64, 201), Direction.NORTH);
        // The first exit is the block beside the destination placeholder at (20,64,30) on its
        // lower-z side, (20,64,29), with its face set to south.
        assertEquals(new PortalTrackProvider.Exit(t.nether, new BlockFace(new BlockPos(20, 64, 29), Direction.SOUTH)),
            tracks.findExit(t.overworld, in));
        // Once obsidian fills that side, the exit moves to the other side, (20,64,31), with its
        // face set to north.
        t.nether.setBlock(new BlockPos(20, 64, 29), Blocks.OBSIDIAN.defaultBlockState(), 3);
        assertEquals(new PortalTrackProvider.Exit(t.nether, new BlockFace(new BlockPos(20, 64, 31), Direction.NORTH)),
            tracks.findExit(t.overworld, in));

        // Each case must give no exit: a portal whose destination has no placeholder, a portal
        // marked not teleportable, and x 300 with no portal at all.
        portal(t.overworld, 150.5, new Vec3(80.5, 65, 30.5));
        portal(t.overworld, 200.5, new Vec3(20.5, 65, 30.5)).setTeleportable(false);
        for (int x : new int[] {150, 200, 300}) {
            assertNull(tracks.findExit(t.overworld, new BlockFace(new BlockPos(x, 64, 201), Direction.NORTH)));
        }
    }

    /**
     * Delegates to inner and carries a self field; the tests rewire both to build chains and a
     * cycle, and the last case shows that the unwrap walk reads self.
     */
    static class Wrap implements LevelEntityGetter<Entity> {
        LevelEntityGetter<Entity> self = this, inner;

        Wrap(LevelEntityGetter<Entity> inner) { this.inner = inner; }

        public Entity get(int id) { return inner.get(id); }

        public Entity get(UUID id) { return inner.get(id); }

        public Iterable<Entity> getAll() { return inner.getAll(); }
    }

    @Test
    void entityGetterUnwrapFindsTheGamesAdapterBehindWrappers() throws Exception {
        LevelEntityGetter<Entity> game = TestGame.get().overworld.getEntities();
        // The anonymous subclass shows that unwrapping is not limited to the exact Wrap class.
        assertSame(game, McHelperPatchHelper.unwrapGetter(new Wrap(new Wrap(game) {})));
        // a and b point at each other, so the walk must stop on the cycle and hand back a itself.
        Wrap a = new Wrap(null), b = new Wrap(a);
        a.inner = b;
        assertSame(a, McHelperPatchHelper.unwrapGetter(a));
        // Pointing b's self at a wrapper of the game's getter gives the walk a way out of the
        // cycle, and it reaches the game's adapter.
        b.self = new Wrap(game);
        assertSame(game, McHelperPatchHelper.unwrapGetter(a));
    }
}
