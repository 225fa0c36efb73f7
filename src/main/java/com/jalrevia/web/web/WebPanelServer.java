/*
 * Runs the local web panel on an embedded Javalin server: `start` registers static assets, JSON
 * REST routes and a live WebSocket, binds a port, then schedules a repeating status push. Read
 * routes pass only a loopback check. Mutating routes also pass an Origin check and a per-IP rate
 * limit in `checkAction` before the service call is made. Every service future is awaited through
 * `writeFuture`, which turns it into JSON, a 404 or a 500. `pushLiveUpdate` refreshes the shared
 * `latestStatus` snapshot, which the status and plugin routes serve, and broadcasts it to
 * WebSocket clients.
 */
package com.jalrevia.web.web;

import com.jalrevia.web.actions.PlayerActionService;
import com.jalrevia.web.actions.ServerManagementService;
import com.jalrevia.web.collector.ActionLogService;
import com.jalrevia.web.collector.ServerDataCollector;
import com.jalrevia.web.config.PluginConfig;
import com.jalrevia.web.lib.gson.Gson;
import com.jalrevia.web.lib.gson.JsonObject;
import com.jalrevia.web.lib.gson.JsonParser;
import com.jalrevia.web.lib.javalin.Javalin;
import com.jalrevia.web.lib.javalin.http.Context;
import com.jalrevia.web.lib.javalin.http.HttpStatus;
import com.jalrevia.web.lib.javalin.http.staticfiles.Location;
import com.jalrevia.web.model.ServerStatus;
import com.jalrevia.web.platform.SchedulerAdapter;
import com.jalrevia.web.util.BrowserOpener;
import com.jalrevia.web.util.PortFinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public final class WebPanelServer {

    private final Plugin plugin;
    private final PluginConfig config;
    private final SchedulerAdapter scheduler;
    private final ServerDataCollector collector;
    private final PlayerActionService actionService;
    private final ServerManagementService managementService;
    private final ActionLogService actionLogService;
    private final Gson gson = new Gson();
    /**
     * Shares the same Gson instance, so WebSocket payloads serialize the same way as the other
     * JSON this class builds with Gson.
     */
    private final WebSocketHub webSocketHub = new WebSocketHub(gson);
    /**
     * Limits mutating requests per client IP; only `checkAction` consults it.
     */
    private final RateLimiter rateLimiter = new RateLimiter(10);

    /**
     * Set by `start` and cleared by `stop`, so calling `stop` twice or before `start` does
     * nothing.
     */
    private Javalin app;
    /**
     * Written by the repeating push on whatever thread completes the collector future and read by
     * request threads, hence volatile; it stays null until the first push completes.
     */
    private volatile ServerStatus latestStatus;
    /**
     * May differ from the configured port when auto port search picks another free port.
     */
    private int activePort;

    public WebPanelServer(
            Plugin plugin,
            PluginConfig config,
            SchedulerAdapter scheduler,
            ServerDataCollector collector,
            PlayerActionService actionService,
            ServerManagementService managementService,
            ActionLogService actionLogService
    ) {
        this.plugin = plugin;
        this.config = config;
        this.scheduler = scheduler;
        this.collector = collector;
        this.actionService = actionService;
        this.managementService = managementService;
        this.actionLogService = actionLogService;
    }

    public void start() {
        // Refuses to start at all without the bundled index page, so `serveIndex` only hits its
        // missing-asset branch if the resource vanishes later.
        if (plugin.getResource("web/index.html") == null) {
            throw new IllegalStateException("Embedded web UI not found in plugin JAR (web/index.html). Rebuild the plugin.");
        }
        // The context loader is swapped to the plugin's loader so that classpath lookups made
        // while Javalin is created and started can see the plugin JAR's `web` and `textures`
        // folders; `finally` restores it even if binding fails.
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(plugin.getClass().getClassLoader());
        try {
            app = Javalin.create(javalinConfig -> {
                javalinConfig.showJavalinBanner = false;
                javalinConfig.staticFiles.add(staticConfig -> {
                    staticConfig.hostedPath = "/";
                    staticConfig.directory = "web";
                    staticConfig.location = Location.CLASSPATH;
                    staticConfig.precompress = false;
                });
                javalinConfig.staticFiles.add(staticConfig -> {
                    staticConfig.hostedPath = "/textures";
                    staticConfig.directory = "textures";
                    staticConfig.location = Location.CLASSPATH;
                    staticConfig.precompress = false;
                });
            });

            // Routes must be registered on `app` after `create` and before `start`.
            registerRoutes();
            registerWebSocket();

            // With auto search on, the configured port is only the starting point of a search
            // limited by the configured range on the bind address.
            activePort = config.isAutoFindPort()
                    ? PortFinder.findAvailablePort(config.getWebBind(), config.getWebPort(), config.getPortSearchRange())
                    : config.getWebPort();

            if (activePort != config.getWebPort()) {
                plugin.getLogger().info("Configured port " + config.getWebPort() + " is busy. Using " + activePort);
            }

            app.start(config.getWebBind(), activePort);
        } finally {
            Thread.currentThread().setContextClassLoader(previousLoader);
        }

        // Runs only after a successful bind, because a failed `app.start` throws out of the method
        // before this line.
        collector.setWebPort(activePort);
        String panelUrl = "http://" + config.getWebBind() + ":" + activePort;
        plugin.getLogger().info("Web panel started at " + panelUrl);

        if (config.isAutoOpenBrowser()) {
            scheduler.runAsync(() -> BrowserOpener.open(panelUrl, plugin.getLogger()));
        }

        // A tick is 50 ms, so 1000 ms gives 20 ticks. A setting below 50 ms divides to 0 and is
        // raised to 1 tick. The first push waits 20 ticks.
        long intervalTicks = Math.max(1L, config.getUpdateIntervalMs() / 50L);
        scheduler.runGlobalRepeating(this::pushLiveUpdate, 20L, intervalTicks);
    }

    public void stop() {
        if (app != null) {
            app.stop();
            app = null;
        }
    }

    private void registerRoutes() {
        app.get("/api/status", this::handleStatus);
        app.get("/api/players", this::handlePlayers);
        app.get("/api/players/{name}", this::handlePlayerDetail);
        // Serves plugins from the last pushed snapshot when there is one, and otherwise collects a
        // fresh status just for this request.
        app.get("/api/plugins", ctx -> guarded(ctx, () ->
                latestStatus != null
                        ? CompletableFuture.completedFuture(latestStatus.getPlugins())
                        : collector.collectStatusAsync().thenApply(ServerStatus::getPlugins)));
        app.get("/api/whitelist", ctx -> guarded(ctx, () -> managementService.getWhitelistAsync()));
        app.get("/api/action-log", ctx -> guarded(ctx, () ->
                CompletableFuture.completedFuture(actionLogService.getRecentEntries())));

        app.post("/api/players/{name}/heal", ctx -> {
            if (checkAction(ctx)) {
                // The action future is created only after `checkAction` passes, so a rejected
                // request never reaches the player service.
                handleAction(ctx, "heal", actionService.heal(ctx.pathParam("name")));
            }
        });
        app.post("/api/players/{name}/feed", ctx -> {
            if (checkAction(ctx)) {
                handleAction(ctx, "feed", actionService.feed(ctx.pathParam("name")));
            }
        });
        app.post("/api/players/{name}/kill", ctx -> {
            if (checkAction(ctx)) {
                handleAction(ctx, "kill", actionService.kill(ctx.pathParam("name")));
            }
        });
        app.post("/api/players/{name}/gamemode", this::handleGamemode);
        app.post("/api/players/{name}/kick", this::handleKick);
        app.post("/api/players/{name}/message", this::handleMessage);
        app.post("/api/players/{name}/teleport", this::handleTeleport);

        app.post("/api/whitelist/add", this::handleWhitelistAdd);
        app.post("/api/whitelist/remove", this::handleWhitelistRemove);
        app.post("/api/worlds/{world}/weather", this::handleWeather);
        app.post("/api/worlds/{world}/time", this::handleTime);

        app.get("/", this::serveIndex);
    }

    private void registerWebSocket() {
        app.ws("/ws/live", ws -> {
            ws.onConnect(webSocketHub::onConnect);
            ws.onClose(webSocketHub::onClose);
            ws.onError(ctx -> plugin.getLogger().warning("WebSocket error: " + ctx.error().getMessage()));
        });
    }

    /**
     * Applies only the loopback check; read routes are not rate limited and do not check Origin.
     */
    private void guarded(Context ctx, SupplierFuture supplier) {
        if (!isLocalRequest(ctx)) {
            ctx.status(HttpStatus.FORBIDDEN);
            return;
        }
        writeFuture(ctx, supplier.get());
    }

    @FunctionalInterface
    private interface SupplierFuture {
        CompletableFuture<?> get();
    }

    private void handleStatus(Context ctx) {
        if (!isLocalRequest(ctx)) {
            ctx.status(HttpStatus.FORBIDDEN);
            return;
        }
        // Prefers the cached snapshot to avoid a collection per request, and falls back to a live
        // collection before the first push completes.
        if (latestStatus != null) {
            ctx.json(latestStatus);
            return;
        }
        writeFuture(ctx, collector.collectStatusAsync());
    }

    private void handlePlayers(Context ctx) {
        if (!isLocalRequest(ctx)) {
            ctx.status(HttpStatus.FORBIDDEN);
            return;
        }
        // Unlike the status and plugin routes, this always collects a fresh status rather than
        // reading `latestStatus`.
        writeFuture(ctx, collector.collectStatusAsync().thenApply(ServerStatus::getPlayers));
    }

    private void handlePlayerDetail(Context ctx) {
        if (!isLocalRequest(ctx)) {
            ctx.status(HttpStatus.FORBIDDEN);
            return;
        }
        writeFuture(ctx, collector.collectPlayerDetailAsync(ctx.pathParam("name")));
    }

    private void handleGamemode(Context ctx) {
        if (!checkAction(ctx)) {
            return;
        }
        JsonObject body = parseBody(ctx);
        // A missing `mode` is passed on as null, and the action service decides how to answer it.
        String mode = body.has("mode") ? body.get("mode").getAsString() : null;
        handleAction(ctx, "gamemode", actionService.setGamemode(ctx.pathParam("name"), mode));
    }

    private void handleKick(Context ctx) {
        if (!checkAction(ctx)) {
            return;
        }
        JsonObject body = parseBody(ctx);
        // Without a `reason` field, the kick uses the fixed default text.
        String reason = body.has("reason") ? body.get("reason").getAsString() : "Kicked from web panel";
        handleAction(ctx, "kick", actionService.kick(ctx.pathParam("name"), reason));
    }

    private void handleMessage(Context ctx) {
        if (!checkAction(ctx)) {
            return;
        }
        JsonObject body = parseBody(ctx);
        String message = body.has("message") ? body.get("message").getAsString() : null;
        handleAction(ctx, "message", actionService.message(ctx.pathParam("name"), message));
    }

    private void handleTeleport(Context ctx) {
        if (!checkAction(ctx)) {
            return;
        }
        JsonObject body = parseBody(ctx);
        // Each coordinate and `target` is null when absent, so a body may give coordinates, a
        // target player or both, and `teleport` chooses.
        Double x = body.has("x") ? body.get("x").getAsDouble() : null;
        Double y = body.has("y") ? body.get("y").getAsDouble() : null;
        Double z = body.has("z") ? body.get("z").getAsDouble() : null;
        String target = body.has("target") ? body.get("target").getAsString() : null;
        handleAction(ctx, "teleport", actionService.teleport(ctx.pathParam("name"), x, y, z, target));
    }

    private void handleWhitelistAdd(Context ctx) {
        if (!checkAction(ctx)) {
            return;
        }
        JsonObject body = parseBody(ctx);
        String player = body.has("player") ? body.get("player").getAsString() : null;
        // Whitelist changes are rejected with 400 before any service call when the name is missing
        // or only whitespace.
        if (player == null || player.isBlank()) {
            ctx.status(HttpStatus.BAD_REQUEST);
            ctx.json(Map.of("success", false, "message", "Player name required."));
            return;
        }
        handleAction(ctx, "whitelist-add", managementService.addWhitelistAsync(player));
    }

    private void handleWhitelistRemove(Context ctx) {
        if (!checkAction(ctx)) {
            return;
        }
        JsonObject body = parseBody(ctx);
        String player = body.has("player") ? body.get("player").getAsString() : null;
        if (player == null || player.isBlank()) {
            ctx.status(HttpStatus.BAD_REQUEST);
            ctx.json(Map.of("success", false, "message", "Player name required."));
            return;
        }
        handleAction(ctx, "whitelist-remove", managementService.removeWhitelistAsync(player));
    }

    private void handleWeather(Context ctx) {
        if (!checkAction(ctx)) {
            return;
        }
        JsonObject body = parseBody(ctx);
        // Defaults differ by field. An empty body gives raining true and thunder false.
        // `{"thunder":true}` gives raining true and thunder true. `{"raining":false}` gives clear
        // weather.
        boolean raining = !body.has("raining") || body.get("raining").getAsBoolean();
        boolean thunder = body.has("thunder") && body.get("thunder").getAsBoolean();
        handleAction(ctx, "weather", managementService.setWeatherAsync(ctx.pathParam("world"), raining, thunder));
    }

    private void handleTime(Context ctx) {
        if (!checkAction(ctx)) {
            return;
        }
        JsonObject body = parseBody(ctx);
        // Time has no default. A missing field returns 400 instead of setting an arbitrary time.
        if (!body.has("time")) {
            ctx.status(HttpStatus.BAD_REQUEST);
            ctx.json(Map.of("success", false, "message", "Time value required."));
            return;
        }
        handleAction(ctx, "time", managementService.setTimeAsync(ctx.pathParam("world"), body.get("time").getAsLong()));
    }

    // Callers must pass checkAction before starting the action future.
    private void handleAction(Context ctx, String actionName, CompletableFuture<PlayerActionService.ActionResult> future) {
        // Wraps the service result in a uniform JSON shape: success flag, message and action name.
        writeFuture(ctx, future.thenApply(result -> {
            Map<String, Object> response = new HashMap<>();
            response.put("success", result.isSuccess());
            response.put("message", result.getMessage());
            response.put("action", actionName);
            return response;
        }));
    }

    private boolean checkAction(Context ctx) {
        // A browser names the page that sent the request in Origin; only the panel's own page may act.
        String origin = ctx.header("Origin");
        if (!isLocalRequest(ctx) || (origin != null && !origin.equals("http://" + ctx.host()))) {
            ctx.status(HttpStatus.FORBIDDEN);
            return false;
        }
        // The rate limit is charged only after the origin check passes, so forbidden requests
        // never consume a client's allowance.
        if (!rateLimiter.tryAcquire(ctx.ip())) {
            ctx.status(HttpStatus.TOO_MANY_REQUESTS);
            ctx.json(Map.of("success", false, "message", "Rate limit exceeded."));
            return false;
        }
        return true;
    }

    private void writeFuture(Context ctx, CompletableFuture<?> future) {
        try {
            // Blocks the request thread for at most 3 seconds. A timeout, interruption or failed
            // future all end in the logged 500 branch below.
            Object result = future.get(3, TimeUnit.SECONDS);
            // A null result, such as from a detail lookup for an unknown player, becomes 404
            // instead of a JSON null body.
            if (result == null) {
                ctx.status(HttpStatus.NOT_FOUND);
                ctx.json(Map.of("success", false, "message", "Not found."));
                return;
            }
            ctx.json(result);
        } catch (Exception exception) {
            plugin.getLogger().log(Level.WARNING, "API request failed", exception);
            ctx.status(HttpStatus.INTERNAL_SERVER_ERROR);
            ctx.json(Map.of("success", false, "message", "Internal server error."));
        }
    }

    private JsonObject parseBody(Context ctx) {
        String body = ctx.body();
        // An empty body yields an empty object, so every `has` check in the handlers is false and
        // their defaults apply. A body that is not a JSON object throws out of the handler.
        if (body == null || body.isBlank()) {
            return new JsonObject();
        }
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private boolean isLocalRequest(Context ctx) {
        return isLocalHost(ctx.ip());
    }

    private boolean isLocalHost(String value) {
        if (value == null) {
            return false;
        }
        // Lower-casing lets the IPv4 loopback address and both IPv6 loopback spellings be matched
        // as plain string comparisons.
        String normalized = value.toLowerCase();
        return normalized.equals("127.0.0.1")
                || normalized.equals("0:0:0:0:0:0:0:1")
                || normalized.equals("::1")
                || normalized.startsWith("localhost");
    }

    private void serveIndex(Context ctx) {
        // Reads the page from the plugin JAR on every request. The try-with-resources closes the
        // stream, and a read failure gives a plain-text 500.
        try (var stream = plugin.getResource("web/index.html")) {
            if (stream == null) {
                ctx.result("JalreviaWeb panel assets not found.");
                return;
            }
            ctx.contentType("text/html");
            ctx.result(stream.readAllBytes());
        } catch (Exception exception) {
            ctx.status(HttpStatus.INTERNAL_SERVER_ERROR);
            ctx.result("Failed to load panel.");
        }
    }

    /**
     * Called on the scheduler's global repeating task. Collection finishes asynchronously, and the
     * snapshot is updated before the broadcast, so HTTP readers see the data clients were just
     * sent.
     */
    private void pushLiveUpdate() {
        collector.collectStatusAsync()
                .thenAccept(status -> {
                    latestStatus = status;
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("type", "status");
                    payload.put("data", status);
                    payload.put("actionLogs", actionLogService.getRecentEntries());
                    webSocketHub.broadcast(payload);
                })
                .exceptionally(throwable -> {
                    plugin.getLogger().log(Level.WARNING, "Failed to push live update", throwable);
                    return null;
                });
    }
}
