package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.tcp.SableTCPPacket;

import foundry.veil.api.network.handler.ClientPacketContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.q_misc_util.dimension.DimensionIntId;

/**
 * The client half of the craft sync. Imports of client classes happen only here, so this class is
 * only reached through the guarded calls in {@link IPSablePortalSync}.
 */
final class IPSablePortalSyncClient {
	
	private IPSablePortalSyncClient() {}
	
	private static boolean appliedLogged = false;
	private static boolean tickErrorLogged = false;
	/** Guard against re-entrant portal-side ticking. */
	private static boolean inPortalTick = false;
	
	/**
	 * Applies a Sable TCP packet meant for the world with the given dimension id to that world,
	 * when it is a loaded client world other than the one the player is in.
	 *
	 * @return true when the packet was consumed here and must not be delivered again
	 */
	static boolean handle(int dimensionId, Packet<?> packet) {
		Minecraft mc = Minecraft.getInstance();
		// Packets can only be applied to a client world on the client thread; elsewhere they are
		// handed back.
		if (mc == null || !mc.isSameThread()) {
			return false; // off-thread delivery goes to Sable's normal path
		}
		if (!(packet instanceof ClientboundCustomPayloadPacket custom)) {
			return false;
		}
		CustomPacketPayload payload = custom.payload();
		if (!(payload instanceof SableTCPPacket tcp)) {
			return false;
		}
		LocalPlayer player = mc.player;
		if (player == null) {
			return false;
		}
		// The integer id is resolved through the client's dimension map; an unknown id is left to
		// the normal path.
		ResourceKey<Level> key = DimensionIntId.getClientMap().fromIntegerIdNullable(dimensionId);
		if (key == null) {
			return false;
		}
		ClientLevel target = ClientWorldLoader.getOptionalWorld(key);
		if (target == null) {
			return false;
		}
		// Consuming packets for the player's own world would stop Sable's own handler from seeing
		// them.
		if (target == player.level()) {
			// Our own world: leave it to Sable's normal path.
			return false;
		}
		// Sable handles the payload as if it were received for the target world, through the
		// context's level().
		tcp.handle(new PortalSideContext(target));
		if (!appliedLogged) {
			appliedLogged = true;
			System.out.println("[IPShipThroughPortal] client is applying sable sub-level data"
				+ " to the portal-side world " + key.location());
		}
		return true;
	}
	
	/**
	 * Ticks the sub-level container of every loaded client world other than the player's own,
	 * so portal-side craft keep moving.
	 */
	static void tickPortalSideWorlds() {
		// Ticking a container could lead back here; this flag stops nested ticks of the same
		// worlds.
		if (inPortalTick) {
			return; // already ticking
		}
		Minecraft mc = Minecraft.getInstance();
		// No ticks while paused, so portal-side craft stop like the player's world.
		if (mc == null || !mc.isSameThread() || mc.isPaused()) {
			return;
		}
		LocalPlayer player = mc.player;
		if (player == null) {
			return;
		}
		Level playerLevel = player.level();
		// Set only after the early returns, and cleared in finally so a throw cannot leave ticking
		// disabled.
		inPortalTick = true;
		try {
			for (ClientLevel world : ClientWorldLoader.getClientWorlds()) {
				if (world == null || world == playerLevel) {
					continue; // skip the player's own world
				}
				try {
					SubLevelContainer container = SubLevelContainer.getContainer(world);
					// Containers without sub-levels are skipped to avoid needless ticks.
					if (container != null && !container.getAllSubLevels().isEmpty()) {
						container.tick();
					}
				}
				catch (Throwable t) {
					if (!tickErrorLogged) {
						tickErrorLogged = true;
						System.err.println("[IPShipThroughPortal] portal-side container tick failed: " + t);
					}
				}
			}
		}
		finally {
			inPortalTick = false;
		}
	}
	
	/**
	 * The packet context Sable's TCP packets see, pointing {@link #level} at the portal-side world.
	 */
	private static final class PortalSideContext implements ClientPacketContext {
		private final ClientLevel target;
		
		PortalSideContext(ClientLevel target) {
			this.target = target;
		}
		
		public Minecraft client() {
			return Minecraft.getInstance();
		}
		
		@Override
		public LocalPlayer player() {
			// The player stays the real local player even though level() points elsewhere.
			return Minecraft.getInstance().player;
		}
		
		@Override
		public Level level() {
			return target;
		}
		
		public Packet<?> createPacket(CustomPacketPayload payload) {
			return new ServerboundCustomPayloadPacket(payload);
		}
		
		public void sendPacket(Packet<?> packet, PacketSendListener listener) {
			ClientPacketListener connection =
				Minecraft.getInstance().getConnection();
			if (connection != null) {
				// Sent over the client's connection; the listener is not used.
				connection.send(packet);
			}
		}
		
		/**
		 * Left empty so a Sable packet cannot disconnect the client while applied to a portal-side
		 * world.
		 */
		public void disconnect(Component reason) {
		}
	}
}
