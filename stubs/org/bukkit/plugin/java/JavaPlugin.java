// Stand-in for Bukkit's JavaPlugin, a Spigot plug-in's base class.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public abstract class JavaPlugin {

	public void onEnable(){
	}

	public Server getServer(){
		return Bukkit.getServer();
	}
}
