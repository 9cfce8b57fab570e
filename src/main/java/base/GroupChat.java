package base;

import ani.Stage;
import base.extension.ClientConfiguration;
import base.module.Protocol;
import base.module.Server;

import java.awt.Frame;
import java.awt.Insets;
import java.beans.PropertyChangeSupport;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import melderen.BrowserFrameManager;

import unnamed.AppWindow;
import unnamed.NineSliceButton;
import unnamed.TabButton;
import unnamed.TipBubble;

/**
 * The chat client.
 */
public class GroupChat extends Server {

	public static GroupChat instance;
	public static final PropertyChangeSupport propertySupport = new PropertyChangeSupport(GroupChat.class);

	/** the login form: nick, password and the channel to enter */
	public final JComboBox nickInputField = new JComboBox();
	public final JTextComponent passwordInputField = new JPasswordField();
	public final JTextComponent group = new JTextField();
	public final StageInput stageInput = new StageInput();
	private final BrowserFrameManager browserFrameManager = new BrowserFrameManager(this);
	private final ClientConfiguration clientConfig = new ClientConfiguration(this);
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
		nickInputField.setEditable(true);
		getEventObservers().registerObserver(new Object[] { "LOGIN_OK" }, token -> {
			setNick(((Protocol) token).getString("NICK"));
			return true;
		});
		caretBlink.setRepeats(false);
		caretBlink.addActionListener(e -> blinkingStage.repaint());
	}

	public ClientConfiguration getClientConfig() {
		return clientConfig;
	}

	/**
	 * Runs a chat command: the chat server gets it.
	 */
	public void executeChatFunction(String command, Object arg1, Object arg2, boolean flag1, boolean flag2, boolean flag3) {
		Protocol message = getProtocolTranscoder().newProtocol("CHAT_COMMAND");
		message.setString("STRING_VALUE", command);
		put(message);
	}

	public static void debug(String message) {
		if (AppWindow.debug)
			System.out.println(message);
	}

	public BrowserFrameManager getBrowserFrameManager() {
		return browserFrameManager;
	}

	/**
	 * Asks the chat server to log the nick in; it answers LOGIN_OK.
	 */
	public void handleLoginRequest(String nick, String password, String channel, boolean flag) {
		Protocol login = getProtocolTranscoder().newProtocol("LOGIN");
		login.setString("NICK", nick);
		login.setString("PASSWORD", password);
		login.setString("CHANNEL", channel);
		put(login);
	}

	/**
	 * Gives the window's content the size.
	 */
	public static void setInnerSize(Frame frame, int width, int height) {
		Insets insets = frame.getInsets();
		frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	/**
	 * Tells the client's listeners about a new window (FRAME_CREATED).
	 */
	public static void fireFrameCreated(Frame frame) {
		propertySupport.firePropertyChange("FRAME_CREATED", null, frame);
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
