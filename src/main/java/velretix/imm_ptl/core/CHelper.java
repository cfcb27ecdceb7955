package velretix.imm_ptl.core;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Client helpers. */
public final class CHelper {
    private CHelper() {}

    /** The main camera's position, or null before there is one. */
    public static @Nullable Vec3 getCurrentCameraPos() {
        // The client, its renderer and the camera are each checked, so an early call gets null
        // instead of throwing.
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.gameRenderer == null) return null;
        Camera camera = client.gameRenderer.getMainCamera();
        return camera == null ? null : camera.getPosition();
    }
}
