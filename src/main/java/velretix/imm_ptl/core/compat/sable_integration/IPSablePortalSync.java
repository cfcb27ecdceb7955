package velretix.imm_ptl.core.compat.sable_integration;

import net.minecraft.network.protocol.Packet;

/**
 * Makes sub-levels visible through portals. Calls into the client half
 * ({@link IPSablePortalSyncClient}) guarded, so that a client half that cannot be loaded on this
 * side disables the feature once instead of failing on every call.
 */
public final class IPSablePortalSync {
	
	private IPSablePortalSync() {}
	
	/** Per-thread flag toggled by {@link #beginForceRedirect} / {@link #endForceRedirect}. */
	private static final ThreadLocal<Boolean> FORCE_REDIRECT = ThreadLocal.withInitial(() -> false);

	/**
	 * A missing client half is not an error in the logic; once detected it disables the client
	 * calls for the rest of the session instead of failing on every call.
	 */
	private static volatile boolean clientHalfAbsent = false;
	private static boolean clientErrorLogged = false;
	
	/**
	 * Whether the failure means the client half cannot be loaded on this side: a
	 * {@link LinkageError}, or an "invalid dist" message, anywhere in the cause chain.
	 */
	private static boolean isAbsent(Throwable t) {
		// Walks the whole cause chain, since the linkage failure is often wrapped by the loader.
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c instanceof LinkageError) {
				return true;
			}
			String m = c.getMessage();
			if (m != null && m.contains("invalid dist")) {
				return true;
			}
			// Stops on a self-referencing cause to avoid an endless loop.
			if (c.getCause() == c) {
				break;
			}
		}
		return false;
	}

	/** @return {@code true} when the failure is the client half being absent (log once, disable). */
	private static boolean noteFailure(Throwable t, String what) {
		if (isAbsent(t)) {
			// Set before logging so later calls return early even if printing fails.
			clientHalfAbsent = true;
			System.out.println("[IPShipThroughPortal] client half absent on this side (normal on a"
				+ " dedicated server); " + what + " disabled for this session: " + t);
			return true;
		}
		return false;
	}
	
	/** Ticks the sub-level containers of the portal-side client worlds. */
	public static void tickPortalSideWorlds() {
		// Once the client half is known absent, this is a no-op for the rest of the session.
		if (clientHalfAbsent) {
			return;
		}
		try {
			IPSablePortalSyncClient.tickPortalSideWorlds();
		}
		catch (Throwable t) {
			// Absent-client failures are logged once inside noteFailure and never reach the error
			// path below.
			if (noteFailure(t, "portal-side craft animation")) {
				return;
			}
			// Other failures are logged only the first time but the calls keep being retried.
			if (!clientErrorLogged) {
				clientErrorLogged = true;
				System.err.println("[IPShipThroughPortal] portal-side tick unavailable; craft will not animate through portals: " + t);
			}
		}
	}
	
	/**
	 * Returns true when the packet was consumed here and must NOT be sent by the caller.
	 */
	public static boolean handleClientRedirected(int targetDim, Packet<?> packet) {
		// False means the caller sends the packet normally.
		if (clientHalfAbsent) {
			return false;
		}
		try {
			return IPSablePortalSyncClient.handle(targetDim, packet);
		}
		catch (Throwable t) {
			if (noteFailure(t, "cross-portal craft display")) {
				return false;
			}
			if (!clientErrorLogged) {
				clientErrorLogged = true;
				System.err.println("[IPShipThroughPortal] client-side apply failed; craft will not show through portals: " + t);
				t.printStackTrace();
			}
			// Any other failure also returns false so the packet is not lost.
			return false;
		}
	}
	
	/**
	 * Callers should pair this with endForceRedirect on the same thread; the flag is per thread
	 * and stays set otherwise.
	 */
	public static void beginForceRedirect() {
		FORCE_REDIRECT.set(true);
	}
	
	public static void endForceRedirect() {
		FORCE_REDIRECT.set(false);
	}
	
	public static boolean isForceRedirect() {
		return FORCE_REDIRECT.get();
	}
}
