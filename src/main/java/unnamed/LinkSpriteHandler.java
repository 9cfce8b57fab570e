package unnamed;

import ani.Sprite;
import ani.handler.AttachTextToolbarHandler$ArrayOutOfBoundsException;

import java.util.Map;

/** This handler links a sprite with a TextEditToolbarSprite given by the id parameter (in either direction).
 */
public class LinkSpriteHandler extends SpriteActionHandler {

	
	@Override
	public void apply(Sprite sprite, String actionParam) {
		//find the sprite given by id and pass the other one to the text edit toolbar
		try{
			//convert actionparams to map and then search first for texteditor
			Map actionParams = parseParams(actionParam);
			Sprite targetSprite = sprite.getStage().getSprite(actionParams.get("id").toString() );
			//check target sprite
			if (targetSprite instanceof TextEditToolbarSprite){
				TextEditToolbarSprite textEditSprite = (TextEditToolbarSprite) targetSprite;
				textEditSprite.applyProperties(sprite, actionParams);			
			} else if (sprite instanceof TextEditToolbarSprite){
				TextEditToolbarSprite textEditSprite = (TextEditToolbarSprite) sprite;
				textEditSprite.applyProperties(targetSprite, actionParams);
			}
		}
		catch(AttachTextToolbarHandler$ArrayOutOfBoundsException e){}
	}
	 


}
