/*
 * Each CONFIGURATION message replaces the whole map. Returning false lets other observers of the
 * message still receive it.
 */
package base.extension;

import base.module.Protocol;
import base.module.Server;

import java.util.Hashtable;
import java.util.Map;

import unnamed.SpriteLayoutBuilder;

/**
 * The client's configuration, from the chat server's CONFIGURATION message (its STRING_MAP).
 */
public class ClientConfiguration {

	private volatile Map config = new Hashtable();

	public ClientConfiguration(Server server) {
		server.getEventObservers().registerObserver(new Object[] { "CONFIGURATION" }, token -> {
			config = SpriteLayoutBuilder.readStringMap((Protocol) token);
			return false;
		});
	}

	public String getStringConfig(String key) {
		// Returns null before the first message or for an unknown key.
		return (String) config.get(key);
	}
}
