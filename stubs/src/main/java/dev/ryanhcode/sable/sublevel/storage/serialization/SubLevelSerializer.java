// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Quaterniond;
import org.joml.Vector3d;

// Tag: "uuid"; doubles (as long bits) "pose0..6" (position, orientation xyzw), "bounds0..5",
// "vel0..5" (linear, angular); "blocks": ints (dx, dy, dz, state id) from the plot center block;
// "block_entities": ints (dx, dy, dz, type id) likewise, remade fresh from their type on load (a type unknown there is skipped).
public final class SubLevelSerializer {
    private SubLevelSerializer() {
    }

    public static SubLevelData toData(ServerSubLevel s) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("uuid", s.getUniqueId());
        Vector3d p = s.logicalPose().position();
        Quaterniond q = s.logicalPose().orientation();
        BoundingBox3d b = s.boundingBox();
        Vector3d v = s.latestLinearVelocity;
        Vector3d w = s.latestAngularVelocity;
        putDoubles(tag, "pose", p.x, p.y, p.z, q.x, q.y, q.z, q.w);
        putDoubles(tag, "bounds", b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ());
        putDoubles(tag, "vel", v.x, v.y, v.z, w.x, w.y, w.z);
        BlockPos c = s.getPlot().getCenterBlock();
        BoundingBox3ic box = s.getPlot().getBoundingBox();
        IntArrayList blocks = new IntArrayList();
        IntArrayList blockEntities = new IntArrayList();
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int y = box.minY(); y <= box.maxY(); y++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    BlockState state = s.getPlot().getLevel().getBlockState(new BlockPos(x, y, z));
                    if (!state.isAir()) {
                        blocks.addAll(IntArrayList.of(x - c.getX(), y - c.getY(), z - c.getZ(), Block.getId(state)));
                    }
                    BlockEntity be = s.getPlot().getLevel().getBlockEntity(new BlockPos(x, y, z));
                    if (be != null) {
                        blockEntities.addAll(IntArrayList.of(x - c.getX(), y - c.getY(), z - c.getZ(), BlockEntityType.getId(be.getType())));
                    }
                }
        tag.putIntArray("blocks", blocks.toIntArray());
        tag.putIntArray("block_entities", blockEntities.toIntArray());
        return new SubLevelData(s.getUniqueId(), b, tag);
    }

    // Null when the tag is not a saved sub-level.
    public static SubLevelData fromData(CompoundTag tag) {
        if (tag == null || !tag.hasUUID("uuid") || !tag.contains("blocks") || !tag.contains("bounds5")) {
            return null;
        }
        double[] b = getDoubles(tag, "bounds", 6);
        return new SubLevelData(tag.getUUID("uuid"), new BoundingBox3d(b[0], b[1], b[2], b[3], b[4], b[5]), tag);
    }

    public static ServerSubLevel load(ServerSubLevelContainer container, SubLevelData data) {
        if (container.getSubLevel(data.uuid()) != null) {
            return null;
        }
        CompoundTag tag = data.fullTag();
        double[] p = getDoubles(tag, "pose", 7);
        double[] v = getDoubles(tag, "vel", 6);
        ServerSubLevel s = container.allocateSubLevel(data.uuid(), new Vector3d(p[0], p[1], p[2]),
            new Quaterniond(p[3], p[4], p[5], p[6]));
        s.latestLinearVelocity.set(v[0], v[1], v[2]);
        s.latestAngularVelocity.set(v[3], v[4], v[5]);
        BlockPos c = s.getPlot().getCenterBlock();
        int[] a = tag.getIntArray("blocks");
        for (int i = 0; i + 3 < a.length; i += 4) {
            s.getPlot().setBlock(c.offset(a[i], a[i + 1], a[i + 2]), Block.stateById(a[i + 3]));
        }
        int[] e = tag.getIntArray("block_entities");
        for (int i = 0; i + 3 < e.length; i += 4) {
            BlockPos pos = c.offset(e[i], e[i + 1], e[i + 2]);
            BlockEntityType<?> type = BlockEntityType.byId(e[i + 3]);
            if (type != null) {
                s.getPlot().getLevel().setBlockEntity(type.create(pos, s.getPlot().getLevel().getBlockState(pos)));
            }
        }
        return s;
    }

    private static void putDoubles(CompoundTag tag, String key, double... values) {
        for (int i = 0; i < values.length; i++) {
            tag.putLong(key + i, Double.doubleToLongBits(values[i]));
        }
    }

    private static double[] getDoubles(CompoundTag tag, String key, int n) {
        double[] d = new double[n];
        for (int i = 0; i < n; i++) {
            d[i] = Double.longBitsToDouble(tag.getLong(key + i));
        }
        return d;
    }
}
