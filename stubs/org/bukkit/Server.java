// Stand-in for the Spigot server: its players, and its messenger, plugin manager and scheduler in one class.
package org.bukkit;

import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class Server {

	public final List<Player> players = new ArrayList<>();
	public final Set<String> outgoing = new HashSet<>();
	private final Map<String, PluginMessageListener> incoming = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	private long ticks;

	public Server(){
		Bukkit.server = this;
	}

	public Server getMessenger(){
		return this;
	}

	public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel){
		outgoing.add(channel);
	}

	public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener){
		// A later listener on the same channel replaces the earlier one, unlike Bukkit, which
		// keeps both.
		incoming.put(channel, listener);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.add(listener);
	}

	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period){
		tasks.put(task, new long[]{delay, period});
	}

	public void tick(){
		tasks.forEach((task, time) -> {
			// A period of 0 throws ArithmeticException here, whereas Bukkit runs such a task once.
			if(ticks >= time[0] && (ticks - time[0]) % time[1] == 0){
				task.run();
			}
		});
		ticks++;
	}

	public void quit(Player player) throws ReflectiveOperationException{
		players.remove(player);
		callEvent(new PlayerQuitEvent(player));
	}

	private void callEvent(Object event) throws ReflectiveOperationException{
		for(Listener listener : listeners){
			for(Method method : listener.getClass().getMethods()){
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)){
					method.invoke(listener, event);
				}
			}
		}
	}

	// From the proxy, over the player's connection.
	public void receive(String channel, Player player, byte[] message){
		PluginMessageListener listener = incoming.get(channel);
		if(listener != null){
			listener.onPluginMessageReceived(channel, player, message);
		}
	}
}
