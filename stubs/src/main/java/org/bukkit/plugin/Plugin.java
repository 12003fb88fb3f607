// Stand-in for the Folia/Paper server API.
package org.bukkit.plugin;

public interface Plugin {

    boolean isEnabled();
}
