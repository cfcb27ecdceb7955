package velretix.imm_ptl.core.compat.iris_integration;

import net.irisshaders.iris.api.v0.IrisApi;

/**
 * Iris-API call body for {@link IPIrisCompat}. Only loaded when Iris is present.
 */
final class IPIrisCompatImpl {
    private IPIrisCompatImpl() {}
    
    /**
     * Fails with a class-loading error when Iris is absent; the caller catches it.
     */
    static boolean isShaderPackInUse() {
        return IrisApi.getInstance().isShaderPackInUse();
    }
}
