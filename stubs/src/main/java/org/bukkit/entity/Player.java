/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, OfflinePlayer {
    int getPing();

    InetSocketAddress getAddress();

    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    PlayerInventory getInventory();

    Inventory getEnderChest();

    void sendMessage(String message);

    void kickPlayer(String message);
}
