// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.system;

public final class SubLevelPhysicsSystem {
    // True while a physics step moves sub-levels; the stand-in has no physics step.
    public static boolean IN_PHYSICS_STEP = false;

    private SubLevelPhysicsSystem() {
    }
}
