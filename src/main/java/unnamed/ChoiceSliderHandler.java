package unnamed;

import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;
import ani.handler.AddChoiceSliders$IOException;

import base.CommonTextField;
import base.module.Server;
import base.whois2.Whois2Edit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This Sprite action handles actions on a selector slidersprite - it will add another TextValueSlider
 * on change of its original selected value and make it editable.<br>
 * Warning: THis handler only works with the whois2 editor parts.
 * <pre>
 * param sets: {
 * 			<li>copyElements=list of sprite ids which should be copied, separated by ':'
 *			<li>id=id of the value selector sprite which contains the ordered list of slidervalues (value1/value2 - value3/value4 ...)
 *			<li>anchor=id of the sprite where the new slider should be placed right beneath it, if not set we place it right beneath the lowest sprite
 *			<li>noAddIndex=optional index of the choice which creates editable text fields
 *	}
 * </pre>
 */
public class ChoiceSliderHandler extends SpriteActionHandler implements ActionListener {

	/** The slider sprite which includes that handler */
	private NineSliceButton sliderSprite = null;
	/** The value sprite which contains all the items to choose from */
	private ComboBoxSprite valueSprite = null;
	/** List of action parats from apply */
	private Map params = null;
	/** Value of the last choice where a new one is selected and the textfields have to be setup. Value of "noAddIndex" */
	private int noAddIndex = -1;
	/** Last stage where we got all the info  */
	private Stage stage;
	/** Elements that cloned on add */
	private String[] copyElements = null;
	/** Identifiers of the texts on the two sides of the bar */
	public static final String LEFT_TEXT_ID = "cutomSliderTextL";
	public static final String RIGHT_TEXT_ID = "cutomSliderTextR";
	
	
	@Override
	public void apply(Sprite sprite, String actionParam) {
		try{
			if (sprite instanceof NineSliceButton ){
				//get params onetime
				params = parseParams(actionParam);
				sliderSprite = (NineSliceButton)sprite;
				valueSprite = (ComboBoxSprite)sprite.getStage().getSprite( (String)params.get("id"));
				stage = sprite.getStage();
				stage.addActionListener(this);
				noAddIndex = params.containsKey("noAddIndex") ? Integer.parseInt(params.get("noAddIndex").toString().trim()) : -1;
				copyElements = params.get("copyElements").toString().split(":");
			}
            }
        catch(AddChoiceSliders$IOException re){}
	}
	
	
	public void actionPerformed(ActionEvent e) {
		try{
				//check choice event
				if ((e.getSource() == sliderSprite)){
					//grab current values - add another slider
					//grab current value of selected item - left and rightside (e.g. Mr D / Adult)
					if (noAddIndex == valueSprite.getSelectedIndex()){
						createTextFields();
					}else{
						String curItem = valueSprite.getSelectedItem();
						String itemArray[] = curItem.split("/", 2);
						for (int i = 0; i < itemArray.length; ++i ){
							itemArray[i] = itemArray[i].trim();
						}
						createSlider(itemArray);
					}
				}else
				//changes of the value sprite itself are ignored
				if ( e.getSource() == valueSprite ){
				}
            }
        catch(AddChoiceSliders$IOException re){}		
	}
	
	/** Create a new empty slider with two editable text fields for its left and right text */
	private final void createTextFields() {	try{
		//first create a slider
		final ValueSliderSprite ss = 
			createSlider(new String[]{"",""});
		
		//add the two textfields as commontextfields
		stage.removeSprite(LEFT_TEXT_ID);
		final CommonTextField leftText = 
			stage.addTextFieldSprite(ss.getZIndex()+1, 
									 LEFT_TEXT_ID,
									 "Bier", 
									 12, 110, 16, new AnimationStep(ss.lastAnimationStep().x-130,ss.lastAnimationStep().y), 
									 true,
									 false,
									 false,
									 true);
		//set background color
		SpriteWithComponent sprWithComp = (SpriteWithComponent)stage.getSprite(LEFT_TEXT_ID);
		sprWithComp.setDrawBackground(true);
		sprWithComp.setAllColors(Color.white, null, new Color(133,150,174) );
		//give it the same group id
		sprWithComp.setGroupID(ss.getGroupID());
		

		//add second textfield, share key listener
		stage.removeSprite(RIGHT_TEXT_ID);
		final CommonTextField rightText = 
			stage.addTextFieldSprite(ss.getZIndex()+2, 
									RIGHT_TEXT_ID,
									"Tee", 
									12, 110, 16, new AnimationStep(ss.lastAnimationStep().x+130,ss.lastAnimationStep().y), 
									false,
									false,
									false,
									true);
		//set background color
		sprWithComp = (SpriteWithComponent)stage.getSprite(RIGHT_TEXT_ID);
		sprWithComp.setDrawBackground(true);
		sprWithComp.setAllColors(Color.white, null, new Color(133,150,174) );
		//give it the same group id
		sprWithComp.setGroupID(ss.getGroupID());
		
		//add listener to create new textfields
		KeyAdapter kl =
			new KeyAdapter(){
				public void keyTyped(KeyEvent e) { 
					try{
					//when we have an enter check other sprites - if same pair exists we destroy again and use existing
					if ( e.getKeyChar() == '\n' ){
						Vector[] groups = Whois2Edit.getSpritesForClone(stage, copyElements);
						ValueSliderSprite lookupSlider = lookupSlider(ChoiceSliderHandler.this, new String[]{leftText.getText(), rightText.getText()}, groups);
						if (lookupSlider != null){
							//when we have a double, we don't need the textfields and the new slider anymore
							stage.removeSprite(LEFT_TEXT_ID);
							stage.removeSprite(RIGHT_TEXT_ID);
							Whois2Edit.removeSlider(stage, ss.getID() );
						}else{
							//we have created a new slider - so copy the texts of the form fields into it
							stage.removeSprite(LEFT_TEXT_ID);
							ss.setTextLeft(leftText.getText());
							stage.removeSprite(RIGHT_TEXT_ID);
							ss.setTextRight(rightText.getText());
						}
					}
					}
					catch(AddChoiceSliders$IOException re){}						
				}
			};
		rightText.addKeyListener(kl);
		leftText.addKeyListener(kl);
	}
	catch(AddChoiceSliders$IOException re){}
	}

	/** Create and add a new value slider with appropriate sprites and position
	 * @param keys left and right text of the slider
	 * @return the new or an already existing slider*/
	private final ValueSliderSprite createSlider(String[] keys) { try{
		Stage stage = this.sliderSprite.getStage();
		Server server = stage.getServer();
		//Get sprites and special anchor
		String anchorId = (String) params.get("anchor");
		Whois2Edit w2e = Whois2Edit.getWhois2Edit(stage);
		Hashtable tokens = w2e.getLayoutItemProtocolTokens();
		int fontSize = w2e.getDefaultFontSize();
		int fontStyle = w2e.getDefaultFontStyle();
		Hashtable buttonGrps = w2e.getButtonGroups();
		HashSet usedIds = new HashSet();
		
		//get all candidate sprite groups
		Vector[] groups = Whois2Edit.getSpritesForClone(stage, copyElements);
		ValueSliderSprite existing = findExistingSlider( keys, groups);
		if (existing != null) return existing;
		//determine anchor - and lowest sprite in the vector
		Sprite anchor = anchorId==null ?
							Whois2Edit.findLowestSprite(groups) : 
							      stage.getSprite(anchorId);
		//determine next free id
		Whois2Edit.findLowestYPosSprite(groups, usedIds);
		int nextId = Whois2Edit.findNextFreeID(100000, usedIds);
		//move sprites below the anchor
		Whois2Edit.moveSpritesRelativeToAnchor(stage, anchor, 32, true, false);
		//create sprite beneath anchor without new text
		List addedSprites = 
			Whois2Edit.cloneSprite(stage, 
								   server, 
								   w2e, 
								   copyElements, 
								   nextId, 
								   anchor, 
								   true, 
								   10, 
								   tokens, 
								   fontSize, 
								   fontStyle, 
								   buttonGrps, 
								   w2e.getActiveFocusManager()
								   );
		//set text of the new slider - and get its position						  
		int posY = 0;
		//set the texts of the cloned slider
		for (String spriteBase : copyElements ){
			Sprite sprite = stage.getSprite( spriteBase+"~"+nextId );
			if (sprite instanceof ValueSliderSprite ){
				ValueSliderSprite sliderSprite = (ValueSliderSprite)sprite;
				sliderSprite.setTextLeft(keys[0]);
				sliderSprite.setTextRight(keys[1]);
				//align button to position
				posY = sliderSprite.lastAnimationStep().y;
			}
		}
		//fix button alignment to slider alignment (buttons below anchor sprite - place below new sprite)
		for (String spriteBase : copyElements ){
			Sprite sprite = stage.getSprite( spriteBase+"~"+nextId );
			if (sprite instanceof NineSliceButton ){
				//place the button 2 pixels above the slider position
				AnimationStep as = sprite.lastAnimationStep();
				sprite.addAnimationStep( new AnimationStep(as.x,posY-2) );
			}
		}
		//now retrieve newly created slider (and return it to getsprite)
		for (int i = 0; i < addedSprites.size(); i++ ) {
			if (addedSprites.get(i) instanceof ValueSliderSprite)
				return (ValueSliderSprite)addedSprites.get(i);
		}
		return null;
		}
	catch(AddChoiceSliders$IOException re){ return null;	}	
	}

	/** Check if slider with keys[0], keys[1] is already existing in value slider vectors
	 * @return the existing slider or null */
	private final ValueSliderSprite findExistingSlider(String[] keys, Vector[] groups) { 
		//search groups for existing textValues pair and return
		for (Vector sprites : groups ){
			for (Enumeration spriteEnum = sprites.elements(); spriteEnum.hasMoreElements(); ){
				Sprite sprite = (Sprite) spriteEnum.nextElement();
				if (sprite instanceof ValueSliderSprite){
					ValueSliderSprite vSlider = (ValueSliderSprite) sprite;
					if ( keys[0].equals(vSlider.getTextLeft()) && keys[1].equals(vSlider.getTextRight())){
						return vSlider;
					}
				}
			}
		}
		return null;
	}


	/** Checks for a free sprite name  - name starts with replaceID followed by a number
	 * @param replaceID
	 * @param stage
	 * @return the first free name*/
	private final String nextSpriteName(String replaceID, Stage stage) { try{
		for ( int i = 0; i < 300; i++){
			String nextName = replaceID+i;
			if (stage.getSprite(nextName) == null )
				return nextName; 
		}
		//fail
		throw new RuntimeException("to many sliders");
		}
	catch(AddChoiceSliders$IOException re){return null;}
	}

	public static Stage getStage(ChoiceSliderHandler cls) {
		return cls.stage;
	}

	public static String[] getCopyElements(ChoiceSliderHandler cls) {
		return cls.copyElements;
	}

	public static ValueSliderSprite lookupSlider(ChoiceSliderHandler cls, String keys[], Vector[] groups) {
		try{ return cls.findExistingSlider(keys, groups);
		}
		catch(AddChoiceSliders$IOException re){ return null;}
	}

}
