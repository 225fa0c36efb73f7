/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit;

import java.util.Set;

public interface BanList<T> {
    BanEntry<T> getBanEntry(String target);

    Set<BanEntry<T>> getBanEntries();

    enum Type {
        NAME,
        IP
    }
}
