// Stand-in for the Folia/Paper server API.
package org.bukkit.entity;

public abstract class Entity {
}
