package base;

import base.module.Server;

/**
 * The chat client.
 */
public class GroupChat extends Server {

	public static GroupChat instance;

	public GroupChat() {
		instance = this;
	}
}
