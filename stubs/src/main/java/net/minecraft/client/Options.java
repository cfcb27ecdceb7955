// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client;

public class Options {
    public int renderDistance = 12;

    public int getEffectiveRenderDistance() {
        // Ignores any server view distance, unlike vanilla, which prefers it.
        return renderDistance;
    }
}
