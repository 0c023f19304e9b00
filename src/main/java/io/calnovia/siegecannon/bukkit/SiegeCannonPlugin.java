/*
 * Entry point the server enables and disables. onEnable builds the message table and the single
 * TntCannonService, then shares that service with the three listeners and the /cannon executor;
 * onDisable shuts the service down.
 */
package io.calnovia.siegecannon.bukkit;

import io.calnovia.siegecannon.bukkit.command.CannonCommand;
import io.calnovia.siegecannon.bukkit.listener.CannonCombatListener;
import io.calnovia.siegecannon.bukkit.listener.CannonDamageListener;
import io.calnovia.siegecannon.bukkit.listener.CannonInteractListener;
import io.calnovia.siegecannon.bukkit.service.TntCannonService;
import io.calnovia.siegecannon.i18n.I18n;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** The class the server loads: wires the config, messages, cannon service, listeners and /cannon. */
public final class SiegeCannonPlugin extends JavaPlugin {

    /**
     * Null until onEnable reaches it, which is why onDisable checks it before shutting down.
     */
    private TntCannonService cannonService;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when the data folder has none, so a server's edits
        // are kept.
        saveDefaultConfig();
        I18n i18n = I18n.load(this);
        cannonService = new TntCannonService(this, i18n);

        var pluginManager = Bukkit.getPluginManager();
        pluginManager.registerEvents(new CannonCombatListener(cannonService, this), this);
        pluginManager.registerEvents(new CannonDamageListener(cannonService, i18n), this);
        pluginManager.registerEvents(new CannonInteractListener(cannonService), this);
        // Needs cannon declared in plugin.yml, since getCommand returns null for an unknown name.
        getCommand("cannon").setExecutor(new CannonCommand(cannonService, i18n));
    }

    @Override
    public void onDisable() {
        // Gives mounted gunners their held item back and removes every cannon.
        if (cannonService != null) cannonService.shutdown();
    }
}
