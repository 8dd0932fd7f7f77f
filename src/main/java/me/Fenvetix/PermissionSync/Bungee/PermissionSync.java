/*
 * Proxy plugin entry point. On enable it registers the permission listener and the "Permissions"
 * channel. It then asks each connected player's current backend server to resend that player's
 * permissions.
 */
package me.Fenvetix.PermissionSync.Bungee;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.Fenvetix.PermissionSync.Bungee.Listener.PermissionSyncListener;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Plugin;

public class PermissionSync extends Plugin{

    @Override
    public void onEnable(){
    	System.out.println("Plugin Enabled");
        getProxy().getPluginManager().registerListener(this, new PermissionSyncListener());
        BungeeCord.getInstance().registerChannel("Permissions");
        for(ProxiedPlayer p : BungeeCord.getInstance().getPlayers()){
        	Server server = p.getServer();
    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
    		DataOutputStream out = new DataOutputStream(stream);
    		try {
    			// The message is the "Request" subchannel followed by the player name, which the
    			// backend listener reads in that order.
    			out.writeUTF("Request");
    			out.writeUTF(p.getName());
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		// Goes out through the player's current server connection, so only that backend
    		// receives the request.
    		server.sendData("Permissions", stream.toByteArray());
        }
        
        
    }
}
