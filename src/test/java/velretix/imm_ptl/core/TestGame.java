package velretix.imm_ptl.core;

import java.nio.file.Files;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInGame;

/** Starts the stand-in game with the mod loaded, as the loader does; one game per test JVM. */
public final class TestGame {
    public final StandInGame game;
    public final ServerLevel overworld;
    public final ServerLevel nether;

    private TestGame() throws Exception {
        game = StandInGame.start(Files.createTempDirectory("imm_ptl_test"));
        overworld = game.addLevel(Level.OVERWORLD);
        nether = game.addLevel(Level.NETHER);
    }

    private static TestGame instance;

    public static synchronized TestGame get() throws Exception {
        if (instance == null) instance = new TestGame();
        return instance;
    }
}
