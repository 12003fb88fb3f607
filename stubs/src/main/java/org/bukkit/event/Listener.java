// Stand-in for the Folia/Paper server API.
package org.bukkit.event;

public interface Listener {
}
