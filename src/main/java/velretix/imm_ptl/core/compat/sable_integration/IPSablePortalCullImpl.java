package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import dev.ryanhcode.sable.sublevel.render.dispatcher.SubLevelRenderDispatcher;

import foundry.veil.api.client.render.VeilRenderBridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;

import org.joml.Matrix4f;

import velretix.imm_ptl.core.compat.mixin_sable.IPMinecraftLevelRendererAccessor;

/**
 * Decides which craft to draw into a portal, and keeps the render sections of the craft bound to
 * the renderer being drawn with.
 */
public class IPSablePortalCullImpl {
	
	/**
	 * Monotonic timestamp of the last diagnostic line; zero lets the first call log at once, since
	 * nanoTime minus zero is normally past the 5 s window.
	 */
	private static long lastDiagNanos = 0;
	/**
	 * Running count of rebuilt render-data across all frames, only used in the log line.
	 */
	private static int reboundTotal = 0;
	
	/**
	 * Returns false when the rendered world has no sub-level container or no sub-levels, and true
	 * after culling and compiling them for this renderer and frustum.
	 */
	static boolean cull(
		LevelRenderer renderer,
		ClientLevel renderedWorld,
		double cameraX,
		double cameraY,
		double cameraZ,
		Matrix4f modelView,
		Matrix4f projection
	) {
		ClientSubLevelContainer worldContainer = SubLevelContainer.getContainer(renderedWorld);
		if (worldContainer == null) {
			return false;
		}
		Iterable<ClientSubLevel> allSubLevels = worldContainer.getAllSubLevels();
		// The iterator check treats an empty collection like a missing one, so no culling or
		// compile work starts for a world without craft.
		if (allSubLevels == null || !allSubLevels.iterator().hasNext()) {
			// Nothing to draw
			return false;
		}
		Minecraft mc = Minecraft.getInstance();
		Camera camera = mc.gameRenderer.getMainCamera();
		SubLevelRenderDispatcher subLevelDispatcher = SubLevelRenderDispatcher.get();
		// Rebinding runs before culling and compiling so both see render-data tied to this
		// renderer's section dispatcher.
		int stillWrong = rebindRenderData(mc, renderer, allSubLevels);
		// Build the culling frustum from the passed-in per-portal matrices, so culling
		// follows the active portal camera.
		Frustum frustum = new Frustum(modelView, projection);
		// The frustum must be prepared with the same camera position that is passed to
		// updateCulling, or section tests are offset.
		frustum.prepare(cameraX, cameraY, cameraZ);
		// Spectators get culling disabled, matching how they see through blocks.
		boolean noCull = mc.player != null && mc.player.isSpectator();
		// preRenderChunks is called before updateCulling for the same camera.
		subLevelDispatcher.preRenderChunks(camera);
		subLevelDispatcher.updateCulling(allSubLevels, cameraX, cameraY, cameraZ, VeilRenderBridge.create(frustum), noCull);
		// Compile the craft's chunks so there are meshes to draw.
		RenderRegionCache regionCache = new RenderRegionCache();
		for (ClientSubLevel sub : allSubLevels) {
			// Sections are compiled nearby-first around the main camera, not the portal camera,
			// and share one region cache for this frame.
			sub.getRenderData().compileSections(PrioritizeChunkUpdates.NEARBY, regionCache, camera);
		}
		diagnose(renderedWorld, allSubLevels, stillWrong);
		return true;
	}

	/** Cached reflection handles, resolved once on first use and never re-searched per frame. */
	private static Field dispatcherField = null;
	/**
	 * Set before the lookup is tried, so a failed lookup is not retried and the field stays null
	 * for the session.
	 */
	private static boolean dispatcherFieldResolved = false;

	/**
	 * Rebuilds craft render-data that is bound to a different {@link SectionRenderDispatcher} than
	 * {@code renderer}'s, temporarily making {@code renderer} the current {@code mc.levelRenderer}
	 * for the rebuild if it is not. Returns the rebuild count.
	 */
	private static int rebindRenderData(Minecraft mc, LevelRenderer renderer, Iterable<ClientSubLevel> allSubLevels) {
		// Render-data is compared by identity against this dispatcher.
		SectionRenderDispatcher rendererDispatcher = renderer.getSectionRenderDispatcher();
		if (rendererDispatcher == null) {
			return 0; // not built yet -> nothing to bind stale render-data to
		}
		List<ClientSubLevel> stale = new ArrayList<>();
		for (ClientSubLevel sub : allSubLevels) {
			SectionRenderDispatcher bound = boundDispatcherOf(sub.getRenderData());
			// Render-data with no readable dispatcher (null) is never treated as stale.
			if (bound != null && bound != rendererDispatcher) {
				stale.add(sub); // built for a different renderer -> rebuild
			}
		}
		// The common case returns before any swap of mc.levelRenderer.
		if (stale.isEmpty()) {
			return 0;
		}
		LevelRenderer savedRenderer = mc.levelRenderer;
		// Swapping only when needed avoids touching the global renderer in the usual case.
		boolean swapped = savedRenderer != renderer;
		try {
			if (swapped) {
				((IPMinecraftLevelRendererAccessor) mc).ip_setLevelRenderer(renderer);
			}
			for (ClientSubLevel sub : stale) {
				// updateRenderData reads mc.levelRenderer, which is why the swap above must happen
				// first.
				sub.updateRenderData();
			}
		}
		finally {
			// The finally block restores the saved renderer even if a rebuild throws, so the main
			// view is never left on a portal renderer.
			if (swapped) {
				((IPMinecraftLevelRendererAccessor) mc).ip_setLevelRenderer(savedRenderer);
			}
		}
		reboundTotal += stale.size();
		System.out.println("[IPSablePortalCull] rebuilt " + stale.size()
			+ " craft render-data bound to the WRONG world's SectionRenderDispatcher"
			+ (swapped ? " (swapped mc.levelRenderer for the rebuild)" : " (renderer already current)")
			+ "; total " + reboundTotal);
		return stale.size();
	}

	/**
	 * The {@link SectionRenderDispatcher} a craft's render-data is bound to, or null when it is
	 * not a chunked vanilla render-data. Resolves sable's private {@code sectionRenderDispatcher}
	 * field by name on first use and never re-searches each frame.
	 */
	private static SectionRenderDispatcher boundDispatcherOf(SubLevelRenderData renderData) {
		if (renderData == null) {
			return null;
		}
		if (!dispatcherFieldResolved) {
			dispatcherFieldResolved = true;
			try {
				// Looked up by class name so a missing class or field only disables rebinding
				// instead of failing class loading here.
				Field f = Class.forName("dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData")
					.getDeclaredField("sectionRenderDispatcher");
				f.setAccessible(true);
				dispatcherField = f;
			}
			catch (Throwable t) {
				System.out.println("[IPSablePortalCull] could not resolve sable's sectionRenderDispatcher field, rebind disabled: " + t);
			}
		}
		if (dispatcherField == null) {
			return null;
		}
		try {
			Class<?> owner = dispatcherField.getDeclaringClass();
			// Only the declaring class holds the field; other render-data types yield null rather
			// than an exception from get.
			if (!owner.isInstance(renderData)) {
				return null; // a different render-data type -- not ours to rebind
			}
			return (SectionRenderDispatcher) dispatcherField.get(renderData);
		}
		catch (Throwable t) {
			return null;
		}
	}

	/** Throttled (>=5 s) proof-of-cull line; cheap reads only -- the signal is {@code rebound}. */
	private static void diagnose(ClientLevel renderedWorld, Iterable<ClientSubLevel> all, int rebound) {
		long now = System.nanoTime();
		// Logs at most once every 5 s (5_000_000_000 ns) across all callers.
		if (now - lastDiagNanos < 5_000_000_000L) {
			return;
		}
		lastDiagNanos = now;
		try {
			int count = 0;
			int total = 0;
			int bound = 0;
			for (ClientSubLevel sub : all) {
				count++;
				SubLevelRenderData rd = sub.getRenderData();
				if (rd != null) {
					total += rd.getVisibleSectionCount();
				}
				if (boundDispatcherOf(rd) != null) {
					bound++;
				}
			}
			System.out.println("[IPSablePortalCull] portal-side " + renderedWorld.dimension().location()
				+ ": " + count + " sub-level(s), " + total + " render section(s), "
				+ bound + " chunked, " + rebound + " rebound this frame");
		}
		catch (Throwable ignored) {
			// throttled log only; never break rendering
		}
	}
}
