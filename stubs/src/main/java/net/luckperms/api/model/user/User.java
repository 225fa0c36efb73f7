/* Stand-in for the LuckPerms API type of this name: only the members LuckPermsHook calls. */
package net.luckperms.api.model.user;

import java.util.Collection;

public interface User {
    String getPrimaryGroup();

    Collection<?> getNodes();
}
