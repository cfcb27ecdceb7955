// Stand-in for Veil (foundry.veil): only what the mod uses.
package foundry.veil.api.client.render;

import net.minecraft.world.phys.AABB;

// A frustum for culling world-space boxes.
public interface CullFrustum {
    boolean testAab(AABB box);
}
