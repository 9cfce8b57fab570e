package example;

import base.GroupChat;

import chatserver.ChatServer;

/**
 * Opens the registration window on the chat site's page; registering there logs the new user in (the chat
 * server's stand-in prints the login).
 */
public class RegistrationExample {

	public static void main(String[] args) {
		GroupChat client = new GroupChat();
		client.connect("Guest", new ChatServer(client));
		client.getBrowserFrameManager().handleRegister("http://chat.example/register.html");
	}
}
