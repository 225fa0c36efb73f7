/*
 * Starts one Panel in a JUnit temporary folder before all tests and closes it after them, so every
 * test shares the same server, players, whitelist and action log. Tests reach it through Panel's
 * helpers: get and post give the raw HTTP response, json gives the parsed body, and action gives
 * the reply text of a POST, so refusals are checked as text. Because state carries over, actions
 * that change a player fall on Bob and Carol, and some assertions allow for Carol having already
 * been kicked by actsOnPlayers. The security test sleeps around its burst so the rate limit it
 * trips does not spill into other tests.
 */
package com.jalrevia.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevia.web.lib.gson.JsonArray;
import com.jalrevia.web.lib.gson.JsonObject;
import com.jalrevia.web.lib.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The panel page, its API and live updates, against one stand-in server with Alice, Bob and Carol online. */
class WebPanelTest {
    /**
     * Being static, this gives one directory for the whole class, which JUnit deletes after the
     * last test.
     */
    @TempDir
    static Path folder;
    static Panel panel;

    @BeforeAll
    static void start() throws Exception {
        // statusReportsTheServer expects the motd back as "Test Server" without its &a colour
        // prefix, and maxPlayers as 42.
        Files.writeString(folder.resolve("server.properties"), "motd=&aTest Server\nmax-players=42\n");
        Files.write(folder.resolve("server-icon.png"), new byte[] {1, 2, 3});
        // The three names are online from the start; Alice and Bob are never kicked, so later
        // tests may rely on them.
        panel = new Panel(folder, List.of(), "Alice", "Bob", "Carol");
    }

    @AfterAll
    static void stop() {
        panel.close();
    }

    @Test
    void servesThePanelPage() throws Exception {
        var response = panel.get("/");
        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        // The page must name both the live socket path and the status API it polls.
        assertTrue(response.body().contains("/ws/live") && response.body().contains("/api/status"));
        assertEquals(200, panel.get("/textures/placeholder.png").statusCode());
    }

    @Test
    void statusReportsTheServer() throws Exception {
        JsonObject status = panel.json("/api/status").getAsJsonObject();
        assertEquals("Test Server", status.get("motd").getAsString());
        assertEquals(3, status.get("onlinePlayers").getAsInt());
        assertEquals(42, status.get("maxPlayers").getAsInt());
        assertEquals("PAPER", status.get("platform").getAsString());
        assertEquals("1.21.4", status.get("minecraftVersion").getAsString());
        assertEquals(panel.port, status.get("webPort").getAsInt());
        assertEquals("data:image/png;base64,AQID", status.get("serverIcon").getAsString());
        // Runtime.version().feature() is the major Java version, so on Java 21 this expects "Java
        // 21".
        assertEquals("Java " + Runtime.version().feature(), status.get("javaVersion").getAsString());
        assertEquals(3, status.getAsJsonArray("tps").size());
        // Only the first of the three TPS values is bounded, and only from below.
        assertTrue(status.getAsJsonArray("tps").get(0).getAsDouble() > 15.0);
        assertFalse(status.getAsJsonArray("tpsHistory").isEmpty());
        // Both histories must hold one entry per sample, so their sizes match whatever the count
        // is.
        assertEquals(status.getAsJsonArray("tpsHistory").size(), status.getAsJsonArray("ramHistory").size());
        assertEquals(List.of("world", "world_nether"), names(status.getAsJsonArray("worlds")));
        assertTrue(names(status.getAsJsonArray("plugins")).contains("JalreviaWeb"));
        assertTrue(status.get("ramMaxMb").getAsLong() > 0);
    }

    @Test
    void listsThePlayers() throws Exception {
        assertTrue(names(panel.json("/api/players").getAsJsonArray()).containsAll(List.of("Alice", "Bob")));
    }

    @Test
    void showsPlayerDetailWithItems() throws Exception {
        Player alice = panel.player("Alice");
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        sword.getItemMeta().addEnchant(Enchantment.SHARPNESS, 5, true);
        alice.getInventory().setItem(1, sword);
        alice.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.DIAMOND_BOOTS), null, null, new ItemStack(Material.DIAMOND_HELMET)});
        alice.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        alice.getEnderChest().setItem(0, new ItemStack(Material.BREAD, 7));

        JsonObject detail = panel.json("/api/players/Alice").getAsJsonObject();
        assertEquals("127.0.0.1", detail.get("ip").getAsString());
        assertEquals("world", detail.get("world").getAsString());
        JsonArray inventory = detail.getAsJsonArray("inventory");
        // The main inventory is reported as all 36 slots, with an empty slot as JSON null rather
        // than left out, so slot indexes stay aligned.
        assertEquals(36, inventory.size());
        assertTrue(inventory.get(0).isJsonNull());
        // The enchantment's display name is "Sharpness" and its level the 5 given above.
        JsonObject enchantment = inventory.get(1).getAsJsonObject().getAsJsonArray("enchantments").get(0).getAsJsonObject();
        assertEquals("Sharpness", enchantment.get("name").getAsString());
        assertEquals(5, enchantment.get("level").getAsInt());
        // The armor was set boots first with the helmet at index 3, yet the helmet comes back at
        // index 0, so the API lists armor from the head down.
        assertEquals("diamond_helmet", detail.getAsJsonArray("armor").get(0).getAsJsonObject().get("material").getAsString());
        assertEquals("shield", detail.getAsJsonObject("offhand").get("material").getAsString());
        assertEquals(7, detail.getAsJsonArray("enderChest").get(0).getAsJsonObject().get("amount").getAsInt());
        // An unknown player is a 404, not a 200 with an empty body.
        assertEquals(404, panel.get("/api/players/Nobody").statusCode());
    }

    @Test
    void listsPlugins() throws Exception {
        JsonObject plugin = panel.json("/api/plugins").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("JalreviaWeb", plugin.get("name").getAsString());
        assertEquals("1.0.0", plugin.get("version").getAsString());
        assertTrue(plugin.get("enabled").getAsBoolean());
    }

    @Test
    void managesTheWhitelist() throws Exception {
        assertEquals("Added Dave to whitelist.", panel.action("/api/whitelist/add", "{\"player\":\"Dave\"}"));
        assertTrue(names(panel.json("/api/whitelist").getAsJsonArray()).contains("Dave"));
        assertEquals("Removed Dave from whitelist.", panel.action("/api/whitelist/remove", "{\"player\":\"Dave\"}"));
        assertFalse(names(panel.json("/api/whitelist").getAsJsonArray()).contains("Dave"));
        // A body without a player field is refused with 400 rather than a reply message.
        assertEquals(400, panel.post("/api/whitelist/add", "{}").statusCode());
    }

    @Test
    void actsOnPlayers() throws Exception {
        Player bob = panel.player("Bob");
        Player carol = panel.player("Carol");
        // Health and food are lowered first so that the heal and feed checks prove a change back
        // to the full values of 20.
        bob.setHealth(5.0);
        bob.setFoodLevel(3);
        assertEquals("Healed Bob", panel.action("/api/players/Bob/heal", ""));
        assertEquals(20.0, bob.getHealth());
        assertEquals("Fed Bob", panel.action("/api/players/Bob/feed", ""));
        assertEquals(20, bob.getFoodLevel());
        assertEquals("Gamemode set to CREATIVE", panel.action("/api/players/Bob/gamemode", "{\"mode\":\"creative\"}"));
        assertEquals(GameMode.CREATIVE, bob.getGameMode());
        assertEquals("Message sent to Bob", panel.action("/api/players/Bob/message", "{\"message\":\"hi\"}"));
        assertEquals("Teleported Bob", panel.action("/api/players/Bob/teleport", "{\"x\":10,\"y\":70,\"z\":-3}"));
        assertEquals(-3.0, bob.getLocation().getZ());
        // Carol ends at x 10 because Bob was just teleported to x 10, which shows she went to
        // Bob's location.
        assertEquals("Teleported Carol to Bob", panel.action("/api/players/Carol/teleport", "{\"target\":\"Bob\"}"));
        assertEquals(10.0, carol.getLocation().getX());
        assertEquals("Killed Carol", panel.action("/api/players/Carol/kill", ""));
        assertEquals(0.0, carol.getHealth());
        assertEquals("Kicked Carol", panel.action("/api/players/Carol/kick", "{\"reason\":\"bye\"}"));
        // After the kick the panel no longer finds Carol online.
        assertNull(panel.player("Carol"));
    }

    @Test
    void refusesBadPlayerActions() throws Exception {
        assertEquals("Invalid gamemode: flying", panel.action("/api/players/Bob/gamemode", "{\"mode\":\"flying\"}"));
        // Nobody is not online, yet the blank message is what gets reported, so the message is
        // checked before the player is looked up.
        assertEquals("Message cannot be empty.", panel.action("/api/players/Nobody/message", "{\"message\":\" \"}"));
        assertEquals("Player not online.", panel.action("/api/players/Nobody/heal", ""));
        // Only x is given, so all three coordinates are needed for a coordinate teleport.
        assertEquals("Teleport coordinates are required.", panel.action("/api/players/Bob/teleport", "{\"x\":1}"));
        assertEquals("Target player not found.", panel.action("/api/players/Bob/teleport", "{\"target\":\"Nobody\"}"));
    }

    @Test
    void changesWeatherAndTime() throws Exception {
        World world = panel.server.getWorld("world_nether");
        assertEquals("Weather updated for world_nether", panel.action("/api/worlds/world_nether/weather", "{\"raining\":true,\"thunder\":true}"));
        assertTrue(world.hasStorm() && world.isThundering());
        assertEquals("Time set for world_nether", panel.action("/api/worlds/world_nether/time", "{\"time\":13000}"));
        // The range allows for ticks passing between setting the time and reading it back.
        assertTrue(world.getTime() >= 13000 && world.getTime() < 13100);
        assertEquals("World not found.", panel.action("/api/worlds/nowhere/time", "{\"time\":1}"));
        // A missing time field is a 400, while an unknown world above gave a reply message.
        assertEquals(400, panel.post("/api/worlds/world/time", "{}").statusCode());
    }

    @Test
    void keepsTheActionLog() throws Exception {
        panel.action("/api/players/Alice/feed", "");
        JsonArray entries = panel.json("/api/action-log").getAsJsonArray();
        // The newest entry is last in the list, so the feed just made is read from the end.
        JsonObject last = entries.get(entries.size() - 1).getAsJsonObject();
        assertEquals("feed", last.get("action").getAsString());
        assertEquals("Alice", last.get("target").getAsString());
        assertTrue(last.get("success").getAsBoolean());
        // The file line has something ahead of the first " | ", then action, target, OK for
        // success, and the reply text.
        assertTrue(Files.readString(folder.resolve("plugins/JalreviaWeb/action-log.txt")).contains(" | feed | Alice | OK | Fed Alice"));
    }

    @Test
    void pushesLiveUpdates() throws Exception {
        // Completed with the first whole text message; the listener appends fragments until last
        // is true.
        CompletableFuture<String> first = new CompletableFuture<>();
        WebSocket socket = Panel.HTTP.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + panel.port + "/ws/live"), new WebSocket.Listener() {
            private final StringBuilder text = new StringBuilder();

            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                text.append(data);
                if (last) {
                    first.complete(text.toString());
                }
                // Asks for the next message, since a java.net.http WebSocket delivers only as many
                // as have been requested.
                webSocket.request(1);
                return null;
            }
        }).join();
        // Waits up to five seconds for the first push, which is a status message sent without any
        // request from the client.
        JsonObject message = JsonParser.parseString(first.get(5, TimeUnit.SECONDS)).getAsJsonObject();
        socket.abort();
        assertEquals("status", message.get("type").getAsString());
        // At least two, not three, because Carol may already have been kicked.
        assertTrue(message.getAsJsonObject("data").get("onlinePlayers").getAsInt() >= 2);
        assertTrue(message.get("actionLogs").isJsonArray());
    }

    @Test
    void capturesServerLogLines() throws Exception {
        Logger.getLogger("Minecraft").info("Console line for the panel");
        // Panel.await polls until the logged line shows up, since it may reach consoleLogs only
        // after some delay.
        Panel.await(() -> panel.json("/api/status").getAsJsonObject().getAsJsonArray("consoleLogs").toString().contains("Console line for the panel"));
        JsonArray lines = panel.json("/api/status").getAsJsonObject().getAsJsonArray("consoleLogs");
        // The startup line must appear exactly once, so a duplicated log capture would fail here.
        assertEquals(1, lines.asList().stream().filter(line -> line.getAsString().endsWith("] Web panel started at http://127.0.0.1:" + panel.port)).count());
    }

    @Test
    void guardsAgainstOtherClientsAndBursts() throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), panel.port, InetAddress.getByName("127.0.0.2"), 0)) {
            // The request is written by hand because this socket is what fixes the source address.
            socket.getOutputStream().write("GET /api/status HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String statusLine = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            assertTrue(statusLine.contains(" 403 "), statusLine);
        }
        HttpRequest.Builder message = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + panel.port + "/api/players/Alice/message"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"message\":\"hi\"}"));
        // A foreign Origin is refused even from 127.0.0.1.
        assertEquals(403, Panel.HTTP.send(message.header("Origin", "http://example.com").build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        // setHeader replaces the Origin added above on the same builder; adding with header would
        // send both values.
        assertEquals(200, Panel.HTTP.send(message.setHeader("Origin", "http://127.0.0.1:" + panel.port).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        // Lets requests already made fall out of the rate count so the burst starts fresh.
        Thread.sleep(1100L);
        int[] codes = new int[11];
        for (int i = 0; i < codes.length; i++) {
            // An empty body changes nothing and is refused with 400, which shows the request got
            // past the rate limit.
            codes[i] = Panel.HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + panel.port + "/api/whitelist/add"))
                    .POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
        }
        // The tenth request still passes and the eleventh gets 429, so ten are allowed within the
        // window.
        assertEquals(400, codes[9]);
        assertEquals(429, codes[10]);
        // Lets the burst lapse so later tests are not refused with 429.
        Thread.sleep(1100L);
    }

    /**
     * Accepts arrays of plain strings or of objects with a name field, giving their names in
     * order.
     */
    static List<String> names(JsonArray array) {
        return array.asList().stream()
                .map(element -> element.isJsonObject() ? element.getAsJsonObject().get("name").getAsString() : element.getAsString())
                .toList();
    }
}
