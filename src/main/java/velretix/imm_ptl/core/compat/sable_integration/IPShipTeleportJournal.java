package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

/**
 * On-disk journal of in-flight ship moves between dimensions.
 * <p>
 * One compressed NBT file per craft, named after its UUID, under
 * {@code data/immersive_portals/pending_ship_moves}. Each entry holds the source and destination
 * dimension, the source min Y and the craft's full sub-level data. An entry that is still present
 * when {@link #replayPending} runs is used to recreate a craft that is missing from both the
 * destination and the source via {@link IPSableBridge#reloadInDestination}.
 */
public final class IPShipTeleportJournal {

    /**
     * Entry files are named from the craft UUID plus this suffix, and replayPending only picks up
     * files that end in it.
     */
    private static final String FILE_SUFFIX = ".nbt";

    private IPShipTeleportJournal() {}

    /**
     * Resolves to data/immersive_portals/pending_ship_moves under the world root. It is computed
     * on every call and nothing is cached per server.
     */
    public static java.nio.file.Path pendingDir(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT)
            .resolve("data").resolve("immersive_portals").resolve("pending_ship_moves");
    }

    /** Record an in-flight ship move. */
    public static void write(
        MinecraftServer server, UUID uuid, ResourceLocation srcDim, ResourceLocation dstDim,
        int srcMinY, SubLevelData data
    ) {
        try {
            java.nio.file.Path dir = pendingDir(server);
            // The directory is created on first use, so a world that never moved a craft never
            // gets one.
            java.nio.file.Files.createDirectories(dir);
            CompoundTag tag = new CompoundTag();
            tag.putUUID("sub_uuid", uuid);
            tag.putString("src_dim", srcDim.toString());
            tag.putString("dst_dim", dstDim.toString());
            tag.putInt("src_min_y", srcMinY);
            tag.putLong("created_at", System.currentTimeMillis());
            // A copy of the full tag is stored, so the entry keeps the craft's state as it was at
            // write time.
            tag.put("sub_level_data", data.fullTag().copy());
            // Writing again for the same UUID overwrites the earlier entry, so each craft has at
            // most one pending move.
            NbtIo.writeCompressed(tag, dir.resolve(uuid + FILE_SUFFIX));
        } catch (IOException e) {
            // An IO failure is only logged. The caller goes on without a journal entry, so that
            // move cannot be recovered after a crash.
            System.err.println("[IPShipPortal] journal: failed to write entry for " + uuid + ": " + e);
        }
    }

    /** Drop the journal entry of a craft. */
    public static void delete(MinecraftServer server, UUID uuid) {
        try {
            // A missing file is not an error, so deleting twice, or deleting after a replay
            // already dropped the entry, is harmless.
            java.nio.file.Files.deleteIfExists(pendingDir(server).resolve(uuid + FILE_SUFFIX));
        } catch (IOException e) {
            System.err.println("[IPShipPortal] journal: failed to delete entry for " + uuid + ": " + e);
        }
    }

    /**
     * Replay every entry: a craft that is already present in its destination or still in its source
     * just needs the entry dropped; anything still missing is recreated via
     * {@link IPSableBridge#reloadInDestination} from the embedded data.
     */
    public static void replayPending(MinecraftServer server) {
        java.nio.file.Path dir = pendingDir(server);
        if (!java.nio.file.Files.isDirectory(dir)) {
            return;
        }
        List<java.nio.file.Path> entries = new ArrayList<>();
        try (java.util.stream.Stream<java.nio.file.Path> listing =
                 java.nio.file.Files.list(dir)) {
            // Files without the suffix are ignored and left in place.
            listing.filter(p -> p.getFileName().toString().endsWith(FILE_SUFFIX))
                .forEach(entries::add);
        } catch (IOException e) {
            System.err.println("[IPShipPortal] journal: failed to list " + dir + ": " + e);
            return;
        }
        // With nothing to replay, no scan message is logged.
        if (entries.isEmpty()) {
            return;
        }
        System.out.println("[IPShipPortal] journal: scanning " + entries.size() + " pending ship move(s)");
        for (java.nio.file.Path entry : entries) {
            try {
                // Each entry is isolated, so one entry that throws does not stop the others from
                // being replayed.
                replayOne(server, entry);
            } catch (Throwable t) {
                System.err.println("[IPShipPortal] journal: replay failed for " + entry + ": " + t);
            }
        }
    }

    private static void replayOne(MinecraftServer server, java.nio.file.Path entry) {
        CompoundTag tag;
        try {
            // A corrupt or truncated file cannot be retried usefully, so it is deleted instead of
            // deferred.
            tag = NbtIo.readCompressed(entry, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            System.err.println("[IPShipPortal] journal: unreadable " + entry + "; removing");
            tryDelete(entry);
            return;
        }
        final UUID uuid;
        final ResourceLocation srcDim;
        final ResourceLocation dstDim;
        final int srcMinY;
        final CompoundTag subLevelData;
        // A missing or unparsable field makes the entry permanently unusable, so it is deleted as
        // well.
        try {
            uuid = tag.getUUID("sub_uuid");
            srcDim = ResourceLocation.parse(tag.getString("src_dim"));
            dstDim = ResourceLocation.parse(tag.getString("dst_dim"));
            srcMinY = tag.getInt("src_min_y");
            subLevelData = tag.getCompound("sub_level_data");
        } catch (RuntimeException e) {
            System.err.println("[IPShipPortal] journal: malformed entry " + entry + "; removing");
            tryDelete(entry);
            return;
        }
        // The destination dim or its container is not available: defer, entry stays.
        ServerLevel dst = server.getLevel(ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, dstDim));
        // Not deleted here: a dimension or container that is missing now may exist on a later
        // start, and the entry is kept for that.
        if (dst == null) {
            return;
        }
        ServerSubLevelContainer dstC = SubLevelContainer.getContainer(dst);
        if (dstC == null) {
            return;
        }
        // The craft counts as present if it is either live in the container or held in its holding
        // chunk map.
        boolean alreadyAtDest = dstC.getSubLevel(uuid) != null
            || dstC.getHoldingChunkMap().getHoldingSubLevel(uuid) != null;
        if (alreadyAtDest) {
            tryDelete(entry);
            return;
        }
        // The craft still exists in the source dimension: nothing to recover, drop the entry.
        ServerLevel src = server.getLevel(ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, srcDim));
        if (src != null) {
            ServerSubLevelContainer srcC = SubLevelContainer.getContainer(src);
            if (srcC != null
                && (srcC.getSubLevel(uuid) != null
                || srcC.getHoldingChunkMap().getHoldingSubLevel(uuid) != null)) {
                tryDelete(entry);
                return;
            }
        }
        // Deserialisation happens only after both presence checks, so an entry whose craft still
        // exists never pays for decoding it.
        SubLevelData data = SubLevelSerializer.fromData(subLevelData);
        if (data == null) {
            System.err.println("[IPShipPortal] journal: fromData null for " + uuid + "; removing");
            tryDelete(entry);
            return;
        }
        System.out.println("[IPShipPortal] journal: recovering lost ship " + uuid + " into " + dstDim);
        // On a failed load the entry is kept, so the recovery is tried again on the next replay.
        if (IPSableBridge.reloadInDestination(srcMinY, dst, dstC, data) == null) {
            System.err.println("[IPShipPortal] journal: recovery load failed for " + uuid + "; leaving entry for next start");
            return;
        }
        System.out.println("[IPShipPortal] journal: recovered ship " + uuid);
        // Deleted only after a successful load, so a crash before this line leaves the entry for
        // another attempt.
        tryDelete(entry);
    }

    /**
     * Delete errors are swallowed; the worst case is that the same entry is examined again on the
     * next replay.
     */
    private static void tryDelete(java.nio.file.Path entry) {
        try {
            java.nio.file.Files.deleteIfExists(entry);
        } catch (IOException ignored) {
        }
    }
}
