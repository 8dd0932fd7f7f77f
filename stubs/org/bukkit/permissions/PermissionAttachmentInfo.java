// Stand-in for Bukkit's PermissionAttachmentInfo: a player's permission and its value; like Bukkit's, no equals.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {

	private final String permission;
	private final boolean value;

	public PermissionAttachmentInfo(String permission, boolean value){
		this.permission = permission;
		this.value = value;
	}

	public String getPermission(){
		return permission;
	}

	public boolean getValue(){
		return value;
	}
}
