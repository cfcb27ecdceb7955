/*
 * Holds one game with an overworld and a nether, built on the first get and reused by every later
 * test in the JVM. It also lets tests capture console output while that output still reaches the
 * real streams.
 */
package velretix.imm_ptl.core;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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

    /** Runs {@code action} and returns what it printed to stdout and stderr (still printed too). */
    public static String captureOutput(Runnable action) {
        // The original streams are kept so that the finally block can put them back even if the
        // action throws.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both tees feed this one autoflushing stream, so stdout and stderr text land in one
        // buffer in the order it was written.
        PrintStream both = new PrintStream(bytes, true);
        System.setOut(new PrintStream(new TeeStream(out, both), true));
        System.setErr(new PrintStream(new TeeStream(err, both), true));
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Decoded with the platform default charset, the same one the capturing PrintStream
        // encoded with.
        return bytes.toString();
    }

    /**
     * Copies each byte to both streams; only write(int) is overridden, so bulk writes reach it
     * byte by byte through OutputStream's default loop.
     */
    private static final class TeeStream extends java.io.OutputStream {
        private final PrintStream a, b;

        TeeStream(PrintStream a, PrintStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) {
            a.write(c);
            b.write(c);
        }
    }

    private static TestGame instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build a game.
     */
    public static synchronized TestGame get() throws Exception {
        if (instance == null) instance = new TestGame();
        return instance;
    }
}
