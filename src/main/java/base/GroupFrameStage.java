package base;

import ani.Stage;
import ani.layout.Orientation;

import unnamed.AdMultiLayout;
import unnamed.SpacerLayoutable;

/**
 * The window of a chat room whose content is a stage: the chat takes the room the ad column beside it
 * leaves.
 */
public class GroupFrameStage extends GroupFrame {

	private final String channelName;
	private final Stage stage;

	public GroupFrameStage(GroupChat groupChat, String channelName, int width, int height) {
		super(groupChat, channelName);
		this.channelName = channelName;
		stage = new Stage(groupChat, width, height);
		stage.setScalingEnabled(false);
		getContentPane().add(stage);
		AdMultiLayout layout = new AdMultiLayout("ads-" + channelName, this);
		layout.add(new SpacerLayoutable("chat"), Orientation.Horizontal, "w1");
		addComponentListener(layout);
	}

	public Stage getStage() {
		return stage;
	}

	public String getChannelName() {
		return channelName;
	}
}
