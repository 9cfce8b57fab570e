package base;

import javax.swing.JFrame;

/**
 * A window of a chat room.
 */
public class GroupFrame extends JFrame {

	public final GroupChat groupChat;

	public GroupFrame(GroupChat groupChat, String title) {
		super(title);
		this.groupChat = groupChat;
	}
}
