/*
 * Checks that the jar's plug-ins copy each Spigot player's permissions onto his proxy player: a
 * player joins, tick runs the server's timer, and the proxy's hasPermission then answers from what
 * was sent. All tests share one static Network built once in start, so players from earlier tests
 * stay online and each tick runs ten server ticks per online player.
 */
package network;

import static org.junit.Assert.*;

import java.io.File;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;

import org.bukkit.entity.Player;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs the built jar in the example's network, with a player for each test.
public class PermissionSyncTest {

	static Network network;
	/**
	 * He joins and is ticked before enablePlugins, so only a request made when the proxy's plug-in
	 * is enabled can give him fly.
	 */
	static ProxiedPlayer early;

	// early is online before the proxy's plug-in is enabled
	@BeforeClass
	public static void start() throws Exception{
		network = new Network(new File("target/PermissionSync.jar"));
		early = network.join(Network.player("early", "fly"));
		network.tick();
		network.proxy.getPluginManager().enablePlugins();
	}

	@Test
	public void permissionsReachTheProxyOnceTheTimerHasRun(){
		ProxiedPlayer alice = network.join(Network.player("alice", "foo.bar", "-baz", "admin.*"));
		// Nothing reaches the proxy until tick runs the server's timer.
		assertFalse(alice.hasPermission("foo.bar"));
		network.tick();
		assertTrue(alice.hasPermission("foo.bar"));
		assertFalse(alice.hasPermission("baz"));
		// The admin.* grant covers admin.kick but, as the next assert expects, not administrator,
		// which only shares the prefix without its dot.
		assertTrue(alice.hasPermission("admin.kick"));
		assertFalse(alice.hasPermission("administrator"));
	}

	@Test
	public void aChangedPermissionIsSentAgain(){
		Player player = Network.player("bob", "fly");
		ProxiedPlayer bob = network.join(player);
		network.tick();
		player.setPermission("fly", false);
		// The fly permission is revoked and 256 names are added, so the second run must carry both
		// the change and every new name, p255 being the last.
		for(int i = 0; i < 256; i++) player.setPermission("p" + i, true);
		network.tick();
		assertFalse(bob.hasPermission("fly"));
		assertTrue(bob.hasPermission("p255"));
	}

	@Test
	public void starGrantsAnyPermission(){
		ProxiedPlayer carol = network.join(Network.player("carol", "*"));
		network.tick();
		assertTrue(carol.hasPermission("any.thing"));
	}

	@Test
	public void aPlayersMessageOnTheBungeeCordChannelChangesNothing(){
		Player player = Network.player("dave", "fly");
		ProxiedPlayer dave = network.join(player);
		// Dave's messages now reach the proxy with him as sender instead of his server, so fly
		// must stay unset.
		player.connection = (channel, message) -> network.proxy.getPluginManager().callEvent(new PluginMessageEvent(dave, dave.getServer(), channel, message));
		network.tick();
		assertFalse(dave.hasPermission("fly"));
	}

	@Test
	public void theProxysPluginAsksForThePermissionsOfPlayersOnlineWhenEnabled(){
		network.tick();
		assertTrue(early.hasPermission("fly"));
	}

	@Test
	public void aPlayerWhoComesBackIsSentHisPermissionsAgain() throws Exception{
		Player player = Network.player("erin", "fly");
		ProxiedPlayer erin = network.join(player);
		network.tick();
		network.leave(player);
		assertFalse(erin.hasPermission("fly"));
		erin = network.join(player);
		network.tick();
		assertTrue(erin.hasPermission("fly"));
	}

	@Test
	public void postLoginTakesAwayThePermissionsHeldOnTheProxy(){
		ProxiedPlayer frank = network.join(new Player("frank"));
		frank.setPermission("held", true);
		// The event is fired by hand after frank was given held directly on the proxy.
		network.proxy.getPluginManager().callEvent(new PostLoginEvent(frank, null, (result, error) -> { }));
		assertTrue(frank.getPermissions().isEmpty());
	}
}
