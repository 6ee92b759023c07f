// Stand-in for Paper's FileConfiguration: the top-level settings of a plugin's config.yml.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {
    /**
     * Holds top-level keys only; a dotted path such as a.b is not split into sections as Bukkit
     * does.
     */
    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    public boolean isSet(String path) {
        return values.containsKey(path);
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }
}
