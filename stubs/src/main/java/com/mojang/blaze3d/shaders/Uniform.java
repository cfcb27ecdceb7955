// Stand-in for Mojang's blaze3d (com.mojang.blaze3d): only what the mod uses.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final float[] values = new float[4];
    private final float[] uploaded = new float[4];

    public void set(float x, float y, float z, float w) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = w;
    }

    // No GL program in the stand-in: upload copies the pending values to the "uploaded" state.
    public void upload() {
        System.arraycopy(values, 0, uploaded, 0, 4);
    }

    public float[] getUploadedValues() {
        return uploaded.clone();
    }
}
