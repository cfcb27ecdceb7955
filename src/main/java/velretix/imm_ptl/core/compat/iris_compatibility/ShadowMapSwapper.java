/*
 * Defines an empty class with no fields, methods or behavior.
 */
package velretix.imm_ptl.core.compat.iris_compatibility;

public class ShadowMapSwapper {
}
