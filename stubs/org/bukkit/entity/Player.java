// Stand-in for a player on the Spigot server; his connection carries his plugin messages to the proxy.
package org.bukkit.entity;

import java.util.*;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;

public class Player {

	private final String name;
	private final Map<String, PermissionAttachmentInfo> permissions = new HashMap<>();
	public BiConsumer<String, byte[]> connection;

	public Player(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setPermission(String permission, boolean value){
		permissions.put(permission, new PermissionAttachmentInfo(permission, value));
	}

	/**
	 * This stub holds only the names given to setPermission, with no defaults or child permissions
	 * as in Bukkit.
	 */
	public Set<PermissionAttachmentInfo> getEffectivePermissions(){
		return new HashSet<>(permissions.values());
	}

	public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] message){
		if(!Bukkit.getServer().outgoing.contains(channel)){
			throw new IllegalArgumentException(channel);
		}
		connection.accept(channel, message);
	}
}
