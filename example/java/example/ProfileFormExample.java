package example;

import base.GroupChat;
import base.whois2.Whois2Edit;

import chatserver.ChatServer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import unnamed.TestFrame;

/**
 * The library example: the profile editor built from the sample form of the chat server's stand-in, its
 * handlers attached; what the user does reaches the stand-in, which prints it.
 */
public class ProfileFormExample {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			GroupChat client = new GroupChat();
			ChatServer chatServer = new ChatServer(client);
			client.connect("SampleUser", chatServer);
			JFrame frame = new TestFrame("Profile");
			frame.add(new Whois2Edit(client, chatServer.sampleForm()));
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
