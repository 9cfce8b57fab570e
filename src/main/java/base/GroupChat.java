package base;

import ani.Stage;
import base.module.Server;

import java.beans.PropertyChangeSupport;

import javax.swing.Timer;

import unnamed.NineSliceButton;
import unnamed.TabButton;
import unnamed.TipBubble;

/**
 * The chat client.
 */
public class GroupChat extends Server {

	public static GroupChat instance;
	public static final PropertyChangeSupport propertySupport = new PropertyChangeSupport(GroupChat.class);

	public final StageInput stageInput = new StageInput();
	public final StageManager stageManager = new StageManager();
	private final Timer caretBlink = new Timer(500, null);
	private Stage blinkingStage;

	/**
	 * Starts the client: the widgets that share images of the chat site get them from it.
	 */
	public GroupChat() {
		instance = this;
		NineSliceButton.setServer(this);
		TabButton.loadImages(this);
		TipBubble.loadTailImages(this);
		caretBlink.setRepeats(false);
		caretBlink.addActionListener(e -> blinkingStage.repaint());
	}

	/**
	 * Repaints the stage when the caret of its text input blinks next.
	 */
	private void repaintAtNextBlink(Stage stage) {
		blinkingStage = stage;
		caretBlink.setInitialDelay((int) (500 - System.currentTimeMillis() % 500));
		caretBlink.restart();
	}

	/**
	 * Keeps the text input of a stage alive.
	 */
	public class StageInput {
		public void update(Stage stage) {
			repaintAtNextBlink(stage);
		}
	}

	/**
	 * Keeps a stage with a text area alive.
	 */
	public class StageManager {
		public void onPaint(Stage stage) {
			repaintAtNextBlink(stage);
		}
	}
}
