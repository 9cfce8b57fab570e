/*
 * Draws a horizontal row of formatting buttons and applies their markup to a CommonTextField taken
 * from another sprite. A click on a button whose command starts with "/" goes straight to visitMe.
 * Any other command string is printed as dialog markup into an overlay TextPanelSprite, shown over
 * a gray blocker. That panel's chat-command intercept is this object, so the dialog's OK, close
 * and enter actions also come back through visitMe. Four index-aligned Vectors hold each button's
 * image, hover image, command and alignment. The overlays are rebuilt on every setStage call, and
 * closeToolbar hands focus back to returnSprite.
 */
package unnamed;

import ani.AnimationStep;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;
import ani.TextPanelSprite;
import ani.TextToolbarSprite$ArrayOutOfBoundsException;

import base.ChatCommantInterceptor;
import base.CommonTextField;
import base.GroupChat;
import base.KImage;
import base.PrivateFrameParent;
import base.TextPanel;
import base.module.Server;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TextEditToolbarSprite extends Sprite implements ChatCommantInterceptor, ImageObserver {
	
	// alignment markers of the buttons, compared by identity
	public static Boolean falseFlag,trueFlag;
	static {
		try {
				falseFlag=Boolean.FALSE;
				trueFlag=Boolean.TRUE;
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
		
	private CommonTextField textField;
	/**
	 * The sprite that supplied the text field; closeToolbar gives focus back to it, and
	 * applyProperties disables its destroy-on-remove so it stays usable.
	 */
	private Sprite returnSprite;

	
	/**
	 * buttonImages, hoverImages, buttonCommands and buttonAlignments must stay the same length,
	 * because paint and hit testing read them by the same index.
	 */
	private Vector buttonImages=new Vector();
	private Vector hoverImages=new Vector();
	private Vector buttonGroups=new Vector();
	private Vector buttonCommands=new Vector();
	private Vector buttonAlignments=new Vector();
	/**
	 * Pixels of gap before the first button and after each button, used by sizing, painting and
	 * hit testing alike.
	 */
	private int padding=3;
	
	private int contentHeight=0;
	private int contentWidth=0;
	
	/**
	 * A value above zero overrides the width computed from the button images; zero or a negative
	 * value falls back to contentWidth.
	 */
	private int fixedWidth=-1;
	
	private int position=0;
	
	
	public TextPanelSprite panelSprite;
	public ColorBox grayBlocker;
	
	private Server server;
	
	/**
	 * Set from the "Disabled" property; when true, visitMe still honours /close but ignores every
	 * other command.
	 */
	private boolean disabled;
	
	public TextEditToolbarSprite(int depth,String name,Server server) {
		super(depth,name);
		this.server=server;
	}
	
	/**
	 * Fixed order of the row: bold, italic, font size, font color, four alignments and link, split
	 * into groups by separators.
	 */
	public void addButtons() {
		try {
				addBoldButton();
				addItalicButton();
				addSeparator();
				addFontSizeButton();
				addFontColorButton();
				addSeparator();
				addLeftAlignButton();
				addCenterAlignButton();
				addRightAlignButton();
				addJustifyButton();
				addSeparator();
				addLinkButton();
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}

	@Override
        public void setStage(Stage stage) {
		// The old overlays are removed from the previous stage before switching, so moving the
		// toolbar does not leave a blocker or panel behind.
		Stage oldStage=getStage();
		if (oldStage!=null && panelSprite!=null) {
				oldStage.removeSprite(grayBlocker);
				oldStage.removeSprite(panelSprite);
		}
		super.setStage(stage);
		if (stage==null) return;
		
		// New overlays are built for each stage; the random suffix keeps sprite names distinct,
		// and the blocker's depth is one below the panel's.
		panelSprite=new TextPanelSprite(14999,stage.getServer(),"OVERLAY-TP-"+Math.random(),230,230,false);
		panelSprite.getPanel().setChatCommandIntercept(this);
		panelSprite.getPanel().setInstantWhoisTarget(stage);
		panelSprite.getPanel().setOverlappingTarget(stage);
		// Destroy-on-remove is disabled so closeToolbar can remove the panel and a later click can
		// add the same object again.
		panelSprite.setDestroyOnRemoveEnabled(false);
		
		grayBlocker=new ColorBox(14998,"OVERLAY-GRAY-"+Math.random(),Color.darkGray,stage.getWidth(),stage.getHeight());
		grayBlocker.setClickFunction("----BlockMouseToLowerElements----");
		grayBlocker.setDestroyOnRemoveEnabled(false);
		
		layoutOverlays(position);
		// Buttons are created only on the first stage assignment, which keeps the Vectors from
		// filling with duplicates when the stage changes.
		if (buttonImages.isEmpty())
			addButtons();
	}
	
	/**
	 * Places the gray blocker at the stage's centre and the panel at x equal to half its width and
	 * y equal to stage height minus half its height. Every position value takes the default
	 * branch.
	 */
	private final void layoutOverlays(int pos) {
		try {
				position=pos;
				Stage stage=getStage();
				if (stage==null) return;
				grayBlocker.addAnimationStep(new AnimationStep(0,stage.getWidth()/2,stage.getHeight()/2,127));
				switch (pos) {
				default: {
						panelSprite.addAnimationStep(new AnimationStep(panelSprite.getWidth()/2,stage.getHeight()-panelSprite.getHeight()/2));
						break;
				}
				}
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	public void addButton(String pic,String hoverPic,String command) {
		try {
				addButtonEntry(pic,hoverPic,command,trueFlag);
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	/**
	 * getStage() must already be set, since the image cache is reached through the stage's server.
	 * Images may still be loading, so the size computed here is recomputed in imageUpdate.
	 */
	public void addButtonEntry(String pic,String hoverPic,String command,Boolean align) {
		try {
				Server server=getStage().getServer();
				KImage image=server.getImageFromCacheOrInitAsyncLoading("pics/"+pic,super.stage);
				KImage hover=hoverPic==null ? null : server.getImageFromCacheOrInitAsyncLoading("pics/"+hoverPic,super.stage);
				
				buttonImages.add(image);
				hoverImages.add(hover);
				buttonCommands.add(command);
				buttonAlignments.add(align);
				
				updateContentSize();
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	private final void setTextField(CommonTextField textField) {
		try {
				this.textField=textField;
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	public void applyProperties(Sprite orginalSprite,Map properties) {
		// Only the exact string "1" disables the toolbar; a missing value or any other value
		// enables it.
		Object disabledValue=properties.get("Disabled");		
		disabled=disabledValue == null ? false : disabledValue.toString().equals("1");
		
		// When the sprite is not a SpriteWithComponent, no text field is set and visitMe returns
		// false for every command.
		if (orginalSprite instanceof SpriteWithComponent) {
				this.returnSprite=orginalSprite;
				this.returnSprite.setDestroyOnRemoveEnabled(false);				
				Object element=((SpriteWithComponent)orginalSprite).getComponent();
				setTextField((CommonTextField)element);
		}
	}
	
	@Override
	public void doPaint(PaintContext ps) {
		
		boolean mouseOver=containsScreenPoint(ps.getMouseXPos(),ps.getMouseYPos());
		Point mousePos=mousePosInElement(ps.getMouseXPos(),ps.getMouseYPos());
		// With no local mouse position, nothing is painted at all, not even the buttons.
		if (mousePos==null) return;
				
		int mouseX=mousePos.x;
		
		// Left-aligned buttons advance lastX from the left padding; right-aligned ones move
		// lastEndX leftwards from the right edge.
		int lastX=padding,lastEndX=getWidth()-padding;		
		for (int i=0;i<buttonImages.size();i++) {
				Object align=buttonAlignments.get(i);				
				
				KImage normal=(KImage)buttonImages.get(i);
				KImage hover=(KImage)hoverImages.get(i);
				
				// Vertical centring: with a toolbar height of 24 and an image height of 20, top is
				// (24-20)/2 = 2.
				int top=(getHeight()-normal.getImage().getHeight(this))/2;
				int displayWidth=normal.getWidth(null);						
												
				if (align==trueFlag) {
						
						// The strict comparisons exclude both edge pixels. With padding 3 and a 20
						// pixel button, x values 4 to 22 count as hover.
						boolean isMousedOver=mouseOver && lastX<mouseX && mouseX<lastX+displayWidth;
						if (isMousedOver) { 
								// The hover image is drawn first, so the normal image is painted
								// on top of it.
								if (hover!=null) ps.getGraphics().drawImage(hover.getImage(),lastX,top,this);
						}
						ps.getGraphics().drawImage(normal.getImage(),lastX,top,this);					
						lastX+=normal.getWidth(this)+padding;
						
				}
				else if (align==falseFlag) {
						
						// lastEndX is moved before drawing, so each right-aligned image ends one
						// padding short of the previous one's left edge.
						lastEndX-=normal.getWidth(this)+padding;
						boolean isMousedOver=mouseOver && lastEndX<mouseX && mouseX<lastEndX+displayWidth;
						if (isMousedOver) { 
								if (hover!=null) ps.getGraphics().drawImage(hover.getImage(),lastEndX,top,this);									
						}
						ps.getGraphics().drawImage(normal.getImage(),lastEndX,top,this);
				}
		}
	}
	
	@Override
	public boolean handlesMouse() {
		return true;
	}
	
	@Override
	public void convertAndProcessMouseEvent(MouseEvent event) {
		// Only a left-button release triggers an action, so a press or drag alone does nothing.
		if (event.getID()!=MouseEvent.MOUSE_RELEASED) return;
		if (event.getButton()!=MouseEvent.BUTTON1) return;
		
    	// When a refresh is requested, all button lists are cleared and refilled before hit
    	// testing, so the indexes below match the new images.
    	if (AppWindow.refreshRequested) {
    		buttonImages.clear();
    		hoverImages.clear();
    		buttonGroups.clear();
    		buttonCommands.clear();
    		buttonAlignments.clear();
    		addButtons();
    	}
    	
		Point2D pos=convertScreenCoordinatesToLocalCoordinates(event.getX(),event.getY());
		int lastX=padding;
		int mouseX=(int)pos.getX();
		
		// Hit testing steps through every entry from the left padding, adding image width plus
		// padding each time, with the same strict edges as doPaint.
		for (int i=0;i<buttonImages.size();i++) {
				KImage normal=(KImage)buttonImages.get(i);
				int displayWidth=normal.getWidth(null);						
		
				if (lastX<mouseX && mouseX<lastX+displayWidth) {
						Object command=buttonCommands.get(i);
						// Separators have a null command, so a click on one ends handling with no
						// action.
						if (command==null) return;
						String s=command.toString();
						if (s.startsWith("/")) {
								visitMe(null,null,null,null,s,false,false,false,false);
						}
						else {
								// A non-slash command is dialog markup: the panel is cleared and
								// refilled, then the blocker and panel are added and the panel
								// gets focus.
								panelSprite.clearTextPanel();
								panelSprite.print(s);
								getStage().addSprite(grayBlocker);
								getStage().addSprite(panelSprite);
								getStage().setInternalFocus(panelSprite,true);								
						}
						return; // fertig
				}
				lastX+=displayWidth+padding;
		}
	}
	
	public boolean visitMe(GroupChat gc,PrivateFrameParent pfParent, Frame top,TextPanel panel,String visitedElement,boolean passive,boolean decodeOnly,boolean serverMode,boolean repliable) {
		// Without a stage or a text field, no command is handled and false is returned, so the
		// caller can process it elsewhere.
		if (getStage()==null || textField == null) return false;
		
		// /close is checked before the disabled flag so a disabled toolbar can still dismiss its
		// dialog.
		if ("/close".equalsIgnoreCase(visitedElement)) {					
				closeToolbar();
				return true; 
		}
		else {
				if (disabled) return true;
		}
		
	
		// The /bold command wraps the selection in underscores and /italic wraps it in double
		// quotes.
		if ("/bold".equals(visitedElement)) {
				wrapSelection("_","_");
				return true;
		}
		if ("/italic".equals(visitedElement)) {
				wrapSelection("\"","\"");
				return true;
		}
		if (visitedElement.startsWith("/align")) {
				// "/align LEFT" becomes "LEFT", which wrapAlignment writes into the current
				// paragraph's marker.
				visitedElement=visitedElement.substring("/align".length()).trim();					
				wrapAlignment(visitedElement);
				return true;
		}
		
		if (visitedElement.equals("/fontsize")) {
				// getInputTable closes the dialog before reading, so the toolbar is hidden even
				// when field "0" is missing.
				Hashtable input=getInputTable();
				if (input.containsKey("0")) {
						String value=input.get("0").toString();
						value=value.trim();
						// A value that is not a whole number makes parseInt throw
						// NumberFormatException before any text changes.
						int size=Integer.parseInt(value);
						// The opening marker carries the chosen size; the closing marker always
						// uses the fixed value 12.
						wrapSelection("\u00b0"+size+"\u00b0","\u00b012\u00b0");						
				}
				closeToolbar();
				return true;
		}
		if (visitedElement.startsWith("/color")) {
				visitedElement=visitedElement.substring("/color".length()).trim();
				if ("input".equals(visitedElement)) {
						// "/color input" comes from the RGB field's enter action; the field is
						// read without closing the dialog, and all whitespace is removed.
						Hashtable input=parseInputFields();
						visitedElement=input.containsKey("0") ? input.get("0").toString() : "";
						visitedElement=visitedElement.replaceAll("\\s", "");
				}							
						
				if (visitedElement.length()>0) {
						// Values longer than one character are bracketed, so "255,216,181" becomes
						// "[255,216,181]" before parsing. A single character is passed as it is.
						if (visitedElement.length() > 1) {
								if (visitedElement.startsWith("[")==false) visitedElement="["+visitedElement;
								if (visitedElement.endsWith("]")==false) visitedElement=visitedElement+"]";
						}
					
						// If parsing gives null, the text is left unchanged and the dialog stays
						// open for another try.
						Color col=AppWindow.parseColor(visitedElement);
						if (col != null) {
								if (visitedElement.length()==1) { // character format
										wrapSelection("\u00b0"+visitedElement+"\u00b0","\u00b0K\u00b0");
								}
								else {
										// The parsed colour is written back as bracketed decimal
										// components, whatever form the input took.
										wrapSelection("\u00b0[" + col.getRed() + "," + col.getGreen() + "," + col.getBlue() + "]\u00b0","\u00b0K\u00b0");
								}										
								closeToolbar();
						}
				}
				return true;
		}
		
		if (visitedElement.startsWith("/link")) {
				Hashtable input=getInputTable();
				String link=input.containsKey("0") ? input.get("0").toString() : "";
				// Input longer than five characters that contains a dot is inserted as a link
				// marker. Input without a dot gets "/w " in front. Input of one to five characters
				// with a dot, or empty input, inserts nothing.
				if (link.length() > 5 && link.contains(".")) {
						// A null end string means only the opening marker is inserted.
						wrapSelection("\u00b0>" + link + "<\u00b0",null);
				}
				else if (link.length() > 0 && link.contains(".")==false) {
						wrapSelection("\u00b0>/w " + link + "<\u00b0",null);
				}
				return true;
		}
		
		return false;
	}


	//---------------------------------------------------------------------------------------------------------------------------------------------
	private final Hashtable getInputTable() {
		try {
				// Closing happens before parsing, so each command handled through this method
				// dismisses the dialog whatever the input is.
				closeToolbar();
				return parseInputFields();
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

		return null;
	}


	//---------------------------------------------------------------------------------------------------------------------------------------------
	
	private final Hashtable parseInputFields() {
		// The panel's user input is read as comma-separated entries, each split at ':' into a key
		// and a value.
		String userInput=panelSprite.getPanel().inhalt.getUserInput();
		Hashtable hash=new Hashtable();
		String[] entries=StringUtils.split(userInput,',');
		for (int i=0;i<entries.length;i++) {
				String[] keyValue=StringUtils.split(entries[i],':');
				// An entry without a colon maps to itself. Control characters \001 and \002 in a
				// value are turned back into ':' and ','.
				hash.put(keyValue[0],keyValue.length > 1 ? keyValue[1].replace('\001',':').replace('\002',',') : keyValue[0]);
		}
		return hash;
	}
	
	private final void closeToolbar() {
		try {
				getStage().removeSprite(panelSprite);
				getStage().removeSprite(grayBlocker);
				// If applyProperties never supplied a sprite, returnSprite is null when focus is
				// handed back.
				getStage().setInternalFocus(returnSprite,true);
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	/**
	 * Finds the paragraph around the caret, bounded by '#' or '\n', and either replaces an
	 * alignment marker inside it or inserts a new one at its start.
	 */
	private final void wrapAlignment(String wrap) {
		int caretPos=textField.getCaretPosition();
		if (caretPos<0) caretPos=0;
		
		String text=textField.getText();
		
		// The start is one past the last '#' or line break before the caret; Math.max(..., 0)
		// below turns "none found" (-1) into position 0.
		int startTag=Math.max(text.substring(0,caretPos).lastIndexOf('#'),text.substring(0,caretPos).lastIndexOf('\n'));
		int endTag=text.substring(caretPos).indexOf('#');
		int lineBreak=text.substring(caretPos).indexOf('\n');
		
		startTag=Math.max(startTag+1,0);
		// When both a '#' and a line break follow the caret, the line break's offset is used; the
		// relative offset is then made absolute, or the text end is used when neither exists.
		endTag=endTag < 0 ? lineBreak : lineBreak < 0 ? endTag : lineBreak;
		endTag=endTag<0 ? text.length() : caretPos+endTag;
		
		if (startTag>endTag) {
				int temp=startTag;
				startTag=endTag;
				endTag=temp;
		}
		
		// The four markers are searched in this order, and only the first one found in the
		// paragraph is replaced.
		String[] cmds=new String[]{">CENTER<",
								   ">LEFT<",
								   ">RIGHT<",
								   ">JUSTIFY<"
								   };			
		
		// check only look into selected text, if there are no unseperated commands, replace -->		
		String oldString=text;		
		String lowerText=text.substring(startTag,endTag).toLowerCase();
		// The loop tests reference identity: concatenation always makes a new String, so a
		// replacement ends the loop.
		for (int i=0;i<cmds.length && text==oldString;i++) {
				String cmd=cmds[i];
				// Matching is case-insensitive, and the replaced length stays correct because
				// lower-casing these ASCII markers does not change their length.
				if (lowerText.contains(cmd.toLowerCase())) {
						int index=startTag+lowerText.indexOf(cmd.toLowerCase());						
						text=text.substring(0,index) + ">" + wrap + "<" + text.substring(index+cmd.length());
				}							
		}
		
		if (text==oldString) {
				// Example: "ab#cd" with the caret at 4 gives start 3 and end 5, so LEFT turns the
				// text into "ab#°>LEFT<°cd".
				text=text.substring(0,startTag) + "\u00b0>"+wrap+"<\u00b0" + text.substring(startTag);
		}
	
		textField.setText(text);
		// The caret is restored to the same index, so inserted text before it moves it left
		// relative to the content.
		textField.setCaretPosition(caretPos);
	}
	
	
	/**
	 * Without a selection, both ends collapse to the caret, so the markers are inserted around it
	 * with nothing between them.
	 */
	private final void wrapSelection(String start,String end) {
		int caret=textField.getCaretPosition();
		int selectionStart=textField.getSelectionStart();
		int selectionEnd=textField.getSelectionEnd();
		
		String text=textField.getText();
		if (selectionStart==selectionEnd) {
				selectionStart=caret;
				selectionEnd=caret;
		}
		int selectionLength=selectionEnd-selectionStart;
		
		// Both ends are moved out of any open degree-sign block so a marker is never inserted
		// inside another one.
		int endPos=findTagBoundary(selectionEnd,text,false);
				
		
		int startPos=findTagBoundary(selectionStart,text,true);
		
		
		// findTagBoundary can push the start right and the end left past each other, so the two
		// positions are swapped back into order.
		if (startPos>endPos) {
				int temp=endPos;
				endPos=startPos;
				startPos=temp;
		}
		// The end marker is inserted first so that startPos is still valid when the start marker
		// goes in.
		if (endPos>=0) if (end!=null) text=text.substring(0,endPos) + end + text.substring(endPos);			
		if (startPos>=0) if (start!=null) {
				text=text.substring(0,startPos) + start + text.substring(startPos);
				caret+=start.length();
		}
		textField.setText(text);
		// Restores a selection of the original length over the moved text. With "hello world" and
		// "world" selected, whichever way it was dragged, bold gives "hello _world_" with indexes
		// 7 to 12 selected.
		if (caret<endPos) {
				textField.setCaretPosition(caret+selectionLength);
				textField.moveCaretPosition(caret);
		}
		else {
				textField.setCaretPosition(caret-selectionLength);
				textField.moveCaretPosition(caret);							
		}		
	}
	
	// moves a position out of an open \u00b0...\u00b0 format block
	private final int findTagBoundary(int position,String text,boolean left) {
		try {
				String leftText=text.substring(0,position);
				boolean marker=false;
				int index=-1;
				while ((index=leftText.indexOf('\u00b0',index+1)) >= 0) marker=!marker;
				if (marker) {
						if (left) {
								int end=text.indexOf('\u00b0',position);
								position=end > -1 ? end+1 : text.length();							
						}
						else {
								int end=leftText.lastIndexOf('\u00b0');
								position=end > -1 ? end : 0;
						}
				}
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
				return 0;
		}

		return position;
	}
	
	/**
	 * Width is the padding plus each image's width plus padding. Two 20 pixel images give 3+23+23
	 * = 49; height is the tallest image.
	 */
	private final void updateContentSize() {
		int maxHeight=0;
		int maxWidth=padding;
		
		for (Enumeration e=buttonImages.elements();e.hasMoreElements();) {
				KImage image=(KImage)e.nextElement();
				maxWidth+=image.getWidth(this)+padding;
				maxHeight=Math.max(maxHeight,image.getHeight(this));
		}
		contentHeight=maxHeight;
		contentWidth=maxWidth;
	}
	
	@Override
	public int getHeight() {
		try {
				// Never below 1, even before any image has loaded.
				return Math.max(1,contentHeight);
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

		return 0;
	}
	@Override
	public int getWidth() {
		try {
				return fixedWidth > 0 ? fixedWidth : Math.max(1,contentWidth);
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

		return 0;
	}
	
	public void setFixedWidth(int width) {
		try {
				this.fixedWidth=width;
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	@Override
	public void getAllImagesInUse(Set ioSet) {
		try {
				// Only the normal button images are reported; hover images are not added to the
				// set.
				for (Enumeration e=buttonImages.elements();e.hasMoreElements();) {
						KImage image=(KImage)e.nextElement();
						ioSet.add(image.getImage());
				}
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	public void addBoldButton() {
		try {
				addButton("w2/wild-edit_bold.png"
						,"w2/wild-edit_button_01.png",
						"/bold");
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	public void addItalicButton() {
		try {
				addButton("w2/wild-edit_italic.png"
						,"w2/wild-edit_button_01.png",
						"/italic");
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	/**
	 * A separator has no hover image and a null command, so it is drawn but does nothing when
	 * clicked.
	 */
	public void addSeparator() {
		try {
				addButton("w2/wild-edit_seperator.png",
						null,
						null);
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	/**
	 * The markup opens a dialog with a title, a close image that sends /close, a choice field and
	 * an OK button that calls /fontsize.
	 */
	public void addFontSizeButton() {
		try {
				addButton("w2/wild-edit_fontsize.png"
						,"w2/wild-edit_button_01.png",
						"\u00b015>{imageboxstart}wild-dialog...w_215.path_w2<\u00b0" +
						"\u00b0>transparent1x1...w_1.h_35.gif<+0015°_" + TextResources.getString(133) + "_\u00b0>w2/wild-dialog_close...mx_72.my_8.png" +
						"|w2/wild-dialog_close_hover...mx_72.my_8.png<>|/close<\u00b0" +
						"#\u00b0>transparent1x1...w_1.h_60.gif<\u00b0" +
						" #\u00b012+0035\u00b0_"+TextResources.getString(133)+":_\u00b0+0130>{choice|7|0|elements|5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;20|height|20|width|40}<\u00b0" + 
						"#\u00b0>transparent1x1...w_1.h_42.gif<\u00b0 #_\u00b0+0080>{button}OK||call|/fontsize|width|42|heigth|27<\u00b0" +
						"#\u00b0>transparent1x1...w_1.h_35.gif<\u00b0" +
						" \u00b0>{imageboxend}<\u00b0");						
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	public void addFontColorButton() {
		
		// generieren...
		// - farbnamen aufbauen
		String[] colors=new String[]{
					"W","P","255,216,181","254,250,181","182,255,188","181,255,243","181,229,255","182,188,255","233,181,255","255,181,237",
					"224,224,224","255,140,152","255,188,130","254,246,130","131,255,140","130,255,235","129,210,255","131,140,255","217,130,255","255,130,224",	
					"L","R","255,132,26","Y","G","C","25,173,255","B","187,26,255","M",
					"A","228,17,36","211,101,10","217,207,8","E","10,211,176","10,136,211","12,25,210","151,10,211","210,10,158",
					"D","149,0,11","N","128,118,0","1,90,6","0,131,106","0,80,130","2,9,129","91,0,131","129,0,94",
					"K","88,0,7","77,34,0","76,70,0","1,69,4","0,78,63","0,48,77","1,5,77","54,0,78","77,0,56"};		
		StringBuilder colorTable=new StringBuilder();
		String bgColor="wild-dialog...bgColor_255,255,255.bgConerRadius_0.noImages_true";		
		int col=0;
		// Seven passes build the colour table. The last pass (i==6) adds only the leading cells
		// and no swatches, and it does not close its row.
		for (int i=0;i<7;i++) {
				boolean isLast=i==6;
				if (col!=0) {
						colorTable.append("\u00b0>{tc}<\u00b0");
				}
				
				colorTable.append("\u00b0>{imageboxstart}").append(bgColor).append("<\u00b0");
				for (int k=0;k<10;k++) {
						colorTable.append("\u00b0>{tc}<>{tc}<\u00b0");
				}
				colorTable.append("\u00b0>{imageboxend}<>{tc}<\u00b0");
				
				colorTable.append("\u00b0>{imageboxstart}").append(bgColor).append("<>transparent1x1...w_1.h_1.gif<>{imageboxend}<\u00b0");
				colorTable.append("\u00b0>{tr}<>{tc}<\u00b0");
				
				for (int k=0;k<10;k++) {					
						// col runs across all rows, so each pass takes the next ten colours from
						// the array.
						if (col>=colors.length || isLast) break;
						colorTable.append("\u00b0>{imageboxstart}").append(bgColor).append("<>transparent1x1...w_1.h_14.gif<>{imageboxend}<\u00b0");						
						colorTable.append("\u00b0>{tc}<\u00b0");
						colorTable.append("\u00b0>{imageboxstart}wild-dialog...bgColor_").append(colors[col]).append(".bgConerRadius_0.noImages_true<")
						.append(">transparent1x1...mx_-15.w_14.h_14.gif<")
						.append(">{imageboxend}<\u00b0");
						colorTable.append("\u00b0>{tc}<\u00b0");					
						col++;
				}
				if (isLast==false) {					
						colorTable.append("\u00b0>{imageboxstart}").append(bgColor).append("<>transparent1x1...w_1.h_14.gif<>{imageboxend}<\u00b0");								
						colorTable.append("\u00b0>{tr}<\u00b0");
				}
		}
		col=0;
		
		StringBuilder colorPick=new StringBuilder();
		// Builds a grid with the same row layout, in which each cell is a clickable image that
		// sends "/color" plus the matching entry. Its indexes line up with the swatch table above.
		for (int i=0;i<7;i++) {
				boolean isLast=i==6;
				if (col!=0) {
						colorPick.append("\u00b0>{tc}<\u00b0");
				}
					
				for (int k=0;k<10;k++) {
						colorPick.append("\u00b0>{tc}<>{tc}<\u00b0");
				}
				colorPick.append("\u00b0>{tc}<\u00b0");
				
				colorPick.append("\u00b0>transparent1x1...w_1.h_2.gif<\u00b0");
				colorPick.append("\u00b0>{tr}<>{tc}<\u00b0");
				
				for (int k=0;k<10;k++) {					
						if (col>=colors.length || isLast) break;						
						colorPick.append("\u00b0>{tc}<\u00b0");
						colorPick.append("\u00b0");	colorPick.append(">transparent1x1...mx_-15.")
						.append("quadcut_14.w_14.h_14.gif|w2/wild-edit_colorpickbox...mouseh_14.mousew_14.mousex_9.mousey_9.mx_-24.png<");
						colorPick.append(">|/color ").append(colors[col]).append("<");
						colorPick.append("\u00b0");			
						colorPick.append("\u00b0>{tc}<\u00b0");					
						col++;
				}
				if (isLast==false) {					
						colorPick.append("\u00b0>transparent1x1...w_1.h_14.gif<\u00b0");								
						colorPick.append("\u00b0>{tr}<\u00b0");
				}
		}
		
		// The dialog stacks the swatch table, the click grid over it, and an RGB text field whose
		// enter action sends "/color input".
		addButton("w2/wild-edit_fontcolor.png"
				,"w2/wild-edit_button_01.png",
						"\u00b015>{imageboxstart}wild-dialog...w_210.path_w2<\u00b0" +
						"\u00b0>transparent1x1...w_1.h_35.gif<+0015°_"+TextResources.getString(134)+"_\u00b0>w2/wild-dialog_close...mx_72.my_8.png" +
						"|w2/wild-dialog_close_hover...mx_72.my_8.png<>|/close<\u00b0" +
						"#\u00b0>transparent1x1...w_1.h_30.gif<\u00b0" +
						"\u00b01>{table|30|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1}<\u00b0" +
						// table of colored boxes
						"\u00b0>{tc}<>{imageboxstart}wild-dialog...bgColor_206,206,255.bgConerRadius_10.mx_-5.my_-5.mw_10.mh_10.noImages_true<\u00b0" +
						colorTable.toString() +
						"\u00b0>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<\u00b0\u00b0>{imageboxend}<>{endtable}<\u00b0" +
						// table of clickable color pickers
						"#\u00b01+9100>{table|26|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1}<\u00b0\u00b0>{tc}<\u00b0" +
						colorPick.toString() +
						"\u00b0>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<\u00b0\u00b0>{endtable}<\u00b0" +
						"####\u00b0>transparent1x1...w_1.h_8.gif<\u00b0" +
						" #_\u00b0+004012\u00b0RGB: _\u00b0>{textfield}0||width|83|height|20|onEnter|/color input<\u00b0" +
						"#\u00b0>transparent1x1...w_1.h_25.gif<\u00b0" +
						" \u00b0>{imageboxend}<\u00b0");
	}
	
	public void addLeftAlignButton() {
		try {
				addButton("w2/wild-edit_leftaligned.png"
						,"w2/wild-edit_button_01.png",
						"/align LEFT");
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	public void addCenterAlignButton() {
		try {
				addButton("w2/wild-edit_centeraligned.png"
						,"w2/wild-edit_button_01.png",
						"/align CENTER");
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	public void addRightAlignButton() {
		try {
				addButton("w2/wild-edit_rightaligned.png"
						,"w2/wild-edit_button_01.png",
						"/align RIGHT");
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	public void addJustifyButton() {
		try {
				addButton("w2/wild-edit_justifiedaligned.png"
						,"w2/wild-edit_button_01.png",
						"/align JUSTIFY");
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	/**
	 * The dialog has a text field and an OK button; pressing enter or OK sends /link, which reads
	 * field "0".
	 */
	public void addLinkButton() {
		try {
				addButton("w2/wild-edit_link.png",
						"w2/wild-edit_button_03.png",
						"°>{imageboxstart}wild-dialog...w180.h_0.path_w2<°"
						+"°15>{imageboxstart}wild-dialog...w180.path_w2<°"
						+"°>transparent1x1...w_1.h_35.gif<+0015°_"+TextResources.getString(135)+"_°>w2/wild-dialog_close...mx_65.my_8.png" +
						"|w2/wild-dialog_close_hover...mx_65.my_8.png<>|/close<°"
						+"#°>transparent1x1...w_1.h_30.gif<°"
						+"°>{table|5|200|5}<>CENTER<>transparent1x1...w_1.h_125.gif<>{tc}<°"
						+"#_°12°"+TextResources.getString(136)+":_#°5° #°14>{textfield}0||width|160|height|20|onEnter|/link<°#°>transparent1x1...w_1.h_40.gif<°"
						+"#°>{button}OK||call|/link|width|42|heigth|27<°°>{endtable}<°#°>transparent1x1...w_1.h_25.gif<°"
						+" °>{imageboxend}<°");
					
		}catch (TextToolbarSprite$ArrayOutOfBoundsException x) {
		}

	}
	
	@Override
	public boolean imageUpdate(Image img,int flags,int x,int y,int w,int h) {
		try {
				for (Enumeration e=buttonImages.elements();e.hasMoreElements();) {
						KImage image=(KImage)e.nextElement();
						if (image.getImage()==img) {
								updateContentSize();
								return true;
						}
				}
		}catch (TextToolbarSprite$ArrayOutOfBoundsException ex) {
		}

		return false;
	}
	
}
