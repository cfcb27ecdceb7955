/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package velretix.imm_ptl.core.compat.iris_compatibility;

public interface IEIrisShadowRenderTargets {
}
