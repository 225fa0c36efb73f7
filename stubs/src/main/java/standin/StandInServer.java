/* Stand-in for a Paper 1.21 server. Run in a server folder as
   java -jar standin-server.jar [player names...]
   It loads plugins/*.jar by their plugin.yml through one class loader, enables the stand-ins of the
   plug-ins that the panel reads when plugins/<Name>/config.yml exists, ticks a main thread 20
   times a second for the scheduler, puts the named players online in world "world", and on exit
   disables the plug-ins in reverse order. Console commands: give, stop. */
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server, PluginManager {
    /** The stand-ins of the plug-ins that the panel's hooks read, by plug-in name. */
    private static final Map<String, String> STAND_IN_PLUGINS = new LinkedHashMap<>();

    static {
        STAND_IN_PLUGINS.put("AuthMe", StandInPlugin.class.getName());
        STAND_IN_PLUGINS.put("Essentials", Essentials.class.getName());
        STAND_IN_PLUGINS.put("SetHome", SetHome.class.getName());
        STAND_IN_PLUGINS.put("LuckPerms", StandInPlugin.class.getName());
        STAND_IN_PLUGINS.put("GrimAC", StandInPlugin.class.getName());
    }

    private static final int TPS_WINDOW = 15 * 60 * 20;

    private final File folder;
    private final List<String> playerNames;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final StandInScheduler scheduler = new StandInScheduler();
    private final JavaPluginLoader pluginLoader = new JavaPluginLoader(this);
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<World> worlds = new ArrayList<>();
    private final Set<String> whitelist = Collections.synchronizedSet(new LinkedHashSet<>());
    private final long[] tickStarts = new long[TPS_WINDOW + 1];
    private final long[] tickDurations = new long[100];
    private StandInBanList banList;
    private String motd = "A Minecraft Server";
    private int maxPlayers = 20;
    private volatile long ticks;
    private volatile boolean running;
    private Thread mainThread;

    public StandInServer(File folder, List<String> playerNames) {
        this.folder = folder.getAbsoluteFile();
        this.playerNames = playerNames;
    }

    /** Leaves the log handlers open at exit, so that the plug-ins' disable lines are still printed. */
    public static final class ServerLogManager extends LogManager {
        @Override
        public void reset() {
        }
    }

    public static void main(String[] args) {
        System.setProperty("java.util.logging.manager", ServerLogManager.class.getName());
        ConsoleHandler console = new ConsoleHandler();
        console.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String name = record.getLoggerName() == null ? "" : record.getLoggerName();
                String source = name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name.substring(name.lastIndexOf('.') + 1) + "] ";
                String thrown = record.getThrown() == null ? "" : System.lineSeparator() + record.getThrown();
                return String.format("[%1$tT %2$s]: %3$s%4$s%5$s%n", new Date(record.getMillis()), record.getLevel(), source, formatMessage(record), thrown);
            }
        });
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(console);

        StandInServer server = new StandInServer(new File(""), List.of(args));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "Server Shutdown Thread"));
        server.start();
        server.readConsole(new InputStreamReader(System.in));
    }

    /** Starts the server; extra plug-in files (jars or class folders) are loaded beside plugins/*.jar. */
    public void start(File... extraPlugins) {
        Bukkit.setServer(this);
        logger.info("Starting stand-in server for Minecraft " + getBukkitVersion());
        readProperties();
        banList = new StandInBanList(new File(folder, "banned-players.json"), logger);
        worlds.add(new StandInWorld(this, "world", World.Environment.NORMAL));
        worlds.add(new StandInWorld(this, "world_nether", World.Environment.NETHER));
        worlds.forEach(world -> new File(getWorldContainer(), world.getName()).mkdirs());
        int port = 50000;
        for (String name : playerNames) {
            players.put(name, new StandInPlayer(this, name, new Location(worlds.get(0), 0.5D, 64.0D, 0.5D), port++));
            logger.info(name + " joined the game");
        }
        loadPlugins(extraPlugins);
        running = true;
        mainThread = new Thread(this::tickLoop, "Server thread");
        mainThread.start();
        logger.info("Done! Players online: " + String.join(", ", playerNames));
    }

    private void readProperties() {
        File file = new File(folder, "server.properties");
        if (!file.isFile()) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            properties.load(reader);
            motd = properties.getProperty("motd", motd);
            maxPlayers = Integer.parseInt(properties.getProperty("max-players", String.valueOf(maxPlayers)).trim());
        } catch (IOException | NumberFormatException exception) {
            logger.log(Level.WARNING, "Could not read server.properties", exception);
        }
    }

    private void loadPlugins(File... extraPlugins) {
        File pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        List<JavaPlugin> loaded = new ArrayList<>();
        STAND_IN_PLUGINS.forEach((name, mainClass) -> {
            File dataFolder = new File(pluginsFolder, name);
            if (new File(dataFolder, "config.yml").isFile()) {
                load(new PluginDescriptionFile(name, "stand-in", mainClass), dataFolder, getClass().getClassLoader(), loaded);
            }
        });

        List<File> files = new ArrayList<>();
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            files.addAll(Arrays.asList(jars));
        }
        files.addAll(Arrays.asList(extraPlugins));
        List<URL> urls = new ArrayList<>();
        for (File file : files) {
            try {
                urls.add(file.toURI().toURL());
            } catch (MalformedURLException exception) {
                logger.log(Level.SEVERE, "Could not load " + file, exception);
            }
        }
        // One loader for every plug-in, so that each sees the others' classes.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());
        for (File file : files) {
            try {
                load(pluginLoader.getPluginDescription(file), file, loader, loaded);
            } catch (IOException | RuntimeException exception) {
                logger.log(Level.SEVERE, "Could not load " + file + ": no valid plugin.yml", exception);
            }
        }

        // A plug-in is enabled once the loaded plug-ins it soft-depends on are enabled.
        while (!loaded.isEmpty()) {
            // Only soft dependencies decide the order here. Unlike Bukkit, the depend and
            // loadbefore entries of plugin.yml are ignored, and a plug-in whose hard dependency is
            // absent is still enabled. If every remaining plug-in soft-depends on another
            // remaining one, the first left in load order is enabled.
            JavaPlugin next = loaded.stream()
                    .filter(plugin -> plugin.getDescription().getSoftDepend().stream()
                            .noneMatch(depend -> loaded.stream().anyMatch(other -> other.getName().equals(depend))))
                    .findFirst()
                    .orElse(loaded.get(0));
            loaded.remove(next);
            plugins.add(next);
            pluginLoader.enablePlugin(next);
        }
    }

    private void load(PluginDescriptionFile description, File file, ClassLoader loader, List<JavaPlugin> loaded) {
        try {
            logger.info("Loading " + description.getName() + " v" + description.getVersion());
            loaded.add(pluginLoader.loadPlugin(description, file, new File(folder, "plugins"), loader));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            logger.log(Level.SEVERE, "Could not load " + description.getName(), exception);
        }
    }

    private void tickLoop() {
        long nextTick = System.nanoTime();
        while (running) {
            long start = System.nanoTime();
            tickStarts[(int) (ticks % tickStarts.length)] = start;
            scheduler.tick();
            worlds.forEach(world -> ((StandInWorld) world).tick());
            tickDurations[(int) (ticks % tickDurations.length)] = System.nanoTime() - start;
            ticks++;
            nextTick += 50_000_000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException exception) {
                    return;
                }
            } else if (wait < -2_000_000_000L) {
                logger.warning("Can't keep up! Running " + (-wait / 1_000_000L) + "ms behind");
                nextTick = System.nanoTime();
            }
        }
    }

    /** Stops ticking, then disables the plug-ins in reverse order and cancels their tasks. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        logger.info("Stopping server");
        try {
            mainThread.join(5000L);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) {
            pluginLoader.disablePlugin(plugin);
            scheduler.cancelTasks(plugin);
        }
        scheduler.shutdown();
    }

    /** Reads console commands: "give <player> <material> [amount] [enchantment=level...]" and "stop". */
    void readConsole(Reader input) {
        BufferedReader reader = new BufferedReader(input);
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("stop")) {
                    System.exit(0);
                } else if (words[0].equals("give") && words.length >= 3) {
                    give(words);
                } else if (!words[0].isEmpty()) {
                    logger.info("Commands: give <player> <material> [amount] [enchantment=level...], stop");
                }
            }
        } catch (IOException exception) {
            logger.log(Level.WARNING, "Console closed", exception);
        }
    }

    private void give(String[] words) {
        Player player = getPlayerExact(words[1]);
        Material material = Material.matchMaterial(words[2]);
        if (player == null || material == null) {
            logger.info("Unknown player or material.");
            return;
        }
        ItemStack item = new ItemStack(material, words.length > 3 && !words[3].contains("=") ? Integer.parseInt(words[3]) : 1);
        for (String word : words) {
            String[] pair = word.split("=");
            Enchantment enchantment = pair.length == 2 ? Enchantment.getByKey(NamespacedKey.minecraft(pair[0])) : null;
            if (enchantment != null) {
                item.getItemMeta().addEnchant(enchantment, Integer.parseInt(pair[1]), true);
            }
        }
        ItemStack[] contents = player.getInventory().getContents();
        int slot = Arrays.asList(contents).indexOf(null);
        if (slot >= 0) {
            player.getInventory().setItem(slot, item);
            logger.info("Gave " + item.getAmount() + " " + material.getKey() + " to " + player.getName());
        }
    }

    void removePlayer(StandInPlayer player, String reason) {
        players.remove(player.getName());
        logger.info(player.getName() + " lost connection: " + reason);
    }

    void setWhitelisted(String name, boolean value) {
        if (value) {
            whitelist.add(name);
        } else {
            whitelist.removeIf(entry -> entry.equalsIgnoreCase(name));
        }
    }

    public Logger getLogger() {
        return logger;
    }

    StandInScheduler getStandInScheduler() {
        return scheduler;
    }

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // This returns a snapshot copy, so players who leave afterwards stay in it. Bukkit
            // instead returns a live, unmodifiable view of the online players.
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        synchronized (players) {
            return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new StandInOfflinePlayer(this, name);
    }

    @Override
    public Set<OfflinePlayer> getWhitelistedPlayers() {
        Set<OfflinePlayer> result = new LinkedHashSet<>();
        synchronized (whitelist) {
            whitelist.forEach(name -> result.add(getOfflinePlayer(name)));
        }
        return result;
    }

    @Override
    public BanList<?> getBanList(BanList.Type type) {
        // Every type gives the same list, read from banned-players.json. Bukkit keeps IP bans in a
        // list apart from player bans.
        return banList;
    }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public File getWorldContainer() {
        // Worlds live under a worlds subfolder here, while a Bukkit server's world container is by
        // default the server folder itself.
        return new File(folder, "worlds");
    }

    @Override
    public String getMotd() {
        return motd;
    }

    @Override
    public int getMaxPlayers() {
        return maxPlayers;
    }

    /** Ticks per second over the last 1, 5 and 15 minutes (or as many ticks as ran), at most 20. */
    @Override
    public double[] getTPS() {
        return new double[] {tps(1200), tps(6000), tps(TPS_WINDOW)};
    }

    private double tps(int window) {
        long newestIndex = ticks - 1;
        long span = Math.min(window, newestIndex);
        if (span <= 0) {
            return 20.0D;
        }
        long newest = tickStarts[(int) (newestIndex % tickStarts.length)];
        long oldest = tickStarts[(int) ((newestIndex - span) % tickStarts.length)];
        return Math.min(20.0D, span * 1_000_000_000.0D / (newest - oldest));
    }

    /** Milliseconds the last 100 ticks (or as many as ran) took on average. */
    @Override
    public double getAverageTickTime() {
        int count = (int) Math.min(ticks, tickDurations.length);
        return count == 0 ? 0.0D : Arrays.stream(tickDurations, 0, count).sum() / (count * 1_000_000.0D);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return scheduler;
    }
}
