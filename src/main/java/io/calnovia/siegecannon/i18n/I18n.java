/*
 * Builds per-locale message tables from YAML files in the plugin's lang folder and resolves
 * messages for players or the console. load first writes the bundled jar resources to disk or
 * merges them in, then reads each disk file into tables. get picks a locale from the player, while
 * getForConsole uses the configured default. Both then look up the key and substitute the
 * placeholder pairs.
 */
package io.calnovia.siegecannon.i18n;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 极简 i18n：按玩家的 locale 选择语言，找不到时回退到默认语言，默认语言找不到时回退到 key 自身。
 * 占位符为纯字符串替换。
 */
public final class I18n {

    /**
     * Only these codes are copied, merged and loaded. Any other file in the lang folder is never
     * read.
     */
    private static final String[] BUNDLED = {"zh_CN", "en_US"};

    private final String defaultLocale;
    private final Map<String, YamlConfiguration> tables = new HashMap<>();

    private I18n(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    public static I18n load(JavaPlugin plugin) {
        // If the configured default is not a bundled code, lookup finds no fallback table, and a
        // key missing from the player's table is returned as the key itself.
        String def = plugin.getConfig().getString("language.default", "en_US");
        I18n i18n = new I18n(def);

        File langDir = new File(plugin.getDataFolder(), "lang");
        // If the folder cannot be created, the instance has no tables, so every lookup returns the
        // key.
        if (!langDir.exists() && !langDir.mkdirs()) {
            plugin.getLogger().warning("Failed to create lang directory: " + langDir.getAbsolutePath());
            return i18n;
        }

        for (String code : BUNDLED) {
            String resourcePath = "lang/" + code + ".yml";
            File out = new File(langDir, code + ".yml");
            // Merging runs before reading, so the disk file gains any new bundled keys first. If
            // neither the resource nor the file exists, opening the file throws, and that locale
            // is skipped with a warning.
            mergeFromJar(plugin, resourcePath, out);

            try (InputStreamReader r = new InputStreamReader(
                    new FileInputStream(out), StandardCharsets.UTF_8)) {
                i18n.tables.put(code, YamlConfiguration.loadConfiguration(r));
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load lang " + code + ": " + e.getMessage());
            }
        }
        return i18n;
    }

    /**
     * Copies the jar bytes verbatim when no file exists. Otherwise it adds only the string keys
     * the disk copy lacks, keeps the values already on disk, and saves only if something was
     * added.
     */
    private static void mergeFromJar(JavaPlugin plugin, String resourcePath, File target) {
        try (InputStream in = plugin.getResource(resourcePath)) {
            if (in == null) return;
            byte[] jarBytes = in.readAllBytes();

            if (!target.exists()) {
                Files.write(target.toPath(), jarBytes);
                return;
            }

            YamlConfiguration jarYaml = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(new ByteArrayInputStream(jarBytes), StandardCharsets.UTF_8));
            YamlConfiguration diskYaml = YamlConfiguration.loadConfiguration(target);
            boolean dirty = false;
            for (String key : jarYaml.getKeys(true)) {
                // getKeys(true) also yields section paths, and skipping non-string entries keeps
                // sections from being copied as values. A disk entry at that path that is not a
                // string is replaced.
                if (!jarYaml.isString(key)) continue;
                if (!diskYaml.isString(key)) {
                    diskYaml.set(key, jarYaml.getString(key));
                    dirty = true;
                }
            }
            if (dirty) {
                diskYaml.save(target);
                plugin.getLogger().info("[i18n] merged new keys into " + target.getName());
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to merge lang " + resourcePath + ": " + e.getMessage());
        }
    }

    public String get(Player player, String key, Object... placeholders) {
        String locale = resolveLocale(player);
        return format(lookup(locale, key), placeholders);
    }

    public String getForConsole(String key, Object... placeholders) {
        return format(lookup(defaultLocale, key), placeholders);
    }

    private String resolveLocale(Player player) {
        if (player == null) return defaultLocale;
        String client = player.locale() != null ? player.locale().toString() : null;
        if (client == null) return defaultLocale;
        String normalized = client.toLowerCase(Locale.ROOT);
        // Any client locale starting with "zh" maps to zh_CN and every other locale maps to en_US.
        // The configured default is used only when the player or their locale is null.
        if (normalized.startsWith("zh")) return "zh_CN";
        return "en_US";
    }

    private String lookup(String locale, String key) {
        YamlConfiguration table = tables.get(locale);
        if (table != null && table.isString(key)) {
            return table.getString(key);
        }
        YamlConfiguration fallback = tables.get(defaultLocale);
        if (fallback != null && fallback.isString(key)) {
            return fallback.getString(key);
        }
        return key;
    }

    private String format(String template, Object... placeholders) {
        if (placeholders.length == 0) return template;
        String out = template;
        // Arguments are name/value pairs: ("count", 3) turns "{count}" into "3". A trailing name
        // without a value is ignored.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            out = out.replace("{" + placeholders[i] + "}", String.valueOf(placeholders[i + 1]));
        }
        return out;
    }
}
