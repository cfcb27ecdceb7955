// Stand-in for Iris (net.irisshaders.iris): only what the mod uses.
package net.irisshaders.iris.shadows;

// Mixin target: MixinIrisShadowRenderTargets adds a marker interface.
public class ShadowRenderTargets {
}
