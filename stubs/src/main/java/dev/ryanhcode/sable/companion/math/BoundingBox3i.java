// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.companion.math;

// Block box that grows to include blocks; starts empty (min 0, max -1).
public class BoundingBox3i implements BoundingBox3ic {
    private int minX, minY, minZ, maxX = -1, maxY = -1, maxZ = -1;

    public void include(int x, int y, int z) {
        boolean empty = volume() == 0;
        minX = empty ? x : Math.min(minX, x);
        minY = empty ? y : Math.min(minY, y);
        minZ = empty ? z : Math.min(minZ, z);
        maxX = empty ? x : Math.max(maxX, x);
        maxY = empty ? y : Math.max(maxY, y);
        maxZ = empty ? z : Math.max(maxZ, z);
    }

    public int minX() { return minX; }
    public int minY() { return minY; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxY() { return maxY; }
    public int maxZ() { return maxZ; }

    public long volume() {
        return maxX < minX ? 0 : (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
    }
}
