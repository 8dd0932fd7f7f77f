/*
 * Backend plugin entry point that pushes each player's effective permissions to the proxy.
 * onEnable registers the outgoing "BungeeCord" channel, the quit listener, the incoming
 * "Permissions" channel and an UpdateTimer. The public sendPermissionsToBungee, called from that
 * timer, first sends a "PermissionsClear" message and then one or more "Permissions" messages.
 */
package me.Fenvetix.PermissionSync.Spigot;

import com.google.common.collect.Lists;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.HashSet;
import java.util.List;

import me.Fenvetix.PermissionSync.Spigot.Listeners.PermissionSyncListener;
import me.Fenvetix.PermissionSync.Spigot.Util.UpdateTimer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionSync extends JavaPlugin{


	/**
	 * Set in onEnable. The static senders use it as the sending plugin, so onEnable must run
	 * before they are called.
	 */
	public static PermissionSync plugin;

	@Override
	public void onEnable(){
		plugin = this;
		getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");


		Bukkit.getPluginManager().registerEvents(new PermissionSyncListener(), this);
		Bukkit.getMessenger().registerIncomingPluginChannel(this, "Permissions", new PermissionSyncListener());
		// Starts with no delay and repeats every 10 ticks on the main server thread.
		Bukkit.getScheduler().runTaskTimer(this, new UpdateTimer(), 0, 10);

		for(Player ps : Bukkit.getOnlinePlayers()){
			// Seeding each player with an empty set makes the first timer run send for any player
			// who has at least one effective permission.
			UpdateTimer.storedPerms.put(ps, new HashSet<PermissionAttachmentInfo>());
		}
	}

	public static void sendPermissionsToBungee(Player p) {
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("PermissionsClear");
		out.writeUTF(p.getName());
		p.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());
		int size = 0;
		List<PermissionAttachmentInfo> atInfo = Lists.newArrayList();
		for(PermissionAttachmentInfo perm : p.getEffectivePermissions()){
			if(size >= 30){
				sendPermissionsToBungee(p, atInfo);
				atInfo = Lists.newArrayList();
			}
			atInfo.add(perm);
		}
		// A player with no effective permissions gets only the clear message.
		if(atInfo.size() != 0){
			sendPermissionsToBungee(p, atInfo);
		}
	}
	
	@SuppressWarnings("deprecation")
	private static void sendPermissionsToBungee(Player p, List<PermissionAttachmentInfo> list){
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("Permissions");
		out.writeUTF(p.getName());
		// The count is the size of the whole effective set, not of list. The proxy reads that many
		// strings after it.
		out.writeInt(p.getEffectivePermissions().size());
		for(PermissionAttachmentInfo perm : list){
			// A permission whose value is false is sent with a "-" prefix; for example, "chat" set
			// to false becomes "-chat".
			out.writeUTF((!perm.getValue() ? "-" : "") + perm.getPermission());
		}
		p.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());
	}
}
