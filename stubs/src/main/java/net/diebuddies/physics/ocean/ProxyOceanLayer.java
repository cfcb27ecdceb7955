// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics.ocean;

/** The ocean layer over one chunk column; its surface exists once it has been built. */
public class ProxyOceanLayer {
    private OceanSurface oceanSurface;

    public OceanSurface getOceanSurface() {
        return oceanSurface;
    }

    void setOceanSurface(OceanSurface surface) {
        oceanSurface = surface;
    }
}
