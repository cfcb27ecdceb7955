// Stand-in for Iris (net.irisshaders.iris): only what the mod uses.
package net.irisshaders.iris.api.v0;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private volatile boolean shaderPackInUse;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    // For the host and tests: whether a shader pack is loaded.
    public void setShaderPackInUse(boolean inUse) {
        shaderPackInUse = inUse;
    }
}
