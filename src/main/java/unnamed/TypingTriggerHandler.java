package unnamed;

import ani.Sprite;
import ani.handler.ActionOnTyping$ArrayOutOfBoundsException;

import base.Timeoutable;
import base.module.Protocol;
import base.module.Server;

import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * This action applies to a TextSprite (SpriteWithComponent containing a text component)
 * It will automatically send a W2E_ACTION after some given timeout combined with changes of the sprite text values<br>
 * <pre>
 * param sets: {
 * 		<li>timeout=milliseconds to wait after a change before sending (default 250)
 * 		<li>actionType=short value which identifies the action send (default 4)
 * 		<li>addIds=optional ids of other sprites (to get texts from) to send on action
 * }
 * </pre>
 */
public class TypingTriggerHandler extends SpriteActionHandler {

	/** Default timeout in millis until we send the action */
	public static final int DEFAULT_TIMEOUT_MS = 250;
	/** Incoming action parameters string as map */
	private Map<String, String> actionParams = null;
	/** Last text value we have used - guarantees that only on text change we do something */
	private String lastValue = null;
	/** Server to get protocol and transcoder registered */
	private Server server = null;
	
	@Override
	public void apply(final Sprite sprite, String params) {
		//parse params and get the server
		actionParams = parseParams(params);
		server = sprite.getStage().getServer();
		// This is used when no actionType param is given. A non-numeric value makes Short.valueOf
		// throw a NumberFormatException out of apply.
		short actionType = 4;
		if ( actionParams.containsKey("actionType") ){
			actionType =  Short.valueOf(actionParams.get("actionType"));  
		}
		
		final short actionTypef = actionType;
		//we need a listener for keyreleased events - on key release we send our stuff
		final KeyAdapter keyL = 
			new KeyAdapter(){
				// Every key release triggers a send attempt. sendAction debounces these and drops
				// unchanged text.
				public void keyReleased(KeyEvent e) { dispatch(TypingTriggerHandler.this, sprite, actionTypef); }				
		};
		//try to add to sprite
		if (sprite instanceof EditableTextSprite){
			///add to the key listener of sprite
			EditableTextSprite editableSprite = (EditableTextSprite)sprite;
			editableSprite.setKeyListener( keyL );
			
		//otherwise add listeners to the component of the sprite
		}else if (sprite instanceof SpriteWithComponent ){
			SpriteWithComponent swc = (SpriteWithComponent) sprite;
			Component comp = swc.getComponent();
			//check component
			if (comp instanceof ScrollingTextArea ){
				//replace scrolling text area with component
				comp = ((ScrollingTextArea)comp).getViewport().getView();
			}
			// Text components get this key listener plus a text or document listener, so one
			// keystroke can dispatch twice. The cancel in sendAction merges these into one send.
			comp.addKeyListener(keyL);
			//if its textcomponent add result wrapper
			if ( comp instanceof TextComponent ){
				TextComponent txt = (TextComponent) comp;
				TextListener listener = 
				    new TextListener() {
				       public void textValueChanged(TextEvent e) {
				    	   dispatch(TypingTriggerHandler.this, sprite, actionTypef);
				       }
				};
				txt.addTextListener(listener);
			//when we fail try JTextComponent with document listener
			}else if (comp instanceof JTextComponent) {
				JTextComponent txt = (JTextComponent)comp;
                DocumentListener l =
                    new DocumentListener(){
                        public void removeUpdate(DocumentEvent e) { dispatch(TypingTriggerHandler.this, sprite, actionTypef); }
                        public void insertUpdate(DocumentEvent e) { dispatch(TypingTriggerHandler.this, sprite, actionTypef); }
                        public void changedUpdate(DocumentEvent e){ dispatch(TypingTriggerHandler.this, sprite, actionTypef); }
                    };
                txt.getDocument().addDocumentListener(l);
			}
		}
	}


	/** Fill the actionMap and send typed data if necessary */
	private final void sendAction(final Sprite sprite, final short actionType){
		//get the current text of the sprite
		String text = SpriteTextUtils.getSpriteText(sprite);
		// Each call cancels the pending send stored under this handler's key, so only the last
		// change within the timeout is sent. Text equal to the last sent value cancels the pending
		// send without rescheduling one.
		server.cancelTimeoutable(this.toString());
		if (text != null &&
				(lastValue==null || !lastValue.equals(text))){
			//add some timeout for sending
			int timeout = DEFAULT_TIMEOUT_MS;
			if ( actionParams.containsKey("timeout") ){
				timeout =  Integer.valueOf(actionParams.get("timeout"));  
			}
			//do optional add with other text fields
			server.addTimeoutable(new Timeoutable(AppWindow.nanoTime()+TimeUnit.MILLISECONDS.toNanos(timeout), this.toString()){
				public void timeIsUpImpl() {
					try{
					// This sends the text read when the timer was set. The list branch instead
					// reads each sprite's text anew when the timer fires.
					String txt = text;
					//collect the sprites whose texts are sent
					Sprite[] addOn = null;
					if (actionParams.containsKey("addIds")){
						// Ids are comma separated, e.g. "a,b". The own sprite is appended last. If
						// no id resolves, a single W2E_ACTION is sent.
						List<Sprite> addSprites = sprite.getStage().getSprites( actionParams.get("addIds").split(","));
						if (addSprites != null && !addSprites.isEmpty()){
							addSprites.add(sprite);
							addOn = addSprites.toArray(new Sprite[addSprites.size()]);
						}
					}
					//create some action protocol
					Protocol msg = null;
					//for single string only we create a normal w2e_action
					if (addOn == null ){
						msg = server.getProtocolTranscoder().newProtocol("W2E_ACTION");
						Protocol entry = server.getProtocolTranscoder().newProtocol("W2E_ENTRY");
						entry.setString("STRING_ID", sprite.getID());
						entry.setString("STRING_VALUE", txt);
						msg.set("W2E_ENTRY", entry);
					}else{
						//w2e multiple action when more than one id
						msg = server.getProtocolTranscoder().newProtocol("W2E_ACTIONLIST");
						for (int i = 0; i < addOn.length; i++){
							String spriteText = SpriteTextUtils.getSpriteText(addOn[i]);
							// Sprites without text are left out of the list.
							if (spriteText != null){
								Protocol entry = 
									server.getProtocolTranscoder().newProtocol("W2E_ENTRY");
								entry.setString("STRING_ID", addOn[i].getID());
								entry.setString("STRING_VALUE", spriteText);
								msg.addToArray("W2E_ENTRY", entry);
							}
						}
					}
					// lastValue changes only after server.put, so if building or sending throws,
					// the same text can be sent again.
					msg.setString("OWNER_NICK", server.getNick());
					msg.setShort("ACTIONTYPE", actionType);
					//and put to server
					server.put(msg);
					//now note the last value
					lastValue = text;
					}
					catch(ActionOnTyping$ArrayOutOfBoundsException re){}
				}
			});
		}
	}


	public static void dispatch(TypingTriggerHandler cls, Sprite sprite,  short actionType){
		try{ cls.sendAction(sprite, actionType);
		}
		catch(ActionOnTyping$ArrayOutOfBoundsException re){}
	}

	public static Map getActionParams(TypingTriggerHandler cls) {
		return cls.actionParams;
	}

	public static Server getServer(TypingTriggerHandler cls) {
		return cls.server;
	}

	/**
	 * Setting null makes the next non-null text send even if it is unchanged.
	 */
	public static String setLastValue(TypingTriggerHandler cls, String val) {
		try{ cls.lastValue = val; return val;
		}
		catch(ActionOnTyping$ArrayOutOfBoundsException re){return null;}
	}



}
