// Paper API stand-in (see README).
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class FileConfiguration {

    protected Map<String, Object> root = new LinkedHashMap<>();

    /**
     * There are no defaults here, so a missing path gives null; Bukkit falls back to defaults set
     * on the configuration.
     */
    public Object get(String path) {
        Object current = root;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) return null;
            current = map.get(part);
        }
        return current;
    }

    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return get(path) != null ? get(path).toString() : def; }
    public boolean isString(String path) { return get(path) instanceof String; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect(root, "", deep, keys);
        return keys;
    }

    private static void collect(Map<?, ?> map, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof Map<?, ?> child) collect(child, prefix + e.getKey() + ".", true, keys);
        }
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            section = (Map<String, Object>) section.compute(parts[i],
                    (k, child) -> child instanceof Map ? child : new LinkedHashMap<String, Object>());
        }
        // A null value stays as a key here, so getKeys still lists it; Bukkit's set with null
        // removes the key.
        section.put(parts[parts.length - 1], value);
    }
}
