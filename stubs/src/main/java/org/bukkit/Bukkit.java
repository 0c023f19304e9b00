// Paper API stand-in (see README).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Host;

public final class Bukkit {

    private Bukkit() {
    }

    public static PluginManager getPluginManager() { return Host.current().pluginManager(); }
    public static BukkitScheduler getScheduler() { return Host.current(); }
    public static int getCurrentTick() { return (int) Host.current().tick(); }

    /**
     * This stub collects players from every world's entities, whereas Bukkit keeps its own list of
     * online players.
     */
    public static Collection<? extends Player> getOnlinePlayers() {
        return Host.current().worlds().stream().flatMap(w -> w.getEntities().stream())
                .filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public static Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }
}
