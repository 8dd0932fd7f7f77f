/*
 * Keeps a proxy-side copy of each player's permissions, sent by backend servers on the
 * "BungeeCord" plugin channel, and answers proxy permission checks from it. onPluginMessage fills
 * the shared permissions map and sets flags on the player. onDc drops a player's entry, and
 * onLogin wipes the flags a player arrives with. onPermissionCheck reads the map, including "*"
 * and "prefix.*" wildcards.
 */
package me.Fenvetix.PermissionSync.Bungee.Listener;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PermissionSyncListener implements Listener{

    /**
     * Last permission list received per player. Entries are kept as sent, with their original case
     * and a leading "-" on denied ones.
     */
    public static Map<ProxiedPlayer, List<String>> permissions = Maps.newConcurrentMap();

    @EventHandler
    public void onPluginMessage(PluginMessageEvent e) {
        if (e.getTag().equalsIgnoreCase("BungeeCord")) {
            // Only messages from a backend server connection are read; any other sender is
            // ignored.
            if (!(e.getSender() instanceof Server)) {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.getData()));
            try {
                String channel = in.readUTF();
                if (channel.equalsIgnoreCase("PermissionsClear")) {
                    ProxiedPlayer p = ProxyServer.getInstance().getPlayer(in.readUTF());
                    if (p == null) return;
                    // Walks an array snapshot of the player's current permissions and sets each
                    // one to false.
                    for (Object perm : p.getPermissions().toArray()) {
                    	p.setPermission(perm.toString(), false);
                    }
                }
                if (channel.equals("Permissions")) {
                    ProxiedPlayer p = ProxyServer.getInstance().getPlayer(in.readUTF());
                    if (p == null) return;

                    // After the player name, the payload is an int count followed by that many UTF
                    // strings. A shorter payload ends in an IOException, whose stack trace is
                    // printed.
                    int amount = in.readInt();
                    if (permissions.containsKey(p)) {
                        permissions.remove(p);
                    }
                    List<String> perms = Lists.newArrayList();
                    for (int i = 0; i < amount; i++) {
                        perms.add(in.readUTF());
                    }
                    for (String s : perms) {
                        // Each string is lowercased with any "-" kept, and set false when it
                        // starts with "-". For example, "-Fly" becomes the flag "-fly" = false.
                        p.setPermission(s.toLowerCase(), !s.startsWith("-"));
                    }
                    // Replaces any earlier list for this player; lists are not merged.
                    permissions.put(p, perms);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @EventHandler
    public void onDc(PlayerDisconnectEvent e) {
        if (permissions.containsKey(e.getPlayer())) {
            permissions.remove(e.getPlayer());
        }
    }

    /**
     * Runs at HIGHEST priority and resets every permission the player holds to false, so grants
     * come from what a backend sends afterwards.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLogin(final PostLoginEvent e) {
        for (Object perm : e.getPlayer().getPermissions().toArray()) {
        	e.getPlayer().setPermission(perm.toString(), false);
        }
    }

    @EventHandler
    public void onPermissionCheck(PermissionCheckEvent e) {
        if (e.getSender() == null) {
            return;
        }
        if (!(e.getSender() instanceof ProxiedPlayer)) {
            return;
        }
        ProxiedPlayer p =(ProxiedPlayer) e.getSender();
        String rPerm = e.getPermission().toLowerCase();
        // A player with no received list is denied outright.
        if (!permissions.containsKey(p)) {
            e.setHasPermission(false);
            return;
        }
        if (permissions.get(p).contains("*")) {
            e.setHasPermission(true);
            return;
        }
        // Exact match against the lowercased request. Stored entries keep their case and any "-"
        // prefix.
        if (permissions.get(p).contains(rPerm)) {
            e.setHasPermission(true);
            return;
        }
        for (String perm : permissions.get(p)) {
            if (!perm.endsWith(".*")) {
                continue;
            }
            // A wildcard such as "kit.*" becomes "kit.", which matches "kit.use" but not "kit".
            // replace changes every ".*" in the entry. If no wildcard matches, the event's
            // existing result is left as it is.
            String per = perm.replace(".*", ".");
            if (rPerm.startsWith(per)) {
                e.setHasPermission(true);
                break;
            }
        }
    }
}
