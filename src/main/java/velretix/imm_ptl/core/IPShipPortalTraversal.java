/*
 * Runs Sable ship portal traversal from the server tick. It checks once whether the sable mod is
 * loaded. If it is, the first active tick replays the teleport journal, and every tick then
 * delegates to the implementation class. Any throwable is caught, and only the first one is
 * printed.
 */
package velretix.imm_ptl.core;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

public final class IPShipPortalTraversal {
	
	private IPShipPortalTraversal() {}
	
	private static boolean sableLoaded;
	private static boolean checkedSable;
	private static boolean errorLogged;
	private static boolean activeLogged;
	
	public static void tick(MinecraftServer server) {
		try {
			if (!checkedSable) {
				checkedSable = true;
				sableLoaded = ModList.get().isLoaded("sable");
				if (!sableLoaded) {
					System.out.println("[IPShipPortal] sable not present; ship portal traversal disabled");
				}
			}
			if (!sableLoaded) return;
			// activeLogged is also the one-time gate for the journal replay.
			if (!activeLogged) {
				activeLogged = true;
				System.out.println("[IPShipPortal] active - sable ships will traverse IP portals");
				IPShipPortalTraversalImpl.replayJournal(server); // replayed once, before the first tick
			}
			IPShipPortalTraversalImpl.tick(server);
		} catch (Throwable t) {
			// Later failing ticks are silent, and the next tick still calls the implementation
			// again.
			if (!errorLogged) {
				errorLogged = true;
				System.err.println("[IPShipPortal] DISABLED by error: " + t);
				t.printStackTrace();
			}
		}
	}
}
