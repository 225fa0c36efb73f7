/* Stand-in for a Paper server's online player: no client behind it, but its state (health, food,
   game mode, place, inventories) is kept and changed as on a real server. */
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer extends StandInOfflinePlayer implements Player {
    private final InetSocketAddress address;
    private final StandInInventory inventory = new StandInInventory(36);
    private final StandInInventory enderChest = new StandInInventory(27);
    private volatile Location location;
    private volatile double health = 20.0D;
    private volatile int foodLevel = 20;
    private volatile float saturation = 5.0F;
    private volatile GameMode gameMode = GameMode.SURVIVAL;

    StandInPlayer(StandInServer server, String name, Location spawn, int port) {
        super(server, name);
        this.location = spawn;
        this.address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    @Override
    public int getPing() {
        // Fixed at 0 here, as there is no connection to measure.
        return 0;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0.0D || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        this.health = health;
        // Health 0 only logs a line here; a real server kills the player, with its death event and
        // drops.
        if (health == 0.0D) {
            server.getLogger().info(getName() + " died");
        }
    }

    @Override
    public double getMaxHealth() {
        return 20.0D;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        this.saturation = value;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds and just replaces the stored location; Paper can refuse a teleport, for
        // example when an event cancels it.
        this.location = location;
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    /** Runs the task on the main thread while the player stays online, else its retired callback. */
    @Override
    public EntityScheduler getScheduler() {
        return (plugin, task, retired) -> {
            if (!isOnline()) {
                return null;
            }
            return server.getStandInScheduler().sync(plugin, scheduled -> {
                if (isOnline()) {
                    task.accept(scheduled);
                } else if (retired != null) {
                    retired.run();
                }
            }, 0L, 0L);
        };
    }

    @Override
    public void sendMessage(String message) {
        server.getLogger().info("[-> " + getName() + "] " + message);
    }

    @Override
    public void kickPlayer(String message) {
        server.removePlayer(this, message);
    }

    private boolean isOnline() {
        return server.getPlayerExact(getName()) == this;
    }
}
