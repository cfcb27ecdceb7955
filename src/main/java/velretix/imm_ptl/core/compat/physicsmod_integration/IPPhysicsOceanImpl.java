package velretix.imm_ptl.core.compat.physicsmod_integration;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.diebuddies.minecraft.LevelRendererAccessor;
import net.diebuddies.physics.PhysicsMod;
import net.diebuddies.physics.StarterClient;
import net.diebuddies.physics.ocean.Index;
import net.diebuddies.physics.ocean.OceanChunk;
import net.diebuddies.physics.ocean.OceanProcessor;
import net.diebuddies.physics.ocean.OceanSurface;
import net.diebuddies.physics.ocean.OceanWorld;
import net.diebuddies.physics.ocean.ProxyOceanLayer;
import net.diebuddies.physics.ocean.thread.OceanChunkCreator;
import net.diebuddies.render.MainRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

import velretix.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Drives Physics Mod's ocean and cloth rendering from render stage events and keeps its ocean
 * world fed with the client chunk columns around the player.
 * <p>
 * During portal rendering nothing is drawn; the pass is only remembered so the ocean shader
 * of the current dimension can be restored afterwards. Columns are registered by a square
 * radius scan around the player, with a ring of empty columns around the registered area.
 */
final class IPPhysicsOceanImpl {
    /**
     * Guards register() so the stage listener is added at most once.
     */
    private static boolean registered = false;
    // frame counters used to throttle error logging, scanning and diagnostics
    private static int stageErrors = 0;
    private static int scanTick = 0;
    private static int diagTick = 0;
    
    // ---- chunk-column registration state ---------------------------------------------------
    // Keyed by the OceanWorld instance, not by dimension, so a recreated ocean world gets its
    // own sets. Weak so a discarded world's sets are collected.
    private static final java.util.WeakHashMap<OceanWorld, it.unimi.dsi.fastutil.longs.LongOpenHashSet> registrations = new java.util.WeakHashMap<>();
    // columns whose layer has been force-scheduled; invalidated when a column nearby is
    // (re)registered or removed
    private static final java.util.WeakHashMap<OceanWorld, it.unimi.dsi.fastutil.longs.LongOpenHashSet> forcedColumns = new java.util.WeakHashMap<>();
    // empty boundary columns registered where the client has no chunk
    private static final java.util.WeakHashMap<OceanWorld, it.unimi.dsi.fastutil.longs.LongOpenHashSet> syntheticColumns = new java.util.WeakHashMap<>();
    /**
     * Scan radius bounds in chunks. For example, a render distance of 12 gives 16, and 40 is
     * clamped to 32.
     */
    private static final int MIN_SCAN_RADIUS = 10;
    private static final int MAX_SCAN_RADIUS = 32;

    private IPPhysicsOceanImpl() {
    }
    
    // cached reflective accessors into Physics Mod's ocean internals
    private static Field FLD_PROCESSOR;
    private static Field FLD_PROCESS_COLUMNS;
    
    // scan radius in chunks: effective render distance plus a margin, clamped
    private static int scanRadius(Minecraft mc) {
        int radius = MIN_SCAN_RADIUS;
        try {
            radius = mc.options.getEffectiveRenderDistance() + 4;
        }
        catch (Throwable ignored) {
        }
        return Math.max(MIN_SCAN_RADIUS, Math.min(MAX_SCAN_RADIUS, radius));
    }
    
    // ---- ocean shader for the translucent pass ------------------------------------------------
    // A portal pass may leave a different Iris ocean shader installed. The shader last seen
    // outside portal rendering is remembered per dimension and put back after a portal pass.
    private static boolean portalPassSincePresent = false;
    private static int shaderRestores = 0;
    private static int shaderAdoptions = 0;
    
    /**
     * Keyed by dimension because each dimension keeps its own main ocean shader.
     */
    private static final HashMap<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>, net.minecraft.client.renderer.ShaderInstance> mainOceanShader = new HashMap<>();
    
    private static void keepOceanShaderForThisDimension(ClientLevel level) {
        if (!StarterClient.iris) {
            portalPassSincePresent = false;
            return;
        }
        try {
            var dimension = level.dimension();
            var current = net.diebuddies.compat.Iris.oceanShader;
            var kept = mainOceanShader.get(dimension);
            // When a portal pass happened and a shader is kept, the current one is overwritten
            // with the kept one. Otherwise the current shader becomes the kept one, so a shader
            // changed outside portal rendering is adopted.
            if (current != kept) {
                if (portalPassSincePresent && kept != null) {
                    net.diebuddies.compat.Iris.oceanShader = kept;
                    shaderRestores++;
                }
                else if (current != null) {
                    mainOceanShader.put(dimension, current);
                    shaderAdoptions++;
                }
            }
        }
        catch (Throwable t) {
        }
        // Cleared on every path, including failure, so a restore applies only to the first
        // translucent pass after portal rendering.
        portalPassSincePresent = false;
    }
    
    static void register() {
        if (registered) {
            return;
        }
        registered = true;
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, IPPhysicsOceanImpl::onStage);
        System.out.println("[IPPhysicsOcean] Physics Mod detected - ocean/wave integration active");
    }
    
    private static void onStage(RenderLevelStageEvent event) {
        try {
            // nothing is drawn during portal rendering; only note that a portal pass happened
            if (PortalRendering.isRendering()) {
                portalPassSincePresent = true;
                return;
            }
        
            final Minecraft mc = Minecraft.getInstance();
            ClientLevel world = mc.level;
            if (world == null) {
                return;
            }
            if (!(mc.levelRenderer instanceof LevelRendererAccessor acc)) {
                return;
            }
            final MainRenderer mainRenderer = acc.getMainRenderer();
            // Set to false on every non-portal stage before any rendering call.
            StarterClient.immersivePortals = false;
        
            Vec3 cam = event.getCamera().getPosition();
            Matrix4f modelView = event.getModelViewMatrix();
            Matrix4f projection = event.getProjectionMatrix();
            RenderLevelStageEvent.Stage stage = event.getStage();
            if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
                // The scan runs on every 20th cutout stage, not on every frame. When nothing
                // changed, the watchdog runs instead of a repair.
                if ((scanTick++ % 20) == 0) {
                    if (scanOceanChunks(world) > 0) {
                        // columns changed: re-check neighbours and schedule layers
                        repairAndSchedule(world);
                    }
                    else {
                        watchdog(world);
                    }
                }
                mainRenderer.renderAll(world, net.minecraft.client.renderer.RenderType.cutout(), cam.x, cam.y, cam.z, modelView, projection);
            }
            else if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                // The shader is restored before renderLiquid so the liquid is drawn with this
                // dimension's shader.
                keepOceanShaderForThisDimension(world);
                mainRenderer.renderLiquid(world, net.minecraft.client.renderer.RenderType.translucent(), cam.x, cam.y, cam.z, modelView, projection);
                mainRenderer.renderCloth(world, net.minecraft.client.renderer.RenderType.translucent(), cam.x, cam.y, cam.z, modelView, projection);
                if ((diagTick++ % 600) == 0) {
                    diag(world);
                }
            }
        }
        catch (Throwable t) {
            // Errors are logged only on the first of every 600 failures to avoid flooding the log.
            if ((stageErrors++ % 600) == 0) {
                System.out.println("[IPPhysicsOcean] render error: " + t);
            }
        }
    }
    
    /**
     * Logs counters of Physics Mod's ocean pipeline: layers, layers with a surface, meshes,
     * plus our own registration and shader counters.
     */
    private static void diag(ClientLevel world) {
        try {
            OceanWorld oceanWorld = oceanWorldOf(world);
            if (oceanWorld == null) {
                return;
            }
            int layers = 0;
            int layersWithSurface = 0;
            int layerMeshes = 0;
            for (ProxyOceanLayer layer : oceanWorld.getOceanLayers().values()) {
                layers++;
                OceanSurface surface = layer.getOceanSurface();
                if (surface != null) {
                    layersWithSurface++;
                    layerMeshes += surface.getMeshes().size();
                }
            }
            it.unimi.dsi.fastutil.longs.LongOpenHashSet reg = registrations.get(oceanWorld);
            it.unimi.dsi.fastutil.longs.LongOpenHashSet synthetic = syntheticColumns.get(oceanWorld);
            System.out.println("[IPPhysicsOcean] world=@" + Integer.toHexString(System.identityHashCode(oceanWorld))
                    + " layers=" + layers
                    + " withSurface=" + layersWithSurface
                    + " meshes=" + layerMeshes
                    + " meshMap=" + oceanWorld.getOceanMeshes().size()
                    + " | radius=" + scanRadius(Minecraft.getInstance())
                    + " registered=" + (reg == null ? 0 : reg.size())
                    + " boundary=" + (synthetic == null ? 0 : synthetic.size())
                    + " | shaderRestores=" + shaderRestores
                    + " shaderAdoptions=" + shaderAdoptions);
        }
        catch (Throwable t) {
            // silent: diagnostics must never affect the render path
        }
    }
    
    private static OceanWorld oceanWorldOf(ClientLevel world) {
        try {
            return PhysicsMod.getInstance(world).getPhysicsWorld().getOceanWorld();
        }
        catch (Throwable t) {
            return null;
        }
    }
    
    /**
     * These lazy per-world sets are created on first use, so callers never see null.
     */
    private static it.unimi.dsi.fastutil.longs.LongOpenHashSet registeredFor(OceanWorld world) {
        return registrations.computeIfAbsent(world, w -> new it.unimi.dsi.fastutil.longs.LongOpenHashSet());
    }
    
    private static it.unimi.dsi.fastutil.longs.LongOpenHashSet forcedFor(OceanWorld world) {
        return forcedColumns.computeIfAbsent(world, w -> new it.unimi.dsi.fastutil.longs.LongOpenHashSet());
    }
    
    private static it.unimi.dsi.fastutil.longs.LongOpenHashSet syntheticFor(OceanWorld world) {
        return syntheticColumns.computeIfAbsent(world, ignored -> new it.unimi.dsi.fastutil.longs.LongOpenHashSet());
    }
    
    /**
     * Keeps the registered columns within a square around the player: removes columns beyond
     * the radius plus a margin, registers every loaded client column inside the radius
     * (replacing an empty boundary column if one was there), and adds empty boundary columns
     * next to registered real columns where the client has no chunk.
     *
     * <p>Returns the number of additions and removals.
     */
    private static int scanOceanChunks(ClientLevel world) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return 0;
        }
        final OceanWorld oceanWorld = oceanWorldOf(world);
        if (oceanWorld == null) {
            return 0;
        }
        final it.unimi.dsi.fastutil.longs.LongOpenHashSet registered = registeredFor(oceanWorld);
        final it.unimi.dsi.fastutil.longs.LongOpenHashSet forced = forcedFor(oceanWorld);
        final it.unimi.dsi.fastutil.longs.LongOpenHashSet synthetic = syntheticFor(oceanWorld);
        int changes = 0;
        
        final int playerX = mc.player.chunkPosition().x;
        final int playerZ = mc.player.chunkPosition().z;
        final int radius = scanRadius(mc);
        // Iterates over a copy because entries are removed during the loop.
        for (long key : registered.toLongArray()) {
            final int cx = ChunkPos.getX(key);
            final int cz = ChunkPos.getZ(key);
            // The margin of 3 beyond the scan radius keeps columns near the edge from being
            // dropped and re-added as the player moves back and forth.
            if (Math.abs(cx - playerX) > radius + 3 || Math.abs(cz - playerZ) > radius + 3) {
                try {
                    oceanWorld.removeChunkColumn(cx, cz);
                }
                catch (Throwable t) {
                }
                registered.remove(key);
                // Same effect as synthetic.remove(key); getOrDefault only avoids creating the set.
                syntheticColumns.getOrDefault(oceanWorld, new it.unimi.dsi.fastutil.longs.LongOpenHashSet()).remove(key);
                // Neighbours lose their forced flag so their layers can be scheduled again.
                invalidateAround(forced, cx, cz);
                changes++;
            }
        }
        
        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                final int cx = playerX + dx;
                final int cz = playerZ + dz;
                final long key = ChunkPos.asLong(cx, cz);
                if (!world.hasChunk(cx, cz)) {
                    continue;
                }
                // register a real column only once; an empty boundary column is replaced
                if (registered.contains(key)) {
                    // A boundary column now has a real chunk, so it is removed here and then
                    // registered with real sections below.
                    if (synthetic.contains(key)) {
                        try {
                            oceanWorld.removeChunkColumn(cx, cz);
                        }
                        catch (Throwable t) {
                        }
                        registered.remove(key);
                        syntheticColumns.getOrDefault(oceanWorld, new it.unimi.dsi.fastutil.longs.LongOpenHashSet()).remove(key);
                    }
                    else {
                        continue;
                    }
                }
                final LevelChunk chunk = world.getChunk(cx, cz);
                if (chunk == null) {
                    continue;
                }
                registerOceanChunk(oceanWorld, chunk, cx, cz);
                registered.add(key);
                invalidateAround(forced, cx, cz);
                changes++;
            }
        }
        
        // one-column ring of empty columns around the registered real columns
        for (long key : registered.toLongArray()) {
            // Boundary columns do not get their own ring, so the ring never grows past one column.
            if (synthetic.contains(key)) {
                continue;
            }
            final int cx = ChunkPos.getX(key);
            final int cz = ChunkPos.getZ(key);
            for (int dx = -1; dx <= 1; ++dx) {
                for (int dz = -1; dz <= 1; ++dz) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    final int ncx = cx + dx;
                    final int ncz = cz + dz;
                    final long nkey = ChunkPos.asLong(ncx, ncz);
                    // Loaded but unregistered chunks, which lie outside the scan square, get no
                    // empty column.
                    if (registered.contains(nkey) || world.hasChunk(ncx, ncz)) {
                        continue;
                    }
                    registerEmptyColumn(oceanWorld, world, ncx, ncz);
                    registered.add(nkey);
                    synthetic.add(nkey);
                    invalidateAround(forced, ncx, ncz);
                    changes++;
                }
            }
        }
        return changes;
    }
    
    /**
     * Clears the forced flag for the 3x3 block around the column. For example, (5,5) clears 4..6 ×
     * 4..6.
     */
    private static void invalidateAround(it.unimi.dsi.fastutil.longs.LongOpenHashSet forced, int cx, int cz) {
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
                forced.remove(ChunkPos.asLong(cx + dx, cz + dz));
            }
        }
    }
    
    /**
     * Detects registered columns without any ocean mesh: clears the forced flags and schedules
     * the repair again.
     */
    private static void watchdog(ClientLevel world) {
        try {
            OceanWorld oceanWorld = oceanWorldOf(world);
            if (oceanWorld == null) {
                return;
            }
            it.unimi.dsi.fastutil.longs.LongOpenHashSet registered = registrations.get(oceanWorld);
            if (registered == null || registered.isEmpty()) {
                return;
            }
            // The watchdog acts only when columns are registered, no mesh exists, and a layer was
            // already forced; otherwise it waits.
            if (!oceanWorld.getOceanMeshes().isEmpty()) {
                return;
            }
            if (forcedFor(oceanWorld).isEmpty()) {
                return;
            }
            // Forced flags are cleared so that the repair schedules every eligible layer again.
            forcedFor(oceanWorld).clear();
            System.out.println("[IPPhysicsOcean] watchdog: world=@" + Integer.toHexString(System.identityHashCode(oceanWorld))
                    + " had " + registered.size() + " columns but 0 meshes - rebuilding surfaces");
            repairAndSchedule(world);
        }
        catch (Throwable ignored) {
        }
    }
    
    /**
     * Registers every vertical section of one column; air-only sections are sent as empty
     * creators.
     */
    private static void registerOceanChunk(OceanWorld oceanWorld, LevelChunk chunk, int cx, int cz) {
        final LevelChunkSection[] sections = chunk.getSections();
        // Section Y is counted from the world's minimum build height. For example, a minimum of
        // -64 gives -4 for index 0.
        final int minSection = (chunk.getLevel().getMinBuildHeight()) / 16;
        final List<OceanChunkCreator> result = new ArrayList<>();
        for (int i = 0; i < sections.length; ++i) {
            final LevelChunkSection section = sections[i];
            final int sectionY = i + minSection;
            if (!section.hasOnlyAir()) {
                result.add(new OceanChunkCreator(section.getStates().copy(), cx, sectionY, cz));
            }
            else {
                // An air-only section is sent as an empty creator, so every Y index in the column
                // stays present.
                result.add(new OceanChunkCreator((byte) 0, cx, sectionY, cz));
            }
        }
        if (!result.isEmpty()) {
            oceanWorld.addChunkColumn(result, cx, cz);
        }
    }
    
    /**
     * Builds one empty creator per world section so that the boundary column has the same height
     * as real columns.
     */
    private static void registerEmptyColumn(OceanWorld oceanWorld, ClientLevel world, int cx, int cz) {
        final int minSection = world.getMinBuildHeight() / 16;
        final int sections = world.getSectionsCount();
        final List<OceanChunkCreator> result = new ArrayList<>(sections);
        for (int i = 0; i < sections; ++i) {
            result.add(new OceanChunkCreator((byte) 0, cx, i + minSection, cz));
        }
        if (!result.isEmpty()) {
            oceanWorld.addChunkColumn(result, cx, cz);
        }
    }
    
    private static OceanProcessor processorOf(OceanWorld oceanWorld) throws Exception {
        // Reflective fields are resolved on first use and cached; a lookup failure propagates to
        // the caller.
        if (FLD_PROCESSOR == null) {
            FLD_PROCESSOR = OceanWorld.class.getDeclaredField("processor");
            FLD_PROCESSOR.setAccessible(true);
        }
        return (OceanProcessor) FLD_PROCESSOR.get(oceanWorld);
    }
    
    private static LongSet processColumnsOf(OceanProcessor processor) throws Exception {
        if (FLD_PROCESS_COLUMNS == null) {
            FLD_PROCESS_COLUMNS = OceanProcessor.class.getDeclaredField("processChunkColumns");
            FLD_PROCESS_COLUMNS.setAccessible(true);
        }
        return (LongSet) FLD_PROCESS_COLUMNS.get(processor);
    }
    
    /**
     * Queues an event on Physics Mod's ocean processor that, for every loaded ocean chunk whose
     * eight horizontal neighbours (diagonals included) are all loaded, sets its loaded-neighbour
     * count to 8 and schedules its ocean layer column once.
     */
    private static void repairAndSchedule(ClientLevel world) {
        final OceanWorld oceanWorld = oceanWorldOf(world);
        if (oceanWorld == null) {
            return;
        }
        final OceanProcessor processor;
        try {
            processor = processorOf(oceanWorld);
        }
        catch (Throwable t) {
            System.out.println("[IPPhysicsOcean] cannot reach ocean processor: " + t);
            return;
        }
        if (processor == null) {
            return;
        }
        final it.unimi.dsi.fastutil.longs.LongOpenHashSet forced = forcedFor(oceanWorld);
        // The work runs inside the processor's own event queue, so loadedChunks and
        // processChunkColumns are read and changed there.
        processor.queueEvent(() -> {
            try {
                final LongSet processCols = processColumnsOf(processor);
                // A snapshot is iterated so that changes to loadedChunks during the loop cannot
                // break it.
                final List<OceanChunk> snapshot = new ArrayList<>(processor.loadedChunks.values());
                for (final OceanChunk chunk : snapshot) {
                    if (chunk == null) {
                        continue;
                    }
                    int loadedNeighbours = 0;
                    for (int dx = -1; dx <= 1; ++dx) {
                        for (int dz = -1; dz <= 1; ++dz) {
                            if (dx == 0 && dz == 0) {
                                continue;
                            }
                            if (processor.getChunk(chunk.x + dx, chunk.y, chunk.z + dz) != null) {
                                ++loadedNeighbours;
                            }
                        }
                    }
                    // Only chunks with all 8 horizontal neighbours present at the same Y are
                    // repaired.
                    if (loadedNeighbours != 8) {
                        continue;
                    }
                    if (chunk.getLoadedNeighbourCount() != 8) {
                        chunk.setLoadedNeighbourCount(8);
                    }
                    if (processCols != null) {
                        long ckey = ChunkPos.asLong(chunk.x, chunk.z);
                        // The forced set marks the layer column as scheduled once per XZ column,
                        // even when several Y chunks qualify.
                        if (!forced.contains(ckey)) {
                            processCols.add(Index.oceanLayerChunk(chunk.x, chunk.z));
                            forced.add(ckey);
                        }
                    }
                }
            }
            catch (Throwable t) {
                System.out.println("[IPPhysicsOcean] scheduling repair failed: " + t);
            }
        });
    }

    /**
     * Forgets the cached ocean-shader instances so each is captured again from
     * {@code Iris.oceanShader} by {@code keepOceanShaderForThisDimension}.
     */
    public static void ip_forgetCachedOceanShaders() {
        try {
            mainOceanShader.clear();
        }
        catch (Throwable ignored) {
        }
    }
}
