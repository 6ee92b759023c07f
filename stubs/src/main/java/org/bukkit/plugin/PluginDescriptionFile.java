// Stand-in for Paper's PluginDescriptionFile: a plugin.yml read with snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.permissions.Permission;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        this.yaml = new Yaml().load(in);
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    public List<Permission> getPermissions() {
        Map<String, Object> permissions = (Map<String, Object>) yaml.getOrDefault("permissions", Collections.emptyMap());
        // Keeps only each permission's name; Bukkit also reads its description, default and
        // children.
        return permissions.keySet().stream().map(Permission::new).collect(Collectors.toList());
    }
}
