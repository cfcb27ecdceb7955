// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics;

/** Client-side flags Physics Mod sets at start-up. */
public class StarterClient {
    // an Iris shader pack pipeline is in use
    public static boolean iris;
    // Immersive Portals is present
    public static boolean immersivePortals;
}
