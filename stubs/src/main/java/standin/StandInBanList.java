/* Stand-in for a Paper server's name-ban list, read from banned-players.json in the server folder
   (the vanilla format: name, created, source, expires, reason). */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.yaml.snakeyaml.Yaml;

public final class StandInBanList implements BanList<String> {
    private final Set<BanEntry<String>> entries = new LinkedHashSet<>();

    StandInBanList(File file, Logger logger) {
        if (!file.isFile()) {
            return;
        }
        try {
            // JSON is read with the YAML parser, whose flow style it is.
            Object loaded = new Yaml().load(Files.readString(file.toPath()));
            if (loaded instanceof List<?> list) {
                for (Object item : list) {
                    if (item instanceof Map<?, ?> map) {
                        entries.add(entry(map));
                    }
                }
            }
        } catch (IOException | RuntimeException exception) {
            logger.log(Level.WARNING, "Could not read " + file, exception);
        }
    }

    /**
     * The expires field is never read, so a ban here never runs out; a real server drops an
     * expired entry and the name then counts as unbanned.
     */
    private static BanEntry<String> entry(Map<?, ?> map) {
        String target = String.valueOf(map.get("name"));
        Date created = parseDate(map.get("created"));
        String source = map.get("source") == null ? null : String.valueOf(map.get("source"));
        String reason = map.get("reason") == null ? null : String.valueOf(map.get("reason"));
        return new BanEntry<>() {
            @Override
            public String getTarget() {
                return target;
            }

            @Override
            public Date getCreated() {
                return created;
            }

            @Override
            public String getSource() {
                return source;
            }

            @Override
            public String getReason() {
                return reason;
            }
        };
    }

    private static Date parseDate(Object value) {
        try {
            return value == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse(String.valueOf(value));
        } catch (ParseException exception) {
            return null;
        }
    }

    @Override
    public BanEntry<String> getBanEntry(String target) {
        return entries.stream().filter(entry -> entry.getTarget().equalsIgnoreCase(target)).findFirst().orElse(null);
    }

    @Override
    public Set<BanEntry<String>> getBanEntries() {
        return new LinkedHashSet<>(entries);
    }
}
