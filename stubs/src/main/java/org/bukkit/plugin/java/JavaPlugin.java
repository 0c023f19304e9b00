// Paper API stand-in (see README).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private FileConfiguration config;

    /** Called by the server before onEnable, with the plug-in's plugin.yml and data folder. */
    public final void init(FileConfiguration description, File dataFolder) {
        this.name = description.getString("name");
        this.dataFolder = dataFolder;
        for (String key : description.getKeys(true)) {
            String command = key.startsWith("commands.") ? key.substring("commands.".length()) : ".";
            // Each command starts with no executor here and does nothing until one is set; on
            // Bukkit the plug-in itself is the default.
            if (!command.contains(".")) commands.put(command, new PluginCommand());
        }
    }

    @Override public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return Logger.getLogger(name); }
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    public FileConfiguration getConfig() {
        // No defaults from the jar's config.yml are attached here, unlike Bukkit's reloadConfig.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getResource("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
