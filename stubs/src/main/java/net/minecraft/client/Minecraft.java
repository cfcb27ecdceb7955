// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final LevelRenderer levelRenderer;
    public final GameRenderer gameRenderer;
    public final Options options;
    private final Thread gameThread;
    private boolean pause;

    public Minecraft() {
        instance = this;
        gameThread = Thread.currentThread();
        levelRenderer = new LevelRenderer();
        gameRenderer = new GameRenderer();
        options = new Options();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        levelRenderer.setLevel(level);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    public boolean isPaused() {
        return pause;
    }

    /**
     * The game has no such setter and recomputes pause itself every frame, while this stub keeps
     * whatever value was last set.
     */
    public void setPaused(boolean pause) {
        this.pause = pause;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }
}
