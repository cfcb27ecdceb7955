// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import java.util.HashMap;
import java.util.Map;

public class ShaderInstance implements AutoCloseable {
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private boolean closed;

    /**
     * The uniform names are passed in here, while Minecraft's constructor loads them from a shader
     * file.
     */
    public ShaderInstance(String... uniformNames) {
        for (String name : uniformNames) {
            uniforms.put(name, new Uniform());
        }
    }

    public Uniform getUniform(String name) {
        return uniforms.get(name);
    }

    // What each uniform holds on the GPU side now (a copy).
    public Map<String, float[]> getUploadedUniforms() {
        Map<String, float[]> values = new HashMap<>();
        uniforms.forEach((name, uniform) -> values.put(name, uniform.getUploadedValues()));
        return values;
    }

    // A closed shader's program is gone (Physics Mod's stand-in refuses to draw with it).
    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
