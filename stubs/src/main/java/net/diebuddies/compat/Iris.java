// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.compat;

import net.minecraft.client.renderer.ShaderInstance;

/** Shaders Physics Mod draws with while an Iris shader pack is active (null: not built). */
public class Iris {
    public static ShaderInstance oceanShader;
    public static ShaderInstance oceanShadowShader;
    public static ShaderInstance liquidShader;
    public static ShaderInstance liquidShadowShader;
}
