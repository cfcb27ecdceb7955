// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Frustum {
    private final FrustumIntersection intersection;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        intersection = new FrustumIntersection(new Matrix4f(projectionMatrix).mul(frustumMatrix));
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    // Boxes are in world space; the matrices are relative to the prepared camera position.
    public boolean isVisible(AABB box) {
        return intersection.testAab(
            (float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
            (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
