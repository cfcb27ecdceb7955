/*
 * Checks that starting the test game loads exactly one mod entry and finds eight mixin configs. It
 * then applies every pending mixin without a transform error, and checks that the teleport payload
 * is registered and that LevelEntityGetterAdapter has its added interface.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

class ModLoadTest {
    @Test
    void theModStartsWithAllItsMixinConfigsAppliedAndNoTransformError() throws Exception {
        TestGame test = TestGame.get();
        assertEquals(1, test.game.mods.size());
        assertInstanceOf(IPModEntry.class, test.game.mods.get(0));
        assertEquals(8, MixinAgent.CONFIGS.size(), "configs named in neoforge.mods.toml: " + MixinAgent.CONFIGS);
        // Loads every mixin target now and applies what is pending, as the game would over time.
        MixinEnvironment.getCurrentEnvironment().audit();
        assertTrue(NetworkRegistry.ids().contains(ResourceLocation.fromNamespaceAndPath("immersive_portals_core", "teleport")));
        // This passes only once the mixin has applied, because the interface is added to the
        // vanilla class when that class is transformed.
        assertTrue(velretix.imm_ptl.core.mixin.common.mc_util.IELevelEntityGetterAdapter.class.isAssignableFrom(net.minecraft.world.level.entity.LevelEntityGetterAdapter.class));
        assertEquals(java.util.List.of(), MixinAgent.TRANSFORM_ERRORS);
    }
}
