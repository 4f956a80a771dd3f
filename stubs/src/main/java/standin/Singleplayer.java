// Stand-in for Forge 1.20.1's loader and a singleplayer game (client dist, integrated server): not Forge's code.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;

/** Loads the mod as Forge does, starts an integrated server, logs "Dev" in and runs standard input as his commands. */
public class Singleplayer {
    private static Singleplayer instance;
    public final IEventBus modBus = new EventBus(true);
    public final MinecraftServer server;
    private final UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));

    public static void main(String[] args) throws Exception {
        Singleplayer game = get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            game.command(line);
            // The server advances exactly one tick per typed command and stands still while input
            // waits, unlike a real integrated server, which ticks about twenty times a second on
            // its own.
            game.tick();
        }
        // Shutdown here only posts ServerStoppingEvent; Forge would also post ServerStoppedEvent
        // once the server has stopped.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(game.server));
    }

    /** The game, started on first use with the game folder from the system property levelingrank.gameDir (default ./run). */
    public static synchronized Singleplayer get() {
        try {
            if (instance == null) instance = new Singleplayer(Path.of(System.getProperty("levelingrank.gameDir", "run")));
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("The game failed to start", e);
        }
    }

    private Singleplayer(Path gameDir) throws Exception {
        FMLPaths.standInSetGameDir(gameDir);
        // 1. The mod: META-INF/mods.toml, its root, the @Mod class there; constructed with its context bound.
        ClassLoader loader = Singleplayer.class.getClassLoader();
        URI toml = Objects.requireNonNull(loader.getResource("META-INF/mods.toml"), "no META-INF/mods.toml on the classpath").toURI();
        if (toml.getScheme().equals("jar")) FileSystems.newFileSystem(toml, Map.of());
        List<Config> mods = new TomlParser().parse(toml.toURL()).get("mods");
        // Only the first [[mods]] entry of mods.toml is loaded, whereas Forge loads every mod the
        // file declares.
        String modId = mods.get(0).get("modId");
        Path root = Path.of(toml).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(f -> f.toString().endsWith(".class")).sorted().toList())
                if (new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod"))
                    classes.add(Class.forName(root.relativize(f).toString().replace(".class", "").replace('/', '.').replace('\\', '.'), false, loader));
        }
        ModLoadingContext context = ModLoadingContext.standInBind(modId, modBus);
        ModList.get().standInLoaded.addAll(List.of("minecraft", "forge", modId));
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("no @Mod(\"" + modId + "\") class"));
        modClass.getConstructor().newInstance();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(FMLEnvironment.dist))
                sub.bus().bus().get().register(Class.forName(c.getName(), true, loader));
        }
        // 2. The mod-bus load events.
        for (Registry<?> registry : ForgeRegistries.STAND_IN_LOAD_ORDER) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new EntityAttributeModificationEvent());
        for (ModConfig config : context.standInConfigs) {
            config.getSpec().standInLoad(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiOverlaysEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        Objects.requireNonNull(CreativeModeTabs.f_256968_); // the vanilla tabs are registered
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tab -> tab.buildContents(new CreativeModeTab.ItemDisplayParameters(new FeatureFlagSet(), true)));
        // 3. The integrated server, and the player "Dev" (op level 4: a singleplayer world with cheats on).
        server = new MinecraftServer();
        ServerLifecycleHooks.standInSetServer(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        ServerPlayer.standInMessageListener = (player, message) -> System.out.println(message);
        server.standInTick(); // an integrated server ticks once before its player joins
        server.m_6846_().standInLogin("Dev", uuid).standInPermissionLevel = 4;
    }

    /** The player "Dev" (a new object after a respawn). */
    public ServerPlayer player() {
        return server.m_6846_().m_11259_(uuid);
    }

    /** Runs a typed line as the player's command. */
    public void command(String line) {
        server.m_129892_().m_230957_(player().m_20203_(), line);
    }

    public void tick() {
        server.standInTick();
    }

    /** Forge's config watcher after the files were edited: each is read again (corrected, saved), then ModConfigEvent.Reloading. */
    public void reloadConfigs() {
        // Every registered config is read again and gets a Reloading event, whereas Forge's
        // watcher reloads only the config file that changed.
        for (ModConfig config : ModLoadingContext.get().standInConfigs) {
            config.getSpec().standInLoad(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }
}
