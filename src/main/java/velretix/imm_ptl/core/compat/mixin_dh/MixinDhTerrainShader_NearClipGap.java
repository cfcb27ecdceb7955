/*
 * Replaces the RenderUtil.getNearClipPlaneInBlocks call inside the NeoForge DH terrain shader's
 * fillUniformData with a constant 0, so that method fills its uniforms from a zero near-clip
 * distance. The first replacement prints one log line.
 */
package velretix.imm_ptl.core.compat.mixin_dh;

import com.seibel.distanthorizons.common.render.openGl.terrain.GlDhTerrainShaderProgram_neoforge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = GlDhTerrainShaderProgram_neoforge.class, remap = false)
public class MixinDhTerrainShader_NearClipGap {
    @Unique
    private static boolean ip_logged = false;

    @Redirect(
        method = "fillUniformData",
        at = @At(
            value = "INVOKE",
            target = "Lcom/seibel/distanthorizons/core/util/RenderUtil;getNearClipPlaneInBlocks()F"
        ),
        require = 0
    )
    private float ip_removeLodNearClipGap() {
        if (!ip_logged) {
            ip_logged = true;
            System.out.println("[IPDhGapFix] DH LOD near-clip lowered for terrain pass (uClipDistance ~16 blocks; fade/SSAO distances stock)");
        }
        // Only this one call site changes; other callers of getNearClipPlaneInBlocks still get the
        // stock value.
        return 0.0f;
    }
}
