// Stand-in for Paper's BukkitScheduler: tasks wait for the thread that dispatches commands, the server's main thread.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
    }

    public void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public boolean hasPendingTasks() {
        return !tasks.isEmpty();
    }
}
