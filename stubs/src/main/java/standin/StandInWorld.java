/* Stand-in for a Paper server's world: name, environment, a clock that the main thread advances,
   rain and thunder, and the players in it. */
package standin;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.World;
import org.bukkit.entity.Player;

public final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Environment environment;
    private volatile long time;
    private volatile boolean storm;
    private volatile boolean thundering;

    StandInWorld(StandInServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    void tick() {
        time = (time + 1) % 24000L;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        // The value is stored as given, while Bukkit keeps getTime within 0 to 23999. A stored
        // 30000 only wraps at the next tick, to 6001.
        this.time = time;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean hasStorm) {
        this.storm = hasStorm;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).collect(Collectors.toList());
    }
}
