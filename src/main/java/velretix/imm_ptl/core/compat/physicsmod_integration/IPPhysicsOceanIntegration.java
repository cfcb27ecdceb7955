package velretix.imm_ptl.core.compat.physicsmod_integration;

import net.neoforged.fml.ModList;

/**
 * Enables the Physics Mod ocean integration when Physics Mod is loaded.
 */
public final class IPPhysicsOceanIntegration {
	public static final String PHYSICS_MOD_ID = "physicsmod";
	
	private static boolean initialized = false;
	
	private IPPhysicsOceanIntegration() {
	}
	
	/**
	 * The integration must never break IP itself, so the registration is guarded.
	 */
	public static void init() {
		// init is idempotent; a second call does nothing, even if the first call returned early.
		if (initialized) {
			return;
		}
		initialized = true;
		
		try {
			if (!ModList.get().isLoaded(PHYSICS_MOD_ID)) {
				return;
			}
		} catch (final Throwable t) {
			// A failing mod-list check counts as Physics Mod being absent.
			return; // never break IP because a compat check itself failed
		}
		
		try {
			IPPhysicsOceanImpl.register();
		} catch (final Throwable t) {
			// A binding failure is logged and swallowed so that startup continues without the
			// integration.
			System.out.println("[IPPhysicsOcean] Physics Mod detected but ocean integration could not bind (likely a Physics Mod update changed internals): "
					+ t);
		}
	}

}
