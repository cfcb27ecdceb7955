/*
 * With C2me marked present and Iris absent, reading either Distant Horizons generation entry
 * yields false and logs the guard. A config entry built outside Config keeps its true value. Iris
 * reporting a pack in use is then ignored.
 */
package velretix.imm_ptl.core.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.config.types.ConfigEntry;
import net.irisshaders.iris.api.v0.IrisApi;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.MixinAgent;
import org.junit.jupiter.api.Test;
import velretix.imm_ptl.core.TestGame;
import velretix.imm_ptl.core.compat.iris_integration.IPIrisCompat;

// Mod presence is checked once per run, so these cases need a JVM of their own.
class C2meNoIrisTest {
    @Test
    void withC2meDhGenerationReadsFalseAndWithoutIrisNoShaderPack() throws Exception {
        ModList.get().setLoaded("c2me", true);
        ModList.get().setLoaded("iris", false);
        TestGame.get();
        // A fresh entry outside Config shows that the false answer is limited to the generation
        // entries.
        ConfigEntry<Boolean> other = new ConfigEntry<>(true);
        String out = TestGame.captureOutput(() -> {
            assertFalse(Config.Common.WorldGenerator.enableDistantGeneration.get());
            assertFalse(Config.Server.enableServerGeneration.get());
        });
        assertTrue(out.contains("[IPDhGenGuard] c2me detected"), out);
        assertTrue(other.get());

        IrisApi.getInstance().setShaderPackInUse(true);
        assertFalse(IPIrisCompat.isShaderPackInUse());
        // Any class transform that failed during the run would be listed here.
        assertEquals(java.util.List.of(), MixinAgent.TRANSFORM_ERRORS);
    }
}
