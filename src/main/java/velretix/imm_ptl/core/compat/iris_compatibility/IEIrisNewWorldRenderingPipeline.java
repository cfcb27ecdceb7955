/*
 * Declares one setter, ip_setIsRenderingWorld, that takes a boolean flag.
 */
package velretix.imm_ptl.core.compat.iris_compatibility;

public interface IEIrisNewWorldRenderingPipeline {
    void ip_setIsRenderingWorld(boolean val);
}
