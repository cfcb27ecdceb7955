package velretix.imm_ptl.core;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Removes every Sable sub-level the client still tracks when the player changes dimension.
 */
public final class IPShipTrackingReset {
	
	private IPShipTrackingReset() {
	}
	
	public static void onDimensionChange() {
		// Sable classes are only referenced inside Impl; any failure is ignored so the
		// dimension change goes on.
		try {
			Impl.run();
		} catch (Throwable t) {
		}
	}
	
	private static final class Impl {
		
		static void run() {
			for (ClientLevel level : ClientWorldLoader.getClientWorlds()) {
				ClientSubLevelContainer container = SubLevelContainer.getContainer(level);
				if (container == null) continue;
				
				// mark every client sub-level removed, then let the container process the removals
				for (ClientSubLevel subLevel : new ArrayList<>(container.getAllSubLevels())) {
					subLevel.markRemoved();
				}
				container.processSubLevelRemovals();
			}
		}
	}
}
