// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    // The shader each section layer is drawn with (the game loads them; the host and tests set them).
    private final Map<RenderType, ShaderInstance> layerShaders = new HashMap<>();

    public ShaderInstance getLayerShader(RenderType renderType) {
        return layerShaders.get(renderType);
    }

    public void setLayerShader(RenderType renderType, ShaderInstance shader) {
        layerShaders.put(renderType, shader);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
