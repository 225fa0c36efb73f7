/*
 * Builds the snapshots the web view shows: a server-wide status with players, memory, CPU, TPS,
 * plugins, worlds and console lines, and a per-player detail. Both are run through the scheduler
 * adapter and returned as futures. Each status collection also records one TPS and RAM sample into
 * the shared MetricsHistory before reading it back, so the history grows at the rate statuses are
 * requested. The optional player sections come from the hook objects, and each one is gated by a
 * config flag.
 */
package com.jalrevia.web.collector;

import com.jalrevia.web.config.PluginConfig;
import com.jalrevia.web.hooks.AuthMeHook;
import com.jalrevia.web.hooks.BanHistoryHook;
import com.jalrevia.web.hooks.GrimAntiCheatHook;
import com.jalrevia.web.hooks.HomesHook;
import com.jalrevia.web.hooks.LuckPermsHook;
import com.jalrevia.web.model.PlayerDetail;
import com.jalrevia.web.model.PlayerSummary;
import com.jalrevia.web.model.PluginInfo;
import com.jalrevia.web.model.ServerStatus;
import com.jalrevia.web.model.WorldInfo;
import com.jalrevia.web.platform.JavaVersionDetector;
import com.jalrevia.web.platform.SchedulerAdapter;
import com.jalrevia.web.platform.ServerPlatform;
import com.jalrevia.web.util.ItemStackMapper;
import com.jalrevia.web.util.ServerIconReader;
import com.jalrevia.web.util.TextUtil;
import com.jalrevia.web.version.VersionParser;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class ServerDataCollector {
  private final Plugin plugin;
  private final PluginConfig config;
  private final SchedulerAdapter scheduler;
  private final VersionParser versionParser;
  private final JavaVersionDetector javaVersionDetector;
  private final ServerPlatform platform;
  private final AuthMeHook authMeHook;
  private final HomesHook homesHook;
  private final LuckPermsHook luckPermsHook;
  private final BanHistoryHook banHistoryHook;
  private final GrimAntiCheatHook grimAntiCheatHook;
  private final MetricsHistory metricsHistory;
  private final ConsoleLogCapture consoleLogCapture;
  /**
   * Uptime in each status is measured in seconds from this construction time, not from server
   * start.
   */
  private final long startTime;
  /**
   * Starts from the configured port, and setWebPort replaces it, for example once the port
   * actually bound is known; each later status reports the current value.
   */
  private int webPort;

  public ServerDataCollector(
      Plugin plugin,
      PluginConfig config,
      SchedulerAdapter scheduler,
      VersionParser versionParser,
      JavaVersionDetector javaVersionDetector,
      ServerPlatform platform,
      AuthMeHook authMeHook,
      HomesHook homesHook,
      LuckPermsHook luckPermsHook,
      BanHistoryHook banHistoryHook,
      GrimAntiCheatHook grimAntiCheatHook,
      MetricsHistory metricsHistory,
      ConsoleLogCapture consoleLogCapture) {
    this.plugin = plugin;
    this.config = config;
    this.scheduler = scheduler;
    this.versionParser = versionParser;
    this.javaVersionDetector = javaVersionDetector;
    this.platform = platform;
    this.authMeHook = authMeHook;
    this.homesHook = homesHook;
    this.luckPermsHook = luckPermsHook;
    this.banHistoryHook = banHistoryHook;
    this.grimAntiCheatHook = grimAntiCheatHook;
    this.metricsHistory = metricsHistory;
    this.consoleLogCapture = consoleLogCapture;
    this.startTime = System.currentTimeMillis();
    this.webPort = config.getWebPort();
  }

  public void setWebPort(int webPort) {
    this.webPort = webPort;
  }

  public CompletableFuture<ServerStatus> collectStatusAsync() {
    // The future completes with whatever collectStatus returns when the scheduler runs it in its
    // global context.
    return scheduler.supplyGlobal(this::collectStatus);
  }

  public CompletableFuture<PlayerDetail> collectPlayerDetailAsync(String playerName) {
    // The lookup runs on the calling thread and needs the exact name. An unknown or offline name
    // yields an already completed future holding null, and nothing is scheduled.
    Player player = Bukkit.getPlayerExact(playerName);
    if (player == null) {
      return CompletableFuture.completedFuture(null);
    }
    // The detail is read through the scheduler for this specific player rather than the global
    // one.
    return scheduler.supplyForPlayer(player, () -> collectPlayerDetail(player));
  }

  private ServerStatus collectStatus() {
    List<PlayerSummary> players = new ArrayList<>();
    for (Player player : Bukkit.getOnlinePlayers()) {
      players.add(new PlayerSummary(
          player.getName(),
          player.getUniqueId().toString(),
          player.getPing(),
          player.getGameMode().name(),
          player.getHealth(),
          player.getFoodLevel()));
    }

    Runtime runtime = Runtime.getRuntime();
    // 1_048_576 is the number of bytes in a MiB, and integer division truncates: 2048 MiB total
    // with 512 MiB free gives 1536 MiB used.
    long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576L;
    long maxMb = runtime.maxMemory() / 1_048_576L;
    // Only the first of the three TPS averages feeds the history and the warnings; readTps is
    // called again below for the full array.
    double tps = readTps()[0];
    // With 1536 of 2048 MiB used this gives 75.0. A max of zero yields 0 instead of dividing by
    // zero.
    double ramPercent = maxMb > 0 ? (usedMb * 100.0d / maxMb) : 0.0d;
    // Recording comes before the status is built so the history lists copied below already include
    // this sample.
    metricsHistory.record(tps, ramPercent);

    return new ServerStatus(
        TextUtil.stripColors(Bukkit.getMotd()),
        Bukkit.getOnlinePlayers().size(),
        Bukkit.getMaxPlayers(),
        players,
        usedMb,
        maxMb,
        readCpuLoad(),
        readTps(),
        readMspt(),
        versionParser.getMinecraftVersion(),
        platform,
        (System.currentTimeMillis() - startTime) / 1000L,
        metricsHistory.getTpsHistory(),
        metricsHistory.getRamHistory(),
        buildWarnings(tps, ramPercent),
        collectPlugins(),
        consoleLogCapture.getRecentLines(),
        collectWorlds(),
        webPort,
        ServerIconReader.readDataUrl(
            plugin.getServer().getWorldContainer().getParentFile(),
            plugin.getLogger()),
        javaVersionDetector.getDisplayVersion(),
        javaVersionDetector.isSupported());
  }

  private PlayerDetail collectPlayerDetail(Player player) {
    // The address is resolved only when IP display is enabled and the player has a known socket
    // address; otherwise the field is null.
    String ip = config.isShowPlayerIp() && player.getAddress() != null
        ? player.getAddress().getAddress().getHostAddress()
        : null;

    // Each disabled section gets null or an empty list without calling its hook. One flag controls
    // inventory, armor and off-hand together.
    return new PlayerDetail(
        player.getName(),
        player.getUniqueId().toString(),
        player.getPing(),
        player.getGameMode().name(),
        player.getHealth(),
        player.getMaxHealth(),
        player.getFoodLevel(),
        player.getSaturation(),
        player.getWorld().getName(),
        player.getLocation().getX(),
        player.getLocation().getY(),
        player.getLocation().getZ(),
        ip,
        config.isShowAuthMe() ? authMeHook.getInfo(player.getName()) : null,
        config.isShowHomes() ? homesHook.getHomes(player) : List.of(),
        config.isShowEnderChest() ? ItemStackMapper.mapInventory(player.getEnderChest().getContents()) : List.of(),
        config.isShowInventory() ? ItemStackMapper.mapInventory(player.getInventory().getContents()) : List.of(),
        config.isShowInventory() ? ItemStackMapper.mapArmor(player.getInventory().getArmorContents()) : List.of(),
        config.isShowInventory() ? ItemStackMapper.toDto(player.getInventory().getItemInOffHand()) : null,
        config.isShowLuckPerms() ? luckPermsHook.getInfo(player) : null,
        config.isShowBanHistory() ? banHistoryHook.getBanHistory(player.getName()) : List.of(),
        config.isShowGrimHistory() ? grimAntiCheatHook.getHistory(player) : List.of(),
        versionParser.getTextureVersion());
  }

  /**
   * At most one warning per metric. TPS 18.5 gives TPS_WARNING, 17.9 gives LOW_TPS and 19.0 gives
   * none. RAM at exactly 90 still gives RAM_WARNING, while 90.1 gives HIGH_RAM.
   */
  private List<String> buildWarnings(double tps, double ramPercent) {
    List<String> warnings = new ArrayList<>();
    if (tps < 18.0d) {
      warnings.add("LOW_TPS");
    } else if (tps < 19.0d) {
      warnings.add("TPS_WARNING");
    }
    if (ramPercent > 90.0d) {
      warnings.add("HIGH_RAM");
    } else if (ramPercent > 75.0d) {
      warnings.add("RAM_WARNING");
    }
    return warnings;
  }

  private List<PluginInfo> collectPlugins() {
    List<PluginInfo> plugins = new ArrayList<>();
    for (Plugin loaded : Bukkit.getPluginManager().getPlugins()) {
      plugins.add(new PluginInfo(
          loaded.getName(),
          loaded.getDescription().getVersion(),
          loaded.isEnabled()));
    }
    // Sorting ignores case, so plugin names are listed alphabetically whatever their
    // capitalization.
    plugins.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    return plugins;
  }

  private List<WorldInfo> collectWorlds() {
    List<WorldInfo> worlds = new ArrayList<>();
    for (World world : Bukkit.getWorlds()) {
      worlds.add(new WorldInfo(
          world.getName(),
          world.getEnvironment().name(),
          world.getTime(),
          world.isThundering(),
          world.hasStorm(),
          world.getPlayers().size()));
    }
    return worlds;
  }

  private double readCpuLoad() {
    try {
      OperatingSystemMXBean bean =
          (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
      // The process CPU load is a fraction from 0 to 1, and a negative value means it is
      // unavailable, which is reported as 0.
      double load = bean.getProcessCpuLoad();
      if (load < 0.0d) {
        return 0.0d;
      }
      // This turns the fraction into a percent with one decimal: 0.4567 becomes 456.7, then 457,
      // then 45.7.
      return Math.round(load * 1000.0d) / 10.0d;
    } catch (Exception ignored) {
      return 0.0d;
    }
  }

  private double[] readTps() {
    try {
      double[] tps = Bukkit.getServer().getTPS();
      // Only the first three averages are kept, each rounded to two decimals.
      return new double[] {round(tps[0]), round(tps[1]), round(tps[2])};
    } catch (NoSuchMethodError | UnsupportedOperationException ignored) {
      // Servers without a TPS API are reported at full speed.
      return new double[] {20.0d, 20.0d, 20.0d};
    }
  }

  private double readMspt() {
    try {
      // The average tick time in milliseconds, rounded to two decimals. Servers without this API
      // report 0.
      return round(Bukkit.getServer().getAverageTickTime());
    } catch (NoSuchMethodError | UnsupportedOperationException ignored) {
      return 0.0d;
    }
  }

  private double round(double value) {
    // Half-up rounding to two decimals: 19.996 becomes 1999.6, then 2000, then 20.0.
    return Math.round(value * 100.0d) / 100.0d;
  }
}
