// Stand-in for Iris (net.irisshaders.iris): only what the mod uses.
package net.irisshaders.iris;

// Mixin target (MixinIrisIris adds nothing).
public class Iris {
}
