// Stand-in for NeoForge's loader (FML) and the game's start: finds the @Mod classes of the mods on
// the class path, constructs them with their mod event bus, posts the mod-bus events, and runs the
// game loop of one JVM that holds the client and its integrated server, as in single player.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.simibubi.create.AllBlockEntityTypes;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.SablePackets;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.joml.Matrix4f;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class StandInGame {
    private static final String MOD_ANNOTATION = "L" + Mod.class.getName().replace('.', '/') + ";";

    public final MinecraftServer server;
    public final Minecraft client;
    public final IEventBus modEventBus = new EventBus();
    public final List<Object> mods = new ArrayList<>();

    private StandInGame(Path worldFolder) {
        server = new MinecraftServer(worldFolder);
        ServerLifecycleHooks.setCurrentServer(server);
        client = new Minecraft();
    }

    /** Loads the mods and starts a game whose world lives in {@code worldFolder}. */
    public static StandInGame start(Path worldFolder) throws Exception {
        StandInGame game = new StandInGame(worldFolder);
        // The stand-in Create makes its block entity types as its own mod would, before any world loads.
        Class.forName(AllBlockEntityTypes.class.getName());
        System.out.println("[Loader] mixin configs: " + MixinAgent.CONFIGS + "; transform errors: " + MixinAgent.TRANSFORM_ERRORS.size());
        for (String className : findModClasses()) {
            Class<?> modClass = Class.forName(className);
            // Needs a public constructor that takes only the mod bus, or getConstructor throws;
            // NeoForge's loader also accepts constructors taking the mod container or the dist.
            game.mods.add(modClass.getConstructor(IEventBus.class).newInstance(game.modEventBus));
            System.out.println("[Loader] constructed mod " + modClass.getAnnotation(Mod.class).value());
        }
        // The stand-in Sable registers its packets as its own mod would.
        game.modEventBus.register(SablePackets.class);
        game.modEventBus.post(new RegisterPayloadHandlersEvent());
        System.out.println("[Loader] payloads registered: " + NetworkRegistry.ids());
        // Only client setup is posted here; NeoForge's loader posts common setup before it.
        game.modEventBus.post(new FMLClientSetupEvent());
        return game;
    }

    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(server, dimension);
        server.addLevel(level);
        return level;
    }

    /** A player joins from this client, at {@code pos} in {@code level}: configuration, then play. */
    public ServerPlayer joinPlayer(String name, ServerLevel level, Vec3 pos) {
        Connection serverEnd = new Connection();
        Connection clientEnd = new Connection();
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.setPos(pos);
        ServerConfigurationPacketListenerImpl configuration = new ServerConfigurationPacketListenerImpl(server, serverEnd, () -> {
            ClientLevel clientLevel = new ClientLevel(level.dimension());
            client.setLevel(clientLevel);
            ClientPacketListener clientListener = new ClientPacketListener(client, clientEnd);
            LocalPlayer localPlayer = new LocalPlayer(clientLevel, clientListener, name);
            localPlayer.setUUID(player.getUUID());
            localPlayer.setPos(pos);
            clientLevel.addFreshEntity(localPlayer);
            client.player = localPlayer;
            server.getPlayerList().placeNewPlayer(serverEnd, player);
        });
        new ClientConfigurationPacketListenerImpl(clientEnd);
        Connection.link(serverEnd, clientEnd);
        modEventBus.post(new RegisterConfigurationTasksEvent(configuration));
        configuration.startConfiguration();
        return player;
    }

    /** The player's game mode, as the server sets it and tells the player's client. */
    public void setGameMode(ServerPlayer player, GameType mode) {
        player.setGameMode(mode);
        // The client is set directly; in the game the server tells the client by a packet.
        client.player.setGameMode(mode);
    }

    /** One game tick: the server, then the client, then a frame. */
    public void tick() {
        server.tickServer();
        for (ServerLevel level : server.getAllLevels()) SubLevelContainer.getContainer(level).tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        if (client.level != null) {
            client.level.tickTime();
            SubLevelContainer.getContainer(client.level).tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        frame();
    }

    /** A frame with no pixels: the main camera at the player's eyes, looking as the player does, draws the level. */
    public void frame() {
        LocalPlayer player = client.player;
        if (client.level == null || player == null) return;
        Camera camera = client.gameRenderer.getMainCamera();
        camera.setPosition(player.getEyePosition());
        Matrix4f modelView = new Matrix4f().rotateX((float) Math.toRadians(player.getXRot()))
            .rotateY((float) Math.toRadians(player.getYRot() + 180));
        // The field of view is fixed at 70 degrees and the aspect at 16:9; the game takes them
        // from its options and window.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 16 / 9f, 0.05f, 1024);
        client.levelRenderer.renderLevel(camera, modelView, projection);
    }

    public void run(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** The classes that carry @Mod in the class path entries that hold a neoforge.mods.toml. */
    private static List<String> findModClasses() throws Exception {
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isDirectory()) {
                Path root = file.toPath();
                if (!Files.exists(root.resolve("META-INF/neoforge.mods.toml"))) continue;
                try (Stream<Path> paths = Files.walk(root)) {
                    for (Path path : paths.filter(p -> p.toString().endsWith(".class")).toList()) {
                        try (InputStream in = Files.newInputStream(path)) {
                            addIfMod(in, found);
                        }
                    }
                }
            } else if (file.getName().endsWith(".jar") && file.isFile()) {
                try (JarFile jar = new JarFile(file)) {
                    if (jar.getEntry("META-INF/neoforge.mods.toml") == null) continue;
                    for (var it = jar.entries().asIterator(); it.hasNext(); ) {
                        var jarEntry = it.next();
                        if (!jarEntry.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(jarEntry)) {
                            addIfMod(in, found);
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void addIfMod(InputStream in, List<String> found) throws Exception {
        ClassReader reader = new ClassReader(in);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD_ANNOTATION)) found.add(reader.getClassName().replace('/', '.'));
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
