/*
 * Turns one LAYOUT_ITEM protocol record into up to three positioned sprites: the item's main
 * sprite, an optional text label and an optional bullet image. The public buildSprites reads
 * position, size, kind, content strings, flags and a string CONFIG map, then hands them to
 * createLabel and createSprite, which pick look and placement from flags and config keys. Flags
 * are stored sorted so that every flag test can use Arrays.binarySearch. A static initializer
 * registers the named sprite handlers that sendToHandler later looks up by id. Positions go into
 * AnimationStep objects that hold an element's centre point, not its top-left corner.
 */
package unnamed;

import ani.AlignmentPoint;
import ani.AnimationStep;
import ani.GraphicalCheckboxButtonExtender;
import ani.LayoutItemReader$NullPointerException;
import ani.Sprite;
import ani.Stage;
import ani.TextPanelSprite;

import base.CommonTextField;
import base.GraphicalButton;
import base.GroupChat;
import base.KImage;
import base.module.Protocol;
import base.module.Server;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class SpriteLayoutBuilder {
	
	/**
	 * Shared empty results for toStringArray and toByteArray, so records with no content or no
	 * flags need no new array.
	 */
	private final static String [] EMPTY_STRINGS = new String[0];
	private final static byte [] EMPTY_BYTES = new byte[0];
	/**
	 * Counter that keeps generated text field ids distinct even when two are made in the same
	 * millisecond.
	 */
	private final static AtomicInteger TEXT_FIELD_IDS = new AtomicInteger();
    
    static{
    	// Runs once when the class is loaded, so the handlers exist before any sendToHandler call.
    	registerHandlers();
    }
	
	/**
	 * Convenience overload that takes the sprite id from the record's STRING_ID and never ignores
	 * flags; its imgDefaultHeight argument is passed on as btGap.
	 */
	public static Sprite [] buildSprites(
			Protocol layoutProtocol, 
			KImage bulletPoint, int bulletLabelOffset, int standardFont,
			int imgDefaultHeight, Stage components,
			int prefCompXPos, Hashtable checkBoxGroups){

		String strId = layoutProtocol.getString("STRING_ID");
		
		// An empty STRING_ID becomes null, so createSprite treats it as having no id and, for text
		// fields, generates one.
		return buildSprites("".equals(strId) ? null : strId, layoutProtocol, bulletPoint, bulletLabelOffset, standardFont, imgDefaultHeight, components, prefCompXPos, checkBoxGroups,false);
		
	}

	/*
	 * bulletPoint -> kImage for the bullet point
	 * bulletLabelOffset -> horizontal label offset used when a bullet point is shown
	 * standardFont  -> the standard font size which will be used if no other size is given
	 * 
	 */
	public static Sprite [] buildSprites(
			String spriteId,
			Protocol layoutProtocol, 
			KImage bulletPoint, int bulletLabelOffset, int standardFont,
			int btGap, Stage components, 
			int prefCompXPos, Hashtable checkBoxGroups,
			boolean ignoreFlags
			){

		// Fails fast on any other record type, since every field read below assumes the
		// LAYOUT_ITEM layout.
		if(!layoutProtocol.isType("LAYOUT_ITEM")) throw new RuntimeException("Wrong protocol token");

		Point pos = readPoint(layoutProtocol.get("POSITION"));
		Dimension dimension =readDimension(layoutProtocol.get("DIMENSION"));
		
		// The item kind is a constant ordinal, compared later against the ordinals of
		// LAYOUT_ITEM_TYPE names to choose which sprite to build.
		byte kind =  layoutProtocol.getConstAsOrdinal("LAYOUT_ITEM_TYPE");
		String [] content = toStringArray(layoutProtocol.getArray("CONTENT"));
	
		// toByteArray returns the flags sorted; each later Arrays.binarySearch on this array
		// depends on that order.
		byte [] flags = toByteArray(layoutProtocol.getArray("LAYOUT_ITEM_FLAG"));
		
		Hashtable config = readStringMap(layoutProtocol.get("CONFIG"));
	
		String label = layoutProtocol.getString("LABEL");
		
		// The label font size is read from its own nested record and narrowed to short.
		short labelFont = (short) layoutProtocol.get("LABEL_FONTSIZE").getByte("FONTSIZE");
		
		int labelOffset = 2;
		// Gap in pixels between the item and a label placed above or below it; 2 unless CONFIG
		// sets labelTopBottomOffset, which must parse as an int after trimming.
		if(config.containsKey("labelTopBottomOffset")) labelOffset = Integer.parseInt(config.get("labelTopBottomOffset").toString().trim());		
		
		// With ignoreFlags set, NoAdd is treated as absent; if the NoAdd constant cannot be looked
		// up, hasFlag reports false.
		boolean noAdd = ignoreFlags ? false : hasFlag(flags, layoutProtocol, "LAYOUT_ITEM_FLAG","NoAdd",false);
		
		// A bullet is only considered when the item is added normally and the ShowBulletPoint flag
		// is present.
		boolean addBulletPoint = !noAdd && Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "ShowBulletPoint").byteValue()) >= 0;
		
		Sprite bulletSprite = null;
		
		if(bulletPoint != null && addBulletPoint){
			// The bullet's z index is one below the item's (pos.y - 1), so it is drawn beneath the
			// main sprite.
			bulletSprite =   new ImageSprite(pos.y-1,bulletPoint,null,null,null);
			Object gapTmp = config.get("bulletRelXPos");
			if(gapTmp != null){
				// bulletRelXPos is relative to the item: with pos.x = 40 and bulletRelXPos "12",
				// the bullet and the label both start from x = 52.
				prefCompXPos = Integer.parseInt(gapTmp.toString().trim()) + pos.x;
			}
		}
			
		
		WrappingTextSprite labelDesc = null;
		
		if(!noAdd) {
			// The label is pushed right by bulletLabelOffset only when a bullet is shown, so it
			// clears the bullet image.
			labelDesc = createLabel(layoutProtocol, prefCompXPos, pos, dimension, flags,  label, labelFont, addBulletPoint ? bulletLabelOffset : 0,config,labelOffset);
		}
                  		
		Sprite mainDesc = createSprite(spriteId,pos, dimension, kind, content,flags,config, layoutProtocol, standardFont, btGap, components,checkBoxGroups);
		
		if(bulletSprite != null) {
			
			int bulletY;
			
			// The bullet follows the label: above the item when the label is on top, below it when
			// the label is at the bottom, otherwise centred vertically on the item.
			if(Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG","LabelLocationTop").byteValue()) > -1){
				bulletY = pos.y + bulletSprite.getHeight() / 2 - labelDesc.getHeight() - labelOffset;
			}else if(Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG","LabelLoactionBottom").byteValue()) > -1){
				bulletY = pos.y + bulletSprite.getHeight() / 2 + dimension.height + labelOffset;
			}else{
				// Example: an item 30 high with a 10 high bullet gives bulletY = pos.y + 10,
				// centring the bullet.
				bulletY = pos.y + (dimension.height - bulletSprite.getHeight()) / 2;
			}
			
			// createAnimationStep turns this top-left corner into the bullet's centre.
			bulletSprite.addAnimationStep(createAnimationStep(prefCompXPos,bulletY, bulletSprite.getWidth(), bulletSprite.getHeight()));
		}
		
		// Slots are [main, label, bullet]; with NoAdd the main sprite moves into the second slot
		// and the first is null, and the bullet slot is then always null.
		return new Sprite[]{noAdd ? null : mainDesc,noAdd ? mainDesc : labelDesc, bulletSprite};
	}
	
	/**
	 * Binds handler ids to handler instances in HandlerRegistry; sendToHandler resolves these same
	 * strings.
	 */
	private static void registerHandlers(){
		try{

				HandlerRegistry.register("ani.handler.ActionOnTyping", new TypingTriggerHandler());
				HandlerRegistry.register("ani.handler.AddChoiceSliders", new ChoiceSliderHandler());
				HandlerRegistry.register("ani.handler.ClearContent", new ClearTextHandler());
				HandlerRegistry.register("ani.handler.RemoteEditable", new RemoteEditableHandler());
				HandlerRegistry.register("ani.SuggestionObserver", new SuggestionObserverHandler());
				HandlerRegistry.register("ani.handler.ResetOnChange", new ResetOnChangeHandler());
				HandlerRegistry.register("ani.handler.PresetSelector", new PresetSelectorHandler());
				HandlerRegistry.register("ani.handler.AttachTextToolbarHandler", new LinkSpriteHandler());
				HandlerRegistry.register("ani.handler.AddToolTip", new TooltipAttachHandler());

		}catch(LayoutItemReader$NullPointerException p) {}
        
	}
	
	/*
	 *  creates the main sprite of a layout item
	 */
	private static Sprite createSprite(
			String spriteId,
			Point pos, Dimension dim, byte kind, String [] content, byte [] flags, 
			Hashtable config, Protocol layoutProtocol, 
			int standardFont, int xPosInComponents, 
			Stage components, Hashtable checkBoxGroups) 
	{
		Server server = components.getServer();

		// The item's y position doubles as its z index, so items lower on the screen are drawn
		// over those above.
		int zIndex = pos.y;
		int textFieldWidth = dim.width;
		int height = dim.height;
		
		// The CONFIG fontSize overrides the caller's standard size; it must be a decimal integer,
		// optionally padded with spaces.
		int fontSize = config.containsKey("fontSize") ?  Integer.parseInt(config.get("fontSize").toString().trim()) : standardFont;
		
		boolean komponentenPositionierung = true;
		
		// Highlighting is on by default and switched off only by the DisableHighlightOnInputFocus
		// flag.
		boolean highlightOnInputFocus = Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "DisableHighlightOnInputFocus").byteValue()) < 0;
		
		boolean disabled = Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "Disabled").byteValue()) >= 0;
		
		boolean textPanelScrollingDisabled = Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "ScrollingDisabled").byteValue()) >= 0;
		
		boolean altModeText = Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "AlternativeDisplayMode").byteValue()) >= 0;
		
		// Colours in CONFIG are hex RGB strings, for example "FF0000" for red; the default
		// highlight is a pale yellow (253,255,215).
		Color highlightColor = config.containsKey("hlBGCol") ? new Color(Integer.parseInt(config.get("hlBGCol").toString(),16)) : new Color(253,255,215);
		
		Color textFieldTextColor = config.containsKey("textCol") ? new Color(Integer.parseInt(config.get("textCol").toString(),16)) : null;
		
		Color textPanelLinkCol = config.containsKey("linkCol") ? new Color(Integer.parseInt(config.get("linkCol").toString(),16)) : null;
		
		// Border size stays null unless configured, and null makes the TextPanel and Button
		// branches keep their own default.
		Integer textBorderSize = config.containsKey("textBorder") ? new Integer(Integer.parseInt(config.get("textBorder").toString())) : null;
		
		
		// Content changes are sent back if any of three sources asks for it: the SendbackText
		// flag, a SendbackText CONFIG key, or the AlternativeDisplayMode flag. Only the
		// ComboBoxSelect branch reads the result.
		boolean sendbackContentChange = hasFlag(flags, layoutProtocol, "LAYOUT_ITEM_FLAG", "SendbackText", false);
		
		if(!sendbackContentChange){
			sendbackContentChange = config.containsKey("SendbackText");
		}
		
		if(!sendbackContentChange){
			sendbackContentChange = hasFlag(flags, layoutProtocol, "LAYOUT_ITEM_FLAG", "AlternativeDisplayMode", false);
		}
		
		boolean addImagesForComboBox = Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "UseImages").byteValue()) > -1;
		
		Sprite current;
		
		// Each branch builds the sprite for one item kind; a kind that matches none falls through
		// to the ColorBox at the end.
		if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE", "TextField").byteValue()){
			
			// A generated id such as "tf-<millis>-3" is needed because the field is fetched back
			// from the stage by id just below.
			if(StringUtils.isEmpty(spriteId)) spriteId = "tf-"+ System.currentTimeMillis() + "-" + TEXT_FIELD_IDS.incrementAndGet();
			
			boolean boldFont = Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "TextBold").byteValue()) > -1;
			
			boolean italicFont = Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "TextItalic").byteValue()) > -1;
			
			// The stage creates and registers the text field itself; the first content string, or
			// "", is its starting text.
			CommonTextField tf = components.addTextFieldSprite(zIndex, spriteId, content.length > 0 && content[0] != null ? content[0] : "", fontSize, dim.width, dim.height, new AnimationStep(pos.x,pos.y), false,boldFont,italicFont,true);
			
			boolean passwordField = Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "PasswordInput").byteValue()) > -1;
			
			// Password fields echo each character as '*'.
			if(passwordField) tf.setDisplayedChar('*');
		
			if(Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "TextAlignRight").byteValue()) > -1){
				
				tf.setAlignmentX(Component.RIGHT_ALIGNMENT);
			}else if (Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "TextAlignLeft").byteValue()) > -1){
				
				tf.setAlignmentX(Component.LEFT_ALIGNMENT);
			}

			// Black is set first so the field always has a text colour, and a configured textCol
			// then replaces it.
			tf.setForeground(Color.black);
			
			if(textFieldTextColor != null){
				tf.setForeground(textFieldTextColor);
			}
			
			if(config.containsKey("valPat")){
				tf.setValidationPattern(config.get("valPat").toString());
			}
		
			if(disabled){
				tf.setBackground(Color.gray);
				tf.setAllowInsert(false);
				tf.setEditable(false);
			}
			
			// The sprite wrapping the new field is fetched by id and cast to SpriteWithComponent
			// for its background and colour setup.
			Sprite tfC = components.getSprite(spriteId);
			
			((SpriteWithComponent)tfC).setDrawBackground((komponentenPositionierung));
			if(highlightOnInputFocus){
				((SpriteWithComponent)tfC).setAllColors(Color.white, highlightColor,new Color(133, 150, 174));
			}else{
				((SpriteWithComponent)tfC).setAllColors(Color.white, null,new Color(133, 150, 174));
			}
			// Runs after the highlight choice, so a disabled field always ends up grey with no
			// focus highlight.
			if(disabled){
				((SpriteWithComponent)tfC).setAllColors(new Color(180,180,180), null,new Color(133, 150, 174));
			}
			
			
			current = tfC;
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","TextPanel").byteValue()){
			
			// TextPanel shows the first content string as printed text, with red links unless
			// linkCol is configured.
			TextPanelSprite tp = new TextPanelSprite(zIndex, server, spriteId, textFieldWidth, height);
			tp.setZIndexChangeEnabled(true);
			tp.getPanel().STANDARDFONTSIZE = fontSize;
			
			
			
			if(content.length > 0 && content[0] != null){
				tp.print(content[0]);
			}
			if(textFieldTextColor!=null) {
				tp.setTextPanelStandardTextColor(textFieldTextColor);
			}
			if(textBorderSize!=null) {
				tp.setTextBorderSize(textBorderSize);
			}
			
			if(textPanelLinkCol != null){
				
				tp.setlinkHighlightColor(textPanelLinkCol);
				
			}else{
				
				tp.setlinkHighlightColor(Color.red);
			}
			
			if(textPanelScrollingDisabled){
				tp.setScrolling(false);
			}
			
			// A height of -1 makes the panel size itself: it is anchored by its top-left corner
			// and the usual centre-based step at the end is skipped.
			if(height == -1){
				komponentenPositionierung = false;
				tp.addAnimationStep(new AnimationStep(pos.x,pos.y));
				tp.setAlignmentPoint(AlignmentPoint.TOP_LEFT);
				tp.setAutoAdjustHeight(true);
			}
			
			current = tp;
		}else if (kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","TextArea").byteValue()){
			
	        // The text area is wrapped in a SpriteWithComponent so the stage can place it like any
	        // other sprite.
	        ScrollingTextArea area = new ScrollingTextArea("",components);
	        
	        Sprite areaSprite = new SpriteWithComponent(zIndex, components, spriteId, textFieldWidth,height,area);
	        
	        if(content.length > 0 && content[0] != null){
	        	area.setText(content[0]);
	        }
	        
	        area.setForeground(Color.black);
	        area.setFont(FontFactory.getFont(false, false, fontSize));
	        
	        if(textFieldTextColor != null){
	        	area.setForeground(textFieldTextColor);
	        }
	        
	        // A disabled area has insertion, editing and focus all turned off, and a grey
	        // background.
	        if(disabled){
	        	area.setAllowInsert(false);
	        	area.setEnabled(false);
	        	area.setEditable(false);
	        	area.setFocusable(false);
	        	area.setBackground(Color.gray);
	        }
	        
	        current = areaSprite;
	        
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE", "Image").byteValue()){
			
			KImage orig;
			KImage roll;
			
			// content[0] is the normal image id and content[1] an optional rollover image; "-" is
			// requested when no image id is given.
			if(content.length > 0 && content[0] != null){
				orig = loadImage(content[0], server, components);
			}else{
				orig = loadImage("-", server, components);
			}
			
			if(content.length > 1 && content[1] != null){
				roll = loadImage(content[1], server, components);
			}else{
				roll = null;
			}
			
			current = new ImageSprite(zIndex,orig,roll,null,null);
			
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","CheckBox").byteValue()){
	
			// The CheckBox kind needs the stage's server to be a GroupChat, because
			// GraphicalButton is built from one.
			GroupChat gc = (GroupChat) server;
			
			Color bg = Color.white;
			Color line = Color.black;
			
			GraphicalButton cBox = new GraphicalButton(gc,"",bg, line, line, line);
			
			cBox.useBuffer = false;
			cBox.setBackground(null, null);
			cBox.setBorderEnabled(false);
			
			SpriteWithComponent tf = new SpriteWithComponent(zIndex, components, spriteId,textFieldWidth, height,cBox);
			
			cBox.centerLabelOnly();
			
			// The box starts ticked only when the first content string is exactly "1".
			boolean selected =  (content.length > 0 && content[0].equals("1"));
			
			String orig = "w2/edit_checkbox_1.gif";
			String alt = "w2/edit_checkbox_0.gif";
			
			String cbId = (String) config.get("cbImageID");
			
			// Without cbImageID the built-in GIF pair is used with no hover images; with it, e.g.
			// "x", the images are x_1.png and x_0.png and the hover images are x_hover_1.png and
			// x_hover_0.png.
			String id = cbId == null ? "w2/edit_checkbox" : cbId;
			
			if(cbId != null){
				orig = id + "_1.png";
				alt = id + "_0.png";
				cBox.addHoverReplacement(orig, id + "_hover_1.png");
				cBox.addHoverReplacement(alt, id + "_hover_0.png");
			}
			
			// The extender toggles the button between the two images and reports "1" or "0" as its
			// value.
			GraphicalCheckboxButtonExtender checkboxExtender = new GraphicalCheckboxButtonExtender(cBox, orig, alt, "1", "0", selected);
			
			String groupId = config.containsKey("groupID") ? config.get("groupID").toString() : null;
			
			if(groupId != null){
				
				// Boxes that share a groupID join one ExclusiveCheckboxGroup, created on first use
				// and kept in the caller's table across items.
				if(!checkBoxGroups.containsKey(groupId)) checkBoxGroups.put(groupId, new ExclusiveCheckboxGroup());
				
				((ExclusiveCheckboxGroup)checkBoxGroups.get(groupId)).addExtender(checkboxExtender);
			}
			
			if(disabled){
				cBox.setDisableWithTransparency(true);
				cBox.setEnabled(false);
			}
			
			cBox.setDrawButtonContentOnly(true);
			
			// Each click repaints the wrapping sprite so the new checkbox image shows at once.
			cBox.addActionListener(new RepaintOnActionListener(tf));
			
			cBox.setRepaintTarget(components);
			
			current = tf;
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","ComboBoxSelect").byteValue()){
			
			
			// content[0] must be the decimal index of the selected entry; the rest of the content
			// lists the entries.
			int selectionId = Integer.parseInt(content[0].trim());
			
			String [] text;
			String [] icon;
			
			
			
			if(addImagesForComboBox){
				
				// With images the entries come as (icon, text) pairs after the index, e.g. 7
				// strings give 3 entries, icons at 1, 3, 5 and texts at 2, 4, 6; an empty or "-"
				// icon means no icon.
				int len = (content.length-1) / 2;
				
				text = new String[len];
				icon = new String[len];
				
				for (int i = 0; i < len; i++) {
					
					String imgLink = content[(i << 1) + 1];
					
					icon[i] = (imgLink != null && imgLink.length() >= 1 && !"-".equals(imgLink)) ? imgLink : null;
					text[i] = content[(i << 1) + 2];
				}
			}else{
				
				icon = null;
				// Without images every string after the index is an entry text.
				text = new String[content.length-1];
				
				for (int i = 1; i < content.length; i++) {
					
					text[i-1] = content[i];
				}
			}
			
			ComboBoxSprite tf = new ComboBoxSprite(spriteId, zIndex, selectionId, text,icon, server);
			
			tf.setSize(textFieldWidth, height);
			
			tf.setFontSize(fontSize);
			tf.setSendbackContentChange(sendbackContentChange);
			
			
			tf.setFocusBackground(highlightColor);
			
			current = tf;
			
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","ComboBoxInput").byteValue()){
			
			
			// ComboBoxInput content: starting text, then hint, then any number of option strings.
			String pre = content[0] == null ? "" : content[0];
			String suff = content.length > 1 ? content[1] : null;
			
			String [] select = content.length > 2 ? new String[content.length - 2] : new String[0];
			
			for (int i = 2; i < content.length; i++) {
				select[i-2] = content[i];
			}
			
			ComboBoxInput cb = new ComboBoxInput(zIndex, spriteId,components);
			
			cb.setHint(suff);		
			cb.setText(pre);
			cb.setOptions(select);
			cb.setFontSize(fontSize);
			cb.setSize(textFieldWidth, height);
			
			if(highlightOnInputFocus){
				cb.setFocusColor(highlightColor);
			}
			
			if(textFieldTextColor != null){
				cb.setTextForeground(textFieldTextColor);
			}
			
			current = cb;
			
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","ComplexGroupInput").byteValue()){
			
			String ttip = content.length > 0 && content[0] != null ? content[0] : "";
			
			ActionTextField cgs = new ActionTextField(zIndex, spriteId, components, server);
		
			cgs.setHintText(ttip);
			
			// Content after the hint text is read as pairs, content[i] and content[i+1], each
			// passed to addEntry.
			for (int i = 1; content.length > i; i+=2) {
				
				cgs.addEntry(content[i], content[i+1]);
			}
			
			if(highlightOnInputFocus){
				cgs.setFocusedColor(highlightColor);
			}
		
			if(textFieldTextColor != null){
				cgs.setTextColor(textFieldTextColor);
			}
			
			Object o = config.get("defaultPic");
			
			if(o != null){
				
				cgs.setPicName(o.toString());
			}
			
			if(config.containsKey("valPat")){
				cgs.getTextField().setValidationPattern(config.get("valPat").toString());
			}
			
			cgs.setWrapping(altModeText);
			
			cgs.setFontSize(fontSize);
			
			cgs.setSize(textFieldWidth, height);
			
			current = cgs;
			
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","EMPTY").byteValue()){
			
			// The EMPTY kind becomes a blank text sprite that still takes a position.
			current = new WrappingTextSprite(0, "", 1, 0);
			
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","Button").byteValue()){
			
			String text = content[0];
			String cmd = content.length > 1 ? content[1] : null;
			
			String imgDesc = content.length > 2 ? content[2] : null;
			
			// The hover image is only read when a normal image is given; an absent image falls
			// back to the bluebutton-s pair, and a value starting with "-" means no image.
			String imgHover = imgDesc == null ? null : content.length > 3 ? content[3]: null;
			
			NineSliceButton buttonImpl = new NineSliceButton(zIndex, spriteId, imgDesc == null ? "bluebutton-s" : imgDesc.startsWith("-") ? null : imgDesc, imgHover == null ? "bluebutton-s_hover" : imgHover.startsWith("-") ? null : imgHover, height, 2, text, fontSize,Color.white, Color.black, cmd);
			
			buttonImpl.setSize(textFieldWidth, height);
		
			if(textFieldTextColor != null){
				buttonImpl.setTextColor(textFieldTextColor);
			}
			
			if(textBorderSize != null){
				buttonImpl.setOutlineWidth(textBorderSize.intValue());
			}
			
			current = buttonImpl;
		
		}else if(kind == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_TYPE","Slider").byteValue()){  
			
			
			String leftText = content[0];
			String rightText = content[1];
			
			// The slider value is two hex digits scaled to 0..1, e.g. "80" gives 128 / 255, about
			// 0.50.
			float value = Integer.parseInt(content[2],16) / 255f;
			
			ValueSliderSprite sliderImpl = new ValueSliderSprite(zIndex, spriteId, leftText, rightText, value, server,4);
			
			sliderImpl.setSize(textFieldWidth, height);
			sliderImpl.setHandlesMouse(!disabled);
			
			if(config.containsKey("sliderWidth")){
				sliderImpl.setSliderWidth(Integer.parseInt(config.get("sliderWidth").toString().trim()));
			}else{
				// Slider track width is 134 unless CONFIG sets sliderWidth.
				sliderImpl.setSliderWidth(134);
			}
			
			if(textFieldTextColor != null){
				sliderImpl.setTextColor(textFieldTextColor);
			}
			
			current = sliderImpl;
			
		}
		else if(matchesConstOrdinal(layoutProtocol, "LAYOUT_ITEM_TYPE", "TextToolbar", kind)){

            // The toolbar is kept when removed from the stage, and gets a fixed width only when a
            // positive width is given.
            TextEditToolbarSprite toolbarSprite = new TextEditToolbarSprite(zIndex, spriteId, server);

            toolbarSprite.setDestroyOnRemoveEnabled(false);

            if(textFieldWidth > 0){
            	toolbarSprite.setFixedWidth(textFieldWidth);
            }

            current = toolbarSprite;
        }
        else{
			
			// Unknown kinds are shown as a box of random colour at the item's size.
			current = new ColorBox(zIndex,spriteId, new Color((int)(Math.random() * 16777215)),dim.width,dim.height);
		}
		
		// Places the sprite by its centre, except for a self-sizing TextPanel, which was
		// positioned above.
		if(komponentenPositionierung) current.addAnimationStep(createAnimationStep(pos, dim));
		
		return current;
	}
	
	/**
	 * Converts a top-left position and size into the centre-point step used by sprites.
	 */
	public static AnimationStep createAnimationStep(Point pos, Dimension dim){
		try{
		return createAnimationStep(pos.x, pos.y, dim.width, dim.height);
		}catch(LayoutItemReader$NullPointerException p){
			return null;
		}
	}
	
	public static AnimationStep createAnimationStep(int x, int y ,  int width, int height){
			try{
			// Example: x = 10, y = 20, width 100, height 30 gives the centre (60, 35); odd sizes
			// round down.
			return new AnimationStep(x + (width/2), y + (height/2));
			}catch(LayoutItemReader$NullPointerException p){
				return null;
			}
		}
	
	/**
	 * Builds the item's label as a text sprite placed by the label location flags, or returns null
	 * when the record has no label.
	 */
	private static WrappingTextSprite createLabel(Protocol layoutProtocol, int prefXPos, Point pos, Dimension dim, byte [] flags,  String label, short fontSize, int groupingGap, Hashtable config, int labelOffset){
		
		if(label == null) return null;
		
		Color col = Color.black;
		
		if(config.containsKey("labelCol")){
			int rgb = Integer.parseInt(config.get("labelCol").toString(),16);
			col = new Color(rgb);
		}
		
		// The label's z index is pos.y - 2, below both the bullet and the main sprite.
		WrappingTextSprite labelSprite = new WrappingTextSprite(pos.y-2, label, fontSize,computeStyleFlags(layoutProtocol, flags), col);
		
		AnimationStep labelPos;
		
		// For top and bottom labels, a positive groupingGap (a bullet is shown) aligns the label
		// with the bullet column plus the gap; otherwise it starts at the item's x.
		if(Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "LabelLocationTop").byteValue()) > -1){
			labelPos = createAnimationStep(
					groupingGap > 0 ? prefXPos + groupingGap : pos.x + groupingGap, 
					pos.y-labelSprite.getHeight() - labelOffset, labelSprite.getWidth(), labelSprite.getHeight());
		}else if(Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "LabelLocationRight").byteValue()) > -1){
			labelPos = createAnimationStep(pos.x + dim.width, pos.y +  ((dim.height - labelSprite.getHeight()) / 2), labelSprite.getWidth(),labelSprite.getHeight());
		}else if(Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "LabelLoactionBottom").byteValue()) > -1){
			labelPos = createAnimationStep(
					groupingGap > 0 ? prefXPos + groupingGap : pos.x + groupingGap, 
					pos.y + dim.height + labelOffset, labelSprite.getWidth(), labelSprite.getHeight());
		}else{
			// With no location flag the label sits left-aligned at prefXPos + groupingGap, centred
			// vertically on the item.
			labelPos = createAnimationStep(prefXPos + groupingGap, pos.y + (dim.height - labelSprite.getHeight()) / 2, labelSprite.getWidth(), labelSprite.getHeight());
		}
		
		Object labelX = config.get("labelRelXPos");
		
		if(labelX != null){
			int labelXmin = Integer.parseInt(labelX.toString().trim());
			// labelRelXPos replaces only x: the step holds the centre, so half the label width is
			// added to put its left edge at pos.x + labelRelXPos.
			labelPos.x = pos.x + labelXmin + labelSprite.getWidth() / 2;
		}
		
		labelSprite.addAnimationStep(labelPos);
		
		return labelSprite;
	}
	
	/**
	 * Combines the LabelBold and LabelItalic flags into a java.awt.Font style, e.g. both give BOLD
	 * | ITALIC = 3 and neither gives PLAIN (0).
	 */
	private static int computeStyleFlags(Protocol layoutProtocol, byte [] flags){
		
		int style = 0;
		
		for (int i = 0; i < flags.length; i++) {
			
			if(flags[i] == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "LabelBold").byteValue()){
				style |= Font.BOLD;
			}else if(flags[i] == layoutProtocol.getConstOrdinal("LAYOUT_ITEM_FLAG", "LabelItalic").byteValue()){
				style |= Font.ITALIC;
			}
		}
		
		return style;
	}
	
	/**
	 * Reports whether the named flag is in the sorted flags array, and returns notFoundDefault if
	 * looking up the flag constant throws.
	 */
	private static boolean hasFlag(byte [] flags, Protocol layoutProtocol, String flagSet, String flagName, boolean notFoundDefault){
		
		try{
			
			return Arrays.binarySearch(flags, layoutProtocol.getConstOrdinal(flagSet, flagName).byteValue()) >= 0; 
			
		}catch(Exception e){
			
		}
		
		return notFoundDefault;
	}
	
	/**
	 * Tests the item kind against a named constant, treating a constant that cannot be looked up
	 * as no match.
	 */
	private static boolean matchesConstOrdinal(Protocol proto, String set, String name, byte kind){
		
		try{
			
			return kind == proto.getConstOrdinal(set, name).byteValue();
		}catch(Exception e){
			
		}
		
		return false;
	}
	
	/**
	 * Width and height come from short fields and widen to int.
	 */
	private static Dimension readDimension(Protocol prot){
		try{
				return new Dimension(prot.getShort("WIDTH"), prot.getShort("HEIGHT"));
		}catch(LayoutItemReader$NullPointerException p){
			return null;
		}
	}
	
	private static Point readPoint(Protocol prot){
		
		try{
		
		return new Point(prot.getShort("XPOS"), prot.getShort("YPOS"));
		}catch(LayoutItemReader$NullPointerException p){return null;}
	}
	
	/**
	 * Collects STRING_MAP_ENTRY key/value pairs into a Hashtable; a repeated key keeps the value
	 * of its last entry.
	 */
	public static Hashtable readStringMap(Protocol prot){
		
		Hashtable ret = new Hashtable();
		
		Vector map = prot.get("STRING_MAP").getArray("STRING_MAP_ENTRY");
		
		// A map with no entries gives an empty table rather than null, so callers can use
		// containsKey directly.
		if(map == null) return ret;
		
		for (int i = 0; i < map.size(); i++) {
			Protocol subp = (Protocol) map.elementAt(i);
			ret.put(subp.getString("STRING_KEY"), subp.getString("STRING_VALUE"));
		}
		
		return ret;
	}
	
	/**
	 * Looks up a registered handler by id and attaches it to the sprite with the given content;
	 * any RuntimeException on the way is printed and swallowed, so an unknown id or failing
	 * handler does not stop the caller.
	 */
	public static void sendToHandler(Sprite spr, String handlerid, String content){
		
		try{
		
			SpriteHandler h = (SpriteHandler) HandlerRegistry.get(handlerid);
			h.attach(spr, content);
		
		}catch(RuntimeException r){r.printStackTrace();}
	}
	
	/**
	 * Reads a record's CONFIG map in the same way as readStringMap.
	 */
	public static Hashtable readConfig(Protocol prot){
		try{
			return readStringMap(prot.get("CONFIG"));
		}catch(LayoutItemReader$NullPointerException p){
			return null;
		}
	}
	
	/**
	 * Returns the image from the server's cache, or one whose loading has been started
	 * asynchronously with the stage.
	 */
	private static KImage loadImage(String id, Server server, Stage c){
		try{
			return server.getImageFromCacheOrInitAsyncLoading(id, c);
		}catch(LayoutItemReader$NullPointerException p){
			return null;
		}
	}
	
	/**
	 * Turns every element into text through String.valueOf, so a null element becomes the string
	 * "null".
	 */
	private static String [] toStringArray(Vector vec){
		if(vec == null || vec.size() == 0) return EMPTY_STRINGS;
		
		String [] a = new String[vec.size()];
				
		for (int i = 0; i < vec.size(); i++) {
			a[i] = String.valueOf(vec.elementAt(i));
		}
		
		return a;
	}
	
	/**
	 * Each element must be a Number and is narrowed to a byte.
	 */
	private static byte [] toByteArray(Vector vec){
		
		if(vec == null || vec.size() == 0) return EMPTY_BYTES;
		
		byte [] a = new byte[vec.size()];
				
		for (int i = 0; i < vec.size(); i++) {
			a[i] = ((Number)vec.elementAt(i)).byteValue();
		}
		
		// Sorting is what allows Arrays.binarySearch on the flags everywhere in this class.
		Arrays.sort(a);
		
		return a;
	}
	
	
	/**
	 * Action listener used by checkboxes to repaint their sprite after a click.
	 */
	private static class RepaintOnActionListener implements ActionListener {

		public final Sprite component;
		
		private RepaintOnActionListener(Sprite component) {
			super();

			this.component = component;
		}
		
		/**
		 * A null sprite is tolerated and simply not repainted.
		 */
		public void actionPerformed(ActionEvent e) {
			
			if(component != null) component.repaint();
		}

	}

}
