// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.render;

import java.util.ArrayDeque;
import java.util.Deque;

import net.diebuddies.compat.Iris;
import net.diebuddies.physics.PhysicsMod;
import net.diebuddies.physics.StarterClient;
import net.diebuddies.physics.ocean.OceanSurface;
import net.diebuddies.physics.ocean.OceanWorld;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/**
 * Physics Mod's render passes; each records what it drew. With Iris on, the liquid, cloth and
 * shadow passes draw with the shaders in {@link Iris}, and fail on a closed one.
 */
public class MainRenderer {
    // shader: the Iris shader used (null: vanilla); meshes: ocean meshes drawn
    public record Draw(String pass, ShaderInstance shader, int meshes) {
    }

    private final Deque<Draw> draws = new ArrayDeque<>();

    public void render(ClientLevel level, double x, double y, double z, Matrix4f modelView, Matrix4f projection) {
        renderAll(level, RenderType.cutout(), x, y, z, modelView, projection);
        renderLiquid(level, RenderType.translucent(), x, y, z, modelView, projection);
        renderCloth(level, RenderType.translucent(), x, y, z, modelView, projection);
    }

    // Opaque physics objects (none in this host); brings the ocean world up to date first.
    public void renderAll(ClientLevel level, RenderType type, double x, double y, double z, Matrix4f modelView, Matrix4f projection) {
        ocean(level).update();
        record(new Draw("all", null, 0));
    }

    public void renderLiquid(ClientLevel level, RenderType type, double x, double y, double z, Matrix4f modelView, Matrix4f projection) {
        ShaderInstance shader = null;
        if (StarterClient.iris) {
            usable(Iris.liquidShader);
            shader = usable(Iris.oceanShader);
        }
        record(new Draw("liquid", shader, meshCount(level)));
    }

    // Cloth is drawn with the Iris liquid program.
    public void renderCloth(ClientLevel level, RenderType type, double x, double y, double z, Matrix4f modelView, Matrix4f projection) {
        record(new Draw("cloth", StarterClient.iris ? usable(Iris.liquidShader) : null, 0));
    }

    public void renderShadows(ClientLevel level, double x, double y, double z, Matrix4f modelView, Matrix4f projection) {
        usable(Iris.liquidShadowShader);
        record(new Draw("shadows", usable(Iris.oceanShadowShader), meshCount(level)));
    }

    // The most recent draws, oldest first.
    public synchronized Deque<Draw> getDraws() {
        return draws;
    }

    private static ShaderInstance usable(ShaderInstance shader) {
        if (shader != null && shader.isClosed()) {
            throw new IllegalStateException("shader program " + shader + " was closed");
        }
        return shader;
    }

    private static OceanWorld ocean(ClientLevel level) {
        return PhysicsMod.getInstance(level).getPhysicsWorld().getOceanWorld();
    }

    private static int meshCount(ClientLevel level) {
        int n = 0;
        for (OceanSurface surface : ocean(level).getOceanMeshes().values()) {
            n += surface.getMeshes().size();
        }
        return n;
    }

    private synchronized void record(Draw draw) {
        if (draws.size() == 256) {
            draws.removeFirst();
        }
        draws.addLast(draw);
    }
}
