/* Stand-in for a Paper server's schedulers: the Bukkit scheduler and the Folia global region and
   async schedulers. Sync tasks run on the server's main thread, async ones on a thread pool. */
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler, GlobalRegionScheduler, AsyncScheduler {
    private final Queue<Task> syncTasks = new ConcurrentLinkedQueue<>();
    private final Queue<Task> asyncTasks = new ConcurrentLinkedQueue<>();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async Task Thread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    final class Task implements BukkitTask, ScheduledTask {
        private final Plugin plugin;
        private final Consumer<Task> action;
        private final long period;
        private long nextTick;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Consumer<Task> action, long delay, long period) {
            this.plugin = plugin;
            this.action = action;
            this.period = period;
            this.nextTick = currentTick + Math.max(1L, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        private void run() {
            try {
                action.accept(this);
            } catch (Throwable throwable) {
                plugin.getLogger().log(Level.WARNING, "Task of " + plugin.getName() + " generated an exception", throwable);
            }
        }
    }

    /** Runs one tick on the main thread: every sync task that is due, timers rescheduled. */
    void tick() {
        currentTick++;
        for (Iterator<Task> iterator = syncTasks.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            if (!task.cancelled && task.nextTick <= currentTick) {
                task.run();
                if (task.period > 0) {
                    task.nextTick = currentTick + task.period;
                } else {
                    task.cancel();
                }
            }
            if (task.cancelled) {
                iterator.remove();
            }
        }
    }

    Task sync(Plugin plugin, Consumer<Task> action, long delay, long period) {
        Task task = new Task(plugin, action, delay, period);
        syncTasks.add(task);
        return task;
    }

    private Task async(Plugin plugin, Consumer<Task> action) {
        Task task = new Task(plugin, action, 0L, 0L);
        asyncTasks.add(task);
        asyncPool.execute(() -> {
            if (!task.cancelled) {
                task.run();
            }
            asyncTasks.remove(task);
        });
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return sync(plugin, ignored -> task.run(), 0L, 0L);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return async(plugin, ignored -> task.run());
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return sync(plugin, ignored -> task.run(), delay, Math.max(1L, period));
    }

    @Override
    public void execute(Plugin plugin, Runnable run) {
        sync(plugin, ignored -> run.run(), 0L, 0L);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        // Folia's global region scheduler rejects an initial delay or a period of zero or less
        // with an exception. Here the period is raised to one tick instead, and the Task
        // constructor does the same to the delay, so a zero delay runs on the next tick.
        return sync(plugin, task::accept, initialDelayTicks, Math.max(1L, periodTicks));
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return async(plugin, task::accept);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        syncTasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
        asyncTasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    void shutdown() {
        asyncPool.shutdownNow();
    }
}
