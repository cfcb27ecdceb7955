/*
 * Connects the mod to the game once, in the constructor, and keeps no state of its own. On the mod
 * bus it registers the payload handlers, adds the configuration handshake task and starts the
 * physics ocean integration at client setup. On the game bus it adds a server tick, a hook for
 * entities joining a level that syncs portals, a client tick and the portal rendering stage.
 */
package velretix.imm_ptl.core;

import de.dravetra.imm_ptl.networking.Payloads;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;

import velretix.imm_ptl.core.compat.physicsmod_integration.IPPhysicsOceanIntegration;
import velretix.imm_ptl.core.compat.sable_integration.IPShipHoldDiag;
import velretix.imm_ptl.core.network.ImmPtlNetworkConfig;
import velretix.imm_ptl.core.network.ImmPtlNetworking;
import velretix.imm_ptl.core.render.renderer.PortalRenderer;
import velretix.imm_ptl.core.teleportation.ClientTeleportationManager;

/** The mod's entry: joins the payloads, the server tick and the client's hooks to the game. */
@Mod("immersive_portals_core")
public final class IPModEntry {
    public IPModEntry(IEventBus modEventBus) {
        modEventBus.register(Payloads.class);
        modEventBus.addListener(RegisterConfigurationTasksEvent.class,
            event -> event.register(new ImmPtlNetworkConfig.ImmPtlConfigurationTask()));
        modEventBus.addListener(FMLClientSetupEvent.class, event -> IPPhysicsOceanIntegration.init());
        // Runs after each server tick, stepping ship portal traversal before the ship hold
        // diagnostics, in that fixed order every tick.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
            IPShipPortalTraversal.tick(event.getServer());
            IPShipHoldDiag.tick(event.getServer());
        });
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, ImmPtlNetworking::onEntityJoinLevel);
        // Each client tick first tries a teleport with a partial tick of 1.0, then lets
        // ClientWorldLoader notice whether the player's dimension changed.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> {
            ClientTeleportationManager.tryTeleport(1.0f);
            ClientWorldLoader.tick();
        });
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, PortalRenderer::onRenderStage);
    }
}
