// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.trains.track;

/** Registers the portal blocks that Create's tracks can cross. */
public class AllPortalTracks {
    /**
     * Create's own defaults are the nether and end portals; this host has neither block, so it
     * registers none of its own. Add-ons hook in after this call.
     */
    public static void registerDefaults() {
    }
}
