// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;
import net.minecraft.world.phys.AABB;

/**
 * Keeps its chunks (block states and block entities), its entities, its dimension key and a game
 * time. A chunk is created when it is first asked for (getChunk, getBlockState, setBlock).
 */
public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    protected long gameTime;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final LevelEntityGetter<Entity> entityGetter = new LevelEntityGetterAdapter<>(entities);
    // The field Sable adds to each level for its sub-level container, so the two go together.
    public Object subLevelContainer;

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    private static ResourceKey<Level> key(String path) {
        ResourceKey<Registry<Level>> registry = Registries.DIMENSION;
        return ResourceKey.create(registry, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public long getGameTime() { return gameTime; }

    public void tickTime() { gameTime++; }

    /**
     * Every dimension gets -64 and 24 sections here, so builds run from -64 up to 320, unlike
     * Minecraft, where these come from the dimension type and the Nether and the End span 0 to
     * 256.
     */
    public int getMinBuildHeight() { return -64; }

    public int getSectionsCount() { return 24; }

    public int getMaxBuildHeight() { return getMinBuildHeight() + getSectionsCount() * 16; }

    public boolean hasChunk(int x, int z) { return chunks.containsKey(ChunkPos.asLong(x, z)); }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public BlockState getBlockState(BlockPos pos) { return getChunkAt(pos).getBlockState(pos); }

    /** Sets the state; a block entity whose block is replaced is removed, and the old block is told. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored: unlike Minecraft, no neighbours are updated and nothing
        // is sent to clients.
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == null || old.equals(state)) return false;
        if (old.getBlock() != state.getBlock()) {
            chunk.getBlockEntities().remove(pos);
            old.getBlock().onRemove(old, this, pos, state, false);
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return getChunkAt(pos).getBlockEntities().get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        getChunkAt(blockEntity.getBlockPos()).getBlockEntities().put(blockEntity.getBlockPos(), blockEntity);
    }

    /** Adds the entity and makes this its level. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Takes the entity out of this level (discard and dimension changes use it). */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public LevelEntityGetter<Entity> getEntities() { return entityGetter; }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    public Entity getEntity(UUID uuid) { return entityGetter.get(uuid); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && predicate.test(e));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
        return entities.stream().filter(e -> clazz.isInstance(e) && e.getBoundingBox().intersects(box))
            .map(clazz::cast).filter(predicate).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
        return getEntitiesOfClass(clazz, box, e -> true);
    }

    public List<? extends Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** Nearest non-spectator player; a negative distance means no limit. */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        // The creativePlayers argument is ignored here, unlike Minecraft, where false also leaves
        // out creative players.
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if (!p.isSpectator() && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }
}
