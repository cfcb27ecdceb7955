package velretix.imm_ptl.core.compat.iris_integration;

import net.neoforged.fml.ModList;

/**
 * Lets code ask whether an Iris shader pack is in use without referencing Iris classes
 * directly. The Iris API call lives in {@link IPIrisCompatImpl}, which is only loaded
 * when Iris is present.
 */
public final class IPIrisCompat {
    
    private IPIrisCompat() {}
    
    private static boolean checked = false;
    private static boolean irisPresent = false;
    
    /**
     * The lookup runs once and its result is cached; a failed lookup counts as absent.
     */
    private static boolean isIrisPresent() {
        if (!checked) {
            checked = true;
            try {
                irisPresent = ModList.get().isLoaded("iris");
            }
            catch (Throwable e) {
                irisPresent = false;
            }
        }
        return irisPresent;
    }
    
    /**
     * Whether a shader pack is currently in use in Iris.
     *
     * <p>Returns {@code false} when Iris isn't present or the check fails.
     */
    public static boolean isShaderPackInUse() {
        if (!isIrisPresent()) return false;
        try {
            // Reached only after the presence check, so the Iris API class is not loaded when Iris
            // is missing.
            return IPIrisCompatImpl.isShaderPackInUse();
        }
        catch (Throwable e) {
            return false;
        }
    }
}
