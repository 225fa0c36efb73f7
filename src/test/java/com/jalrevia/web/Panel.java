/*
 * Test harness shared by the panel tests. Each instance can write a config.yml into a temporary
 * folder, then starts a StandInServer there that loads the built plugin classes. It records every
 * root-logger message so tests can wait on and assert log lines. The constructor blocks until the
 * plugin logs its start line, from which the port is parsed, or that it is disabled; get, json,
 * post and action then talk to that port. close stops the server and detaches the log handler, so
 * each test uses one instance in try-with-resources.
 */
package com.jalrevia.web;

import com.jalrevia.web.lib.gson.JsonElement;
import com.jalrevia.web.lib.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

import standin.StandInServer;

/** The real plug-in enabled in the stand-in server in a test folder, and an HTTP client for its panel. */
final class Panel implements AutoCloseable {
    static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Static so the spacing of posted actions holds across all Panel instances and threads.
     */
    private static long lastAction;

    final Path folder;
    static final String STARTED = "Web panel started at http://127.0.0.1:";

    final int port;
    final StandInServer server;
    /**
     * Copy-on-write so server threads can append while tests stream over it.
     */
    final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * Settings are "section.key: value" lines written to the plug-in's config.yml before the start;
     * without them the plug-in writes its default config. Returns once the panel has started.
     */
    Panel(Path folder, List<String> settings, String... players) throws Exception {
        this.folder = folder;
        if (settings != null) {
            // Defaults come first, and the caller's settings follow and override them; a free
            // port, no browser and 100 ms updates suit tests.
            List<String> lines = new ArrayList<>(List.of("web.port: " + freePort(), "web.auto-open-browser: false", "web.update-interval-ms: 100"));
            lines.addAll(settings);
            Map<String, Map<String, String>> sections = new LinkedHashMap<>();
            for (String line : lines) {
                int dot = line.indexOf('.');
                int colon = line.indexOf(':');
                // Each line needs a dot before its colon. For example, "web.enabled: false" gives
                // section web, key enabled and value " false", keeping the leading space. A
                // repeated key replaces the earlier value but keeps its first position.
                sections.computeIfAbsent(line.substring(0, dot), key -> new LinkedHashMap<>()).put(line.substring(dot + 1, colon), line.substring(colon + 1));
            }
            StringBuilder yaml = new StringBuilder();
            sections.forEach((section, values) -> {
                yaml.append(section).append(":\n");
                // Writes "  enabled: false" under "web:", relying on the value's kept leading
                // space.
                values.forEach((key, value) -> yaml.append("  ").append(key).append(":").append(value).append("\n"));
            });
            write(folder, "plugins/JalreviaWeb/config.yml", yaml.toString());
        }
        // Attached before the server starts, so the enable-time lines are captured.
        Logger.getLogger("").addHandler(handler);
        server = new StandInServer(folder.toFile(), List.of(players));
        server.start(new File("target/classes"));
        // Waits for either outcome, since a disabled panel never logs a start line.
        await(() -> log.contains("Web panel disabled in config.") || log.stream().anyMatch(line -> line.startsWith(STARTED)));
        // The rest of the start line after the fixed prefix must be just the port number; the port
        // is -1 when disabled, so the HTTP helpers only work after a start.
        port = log.stream().filter(line -> line.startsWith(STARTED)).findFirst()
                .map(line -> Integer.parseInt(line.substring(STARTED.length()))).orElse(-1);
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the OS pick a free port, which is closed again before being
        // returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void await(Callable<Boolean> condition) throws InterruptedException {
        // Polls every 50 ms for up to 10 s; an exception from the condition, such as a refused
        // connection before the server listens, counts as not yet met.
        for (long end = System.currentTimeMillis() + 10_000L; System.currentTimeMillis() < end; Thread.sleep(50L)) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception ignored) {
                // Not yet.
            }
        }
        throw new AssertionError("Condition not met in time");
    }

    static void write(Path folder, String path, String text) throws Exception {
        Path file = folder.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    Player player(String name) {
        return server.getPlayerExact(name);
    }

    HttpResponse<String> get(String path) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    JsonElement json(String path) throws Exception {
        return JsonParser.parseString(get(path).body());
    }

    /** Posts an action, spaced so that tests stay under the panel's 10 actions a second. */
    HttpResponse<String> post(String path, String body) throws Exception {
        synchronized (Panel.class) {
            // Keeps 110 ms between posts, under ten a second; a call 30 ms after the last one
            // sleeps 80 ms.
            long wait = lastAction + 110L - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
            lastAction = System.currentTimeMillis();
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** The message of an action's answer. */
    String action(String path, String body) throws Exception {
        return JsonParser.parseString(post(path, body).body()).getAsJsonObject().get("message").getAsString();
    }

    @Override
    public void close() {
        // The server stops before the handler is removed, so shutdown messages are still recorded.
        server.stop();
        Logger.getLogger("").removeHandler(handler);
    }
}
