// Stand-in for Paper's BukkitScheduler: asynchronous tasks run on the common pool, which the server's tick waits for.
package org.bukkit.scheduler;

import java.util.concurrent.ForkJoinPool;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    /**
     * Ignores the plugin and returns no BukkitTask, unlike Bukkit.
     */
    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        ForkJoinPool.commonPool().execute(task);
    }
}
