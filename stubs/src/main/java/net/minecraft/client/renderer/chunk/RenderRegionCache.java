// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.renderer.chunk;

// Per-frame cache handed to section compiles; the stand-in keeps no region data.
public class RenderRegionCache {
}
