// Stand-in for Bukkit's Listener: it has @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
