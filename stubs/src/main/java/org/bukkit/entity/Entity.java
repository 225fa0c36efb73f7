/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    String getName();

    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    boolean teleport(Location location);

    boolean teleport(Entity destination);

    EntityScheduler getScheduler();
}
