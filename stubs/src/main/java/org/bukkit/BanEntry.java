/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit;

import java.util.Date;

public interface BanEntry<T> {
    String getTarget();

    Date getCreated();

    String getSource();

    String getReason();
}
