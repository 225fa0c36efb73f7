/*
 * Checks helpers under the panel directly. These cover ItemStackMapper's slot mapping and armour
 * order, PortFinder's search and its fallback, and VersionParser fed through a proxy Bukkit
 * server. They also cover JavaVersionDetector's range message and RateLimiter's per-key window.
 */
package com.jalrevia.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevia.web.model.ItemStackDto;
import com.jalrevia.web.platform.JavaVersionDetector;
import com.jalrevia.web.util.ItemStackMapper;
import com.jalrevia.web.util.PortFinder;
import com.jalrevia.web.version.VersionParser;
import com.jalrevia.web.web.RateLimiter;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** The rules under the panel: item mapping, port search, version checks and the rate limit. */
class RulesTest {
    @Test
    void itemMapperKeepsSlotsAndOrdersArmourHelmetFirst() {
        ItemStack pickaxe = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = pickaxe.getItemMeta();
        // The leading &6 code must be missing from the mapped display name.
        meta.setDisplayName("&6Digger");
        ((org.bukkit.inventory.meta.Damageable) meta).setDamage(61);
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ((EnchantmentStorageMeta) book.getItemMeta()).addStoredEnchant(Enchantment.MENDING, 1, true);

        // Null and AIR both map to null but keep their slots, so result indexes match inventory
        // slots.
        List<ItemStackDto> slots = ItemStackMapper.mapInventory(new ItemStack[] {null, new ItemStack(Material.AIR), pickaxe, book});
        assertEquals(4, slots.size());
        assertNull(slots.get(0));
        assertNull(slots.get(1));
        assertEquals("Digger", slots.get(2).getDisplayName());
        assertEquals(61, slots.get(2).getDamage());
        // Maximum durability comes from the material, 1561 for a diamond pickaxe, while damage is
        // the 61 set on the meta.
        assertEquals(1561, slots.get(2).getMaxDurability());
        assertFalse(slots.get(2).isEnchanted());
        // A stored enchantment on a book must count as enchanted and be listed by its name,
        // Mending.
        assertTrue(slots.get(3).isEnchanted());
        assertEquals("Mending", slots.get(3).getEnchantments().get(0).getName());
        // With no custom name, the display name is built from the material, ENCHANTED_BOOK
        // becoming "Enchanted book"; items without durability report 0.
        assertEquals("Enchanted book", slots.get(3).getDisplayName());
        assertEquals(0, slots.get(3).getMaxDurability());

        // Armour arrives boots first and is reversed: boots, leggings, null, helmet becomes
        // helmet, null, leggings, boots.
        List<ItemStackDto> armour = ItemStackMapper.mapArmor(new ItemStack[] {
                new ItemStack(Material.DIAMOND_BOOTS), new ItemStack(Material.DIAMOND_LEGGINGS), null, new ItemStack(Material.DIAMOND_HELMET)});
        assertEquals("diamond_helmet", armour.get(0).getMaterial());
        assertNull(armour.get(1));
        assertEquals("diamond_leggings", armour.get(2).getMaterial());
        assertEquals("diamond_boots", armour.get(3).getMaterial());
        // A one-element array is still padded to four armour slots, and a null inventory gives an
        // empty list.
        assertEquals(4, ItemStackMapper.mapArmor(new ItemStack[1]).size());
        assertTrue(ItemStackMapper.mapInventory(null).isEmpty());
    }

    @Test
    void portFinderSkipsBusyPortsAndFallsBackToTheStart() throws Exception {
        int busy = Panel.freePort();
        try (ServerSocket blocker = new ServerSocket(busy, 1, InetAddress.getLoopbackAddress())) {
            // With a range of 10 and a busy start port, a higher port below start + 10 is found.
            int found = PortFinder.findAvailablePort("127.0.0.1", busy, 10);
            assertTrue(found > busy && found < busy + 10);
            // Range 1 offers only the busy port and range 0 offers none; both fall back to the
            // start port itself.
            assertEquals(busy, PortFinder.findAvailablePort("127.0.0.1", busy, 1));
            assertEquals(busy, PortFinder.findAvailablePort("127.0.0.1", busy, 0));
        }
    }

    @Test
    void versionParserTakesTheThreePartVersion() {
        // Bukkit's global server is replaced by proxies below, so the original is restored for
        // other tests.
        Server previous = Bukkit.getServer();
        try {
            assertEquals("1.21.4", parserFor("1.21.4-R0.1-SNAPSHOT").getMinecraftVersion());
            assertTrue(parserFor("1.21.4-R0.1-SNAPSHOT").isSupported());
            assertFalse(parserFor("1.20.6-R0.1-SNAPSHOT").isSupported());
            // A two-part version is kept as is and counts as supported.
            VersionParser twoPart = parserFor("1.21-R0.1-SNAPSHOT");
            assertEquals("1.21", twoPart.getMinecraftVersion());
            assertTrue(twoPart.isSupported());
        } finally {
            Bukkit.setServer(previous);
        }
    }

    private static VersionParser parserFor(String bukkitVersion) {
        // The proxy answers every Server method with the version string, so whichever version
        // getter VersionParser calls returns it.
        Bukkit.setServer((Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[] {Server.class},
                (proxy, method, arguments) -> bukkitVersion));
        return new VersionParser();
    }

    @Test
    void javaVersionDetectorChecksTheSupportedRange() {
        JavaVersionDetector detector = new JavaVersionDetector();
        int feature = Runtime.version().feature();
        assertEquals(feature, detector.getMajorVersion());
        assertEquals(feature >= JavaVersionDetector.MIN_SUPPORTED && feature <= JavaVersionDetector.MAX_SUPPORTED,
                detector.isSupported());
        // The expected message depends on where this JVM's feature version falls: below the
        // minimum, above the maximum, or inside the range.
        String expected = feature < JavaVersionDetector.MIN_SUPPORTED ? "Unsupported runtime. Java 21 or newer is required."
                : feature > JavaVersionDetector.MAX_SUPPORTED ? "Untested runtime. Plugin is verified for Java 21-25." : "Supported runtime (21-25)";
        assertEquals(expected, detector.getStatusMessage());
    }

    @Test
    void rateLimiterCountsEachAddressPerSecond() throws Exception {
        // At most 2 acquisitions per second for each key.
        RateLimiter limiter = new RateLimiter(2);
        assertTrue(limiter.tryAcquire("a") && limiter.tryAcquire("a"));
        // A third call for "a" within the same second is refused.
        assertFalse(limiter.tryAcquire("a"));
        // Key "b" has its own window, untouched by "a".
        assertTrue(limiter.tryAcquire("b"));
        // Sleeping past one second lets a's earlier stamps expire.
        Thread.sleep(1050L);
        assertTrue(limiter.tryAcquire("a"));
    }
}
