// Stand-in for Bukkit's static access to the one Spigot server (see Server).
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

	static Server server;

	public static Server getServer(){
		return server;
	}

	public static Collection<Player> getOnlinePlayers(){
		return server.players;
	}

	public static Player getPlayer(String name){
		return server.players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	/**
	 * Unlike Bukkit's separate types, these three getters all return the Server.
	 */
	public static Server getPluginManager(){
		return server;
	}

	public static Server getMessenger(){
		return server;
	}

	public static Server getScheduler(){
		return server;
	}
}
