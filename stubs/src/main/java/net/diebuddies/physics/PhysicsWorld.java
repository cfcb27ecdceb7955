// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics;

import net.diebuddies.physics.ocean.OceanWorld;

public class PhysicsWorld {
    private final OceanWorld oceanWorld = new OceanWorld();

    public OceanWorld getOceanWorld() {
        return oceanWorld;
    }
}
