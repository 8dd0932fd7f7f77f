/*
 * Backend-side listener that drops cached snapshots from UpdateTimer.storedPerms, either when a
 * player quits or when the proxy sends a "Request" naming an online player. Without a snapshot,
 * UpdateTimer takes its no-entry branch and pushes that player's permissions to the proxy.
 */
package me.Fenvetix.PermissionSync.Spigot.Listeners;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import me.Fenvetix.PermissionSync.Spigot.Util.UpdateTimer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class PermissionSyncListener implements Listener , PluginMessageListener {

	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		if(UpdateTimer.storedPerms.containsKey(e.getPlayer())){
			UpdateTimer.storedPerms.remove(e.getPlayer());
		}
	}

	@Override
	public void onPluginMessageReceived(final String channel, final Player player, final byte[] message) {
		if (!channel.equalsIgnoreCase("Permissions")) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
		try {
			final String subchannel = in.readUTF();
			// Only the "Request" subchannel is handled; its body is a single player name.
			if(!subchannel.equals("Request")){
				return;
			}
			String playerName = in.readUTF();
			// Names of players not online on this server are ignored.
			Player p = Bukkit.getPlayer(playerName);
			if(p != null){
				if(UpdateTimer.storedPerms.containsKey(p)){
					UpdateTimer.storedPerms.remove(p);
				}
				return;
			}else{
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}
}
