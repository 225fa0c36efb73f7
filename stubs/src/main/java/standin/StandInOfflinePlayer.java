/* Stand-in for a Paper server's offline player: a name with its offline-mode UUID, its ban state
   and its place on the server's whitelist. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.OfflinePlayer;

public class StandInOfflinePlayer implements OfflinePlayer {
    protected final StandInServer server;
    private final String name;
    private final UUID uuid;

    StandInOfflinePlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // Always the offline-mode UUID; a real server in online mode uses the account's UUID
        // instead.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isBanned() {
        return server.getBanList(BanList.Type.NAME).getBanEntry(name) != null;
    }

    @Override
    public void setWhitelisted(boolean value) {
        server.setWhitelisted(name, value);
    }
}
