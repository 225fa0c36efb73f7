/* Stand-in for the Folia scheduler type of this name (Paper 1.21 API): only the members SchedulerAdapter and the stand-in server call. */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface EntityScheduler {
    /** Returns null, and runs nothing, when the entity has already been removed. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
}
