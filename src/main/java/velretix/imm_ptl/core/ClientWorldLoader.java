package velretix.imm_ptl.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * The client keeps a world for each dimension it sees, not only the player's own: the worlds
 * behind portals are filled by redirected packets.
 */
public final class ClientWorldLoader {
    /**
     * Insertion order is kept, so getClientWorlds lists worlds in the order first seen.
     */
    private static final Map<ResourceKey<Level>, ClientLevel> CLIENT_WORLDS = new LinkedHashMap<>();
    /**
     * Holds only renderers for worlds other than the player's; the player's world uses the game's
     * renderer.
     */
    private static final Map<ResourceKey<Level>, LevelRenderer> WORLD_RENDERERS = new HashMap<>();
    private static @Nullable ResourceKey<Level> playerDimension;

    private ClientWorldLoader() {}

    /**
     * Returns a copy, so callers can iterate while getWorld adds worlds.
     */
    public static List<ClientLevel> getClientWorlds() {
        addPlayerWorld();
        return new ArrayList<>(CLIENT_WORLDS.values());
    }

    public static @Nullable ClientLevel getOptionalWorld(ResourceKey<Level> dimension) {
        addPlayerWorld();
        return CLIENT_WORLDS.get(dimension);
    }

    /** The client world of a dimension, created when the client first receives data for it. */
    public static ClientLevel getWorld(ResourceKey<Level> dimension) {
        // The player's current level is put first, so it is always the entry for its own
        // dimension.
        addPlayerWorld();
        return CLIENT_WORLDS.computeIfAbsent(dimension, ClientLevel::new);
    }

    /** The renderer of a dimension's client world: the game's own for the player's world. */
    public static LevelRenderer getWorldRenderer(ResourceKey<Level> dimension) {
        Minecraft client = Minecraft.getInstance();
        // Checked before the cache, so a renderer cached earlier for this dimension is not used
        // while the player is in it.
        if (client.level != null && client.level.dimension().equals(dimension)) return client.levelRenderer;
        return WORLD_RENDERERS.computeIfAbsent(dimension, dim -> {
            LevelRenderer renderer = new LevelRenderer();
            renderer.setLevel(getWorld(dim));
            return renderer;
        });
    }

    /** Runs each client tick: notices when the player's own dimension changed. */
    public static void tick() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        addPlayerWorld();
        // playerDimension is null until the first tick with a level, so the first world seen is
        // not a change.
        if (playerDimension != null && playerDimension != level.dimension()) {
            IPShipTrackingReset.onDimensionChange();
        }
        // Updated after the check, so the next tick compares against this one.
        playerDimension = level.dimension();
    }

    private static void addPlayerWorld() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) CLIENT_WORLDS.put(level.dimension(), level);
    }
}
