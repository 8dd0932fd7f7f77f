/*
 * Change detector run on the scheduler. storedPerms holds the last effective-permission set sent
 * for each player, and each run compares it with the player's current set. Every send path returns
 * at once, so a run sends for at most one player: the first online player whose set has changed or
 * who has no entry.
 */
package me.Fenvetix.PermissionSync.Spigot.Util;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Set;

import me.Fenvetix.PermissionSync.Spigot.PermissionSync;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class UpdateTimer implements Runnable{
	
	public static HashMap<Player, Set<PermissionAttachmentInfo>> storedPerms = Maps.newHashMap();

	@Override
	public void run() {
		for(Player ps : Bukkit.getOnlinePlayers()){
			if(storedPerms.containsKey(ps)){
				// The two containsAll checks catch permissions added and permissions removed since
				// the last send. Either difference resends and stores the current set.
				if(!storedPerms.get(ps).containsAll(ps.getEffectivePermissions())){
					PermissionSync.sendPermissionsToBungee(ps);
					storedPerms.put(ps, ps.getEffectivePermissions());
					return;
				}
				if(!ps.getEffectivePermissions().containsAll(storedPerms.get(ps))){
					PermissionSync.sendPermissionsToBungee(ps);
					storedPerms.put(ps, ps.getEffectivePermissions());
					return;
				}
			}
			if(storedPerms.containsKey(ps)){
				if(ps.getEffectivePermissions().equals(storedPerms.get(ps))){
					
				}else{
					PermissionSync.sendPermissionsToBungee(ps);
					storedPerms.put(ps, ps.getEffectivePermissions());
					return;
				}
			}else{
				PermissionSync.sendPermissionsToBungee(ps);
				storedPerms.put(ps, ps.getEffectivePermissions());
				return;
			}
		}
	}
}
