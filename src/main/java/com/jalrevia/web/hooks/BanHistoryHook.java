/*
 * Collects ban records from Bukkit's name ban list and, when Essentials is present, from the
 * Essentials user's ban fields. getBanHistory returns at most one Bukkit record for the player
 * followed by at most one Essentials record, while getAllBans lists every name-list entry without
 * consulting Essentials. The Essentials plugin and its getUser handle are resolved once, at
 * construction.
 */
package com.jalrevia.web.hooks;

import com.jalrevia.web.model.BanRecord;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public final class BanHistoryHook {
    private final Plugin plugin;
    private final boolean essentialsAvailable;
    private Object essentials;
    private Method getUser;

    public BanHistoryHook(Plugin plugin) {
        this.plugin = plugin;
        this.essentialsAvailable = initializeEssentials();
    }

    public List<BanRecord> getBanHistory(String playerName) {
        List<BanRecord> records = new ArrayList<>();

        // Only the NAME list is consulted, so IP bans never appear in these records.
        BanList<?> banList = Bukkit.getBanList(BanList.Type.NAME);
        BanEntry entry = banList.getBanEntry(playerName);
        if (entry != null) {
            // A missing reason shows as "N/A" and a missing source as "Server", so every record
            // carries non-null text.
            records.add(new BanRecord(
                    playerName,
                    entry.getReason() == null ? "N/A" : entry.getReason(),
                    entry.getSource() == null ? "Server" : entry.getSource(),
                    formatDate(entry.getCreated()),
                    true
            ));
        }

        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
        // The placeholder is added only when isBanned is true yet the lookup above found nothing,
        // which keeps the result to at most one Bukkit record.
        if (offlinePlayer.isBanned() && records.isEmpty()) {
            records.add(new BanRecord(playerName, "Banned", "Server", "N/A", true));
        }

        if (essentialsAvailable) {
            records.addAll(readEssentialsHistory(playerName));
        }

        return records;
    }

    public List<BanRecord> getAllBans() {
        List<BanRecord> records = new ArrayList<>();

        BanList<?> banList = Bukkit.getBanList(BanList.Type.NAME);
        Set<?> entries = banList.getBanEntries();
        // getBanEntries is typed with a wildcard, so each element is checked and anything that is
        // not a BanEntry is skipped.
        for (Object object : entries) {
            if (object instanceof BanEntry banEntry) {
                records.add(new BanRecord(
                        banEntry.getTarget() == null ? "unknown" : banEntry.getTarget(),
                        banEntry.getReason() == null ? "N/A" : banEntry.getReason(),
                        banEntry.getSource() == null ? "Server" : banEntry.getSource(),
                        formatDate(banEntry.getCreated()),
                        true
                ));
            }
        }

        return records;
    }

    /**
     * Looks the user up by name, then reads getBanReason and getBanTimeout from the user's runtime
     * class. A null or blank reason yields no record; otherwise the raw timeout value,
     * unformatted, fills the date slot. A user class lacking either accessor gives an empty list.
     */
    private List<BanRecord> readEssentialsHistory(String playerName) {
        List<BanRecord> records = new ArrayList<>();

        try {
            Object user = getUser.invoke(essentials, playerName);
            if (user == null) {
                return records;
            }

            try {
                Method getBanReason = user.getClass().getMethod("getBanReason");
                Method getBanTimeout = user.getClass().getMethod("getBanTimeout");

                Object reason = getBanReason.invoke(user);
                Object timeout = getBanTimeout.invoke(user);

                if (reason != null && !String.valueOf(reason).isBlank()) {
                    records.add(new BanRecord(
                            playerName,
                            String.valueOf(reason),
                            "Essentials",
                            timeout == null ? "N/A" : String.valueOf(timeout),
                            true
                    ));
                }
            } catch (NoSuchMethodException ignored) {
                // User type has no ban accessors; skip Essentials records.
            }
        } catch (ReflectiveOperationException exception) {
            // FINE sits below the default INFO logging level, so these failures are normally
            // silent.
            plugin.getLogger().log(Level.FINE, "Essentials ban history read failed for " + playerName, exception);
        }

        return records;
    }

    /**
     * Checks the name Essentials first, then EssentialsX; whichever is enabled supplies getUser.
     */
    private boolean initializeEssentials() {
        Plugin essentialsPlugin = Bukkit.getPluginManager().getPlugin("Essentials");
        if (essentialsPlugin == null || !essentialsPlugin.isEnabled()) {
            essentialsPlugin = Bukkit.getPluginManager().getPlugin("EssentialsX");
        }
        if (essentialsPlugin == null || !essentialsPlugin.isEnabled()) {
            return false;
        }

        try {
            // Assigned before the lookup; if getMethod fails the field stays set, but
            // essentialsAvailable is false, so it is never used.
            this.essentials = essentialsPlugin;
            this.getUser = essentialsPlugin.getClass().getMethod("getUser", String.class);
            return true;
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    private String formatDate(Date date) {
        if (date == null) {
            return "N/A";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
