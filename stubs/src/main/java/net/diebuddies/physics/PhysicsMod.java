// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;

/** Physics Mod's state for one client level. */
public class PhysicsMod {
    private static final Map<ClientLevel, PhysicsMod> INSTANCES = new WeakHashMap<>();

    private final PhysicsWorld physicsWorld = new PhysicsWorld();

    public static synchronized PhysicsMod getInstance(ClientLevel level) {
        return INSTANCES.computeIfAbsent(level, l -> new PhysicsMod());
    }

    public PhysicsWorld getPhysicsWorld() {
        return physicsWorld;
    }
}
