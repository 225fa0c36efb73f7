/*
 * Chooses a home source: SetHome first, and Essentials when SetHome is unavailable or finds no
 * homes for the player.
 */
package com.jalrevia.web.hooks;

import com.jalrevia.web.model.HomeInfo;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public final class HomesHook {
    private final SetHomeHook setHomeHook;
    private final EssentialsHomeHook essentialsHomeHook;

    public HomesHook(SetHomeHook setHomeHook, EssentialsHomeHook essentialsHomeHook) {
        this.setHomeHook = setHomeHook;
        this.essentialsHomeHook = essentialsHomeHook;
    }

    public List<HomeInfo> getHomes(Player player) {
        if (setHomeHook.isAvailable()) {
            List<HomeInfo> homes = setHomeHook.getHomes(player);
            if (!homes.isEmpty()) {
                return homes;
            }
        }
        if (essentialsHomeHook.isAvailable()) {
            return essentialsHomeHook.getHomes(player.getName());
        }
        // A fresh empty list is returned when neither hook is available.
        return new ArrayList<>();
    }

    /**
     * Reports the first available hook, not the one that answered: if SetHome is available but
     * empty and Essentials supplies homes, this still says "SetHome".
     */
    public String getActiveProvider() {
        if (setHomeHook.isAvailable()) {
            return "SetHome";
        }
        if (essentialsHomeHook.isAvailable()) {
            return "Essentials";
        }
        return "none";
    }
}
