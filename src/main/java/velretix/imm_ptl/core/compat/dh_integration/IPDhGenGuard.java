package velretix.imm_ptl.core.compat.dh_integration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps Distant Horizons' distant world generation off while c2me is present.
 * <p>
 * The config entries listed in {@link #GEN_ENTRIES} are resolved by reflection, and
 * {@link #shouldForceDisable(Object)} reports {@code true} for exactly those entry objects.
 * Rendering of existing LODs is not affected.
 * <p>
 * Gated entries:
 * <ul>
 *   <li>{@code Config$Common$WorldGenerator.enableDistantGeneration}
 *   <li>{@code Config$Server.enableServerGeneration}
 * </ul>
 */
public class IPDhGenGuard {

	// {config class, static field name}
	private static final String[][] GEN_ENTRIES = {
		{"com.seibel.distanthorizons.core.config.Config$Common$WorldGenerator", "enableDistantGeneration"},
		{"com.seibel.distanthorizons.core.config.Config$Server", "enableServerGeneration"},
	};


	private static Boolean c2mePresent = null;
	private static List<Object> gatedEntries = null;
	// the c2me message is printed only once
	private static boolean logged = false;
	private static int resolveAttempts = 0;

	private static boolean isC2mePresent() {
		if (c2mePresent == null) {
			// Try ModList by reflection, then fall back to looking up c2me's
			// main class to decide.
			try {
				Class<?> modListClass = Class.forName("net.neoforged.fml.ModList");
				Object modList = modListClass.getMethod("get").invoke(null);
				// A null ModList is returned as false without caching, so the check is repeated on
				// later calls.
				if (modList == null) {
					return false;
				}
				c2mePresent = Boolean.TRUE.equals(
					modListClass.getMethod("isLoaded", String.class).invoke(modList, "c2me"));
			} catch (Throwable t) {
				try {
					Class.forName("com.ishland.c2me.C2MEMod");
					c2mePresent = true;
				} catch (Throwable ignored) {
					// When neither lookup works, false is returned without caching, so detection
					// is attempted again on every call.
					return false;
				}
			}
		}
		return c2mePresent;
	}

	// Resolve every gate's config object from its static field once. The hook only needs
	// to identity-match these objects. Bounded retries allow this to be called before DH's
	// config classes are loadable or their fields are set.
	private static List<Object> gatedEntries() {
		if (gatedEntries != null) return gatedEntries;
		// After about 200 failed attempts, resolution stops and the guard stays off for the rest
		// of the session.
		if (resolveAttempts > 200) return null;
		resolveAttempts++;

		List<Object> list = new ArrayList<>();
		for (String[] e : GEN_ENTRIES) {
			try {
				Field f = Class.forName(e[0]).getDeclaredField(e[1]);
				f.setAccessible(true);
				Object o = f.get(null); // static field
				if (o != null) list.add(o);
			} catch (Throwable ignored) {
				// class or field absent: that gate simply isn't there
			}
		}
		// An empty result is not cached, so a later call can retry once DH's fields have been set.
		if (list.isEmpty()) return null;
		gatedEntries = list;
		return gatedEntries;
	}

	// Returns true if c2me is present and the given config entry is one of the gated
	// generation entries.
	public static boolean shouldForceDisable(Object entry) {
		try {
			if (entry == null) return false;
			if (!isC2mePresent()) return false;
			List<Object> gate = gatedEntries();
			if (gate == null) return false;
			for (int i = 0; i < gate.size(); i++) {
				// Entries are compared by reference, not with equals, so only the exact static
				// config objects are gated.
				if (gate.get(i) == entry) {
					if (!logged) {
						logged = true;
						System.out.println("[IPDhGenGuard] c2me detected - forcing Distant Horizons "
								+ "distant world generation OFF (DH still renders existing LODs and "
								+ "builds them from chunks the game loads). Gated "
								+ gate.size() + " DH config entr(ies).");
					}
					return true;
				}
			}
			return false;
		} catch (Throwable t) {
			// Any failure is treated as "do not disable", leaving DH's own config value in effect.
			return false;
		}
	}
}
