// The example: the stand-ins' Spigot server and BungeeCord proxy as one network, running the jar.
// Usage: Network <plugin jar> <player> [permission | -permission]..., then permission names on standard input.
package network;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Network {

	public final Server server = new Server();
	public final BungeeCord proxy;

	// The proxy's plug-ins are loaded, for getPluginManager().enablePlugins().
	public Network(File jar) throws Exception{
		File plugins = new File(jar.getParentFile(), "plugins");
		plugins.mkdir();
		Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		proxy = new BungeeCord(plugins);
		URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()});
		Map<?, ?> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
		((JavaPlugin) loader.loadClass((String) description.get("main")).newInstance()).onEnable();
	}

	public ProxiedPlayer join(Player player){
		ProxiedPlayer proxied = proxy.login(player.getName(), (channel, message) -> server.receive(channel, player, message));
		player.connection = (channel, message) -> proxy.getPluginManager().callEvent(new PluginMessageEvent(proxied.getServer(), proxied, channel, message));
		server.players.add(player);
		return proxied;
	}

	public void leave(Player player) throws ReflectiveOperationException{
		server.quit(player);
		proxy.disconnect(proxy.getPlayer(player.getName()));
	}

	// The plug-in's timer runs every 10 ticks, and sends one player a run.
	public void tick(){
		for(int i = 0; i < 10 * server.players.size(); i++){
			server.tick();
		}
	}

	// A leading - gives a permission as false.
	public static Player player(String name, String... permissions){
		Player player = new Player(name);
		for(String permission : permissions){
			player.setPermission(permission.replaceFirst("^-", ""), !permission.startsWith("-"));
		}
		return player;
	}

	public static void main(String[] args) throws Exception{
		Network network = new Network(new File(args[0]));
		network.proxy.getPluginManager().enablePlugins();
		ProxiedPlayer proxied = network.join(player(args[1], Arrays.copyOfRange(args, 2, args.length)));
		network.tick();
		for(Scanner in = new Scanner(System.in); in.hasNextLine();){
			String line = in.nextLine();
			System.out.println(line + ": " + proxied.hasPermission(line));
		}
	}
}
