// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import org.joml.Matrix4f;

// Render data whose sections belong to a level renderer's section dispatcher.
public class VanillaChunkedSubLevelRenderData extends SubLevelRenderData {
    private ClientSubLevel subLevel;
    private SectionRenderDispatcher sectionRenderDispatcher;
    private final Map<RenderType, Map<String, float[]>> drawUniforms = new HashMap<>();

    public VanillaChunkedSubLevelRenderData(ClientSubLevel subLevel, SectionRenderDispatcher sectionRenderDispatcher) {
        super(subLevel.getPlot());
        this.subLevel = subLevel;
        this.sectionRenderDispatcher = sectionRenderDispatcher;
    }

    // Draws one layer of the compiled sections with the shader (no GL here: its uniforms are recorded).
    public void renderChunkedSubLevel(RenderType renderType, ShaderInstance shader, Matrix4f frustumMatrix,
                                      double cameraX, double cameraY, double cameraZ) {
        if (isVisible() && shader != null && getVisibleSectionCount() > 0) {
            drawUniforms.put(renderType, shader.getUploadedUniforms());
        }
    }

    // The shader's uploaded uniforms at the last draw of the layer (null before one).
    public Map<String, float[]> getDrawUniforms(RenderType renderType) {
        return drawUniforms.get(renderType);
    }
}
