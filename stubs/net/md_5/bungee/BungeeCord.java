// Stand-in for the BungeeCord proxy: the API's ProxyServer and PluginManager, loading the plug-ins of a folder.
package net.md_5.bungee;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

	private final PluginManager pluginManager;
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();

	public BungeeCord(File pluginsFolder) {
		ProxyServer.setInstance(this);
		pluginManager = new PluginManager(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
	}

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	// A player logs in; his server connection's sendData goes to toServer.
	public ProxiedPlayer login(String name, BiConsumer<String, byte[]> toServer) {
		Server server = (Server) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Server.class}, (self, method, args) -> {
			if (method.getName().equals("sendData")) {
				toServer.accept((String) args[0], (byte[]) args[1]);
			}
			return null;
		});
		Set<String> permissions = new HashSet<>();
		ProxiedPlayer player = (ProxiedPlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProxiedPlayer.class}, (self, method, args) -> {
			switch (method.getName()) {
			case "getName": return name;
			case "getServer": return server;
			case "getPermissions": return Collections.unmodifiableSet(permissions);
			case "setPermission": return (Boolean) args[1] ? permissions.add((String) args[0]) : permissions.remove(args[0]);
			case "hasPermission": return pluginManager.callEvent(new PermissionCheckEvent((CommandSender) self, (String) args[0], permissions.contains(args[0]))).hasPermission();
			case "hashCode": return System.identityHashCode(self);
			case "equals": return self == args[0];
			// Any other player or server method gives null here, where BungeeCord gives real
			// values; for a primitive return type the Java proxy throws instead.
			default: return null;
			}
		});
		players.put(name, player);
		pluginManager.callEvent(new PostLoginEvent(player, null, (result, error) -> { }));
		return player;
	}

	public void disconnect(ProxiedPlayer player) {
		players.remove(player.getName());
		pluginManager.callEvent(new PlayerDisconnectEvent(player));
	}

	public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
	public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	public PluginManager getPluginManager() { return pluginManager; }
	public Logger getLogger() { return Logger.getLogger("BungeeCord"); }
	public File getPluginsFolder() { return null; }
	public void registerChannel(String channel) { }
	public void unregisterChannel(String channel) { }
	public Collection<String> getChannels() { return null; }
	public String getName() { return null; }
	public String getVersion() { return null; }
	public String getTranslation(String name, Object... args) { return null; }
	/**
	 * This stub always gives null, unlike BungeeCord, which looks the player up.
	 */
	public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	public Map<String, ServerInfo> getServers() { return null; }
	public ServerInfo getServerInfo(String name) { return null; }
	public ConfigurationAdapter getConfigurationAdapter() { return null; }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	public ReconnectHandler getReconnectHandler() { return null; }
	public void setReconnectHandler(ReconnectHandler handler) { }
	public void stop() { }
	public void stop(String reason) { }
	public String getGameVersion() { return null; }
	public int getProtocolVersion() { return 0; }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	public CommandSender getConsole() { return null; }
	/**
	 * There is no scheduler in this stub, unlike BungeeCord.
	 */
	public TaskScheduler getScheduler() { return null; }
	/**
	 * This stub always gives 0, even with players logged in.
	 */
	public int getOnlineCount() { return 0; }
	public void broadcast(String message) { }
	public void broadcast(BaseComponent... message) { }
	public void broadcast(BaseComponent message) { }
	public Collection<String> getDisabledCommands() { return null; }
	public ProxyConfig getConfig() { return null; }
	public Collection<ProxiedPlayer> matchPlayer(String name) { return null; }
	public Title createTitle() { return null; }
	public Unsafe unsafe() { return null; }
}
